/*
 * Posts or removes one status notification, choosing its icon, its text and whether it can be
 * swiped away from two flags. Both methods use the same notification ID, so each showNotification
 * call replaces the previous notification and clearNotification removes it. Tapping the
 * notification opens MainActivity on top of its parent stack.
 */
package com.zalnebex.app.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.free.callrecorder.R;
import com.zalnebex.app.activity.MainActivity;

public class NotificationController {

    public static void showNotification(Context context, boolean isEnabled, boolean isRecording){
        Log.d("TEST", "Show notification " + isEnabled);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name));
        Intent resultIntent = new Intent(context, MainActivity.class);

        // Adding the declared parents of MainActivity makes Back from the opened screen walk
        // through them instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        // Recording takes priority over enabled: isRecording=true with isEnabled=false still shows
        // "Recording..." as ongoing, and only when both flags are false do the mic-off icon and a
        // dismissable notification appear.
        if(isRecording){
            mBuilder.setSmallIcon(R.drawable.ic_mic_white_24dp);
            mBuilder.setContentText("Recording...");
            mBuilder.setOngoing(true);
        }else if(isEnabled) {
            mBuilder.setSmallIcon(R.drawable.ic_mic_white_24dp);
            mBuilder.setContentText(context.getString(R.string.nav_sw_enabled));
            mBuilder.setOngoing(true);
        }else{
            mBuilder.setSmallIcon(R.drawable.ic_mic_off_white_24dp);
            mBuilder.setContentText(context.getString(R.string.nav_sw_disabled));
            mBuilder.setOngoing(false);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing ID 1356 updates the existing notification in place instead of adding another.
        mNotificationManager.notify(1356, mBuilder.build());

    }

    public static void clearNotification(Context context) {
        Log.d("TEST", "Clear notification");
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Must match the ID in showNotification, or the posted notification stays.
        mNotificationManager.cancel(1356);
    }
}
