/*
 * Records one call to a file and, when stopped, adds a history row for it. onStartCommand reads
 * the number, the save flag and the call type from the intent, and builds the file name from the
 * number and the start time. It then starts a MediaRecorder set up from the preferences. onDestroy
 * stops the recorder, measures the length and inserts a HistoryItem. The recorder field doubles as
 * the running flag: a second start is ignored while it is set, and onDestroy stores nothing when
 * it is null.
 */
package com.zalnebex.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.provider.CallLog;
import android.util.Log;

import com.zalnebex.app.Constants;
import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.HistoryItem;
import com.zalnebex.app.utils.CommonUtils;
import com.zalnebex.app.utils.NotificationController;

import java.io.File;

/**
 * Records the call from its start until the service is stopped, then stores it in the Inbox.
 */
public class RecordService extends Service {
    private static final String TAG = "RecordService";

    private CommonSharedPreferences pref;
    private MediaRecorder recorder;
    private String number;
    private boolean isSave;
    private int callType;
    private String path;
    private long startTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every listener that sees the call going off-hook starts this service; one recording
        // serves them all.
        if (recorder != null) {
            return START_NOT_STICKY;
        }
        pref = CommonSharedPreferences.getInstance(this);
        number = intent.getStringExtra(Constants.INTENT_EXTRA_NUMBER_KEY);
        isSave = intent.getBooleanExtra(Constants.INTENT_EXTRA_IS_SAVE_KEY, false);
        callType = intent.getIntExtra(Constants.INTENT_EXTRA_CALL_TYPE, CallLog.Calls.OUTGOING_TYPE);
        int format = pref.getInt(Constants.SharedPreferencesKeyString.PREF_AUDIO_FORMAT, Constants.AUDIO_OUTPUT_DEFAULT);
        // The output format decides both the encoder and the file extension: MPEG_4 pairs with AAC
        // and .mp4, and any other format pairs with AMR_NB and .3gp.
        boolean isMp4 = format == MediaRecorder.OutputFormat.MPEG_4;
        File folder = new File(pref.getString(Constants.SharedPreferencesKeyString.PREF_RECORDING_PATH,
                Constants.RECORDING_PATH_DEFAULT));
        folder.mkdirs();
        startTime = System.currentTimeMillis();
        // For example, number +111 started at time 1234 with a non-MPEG_4 format gives
        // +111_1234.3gp in the folder.
        path = new File(folder, number + "_" + startTime + (isMp4 ? ".mp4" : ".3gp")).getAbsolutePath();

        recorder = new MediaRecorder();
        try {
            // The MediaRecorder calls must come in this order: source, format, encoder, output
            // file, prepare, start. A failure at any step leaves a recorder that is released
            // below.
            recorder.setAudioSource(pref.getInt(Constants.SharedPreferencesKeyString.PREF_AUDIO_SOURCE,
                    Constants.AUDIO_SOURCE_DEFAULT));
            recorder.setOutputFormat(format);
            recorder.setAudioEncoder(isMp4 ? MediaRecorder.AudioEncoder.AAC : MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "The recorder did not start", e);
            recorder.release();
            recorder = null;
            stopSelf();
            return START_NOT_STICKY;
        }
        if (pref.getBoolean(Constants.SharedPreferencesKeyString.PREF_NOTIFICATION, false)) {
            NotificationController.showNotification(this, true, true);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            // The length is wall-clock time from start to stop, in milliseconds; the int cast
            // holds values up to about 24 days.
            int length = (int) (System.currentTimeMillis() - startTime);
            try {
                // stop() throws when no valid audio was captured, for example when it comes right
                // after start; the row is still stored.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "The recorder did not stop cleanly", e);
            }
            recorder.release();
            recorder = null;

            HistoryItem item = new HistoryItem(number, CommonUtils.getContactName(this, number), startTime,
                    path, length, callType, isSave);
            DataBaseManager dataHelper = new DataBaseManager(this);
            // The inbox size preference is passed to insertHistory as its limit.
            dataHelper.insertHistory(item, pref.getInt(Constants.SharedPreferencesKeyString.PREF_INBOX_SIZE,
                    Constants.INBOX_SIZE_DEFAULT));
            dataHelper.CloseDB();
            if (pref.getBoolean(Constants.SharedPreferencesKeyString.PREF_NOTIFICATION, false)) {
                NotificationController.showNotification(this,
                        pref.getBoolean(Constants.SharedPreferencesKeyString.PREF_RECORD_CALLS, true), false);
            }
        }
        super.onDestroy();
    }
}
