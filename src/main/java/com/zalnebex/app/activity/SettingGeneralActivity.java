/*
 * Shows the general settings screen with switches for PIN lock, notification and player, loading
 * their states from pref and saving changes back. Tapping the notification or player row flips its
 * switch, and the change listener then stores the value, recolors the switch and, for
 * notification, shows or clears it. Tapping the PIN row never flips the switch; it opens
 * PasswordActivity, and only an OK result in onActivityResult flips and stores PREF_PIN.
 */
package com.zalnebex.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;

import com.facebook.ads.R;
import com.zalnebex.app.BaseSubActivity;
import com.zalnebex.app.utils.AdmobUtils;
import com.zalnebex.app.utils.CommonUtils;
import com.zalnebex.app.utils.NotificationController;

public class SettingGeneralActivity extends BaseSubActivity {

	private static final String TAG = "SettingMainActivity";

	private SwitchCompat swPin;
	private SwitchCompat swNotification;
	private SwitchCompat swPlayer;
	private boolean isPin;
	private boolean isNotification;
	private boolean isPlayer;
	/**
	 * Read once from PREF_RECORD_CALLS, defaulting to true, and only passed on when the
	 * notification is turned on.
	 */
	private boolean isEnable;
	private Toolbar toolbar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.free.callrecorder.R.layout.activity_setting_general);
		AdmobUtils.showBanner(this);
		super.initToolbar(getString(com.free.callrecorder.R.string.setting_main_general));
		initView();
	}

	/**
	 * Keys never written give PIN and notification off, player and call recording on.
	 */
	private void initData() {
		isPin = pref.getBoolean("PREF_PIN", false);
		isNotification = pref.getBoolean("PREF_NOTIFICATION", false);
		isPlayer = pref.getBoolean("PREF_PLAYER", true);
		isEnable = pref.getBoolean("PREF_RECORD_CALLS", true);
	}

	private void initView() {
		initData();
		swPin = (SwitchCompat) findViewById(com.free.callrecorder.R.id.setting_general_pin_switch);
		swNotification = (SwitchCompat) findViewById(com.free.callrecorder.R.id.setting_general_notification_switch);
		swPlayer = (SwitchCompat) findViewById(com.free.callrecorder.R.id.setting_general_player_switch);
		// States are restored before any change listener is attached below, so this writes no
		// prefs and shows no notification.
		swPin.setChecked(isPin);
		swNotification.setChecked(isNotification);
		swPlayer.setChecked(isPlayer);
		setSwitchColor(swPin);
		setSwitchColor(swNotification);
		setSwitchColor(swPlayer);
		findViewById(com.free.callrecorder.R.id.setting_general_pin_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_general_notification_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_general_player_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_main_buy_pro_container).setOnClickListener(onClickListener);

		swPin.setOnCheckedChangeListener(onCheckedChangeListener);
		swNotification.setOnCheckedChangeListener(onCheckedChangeListener);
		swPlayer.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	// REQ_REMOVE_PASS asks to turn the PIN off, REQ_CREATE_PASS asks to turn it on
	private void handleSwitchPassword(boolean isChecked) {
		Intent intentPassword = new Intent(this, PasswordActivity.class);
		if (isChecked) {
			// The same code goes in the extra and serves as the request code, so onActivityResult
			// can tell which action finished.
			intentPassword.putExtra("resquest_code", PasswordActivity.REQ_REMOVE_PASS);
			startActivityForResult(intentPassword, PasswordActivity.REQ_REMOVE_PASS);
		} else {
			intentPassword.putExtra("resquest_code", PasswordActivity.REQ_CREATE_PASS);
			startActivityForResult(intentPassword, PasswordActivity.REQ_CREATE_PASS);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(toolbar)) {
				finish();
				return;
			}

			switch (v.getId()) {
			case R.id.homeAsUp:
				finish();
				break;
			case com.free.callrecorder.R.id.setting_general_pin_container:
				// The switch itself is left unchanged here; its current state only picks whether
				// the PIN is removed or created.
				handleSwitchPassword(swPin.isChecked());
				break;
			case com.free.callrecorder.R.id.setting_general_notification_container:
				// Flipping the switch fires onCheckedChangeListener, which does the saving and
				// recoloring.
				swNotification.setChecked(!swNotification.isChecked());
				break;
			case com.free.callrecorder.R.id.setting_general_player_container:
				swPlayer.setChecked(!swPlayer.isChecked());
				break;
			case com.free.callrecorder.R.id.setting_main_buy_pro_container:
				CommonUtils.proApp(SettingGeneralActivity.this);
				break;
			default:
				break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the notification and player switches have a case here; PREF_PIN is written in
			// onActivityResult instead.
			switch (buttonView.getId()) {
			case com.free.callrecorder.R.id.setting_general_notification_switch:
				pref.setBoolean("PREF_NOTIFICATION", isChecked);
				setSwitchColor(swNotification);
				if (isChecked) {
					NotificationController.showNotification(SettingGeneralActivity.this, isEnable, false);
				} else {
					NotificationController.clearNotification(SettingGeneralActivity.this);
				}
				break;
			case com.free.callrecorder.R.id.setting_general_player_switch:
				pref.setBoolean("PREF_PLAYER", isChecked);
				setSwitchColor(swPlayer);
				break;
			}

		}
	};

	/**
	 * Tints thumb and track with MULTIPLY according to the current checked state, so it must run
	 * again after every state change to keep the color in step.
	 */
	public void setSwitchColor(SwitchCompat switchCompat) {
		if (switchCompat.isChecked()) {
			switchCompat.getThumbDrawable().setColorFilter(getResources().getColor(com.free.callrecorder.R.color.tabColor), PorterDuff.Mode.MULTIPLY);
			switchCompat.getTrackDrawable().setColorFilter(Color.parseColor("#60da4336"), PorterDuff.Mode.MULTIPLY);
		} else {
			switchCompat.getThumbDrawable().setColorFilter(getResources().getColor(com.free.callrecorder.R.color.nav_switch_thumb_on), PorterDuff.Mode.MULTIPLY);
			switchCompat.getTrackDrawable().setColorFilter(Color.parseColor("#40000000"), PorterDuff.Mode.MULTIPLY);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed password flow leaves the switch and PREF_PIN as they were. For
		// example, a checked switch sends REQ_REMOVE_PASS, and an OK result unchecks it and stores
		// false.
		if (requestCode == PasswordActivity.REQ_REMOVE_PASS) {
			if (resultCode == RESULT_OK) {
				swPin.setChecked(false);
				pref.setBoolean("PREF_PIN", swPin.isChecked());
				setSwitchColor(swPin);
			}
		} else if (requestCode == PasswordActivity.REQ_CREATE_PASS) {
			if (resultCode == RESULT_OK) {
				swPin.setChecked(true);
				pref.setBoolean("PREF_PIN", swPin.isChecked());
				setSwitchColor(swPin);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
