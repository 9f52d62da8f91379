/*
 * Shows one recorded call, passed in as a serializable HistoryItem extra, with its contact name,
 * letter avatar, number, time and notes, plus actions to call, text, share the recording, delete
 * it, save it, move the number between the record and ignore tables, or open the pro prompt.
 * onCreate reads two preferences and then calls initView, which builds every view, sets the
 * record-action visibility through refreshLayout and wires one shared click listener that
 * dispatches on view id. The recording plays either in an outside app or in an on-page MediaPlayer
 * with a seek bar. In that player, play() posts the updateSeekBarTime runnable, which polls the
 * position and reposts itself; pause() and finish() remove it, and finish() or onDestroy() release
 * the player. updateNotes writes new notes back to the screen and the database.
 */
package com.zalnebex.app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.free.callrecorder.R;
import com.zalnebex.app.BaseSubActivity;
import com.zalnebex.app.Constants;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.ContactItem;
import com.zalnebex.app.datamodel.HistoryItem;
import com.zalnebex.app.dialog.ConfirmDialog;
import com.zalnebex.app.dialog.EditNotesDialog;
import com.zalnebex.app.utils.AdmobUtils;
import com.zalnebex.app.utils.CommonUtils;
import com.zalnebex.app.utils.FAN;

import java.io.File;

public class CallDetailsActivity extends BaseSubActivity {

    /**
     * Log tag, used only when initView logs the recording path.
     */
    private final static String TAG = "ContactRecordActivity";
    /**
     * A color resource id, not a color. Each use resolves it with getResources().getColor and
     * multiplies it into an icon.
     */
    private static final int ICON_COLOR = R.color.tabColor;

    private RelativeLayout rlPlay;
    private RelativeLayout rlSave;
    private RelativeLayout rlRecord;
    private RelativeLayout rlDontRecord;
    private RelativeLayout rlAutoSave, rlPlayer;

    private ImageView ivNotes, ivPlay, ivSave, ivCall, ivSms, ivSend, ivDelete;
    private ImageView ivDontRecord, ivRecord, ivAutoSave, ivCallType, ivEditNotes;
    private ImageView ivAvatar;
    private TextView tvNotes, tvName, tvNumber, tvCallTime, tvAvatar;
    private DataBaseManager dataHelper;
    private HistoryItem historyItem;

