/*
 * Shows the main settings menu, where each row opens a sub screen, starts a CommonUtils action or
 * shows a toast. The language key is captured from PREF_LANGUAGE in onCreate and compared again in
 * every onResume, so a language saved by SettingLanguageActivity rebuilds this screen when the
 * user comes back.
 */
package com.zalnebex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.facebook.ads.R;
import com.zalnebex.app.BaseSubActivity;
import com.zalnebex.app.utils.AdmobUtils;
import com.zalnebex.app.utils.CommonUtils;

public class SettingMainActivity extends BaseSubActivity {

	private static final String TAG = "SettingMainActivity";
	/**
	 * Snapshot of PREF_LANGUAGE from onCreate, used only to detect a later change.
	 */
	private String languageSelectedKey;
	private Toolbar toolbar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.free.callrecorder.R.layout.activity_setting_main);
		AdmobUtils.showBanner(this);
		// Uses the same default as onResume, so while the key is unwritten both sides call
		// getDeviceLanguage and compare equal unless the device language itself changed.
		languageSelectedKey = pref.getString("PREF_LANGUAGE", getDeviceLanguage());
		super.initToolbar(getString(com.free.callrecorder.R.string.setting));
		initView();
	}

	private void initView() {
		findViewById(com.free.callrecorder.R.id.setting_main_buy_pro_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_main_general_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_main_recording_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_main_cloud_services_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_main_language_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_main_rate_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_main_share_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_main_more_container).setOnClickListener(onClickListener);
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
			case com.free.callrecorder.R.id.setting_main_buy_pro_container:
				CommonUtils.proApp(SettingMainActivity.this);
				break;
			case com.free.callrecorder.R.id.setting_main_general_container:
				// Sub screens are started without a request code; their changes come back only
				// through prefs.
				Intent intentSettingGeneral = new Intent(SettingMainActivity.this, SettingGeneralActivity.class);
				startActivity(intentSettingGeneral);
				break;
			case com.free.callrecorder.R.id.setting_main_recording_container:
				Intent intentRecordingSetting = new Intent(SettingMainActivity.this, SettingRecordingActivity.class);
				startActivity(intentRecordingSetting);
				break;
			case com.free.callrecorder.R.id.setting_main_cloud_services_container:
				Toast.makeText(SettingMainActivity.this, "Comming soon...", Toast.LENGTH_SHORT).show();
				break;
			case com.free.callrecorder.R.id.setting_main_language_container:
				Intent intentLanguageSetting = new Intent(SettingMainActivity.this, SettingLanguageActivity.class);
				startActivity(intentLanguageSetting);
				break;
			case com.free.callrecorder.R.id.setting_main_rate_container:
				CommonUtils.rateApp(SettingMainActivity.this);
				break;
			case com.free.callrecorder.R.id.setting_main_share_container:
				CommonUtils.shareApp(SettingMainActivity.this);
				break;
			case com.free.callrecorder.R.id.setting_main_more_container:
				CommonUtils.moreApp(SettingMainActivity.this);
				break;
			default:
				break;
			}
		}
	};

	// Restart when the language was changed in a sub screen
	@Override
	protected void onResume() {
		if (!pref.getString("PREF_LANGUAGE", getDeviceLanguage()).equals(languageSelectedKey)) {
			restartActivity();
		}
		// Still runs after restartActivity, since that call only finishes this instance and starts
		// a new one.
		super.onResume();
	}

	/**
	 * Reuses the launching intent so the new instance gets the same extras; finishing first keeps
	 * two settings screens from stacking.
	 */
	private void restartActivity() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
}
