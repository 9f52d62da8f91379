/*
 * Shows a floating Record button in an overlay window and, when it is pressed, forwards a copy of
 * its start intent to RecordService. onStartCommand adds the button only once. onDestroy removes
 * the button and also stops RecordService, so stopping this service ends any recording it started.
 */
package com.zalnebex.app.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.free.callrecorder.R;

/**
 * Manual mode: a floating Record button over the call screen; a press starts RecordService with
 * the extras that this service was given.
 */
public class RecordButtonService extends Service {

    private WindowManager windowManager;
    private Button recordButton;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every listener that sees the call going off-hook starts this service; one button serves
        // them all.
        if (recordButton != null) {
            return START_NOT_STICKY;
        }
        // Copying the intent keeps all its extras (number, save flag, call type) for
        // RecordService; only the target class changes.
        final Intent recordIntent = new Intent(intent).setClass(this, RecordService.class);
        recordButton = new Button(this);
        recordButton.setText(R.string.record_button);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startService(recordIntent);
            }
        });
        // TYPE_PHONE draws over other apps, and FLAG_NOT_FOCUSABLE lets key input pass to the
        // window beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(recordButton, params);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (recordButton != null) {
            windowManager.removeView(recordButton);
            recordButton = null;
        }
        stopService(new Intent(this, RecordService.class));
        super.onDestroy();
    }
}
