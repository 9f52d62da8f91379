package com.zalnebex.app.listener;

import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalnebex.app.Constants;
import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.service.RecordButtonService;
import com.zalnebex.app.service.RecordService;
import com.zalnebex.app.utils.CommonUtils;

public class PhoneListener extends PhoneStateListener {

    private static final String TAG = "PhoneStateListener";
    /**
     * Static, so a RINGING seen by any instance marks the next OFFHOOK as incoming until IDLE
     * resets it; otherwise the call counts as outgoing.
     */
    private static boolean isRinging = false;
    private String mNumber;
    private Context context;
    private DataBaseManager dataHelper;
    private CommonSharedPreferences prefs;
    /** Whether this listener has seen a call ring or go off-hook. */
    private boolean inCall = false;
    /** The listener made for the latest outgoing call. */
    private static PhoneListener lastOutgoing;

    public PhoneListener(Context c, String outgoingNumber) {
	Log.i(TAG, "PhoneListener constructor" + outgoingNumber);
	context = c;
	prefs = CommonSharedPreferences.getInstance(c);
	dataHelper = new DataBaseManager(c);
	if (outgoingNumber != null) {
	    mNumber = outgoingNumber;
	    // An older outgoing call that never went off-hook (a dialled code) is replaced, so that
	    // its number is not taken for this call.
	    if (lastOutgoing != null && !lastOutgoing.inCall) {
		lastOutgoing.stopListening();
	    }
	    lastOutgoing = this;
	}
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
	int startRecordingMode = prefs.getInt(
		"PREF_START_RECORDING_MODE",
		Constants.START_RECORDING_DEFAULT);
	// A non-empty incoming number replaces the outgoing number given to the constructor; null or
	// empty leaves it unchanged.
	if ((incomingNumber != null) && (!incomingNumber.equals(""))) {
	    mNumber = incomingNumber;
	}
	switch (state) {
	case TelephonyManager.CALL_STATE_IDLE:
	    Log.d(TAG, "CALL_STATE_IDLE Num: " + mNumber);
	    isRinging = false;
	    // IDLE stops both services whichever one was started.
	    boolean stopped = context.stopService(new Intent(context, RecordService.class));
	    context.stopService(new Intent(context, RecordButtonService.class));
	    Log.i(TAG, "Stop RecordService returned " + stopped);
	    // The call this listener followed is over: it stops listening, so that it cannot start a
	    // later call's recording with this call's number (the receiver registers a new listener on
	    // every broadcast).
	    if (inCall) {
		stopListening();
	    }
	    break;
	case TelephonyManager.CALL_STATE_RINGING:
	    Log.d(TAG, "CALL_STATE_RINGING Num: " + mNumber);
	    isRinging = true;
	    inCall = true;
	    break;
	case TelephonyManager.CALL_STATE_OFFHOOK:
	    Log.d(TAG, "CALL_STATE_OFFHOOK Num: " + mNumber + " isRinged : "
		    + isRinging);
	    inCall = true;
	    // Nothing is started while no number is known.
	    if (mNumber != null) {
		int defaultMode = prefs.getInt(
			"DEFAULT_MODE",
			Constants.DEFAULT_MODE_DEFAULT);
		boolean isEnable = prefs.getBoolean(
			"PREF_RECORD_CALLS", true);
		boolean isNeedRecord = checkIsNeedRecord(defaultMode, mNumber);
		Log.d(TAG, "Check record return " + isNeedRecord);
		// Always false when handed to either service from here.
		boolean isNeedSave = false;
		int callType = isRinging ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE;
		// With PREF_RECORD_CALLS on, AUTOMATIC starts recording at once and MANUAL starts the button
		// service. Other modes start nothing.
		if ((mNumber != null) && isNeedRecord  && startRecordingMode == Constants.StartRecordingMode.AUTOMATIC && isEnable) {
		    Intent callIntent = new Intent(context, RecordService.class);
		    callIntent.putExtra("calling_number", mNumber);
		    callIntent.putExtra("need_save_key", isNeedSave);
		    callIntent.putExtra("call_type", callType);
		    context.startService(callIntent);

		} else if ((mNumber != null) && isNeedRecord && startRecordingMode == Constants.StartRecordingMode.MANUAL && isEnable) {
			
		    Intent callIntent = new Intent(context, RecordButtonService.class);
		    callIntent.putExtra("calling_number", mNumber);
		    callIntent.putExtra("need_save_key", isNeedSave);
		    callIntent.putExtra("call_type", callType);
		    context.startService(callIntent);
		}

	    }
	    break;
	}
    }

    private void stopListening() {
	((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
		.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * RECORD_ALL records unless the number is in the ignore table. IGNORE_ALL records only numbers
     * in the record table. CONTACT records saved contacts not in the ignore table. NON_CONTACT
     * records saved contacts only if in the record table, and always records numbers with no
     * contact name. Any
     * other mode returns false.
     */
    public boolean checkIsNeedRecord(int defaultMode, String number) {
	boolean isNeedRecord = false;
	Log.d(TAG, "Check record: defaultMode = " + defaultMode + " number = "
		+ number);
	switch (defaultMode) {
	case Constants.DefaultMode.RECORD_ALL:
	    if (!dataHelper.checkIsDataExist(
		    "TB_CONTACT_IGNORE",
		    "CONTACT_NUMBER", number)) {
		isNeedRecord = true;
	    }
	    break;
	case Constants.DefaultMode.IGNORE_ALL:
	    if (dataHelper.checkIsDataExist(
		    "TB_CONTACT_RECORD",
		    "CONTACT_NUMBER", number)) {
		isNeedRecord = true;
	    }
	    break;
	case Constants.DefaultMode.CONTACT:
	    if (CommonUtils.getContactName(context, number) != null) {
		if (!dataHelper
			.checkIsDataExist(
				"TB_CONTACT_IGNORE",
				"CONTACT_NUMBER",
				number))
		    isNeedRecord = true;
	    }
	    break;
	case Constants.DefaultMode.NON_CONTACT:
	    if (CommonUtils.getContactName(context, number) != null) {
		if (dataHelper.checkIsDataExist(
			"TB_CONTACT_RECORD",
			"CONTACT_NUMBER", number))
		    isNeedRecord = true;
	    } else
		isNeedRecord = true;
	    break;
	}
	return isNeedRecord;
    }
}
