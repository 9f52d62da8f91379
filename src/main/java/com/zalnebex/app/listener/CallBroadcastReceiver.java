/*
 * Turns each broadcast into a fresh PhoneListener registered for call-state changes. Only
 * NEW_OUTGOING_CALL carries a number to it; for any other action the listener starts with null and
 * takes the number from the call-state callback.
 */
package com.zalnebex.app.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("CallRecorder", "CallBroadcastReceiver:" + "Intent: " + intent.toString());
        String numberToCall = null;
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            numberToCall = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.d("CallRecorder", "OUTGOING_CALL: " + numberToCall);
        }

        // A new listener is made on every broadcast, and each stays registered until it
        // unregisters itself.
        PhoneListener phoneListener = new PhoneListener(context, numberToCall);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
