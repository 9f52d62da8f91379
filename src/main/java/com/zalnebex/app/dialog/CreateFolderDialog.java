/*
 * Asks for a folder name in a titleless dialog with cancel and create buttons, and sends the typed
 * text, or the cancel, to the listener passed in the constructor. Unlike the confirm dialog, it
 * does not show itself, so the caller must call show().
 */
package com.zalnebex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.free.callrecorder.R;

/**
 * Dialog for user to enter a new folder name
 */

public class CreateFolderDialog extends Dialog {

    private EditText etFolderName;
    private TextView tvCancel;
    private TextView tvCreate;
    private OnDialogClickListener onDialogClickListener;

    public CreateFolderDialog(Context context,
	    OnDialogClickListener onDialogClickListener) {
	super(context);
	Log.d("TEST", "Create Dialog Menu");
	this.onDialogClickListener = onDialogClickListener;
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.dialog_create_folder);
	initView();
    }

    private void initView() {
	etFolderName = (EditText) findViewById(R.id.dialog_create_folder_et_notes);
	tvCancel = (TextView) findViewById(R.id.dialog_create_folder_tv_cancel);
	tvCreate = (TextView) findViewById(R.id.dialog_create_folder_tv_create);
	tvCancel.setOnClickListener(onClickListener);
	tvCreate.setOnClickListener(onClickListener);
	// Places the cursor after any text the layout prefills.
	etFolderName.setSelection(etFolderName.getText().length());
	// Opens the soft keyboard along with the dialog.
	getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.dialog_create_folder_tv_cancel:
		onDialogClickListener.onNegativeClick();
		dismiss();
		break;
	    case R.id.dialog_create_folder_tv_create:
		// The text passes unchecked, so it can be empty or only spaces, and the listener is called
		// before dismiss.
		onDialogClickListener.onPositiveClick(etFolderName.getText()
			.toString());
		dismiss();
		break;
	    }
	}
    };

    public interface OnDialogClickListener {
	public void onPositiveClick(String folderName);

	public void onNegativeClick();
    }

}
