/*
 * On each broadcast it receives, it restores the status notification from saved preferences. The
 * notification is shown when PREF_NOTIFICATION is true (default false), reflecting
 * PREF_RECORD_CALLS (default true), and is cleared otherwise.
 */
package com.zalnebex.app.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.utils.NotificationController;

public class BootCompletedListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isEnable = CommonSharedPreferences.getInstance(context)
				.getBoolean("PREF_RECORD_CALLS", true);
		boolean isNotification = CommonSharedPreferences.getInstance(context)
				.getBoolean("PREF_NOTIFICATION", false);
		if (isNotification) {
			NotificationController.showNotification(context, isEnable, false);
		} else
			NotificationController.clearNotification(context);
	}
}