    private SeekBar sbPlay;
    private ToggleButton btPlay;
    public TextView tvCurrentTime, tvTotalTime;
    /**
     * Both values are in milliseconds. finalTime stays 0 when no player could be created, so the
     * seek bar max is then 0.
     */
    private double timeElapsed = 0, finalTime = 0;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * every seek-bar tick runs on the UI thread and may touch views.
     */
    private Handler durationHandler = new Handler();
    private MediaPlayer mediaPlayer;
    /**
     * The defaults apply only until onCreate overwrites them from the DEFAULT_MODE and PREF_PLAYER
     * preferences.
     */
    private int recordMode = Constants.DEFAULT_MODE_DEFAULT;
    /**
     * true shows the on-page player and hides the external play action. false does the reverse.
     */
    private boolean isPlayerInternal = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHelper = new DataBaseManager(this);
        // Both preferences must be read before initView, which uses them to pick the player and
        // the record actions.
        this.isPlayerInternal = pref.getBoolean("PREF_PLAYER", true);
        this.recordMode = pref.getInt("DEFAULT_MODE", Constants.DEFAULT_MODE_DEFAULT);
        setContentView(R.layout.activity_call_details);
        AdmobUtils.loadAdsNative(this);
        FAN.showNativeAd(this);
        initToolbar(getString(R.string.details_title));
        setStatusBarColor(false);
        // initView runs last because it looks up views in the layout set above.
        initView();
    }

    private void initView() {
        // The extra must be present. Every later step dereferences historyItem, starting with the
        // log call below.
        historyItem = (HistoryItem) getIntent().getSerializableExtra("History_serializable");
        Log.d(TAG, historyItem.getPathRecord());

        initCallTime(historyItem);
        ivAvatar = (ImageView) findViewById(R.id.call_detail_iv_atatar);
        tvAvatar = (TextView) findViewById(R.id.call_detail_tv_atatar);
        tvName = (TextView) findViewById(R.id.call_detail_tvName);
        tvNumber = (TextView) findViewById(R.id.call_detail_tv_number);
        tvNotes = (TextView) findViewById(R.id.call_details_tv_note_second);
        // A missing or empty name takes the number, so the check below treats the call as an
        // unsaved contact. For example, name "" and number "555" give name "555", which equals the
        // number, so the unsaved label shows and the letter avatar is hidden.
        if (historyItem.getName() == null || historyItem.getName().equals("")) {
            historyItem.setName(historyItem.getNumber());
        }
        if (historyItem.getName() == null || historyItem.getNumber() == null
                || historyItem.getName().equals(historyItem.getNumber())) {
            tvName.setText(getString(R.string.contact_unsaved));
            tvAvatar.setVisibility(View.GONE);
        } else {
            tvName.setText(historyItem.getName());
            tvAvatar.setVisibility(View.VISIBLE);
            // In this branch the name is neither null nor empty, because an empty name was
            // replaced by the number and would have matched it. Any exception is logged and leaves
            // the avatar letter unset.
            try {
                tvAvatar.setText(historyItem.getName().subSequence(0, 1).toString().toUpperCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The color index comes from the item id, so the same call always gets the same color on
        // the image and on the oval below. For example, id 5 gives (int)(5 * 3.2) = 16, and with
        // 10 colors 16 % 10 = 6. The cast happens before the modulo.
        ivAvatar.setColorFilter(Constants.getColorList(this)[(int) (historyItem.getId() * 3.2) % Constants
                        .getColorList(this).length],
                PorterDuff.Mode.MULTIPLY);
        // The text avatar background must be a LayerDrawable whose avatar_oval_shape layer is a
        // GradientDrawable. Otherwise the casts throw.
        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) tvAvatar.getBackground())
                .findDrawableByLayerId(R.id.avatar_oval_shape);
        shape.setColor(Constants.getColorList(this)[(int) (historyItem.getId() * 3.2) % Constants.getColorList(this).length]);
        tvNumber.setText(historyItem.getNumber());

        if (historyItem.getNotes() == null || historyItem.getNotes().isEmpty()) {
            tvNotes.setText(getString(R.string.details_call_note));
        } else {
            tvNotes.setText(historyItem.getNotes());
        }
        ivEditNotes = (ImageView) findViewById(R.id.call_details_iv_edit_note);
        ivNotes = (ImageView) findViewById(R.id.call_details_iv_note);
        ivPlay = (ImageView) findViewById(R.id.call_details_iv_play);
        ivSave = (ImageView) findViewById(R.id.call_details_iv_save);
        ivCall = (ImageView) findViewById(R.id.call_details_iv_call);
        ivSms = (ImageView) findViewById(R.id.call_details_iv_sms);
        ivSend = (ImageView) findViewById(R.id.call_details_iv_send);
        ivDontRecord = (ImageView) findViewById(R.id.call_details_iv_dont_record);
        ivRecord = (ImageView) findViewById(R.id.call_details_iv_record);
        ivAutoSave = (ImageView) findViewById(R.id.call_details_iv_auto_save);
        ivDelete = (ImageView) findViewById(R.id.call_details_iv_delete);

        // Every action icon gets the same multiply tint with ICON_COLOR.
        ivNotes.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivEditNotes.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivPlay.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivSave.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivSend.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivCall.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivSms.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivDontRecord.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivRecord.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivAutoSave.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        ivDelete.getDrawable().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);

        rlPlay = (RelativeLayout) findViewById(R.id.call_details_play_container);
        rlSave = (RelativeLayout) findViewById(R.id.call_details_save_container);
        rlDontRecord = (RelativeLayout) findViewById(R.id.call_details_dont_record_container);
        rlRecord = (RelativeLayout) findViewById(R.id.call_details_record_container);
        rlAutoSave = (RelativeLayout) findViewById(R.id.call_details_auto_save_container);
        rlPlayer = (RelativeLayout) findViewById(R.id.call_detail_player_container);

        // Only one of the two play surfaces is visible at a time, as set by PREF_PLAYER.
        if (!isPlayerInternal) {
            rlPlay.setVisibility(View.VISIBLE);
            rlPlayer.setVisibility(View.GONE);
        } else {
            rlPlay.setVisibility(View.GONE);
            rlPlayer.setVisibility(View.VISIBLE);
        }

        // A call already marked saved has no save action, so it can't be confirmed twice from this
        // page.
        if (historyItem.isSaved()) {
            rlSave.setVisibility(View.GONE);
            rlSave.setClickable(false);
        } else {
            rlSave.setVisibility(View.VISIBLE);
            rlSave.setClickable(true);
        }

        // The record-action visibilities are set first. Listeners then go on every action
        // container, including rlPlay even when it is hidden.
        refreshLayout();
        setOnClickListener();

        tvCurrentTime = (TextView) findViewById(R.id.call_detail_play_tv_current_time);
        tvTotalTime = (TextView) findViewById(R.id.call_detail_play_tv_total_time);
        sbPlay = (SeekBar) findViewById(R.id.call_detail_play_seekbar);
        btPlay = (ToggleButton) findViewById(R.id.call_detail_play_bt_play);
        // The toggle shares the page click listener. Its own case in onClick chooses play or
        // pause.
        btPlay.setOnClickListener(onClickListener);
        // Turning the toggle on and then off makes getCurrent() return the on-state and then the
        // off-state drawable, so both get the tint. The button ends unchecked, which is the paused
        // look.
        btPlay.setChecked(true);
        btPlay.getBackground().getCurrent().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);

        btPlay.setChecked(false);
        btPlay.getBackground().getCurrent().setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        // MediaPlayer.create returns null when the recording can't be opened. finalTime then stays
        // 0 and play() reports the missing file.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(historyItem.getPathRecord()));
        if (mediaPlayer != null)
            finalTime = mediaPlayer.getDuration();

        tvTotalTime.setText(CommonUtils.getTimeFromMilliseconds(finalTime));
        sbPlay.setMax((int) finalTime);
        sbPlay.setClickable(false);
        sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player seeks only when a drag ends. The label below follows every progress
                // change, whether it comes from the user or from the poller calling setProgress.
                seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvCurrentTime.setText(CommonUtils.getTimeFromMilliseconds(progress));
            }
        });
    }

    /**
     * The rlDontRecord container is the "don't record" action. In RECORD_ALL mode the record
     * action is shown only for numbers in TB_CONTACT_IGNORE. In IGNORE_ALL mode the "don't record"
     * action is shown only for numbers in TB_CONTACT_RECORD. If a number is in both tables, the
     * table checked first wins. Any other mode leaves both visibilities as they are.
     */
    private void refreshLayout() {
        if (recordMode == Constants.DefaultMode.RECORD_ALL) {
            if (dataHelper.checkIsDataExist("TB_CONTACT_IGNORE",
                    "CONTACT_NUMBER",
                    historyItem.getNumber())) {
                rlRecord.setVisibility(View.VISIBLE);
                rlDontRecord.setVisibility(View.GONE);
            } else if (dataHelper.checkIsDataExist("TB_CONTACT_RECORD",
                    "CONTACT_NUMBER",
                    historyItem.getNumber())) {
                rlRecord.setVisibility(View.GONE);
                rlDontRecord.setVisibility(View.VISIBLE);
            } else {
                rlRecord.setVisibility(View.GONE);
                rlDontRecord.setVisibility(View.VISIBLE);
            }
        } else if (recordMode == Constants.DefaultMode.IGNORE_ALL) {
            if (dataHelper.checkIsDataExist("TB_CONTACT_RECORD",
                    "CONTACT_NUMBER",
                    historyItem.getNumber())) {
                rlRecord.setVisibility(View.GONE);
                rlDontRecord.setVisibility(View.VISIBLE);
            } else if (dataHelper.checkIsDataExist("TB_CONTACT_IGNORE",
                    "CONTACT_NUMBER",
                    historyItem.getNumber())) {
                rlRecord.setVisibility(View.VISIBLE);
                rlDontRecord.setVisibility(View.GONE);
            } else {
                rlRecord.setVisibility(View.VISIBLE);
                rlDontRecord.setVisibility(View.GONE);
            }
        }
        // The auto-save action is shown in every mode.
        rlAutoSave.setVisibility(View.VISIBLE);
    }

    private void setOnClickListener() {
        findViewById(R.id.call_details_note_container).setOnClickListener(onClickListener);
        rlSave.setOnClickListener(onClickListener);
        findViewById(R.id.call_details_call_container).setOnClickListener(onClickListener);
        findViewById(R.id.call_details_sms_container).setOnClickListener(onClickListener);
        findViewById(R.id.call_details_send_container).setOnClickListener(onClickListener);
        findViewById(R.id.call_details_delete_container).setOnClickListener(onClickListener);
        rlDontRecord.setOnClickListener(onClickListener);
        rlRecord.setOnClickListener(onClickListener);
        rlAutoSave.setOnClickListener(onClickListener);
        rlPlay.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When a ToggleButton is clicked, it flips its checked state before this runs. So on
            // the play button, checked means the user just asked to play.
            switch (v.getId()) {
                case R.id.call_detail_play_bt_play:
                    if (btPlay.isChecked())
                        play();
                    else
                        pause();
                    break;
                case R.id.call_details_note_container:
                    EditNotesDialog editNotesDialog = new EditNotesDialog(CallDetailsActivity.this, historyItem);
                    editNotesDialog.show();
                    break;
                case R.id.call_details_play_container:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The recording is handed to any app that views audio. If no app can handle
                    // the intent, the resulting ActivityNotFoundException is shown as a "File not
                    // found" toast.
                    intent.setDataAndType(Uri.fromFile(new File(historyItem.getPathRecord())), "audio/*");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(CallDetailsActivity.this, "File not found", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.call_details_save_container:
                    // On confirm, the item is marked saved, persisted, and the page is closed
                    // through finish(), which also stops and releases the player.
                    ConfirmDialog saveDialog = new ConfirmDialog(CallDetailsActivity.this,
                            getString(R.string.dialog_cofirm_save_title), getString(R.string.str_save),
                            getString(R.string.str_cancel));
                    saveDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            historyItem.setSaved(true);
                            dataHelper.updateHistory(historyItem);
                            Toast.makeText(CallDetailsActivity.this, getString(R.string.details_call_save_success_toast),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case R.id.call_details_call_container:
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + historyItem.getNumber()));
                    startActivity(intentCall);
                    break;
                case R.id.call_details_sms_container:
                    Uri uri = Uri.parse("smsto:" + historyItem.getNumber());
                    Intent intentSMS = new Intent(Intent.ACTION_SENDTO, uri);
                    startActivity(intentSMS);
                    break;
                case R.id.call_details_send_container:
                    // The recording is shared only if its file still exists on disk.
                    File fileRecord = new File(historyItem.getPathRecord());

                    if (fileRecord.exists()) {
                        CommonUtils.sendFile(CallDetailsActivity.this, fileRecord);
                    } else {
                        Toast.makeText(CallDetailsActivity.this, "File not found", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.call_details_dont_record_container:
                    ConfirmDialog dontRecordDialog = new ConfirmDialog(CallDetailsActivity.this,
                            getString(R.string.details_call_dont_record_contact) + "?",
                            getString(R.string.str_yes), getString(R.string.str_cancel));
                    dontRecordDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The number is added to the ignore table and removed from the record
                            // table, then the actions are recomputed. For example, in RECORD_ALL
                            // mode with the number in neither table, "don't record" shows. After
                            // confirming, the number is in TB_CONTACT_IGNORE, so the record action
                            // shows instead.
                            dataHelper.insertContact("TB_CONTACT_IGNORE",
                                    new ContactItem(historyItem.getName(), historyItem.getNumber()));
                            dataHelper.deleteContact("TB_CONTACT_RECORD", historyItem.getNumber());
                            refreshLayout();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case R.id.call_details_record_container:
                    ConfirmDialog recordDialog = new ConfirmDialog(CallDetailsActivity.this,
                            getString(R.string.details_call_record_contact) + "?",
                            getString(R.string.str_yes), getString(R.string.str_cancel));
                    recordDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // This mirrors the "don't record" case with the two tables swapped.
                            dataHelper.insertContact("TB_CONTACT_RECORD",
                                    new ContactItem(historyItem.getName(), historyItem.getNumber()));
                            dataHelper.deleteContact("TB_CONTACT_IGNORE", historyItem.getNumber());
                            refreshLayout();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;

                case R.id.call_details_auto_save_container:
                    // The auto-save action only offers the pro prompt and changes nothing on this
                    // page.
                    ConfirmDialog confirmUpdate = new ConfirmDialog(CallDetailsActivity.this,
                            getString(R.string.confirm_upgrade_to_pro),
                            getString(R.string.str_ok), getString(R.string.str_cancel));
                    confirmUpdate.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            CommonUtils.proApp(CallDetailsActivity.this);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;

                case R.id.call_details_delete_container:
                    ConfirmDialog confirmDeleteDialog = new ConfirmDialog(CallDetailsActivity.this,
                            getString(R.string.dialog_cofirm_delete_title),
                            getString(R.string.str_ok), getString(R.string.str_cancel));
                    confirmDeleteDialog.setOnConfirm(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The database row is deleted before the recording file, and the page
                            // then closes because the item no longer exists.
                            dataHelper.deleteHistory(historyItem.getId());
                            CommonUtils.deleteFile(historyItem.getPathRecord());
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
            }
        }
    };

    private Runnable updateSeekBarTime = new Runnable() {
        @Override
        public void run() {
            // The seek bar follows the player position on every tick.
            timeElapsed = mediaPlayer.getCurrentPosition();
            sbPlay.setProgress((int) timeElapsed);
            // A position of 0 means playback has not advanced yet. play() starts the player again
            // and posts a new tick, so the loop keeps running.
            if (timeElapsed == 0) {
                play();
            } else if (timeElapsed == finalTime) {
                pause();
                seekTo(0);
                btPlay.setChecked(false);
                durationHandler.removeCallbacks(this);
            } else {
                tvCurrentTime.setText(CommonUtils.getTimeFromMilliseconds(timeElapsed));
                // Polls about ten times a second while playing. Each run reposts itself, so
                // removeCallbacks in pause() or finish() is what ends the loop.
                durationHandler.postDelayed(this, 100);
            }
        }
    };

    public void play() {
        // Without a player, the toggle is set back to unchecked, so the next click comes back here
        // instead of reaching pause().
        if (mediaPlayer == null) {
            btPlay.setChecked(false);
            Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
        } else {
            mediaPlayer.start();
            timeElapsed = mediaPlayer.getCurrentPosition();
            sbPlay.setProgress((int) timeElapsed);
            // The first tick comes 100 ms after start. Each later tick is scheduled by
            // updateSeekBarTime itself.
            durationHandler.postDelayed(updateSeekBarTime, 100);
        }
    }

    public void pause() {
        // This is reached only after a successful play(): the toggle stays checked only when the
        // player exists, and ticks are posted only by play() with a player. So no null check is
        // made here.
        mediaPlayer.pause();
        durationHandler.removeCallbacks(updateSeekBarTime);
    }

    public void seekTo(int time) {
        // Guarded because the seek bar listener can fire even when no player could be created.
        if (mediaPlayer != null)
            mediaPlayer.seekTo(time);
    }

    /**
     * Uses the same placeholder rule as initView. The notes, empty or null included, are stored on
     * the item and persisted.
     */
    public void updateNotes(String notes) {
        if (notes == null || notes.isEmpty()) {
            tvNotes.setText(getString(R.string.details_call_note));
        } else {
            tvNotes.setText(notes);
        }
        historyItem.setNotes(notes);
        dataHelper.updateHistory(historyItem);
    }

    @Override
    public void finish() {
        // Ticks are removed before the player is released, because a pending tick would read the
        // position of a released player.
        durationHandler.removeCallbacks(updateSeekBarTime);
        // An IllegalStateException from stopping or releasing the player is logged, and finishing
        // still goes ahead.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity, which runs the finish() override above and
        // releases the player.
        super.onBackPressed();
    }

    private void initCallTime(HistoryItem historyItem) {
        ivCallType = (ImageView) findViewById(R.id.call_detail_iv_call_type);
        tvCallTime = (TextView) findViewById(R.id.call_detail_tv_time);
        // An incoming call shows the incoming icon. Every other value shows the outgoing icon.
        if (historyItem.getCallType() == CallLog.Calls.INCOMING_TYPE) {
            ivCallType.setImageResource(R.drawable.ic_call_received_white_18dp);
        } else {
            ivCallType.setImageResource(R.drawable.ic_call_made_white_18dp);
        }
        // The call-type icon gets the same tint as the action icons.
        ivCallType.setColorFilter(getResources().getColor(ICON_COLOR), PorterDuff.Mode.MULTIPLY);
        tvCallTime.setText(CommonUtils.getDateTimeFromLongToShow(historyItem.getDateTime(), false));
    }

    @Override
    protected void onDestroy() {
        ivSave.getDrawable().clearColorFilter();
        ivSend.getDrawable().clearColorFilter();
        ivDelete.getDrawable().clearColorFilter();
        // Destroyed without finish(), as on rotation: the ticks stop and the player is released.
        if (!isFinishing()) {
            durationHandler.removeCallbacks(updateSeekBarTime);
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }
        super.onDestroy();
    }
}
