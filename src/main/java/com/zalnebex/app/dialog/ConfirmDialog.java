/*
 * Yes/no dialog with a caller-supplied title and button labels, which shows itself as soon as it
 * is constructed. Each button reports to the listener given through setOnConfirm and then
 * dismisses the dialog.
 */
package com.zalnebex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.free.callrecorder.R;

public class ConfirmDialog extends Dialog {

    private TextView tvTitle;
    private TextView tvCancel;
    private TextView tvOk;
    private OnConfirmListener onConfirmListener;

    public interface OnConfirmListener {
	public void onConfirm();

	public void onCancel();
    }

    public ConfirmDialog(Context context, String title, String ok, String cancel) {
	super(context);
	Log.d("TEST", "Create Dialog Menu");

	// The title bar must be dropped before setContentView, because Android refuses window features
	// once content is added.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_confirm);
	initView(title, ok, cancel);
	// The dialog is shown here, so setOnConfirm has to be called right after construction, before
	// the user taps a button; a tap with no listener set throws NullPointerException.
	this.show();
    }

    private void initView(String title, String ok, String cancel) {
	tvTitle = (TextView) findViewById(R.id.dialog_confirm_title);
	tvCancel = (TextView) findViewById(R.id.dialog_confirm_bt_cancel);
	tvOk = (TextView) findViewById(R.id.dialog_confirm_bt_ok);
	tvTitle.setText(title);
	tvOk.setText(ok);
	tvCancel.setText(cancel);
	tvCancel.setOnClickListener(onClickListener);
	tvOk.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    // For both buttons the listener runs before dismiss.
	    switch (v.getId()) {
	    case R.id.dialog_confirm_bt_cancel:
		onConfirmListener.onCancel();
		dismiss();
		break;
	    case R.id.dialog_confirm_bt_ok:
		onConfirmListener.onConfirm();
		dismiss();
		break;
	    }
	}
    };

    public void setOnConfirm(OnConfirmListener onConfirmListener) {
	this.onConfirmListener = onConfirmListener;
    }

}
