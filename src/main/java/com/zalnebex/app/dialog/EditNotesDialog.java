/*
 * Lets the user change a call's notes: it fills an edit field with the item's current notes and,
 * on save, hands the new text to CallDetailsActivity.updateNotes. Cancel only closes the dialog,
 * with no callback. The caller must show it.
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
import com.zalnebex.app.activity.CallDetailsActivity;
import com.zalnebex.app.datamodel.HistoryItem;

/**
 * Dialog for user to edit notes
 */

public class EditNotesDialog extends Dialog {
    
    private EditText etNotes;
    private TextView tvCancel;
    private TextView tvSave;
    private CallDetailsActivity callDetailsActivity;
    private HistoryItem historyItem;
    
    public EditNotesDialog(Context context, HistoryItem historyItem){
        super(context);
        Log.d("TEST", "Create Dialog Menu");
        // The context must be a CallDetailsActivity, or this cast throws ClassCastException.
        callDetailsActivity = (CallDetailsActivity) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_note);
        // Set before initView, which reads its notes to fill the field.
        this.historyItem = historyItem;
        initView();
    }
    
    private void initView(){
        etNotes = (EditText) findViewById(R.id.dialog_edit_note_et_notes);
        tvCancel = (TextView) findViewById(R.id.dialog_edit_note_tv_cancel);
        tvSave = (TextView) findViewById(R.id.dialog_edit_note_tv_save);
        tvCancel.setOnClickListener(onClickListener);
        tvSave.setOnClickListener(onClickListener);
        etNotes.setText(historyItem.getNotes());
        etNotes.setSelection(etNotes.getText().length());
        getWindow().setSoftInputMode(
    		WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.dialog_edit_note_tv_cancel:
		dismiss();
		break;
	    case R.id.dialog_edit_note_tv_save:
		// Dismisses first and then passes on the edited text; the HistoryItem itself is not
		// changed here.
		dismiss();
		callDetailsActivity.updateNotes(etNotes.getText().toString());
		break;
	    }
	}
    };
    
}
