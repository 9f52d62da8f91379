/*
 * Shows and edits call-recording settings: start mode, audio source, audio format, inbox size,
 * default mode, contact lists and the recording folder. onCreate loads stored values from pref
 * into fields, fills the labels, and enables the contact rows that fit the default mode. Each row
 * click goes through onClickListener. Depending on the row, it opens a single-choice popup through
 * displaySelectPopup, launches ContactListActivity, starts the folder chooser, or builds a confirm
 * dialog. A popup pick comes back to onPopupSelectedListener with the row id, which updates the
 * field, the label and the preference together; the shared dialog field holds the latest popup so
 * the listeners can dismiss it.
 */
package com.zalnebex.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.R;
import com.zalnebex.app.BaseSubActivity;
import com.zalnebex.app.Constants;
import com.zalnebex.app.SmartApplication;
import com.zalnebex.app.adapter.PopupSingleChoiceAdapter;
import com.zalnebex.app.adapter.PopupSingleChoiceAdapterHashMap;
import com.zalnebex.app.choosefolder.DirectoryChooserActivity;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.dialog.ConfirmDialog;
import com.zalnebex.app.utils.AdmobUtils;
import com.zalnebex.app.utils.CommonUtils;

/**
 * Settings are read and written through the inherited pref. The same key strings appear in
 * initData, the selection listener, the reset dialog and onActivityResult, so a key renamed in one
 * place has to be renamed in all of them.
 */
public class SettingRecordingActivity extends BaseSubActivity {
    /**
     * Request code passed to startActivityForResult in chooseDir and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_DIRECTORY = 0;
    private static final String TAG = "SettingActivity";
    private DataBaseManager dataHelper;
    private Toolbar toolbar;
    private TextView
            tv_start_recording_second,
            tv_audio_source_second,
            tv_audio_type_second,
            tv_inbox_size_second,
            tv_default_mode_second,
            tv_contact_record_first, tv_contact_ignore_first,
            tv_contact_record_second, tv_contact_ignore_second,
            tv_contact_save_first,
            tv_record_path_second;

    private RelativeLayout
            rlContactRecord,
            rlContactIgnore,
            rlContactSave;

    /**
     * These hold the current choice for each popup row. Each is used as a key into the matching
     * SparseArray in SmartApplication and is also the value stored in pref, so field, label and
     * preference stay in step.
     */
    private int startRecordingPos;
    private int audioSourceSelectedPos;
    private int audioTypeSelectedPos;
    private int defaultModeSelectedPos;
    private int inboxSizeSelectedPos;
    /**
     * Cached at creation only; the reset dialog and onActivityResult write the preference and
     * label but not this field.
     */
    private String recordingPath;
    /**
     * Compared against a newly chosen language so that picking the current one does not restart
     * the activity.
     */
    private String languageSelectedKey;

    //dialog
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData reads pref, so it runs after super.onCreate. It must also come before initView,
        // which uses the loaded positions to fill the labels.
        super.onCreate(savedInstanceState);
        initData();
        setContentView(com.free.callrecorder.R.layout.activity_setting_recording);
        AdmobUtils.showBanner(this);
        // dataHelper has to be set here, before onResume queries contact counts through it.
        dataHelper = new DataBaseManager(this);
        initToolbar(getString(com.free.callrecorder.R.string.setting_main_recording));
        initView();
        // Runs after initView because it toggles the row views found there.
        setLayoutEnable(defaultModeSelectedPos);
    }

    private void initView() {
        tv_start_recording_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_start_recording_second);
        tv_audio_source_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_audio_source_second);
        tv_audio_type_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_audio_type_second);
        tv_inbox_size_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_inbox_size_second);
        tv_default_mode_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_default_mode_second);
        tv_contact_record_first = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_contact_record_first);
        tv_contact_ignore_first = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_contact_ignore_first);
        tv_contact_record_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_contact_record_second);
        tv_contact_ignore_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_contact_ignore_second);
        tv_contact_save_first = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_contact_save_first);
        tv_record_path_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_recording_tv_path_second);

        // SparseArray.get returns null when a stored value has no entry in its list, so each
        // stored preference must be a key present in the matching SmartApplication list.
        tv_start_recording_second.setText(SmartApplication.startRecordingList.get(startRecordingPos));
        tv_audio_source_second.setText(SmartApplication.audioSourceList.get(audioSourceSelectedPos));
        tv_audio_type_second.setText(SmartApplication.audioTypeList.get(audioTypeSelectedPos));
        tv_inbox_size_second.setText(SmartApplication.inboxSizeList.get(inboxSizeSelectedPos));
        tv_default_mode_second.setText(SmartApplication.defaultModeList.get(defaultModeSelectedPos));
        tv_record_path_second.setText(recordingPath);

        rlContactRecord = (RelativeLayout) findViewById(com.free.callrecorder.R.id.setting_recording_contact_record_container);
        rlContactIgnore = (RelativeLayout) findViewById(com.free.callrecorder.R.id.setting_recording_contact_ignore_container);
        rlContactSave = (RelativeLayout) findViewById(com.free.callrecorder.R.id.setting_recording_contact_save_container);

        // All rows share one listener, which dispatches on the clicked view's id.
        findViewById(com.free.callrecorder.R.id.setting_recording_start_recording_container).setOnClickListener(onClickListener);
        findViewById(com.free.callrecorder.R.id.setting_recording_audio_source_container).setOnClickListener(onClickListener);
        findViewById(com.free.callrecorder.R.id.setting_recording_audio_type_container).setOnClickListener(onClickListener);
        findViewById(com.free.callrecorder.R.id.setting_recording_inbox_size_container).setOnClickListener(onClickListener);
        findViewById(com.free.callrecorder.R.id.setting_recording_default_mode_container).setOnClickListener(onClickListener);
        findViewById(com.free.callrecorder.R.id.setting_recording_path_container).setOnClickListener(onClickListener);
        findViewById(com.free.callrecorder.R.id.setting_recording_reset_path_container).setOnClickListener(onClickListener);

        // The two list rows are also kept in fields because setLayoutEnable toggles them.
        rlContactRecord.setOnClickListener(onClickListener);
        rlContactIgnore.setOnClickListener(onClickListener);
        rlContactSave.setOnClickListener(onClickListener);
    }

    private void initData() {
        // Each read falls back to a Constants default when the key has never been written.
        startRecordingPos = pref.getInt("PREF_START_RECORDING_MODE", Constants.START_RECORDING_DEFAULT);
        // The defaults here and below are positions in audioSourceList and audioTypeList, used
        // until the user picks one.
        audioSourceSelectedPos = pref.getInt("PREF_AUDIO_SOURCE", Constants.AUDIO_SOURCE_DEFAULT);
        audioTypeSelectedPos = pref.getInt("PREF_AUDIO_FORMAT", Constants.AUDIO_OUTPUT_DEFAULT);
        inboxSizeSelectedPos = pref.getInt("INBOX_SIZE", Constants.INBOX_SIZE_DEFAULT);
        defaultModeSelectedPos = pref.getInt("DEFAULT_MODE", Constants.DEFAULT_MODE_DEFAULT);
        recordingPath = pref.getString("PREF_RECORDING_PATH", Constants.RECORDING_PATH_DEFAULT);
        recordingPath = pref.getString("PREF_RECORDING_PATH", Constants.RECORDING_PATH_DEFAULT);

        // The language falls back to the device language when none is stored.
        languageSelectedKey = pref.getString("PREF_LANGUAGE", getDeviceLanguage());
    }

    @Override
    protected void onResume() {
        // Set in onResume rather than onCreate so the counts refresh after returning from
        // ContactListActivity. That screen is opened with the same table names that are counted
        // here.
        tv_contact_ignore_first.setText(getString(com.free.callrecorder.R.string.setting_recording_contacts_to_ignore_first) + getString(com.free.callrecorder.R.string.setting_contact_count, dataHelper.getContactCount("TB_CONTACT_IGNORE")));
        tv_contact_record_first.setText(getString(com.free.callrecorder.R.string.setting_recording_contacts_to_record_first) + getString(com.free.callrecorder.R.string.setting_contact_count, dataHelper.getContactCount("TB_CONTACT_RECORD")));
        // The save row shows its label only, without a count.
        tv_contact_save_first.setText(getString(com.free.callrecorder.R.string.setting_recording_contacts_to_save_first));
        super.onResume();
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toolbar comparison comes first; every other view is routed by its id.
            if (v.equals(toolbar)) {
                finish();
            } else
                switch (v.getId()) {
                    case R.id.homeAsUp:
                        finish();
                        break;
                    case com.free.callrecorder.R.id.setting_recording_start_recording_container:
                        // The row id is passed as resID so the shared onPopupSelectedListener can
                        // tell which setting a pick belongs to. The current field marks the
                        // preselected entry.
                        displaySelectPopup(getString(com.free.callrecorder.R.string.setting_recording_start_recording_first), v.getId(), SmartApplication.startRecordingList, startRecordingPos, onPopupSelectedListener);
                        break;
                    case com.free.callrecorder.R.id.setting_recording_audio_source_container:
                        displaySelectPopup(getString(com.free.callrecorder.R.string.setting_recording_audio_source_first), v.getId(), SmartApplication.audioSourceList, audioSourceSelectedPos, onPopupSelectedListener);
                        break;
                    case com.free.callrecorder.R.id.setting_recording_audio_type_container:
                        displaySelectPopup(getString(com.free.callrecorder.R.string.setting_recording_audio_file_type_first), v.getId(), SmartApplication.audioTypeList, audioTypeSelectedPos, onPopupSelectedListener);
                        break;
                    case com.free.callrecorder.R.id.setting_recording_inbox_size_container:
                        displaySelectPopup(getString(com.free.callrecorder.R.string.setting_recording_inbox_size_first), v.getId(), SmartApplication.inboxSizeList, inboxSizeSelectedPos, onPopupSelectedListener);
                        break;
                    case com.free.callrecorder.R.id.setting_recording_default_mode_container:
                        displaySelectPopup(getString(com.free.callrecorder.R.string.setting_recording_default_mode_first), v.getId(), SmartApplication.defaultModeList, defaultModeSelectedPos, onPopupSelectedListener);
                        break;
                    case com.free.callrecorder.R.id.setting_recording_contact_record_container:
                        // The CONTACT_INTENT extra names the table the list screen works on;
                        // onResume counts the same two tables.
                        Intent intentContactRecord = new Intent(SettingRecordingActivity.this, ContactListActivity.class);
                        intentContactRecord.putExtra("CONTACT_INTENT", "TB_CONTACT_RECORD");
                        startActivity(intentContactRecord);
                        break;
                    case com.free.callrecorder.R.id.setting_recording_contact_ignore_container:
                        Intent intentContactIgnore = new Intent(SettingRecordingActivity.this, ContactListActivity.class);
                        intentContactIgnore.putExtra("CONTACT_INTENT", "TB_CONTACT_IGNORE");
                        startActivity(intentContactIgnore);
                        break;
                    case com.free.callrecorder.R.id.setting_recording_contact_save_container:
                        // The save-contacts row has no setting of its own here. It only builds an
                        // upgrade confirm that calls CommonUtils.proApp on OK, while cancel does
                        // nothing.
                        final ConfirmDialog confirmUpdate = new ConfirmDialog(SettingRecordingActivity.this, getString(com.free.callrecorder.R.string.confirm_upgrade_to_pro),
                                getString(com.free.callrecorder.R.string.str_ok), getString(com.free.callrecorder.R.string.str_cancel));
                        confirmUpdate.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CommonUtils.proApp(SettingRecordingActivity.this);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        break;
                    case com.free.callrecorder.R.id.setting_recording_path_container:
                        // The chosen folder arrives later, in onActivityResult.
                        chooseDir();
                        break;
                    case com.free.callrecorder.R.id.setting_recording_reset_path_container:
                        // On OK, the default path is written to the label and the preference only.
                        // recordingPath is left as it was, which is why chooseDir rereads the
                        // preference.
                        final ConfirmDialog confirmResetPathDialog = new ConfirmDialog(SettingRecordingActivity.this, getString(com.free.callrecorder.R.string.setting_recording_reset_recording_path_second) + "?",
                                getString(com.free.callrecorder.R.string.str_ok), getString(com.free.callrecorder.R.string.str_cancel));
                        confirmResetPathDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                tv_record_path_second.setText(Constants.RECORDING_PATH_DEFAULT);
                                pref.setString("PREF_RECORDING_PATH", Constants.RECORDING_PATH_DEFAULT);

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        break;

                }
        }
    };

    /**
     * Stores and applies a language only when it differs from the current key, then restarts the
     * activity. The popup is dismissed in both cases, after the restart call when one happens.
     */
    private PopupSingleChoiceAdapterHashMap.OnLanguageSelectedListener onLanguageSelectedListener = new PopupSingleChoiceAdapterHashMap.OnLanguageSelectedListener() {
        @Override
        public void onSelected(String language, int resID) {
            if (!language.equals(languageSelectedKey)) {
                languageSelectedKey = language;
                pref.setString("PREF_LANGUAGE", languageSelectedKey);
                restartActivity();
            }
            dialog.dismiss();
        }
    };

    private PopupSingleChoiceAdapter.OnPopupSelectedListener onPopupSelectedListener = new PopupSingleChoiceAdapter.OnPopupSelectedListener() {
        @Override
        public void onSelected(int position, int resID) {
            // The switch below branches on resID, the row id given to displaySelectPopup, so one
            // listener serves every popup.
            Log.d("TEST", "Select Pos: " + position);
            switch (resID) {
                case com.free.callrecorder.R.id.setting_recording_start_recording_container:
                    // Manual mode is never saved. It brings up the upgrade prompt instead, and the
                    // field, label and preference keep their old value.
                    if (position == Constants.StartRecordingMode.MANUAL) {
                        final ConfirmDialog confirmUpdate = new ConfirmDialog(SettingRecordingActivity.this, getString(com.free.callrecorder.R.string.confirm_upgrade_to_pro),
                                getString(com.free.callrecorder.R.string.str_ok), getString(com.free.callrecorder.R.string.str_cancel));
                        confirmUpdate.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CommonUtils.proApp(SettingRecordingActivity.this);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        // Any other mode is kept in the field, shown from startRecordingList and
                        // saved under the same key initData reads.
                        startRecordingPos = position;
                        tv_start_recording_second.setText(SmartApplication.startRecordingList.get(position));
                        pref.setInt("PREF_START_RECORDING_MODE", position);
                    }
                    break;
                case com.free.callrecorder.R.id.setting_recording_audio_source_container:
                    // Audio source and format store any pick without a check.
                    audioSourceSelectedPos = position;
                    tv_audio_source_second.setText(SmartApplication.audioSourceList.get(position));
                    pref.setInt("PREF_AUDIO_SOURCE", position);
                    break;
                case com.free.callrecorder.R.id.setting_recording_audio_type_container:
                    audioTypeSelectedPos = position;
                    tv_audio_type_second.setText(SmartApplication.audioTypeList.get(position));
                    pref.setInt("PREF_AUDIO_FORMAT", position);
                    break;
                case com.free.callrecorder.R.id.setting_recording_inbox_size_container:
                    // A position of 100 or more is never saved; like manual mode, it only builds
                    // the upgrade confirm and leaves field, label and preference unchanged. For
                    // example, picking 50 stores 50 under INBOX_SIZE, while picking 100 stores
                    // nothing.
                    if (position >= 100) {
                        final ConfirmDialog confirmUpdate = new ConfirmDialog(SettingRecordingActivity.this, getString(com.free.callrecorder.R.string.confirm_upgrade_to_pro),
                                getString(com.free.callrecorder.R.string.str_ok), getString(com.free.callrecorder.R.string.str_cancel));
                        confirmUpdate.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CommonUtils.proApp(SettingRecordingActivity.this);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        inboxSizeSelectedPos = position;
                        tv_inbox_size_second.setText(SmartApplication.inboxSizeList.get(position));
                        pref.setInt("INBOX_SIZE", position);
                    }
                    break;
                case com.free.callrecorder.R.id.setting_recording_default_mode_container:
                    defaultModeSelectedPos = position;
                    tv_default_mode_second.setText(SmartApplication.defaultModeList.get(position));
                    // Changing the default mode re-toggles the contact rows at once, before the
                    // preference is written.
                    setLayoutEnable(defaultModeSelectedPos);
                    pref.setInt("DEFAULT_MODE", position);
                    break;
            }
            // Dismisses through the shared field, which holds the popup built by the latest
            // displaySelectPopup call. This runs after every branch, including the upgrade ones.
            dialog.dismiss();
        }
    };

    /**
     * Builds a new dialog on each call and stores it in dialog, replacing the reference to any
     * earlier popup.
     */
    private void displaySelectPopup(String strTitle, int resID, SparseArray<String> dataList, int selectedPosition, PopupSingleChoiceAdapter.OnPopupSelectedListener popupSelectedListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(com.free.callrecorder.R.layout.popup_single_choice, null);
        dialog = builder.create();
        dialog.setView(promptView);
        dialog.show();

        //List View
        ListView listView = (ListView) promptView.findViewById(com.free.callrecorder.R.id.dialog_listview);
        // The adapter reports taps to popupSelectedListener together with resID, and uses
        // selectedPosition to mark the current pick.
        PopupSingleChoiceAdapter adapter = new PopupSingleChoiceAdapter(this, resID, dataList, selectedPosition, popupSelectedListener);
        // The list height is the row count times tab_height, capped at seven rows. For example, 3
        // entries give 3 row heights and 12 entries give 7, with the rest scrolling. An empty list
        // gets height 0.
        if (dataList.size() >= 7) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
            lp.height = (int) (7 * getResources().getDimension(com.free.callrecorder.R.dimen.tab_height));
            listView.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
            lp.height = (int) (dataList.size() * getResources().getDimension(com.free.callrecorder.R.dimen.tab_height));
            listView.setLayoutParams(lp);
        }
        listView.setAdapter(adapter);
        //TextView Title
        TextView title = (TextView) promptView.findViewById(com.free.callrecorder.R.id.dialog_common_tv_title);
        title.setText(strTitle);

        //Cancel Button
        TextView cancelBtn = (TextView) promptView.findViewById(com.free.callrecorder.R.id.dialog_common_btn_cancel);
        // Cancel only dismisses the dialog; no listener is called, so no setting changes.
        cancelBtn.setText(com.free.callrecorder.R.string.str_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * RECORD_ALL and CONTACT enable the ignore-list row and disable the record-list row; IGNORE_ALL
     * and NON_CONTACT do the reverse. Any other value leaves both rows as they were.
     */
    public void setLayoutEnable(int type) {
        // Each case sets the container and both of its labels, so the row's enabled state and its
        // look change together.
        switch (type) {
            case Constants.DefaultMode.RECORD_ALL:
                rlContactRecord.setEnabled(false);
                tv_contact_record_first.setEnabled(false);
                tv_contact_record_second.setEnabled(false);
                rlContactIgnore.setEnabled(true);
                tv_contact_ignore_first.setEnabled(true);
                tv_contact_ignore_second.setEnabled(true);
                break;
            case Constants.DefaultMode.IGNORE_ALL:
                rlContactRecord.setEnabled(true);
                tv_contact_record_first.setEnabled(true);
                tv_contact_record_second.setEnabled(true);
                rlContactIgnore.setEnabled(false);
                tv_contact_ignore_first.setEnabled(false);
                tv_contact_ignore_second.setEnabled(false);
                break;
            case Constants.DefaultMode.CONTACT:
                rlContactRecord.setEnabled(false);
                tv_contact_record_first.setEnabled(false);
                tv_contact_record_second.setEnabled(false);
                rlContactIgnore.setEnabled(true);
                tv_contact_ignore_first.setEnabled(true);
                tv_contact_ignore_second.setEnabled(true);
                break;
            case Constants.DefaultMode.NON_CONTACT:
                rlContactRecord.setEnabled(true);
                tv_contact_record_first.setEnabled(true);
                tv_contact_record_second.setEnabled(true);
                rlContactIgnore.setEnabled(false);
                tv_contact_ignore_first.setEnabled(false);
                tv_contact_ignore_second.setEnabled(false);
                break;
        }
    }

    public void chooseDir() {
        Intent chooserIntent = new Intent(this, DirectoryChooserActivity.class);
        // Rereads the preference instead of using the cached field, so the chooser opens on a path
        // reset or chosen earlier on this screen.
        recordingPath = pref.getString("PREF_RECORDING_PATH", Constants.RECORDING_PATH_DEFAULT);
        chooserIntent.putExtra(DirectoryChooserActivity.CURRENT_PATH, recordingPath);
        startActivityForResult(chooserIntent, REQUEST_DIRECTORY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_DIRECTORY:
                // Logs every return from the chooser, including cancels.
                Log.i(TAG, String.format("Return from DirChooser with result %d", resultCode));
                if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                    // data is read only when a directory was selected. Any other code, such as a
                    // cancel, leaves the stored path and label untouched.
                    String newPath = data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
                    tv_record_path_second.setText(newPath);
                    pref.setString("PREF_RECORDING_PATH", newPath);
                }

                break;
        }
    }

    /**
     * Refreshes the application language before relaunching, so the new instance loads its strings
     * in that language.
     */
    private void restartActivity() {
        ((SmartApplication) getApplicationContext()).refreshLanguage();
        // Reuses the launching intent so the new instance gets the same extras; finish ends this
        // instance before the copy starts.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }
}
