/*
 * Shows the language settings screen with the saved language name, a row that opens a single
 * choice dialog over Constants.languageMap, and rows for a translation email and a toast. The
 * selected key comes from PREF_LANGUAGE, falling back to getDeviceLanguage, and is read before the
 * layout is set. Picking a different key stores it, refreshes the application language and
 * restarts this activity so its text is reloaded. The dialog field is shared by the popup builder,
 * the selection listener and the cancel button, which all dismiss the last dialog shown.
 */
package com.zalnebex.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.R;
import com.zalnebex.app.BaseSubActivity;
import com.zalnebex.app.Constants;
import com.zalnebex.app.SmartApplication;
import com.zalnebex.app.adapter.PopupSingleChoiceAdapterHashMap;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.utils.CommonUtils;

import java.util.LinkedHashMap;

public class SettingLanguageActivity extends BaseSubActivity {

	private static final String TAG = "SettingActivity";
	private DataBaseManager dataHelper;
	private TextView tv_language_second;
	private static final int REQUEST_DIRECTORY = 0;
	private String languageSelectedKey;
	private AlertDialog dialog;
	private Toolbar toolbar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		setContentView(com.free.callrecorder.R.layout.activity_setting_language);
		dataHelper = new DataBaseManager(SettingLanguageActivity.this);
		initToolbar(getString(com.free.callrecorder.R.string.setting_main_language));
		initView();
	}

	private void initView() {
		tv_language_second = (TextView) findViewById(com.free.callrecorder.R.id.setting_language_tv_second);
		// The stored key is looked up in languageMap to show its display name rather than the key.
		tv_language_second.setText(Constants.languageMap.get(languageSelectedKey));
		findViewById(com.free.callrecorder.R.id.setting_language_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_language_translation_container).setOnClickListener(onClickListener);
		findViewById(com.free.callrecorder.R.id.setting_language_translators_container).setOnClickListener(onClickListener);
	}

	private void initData() {
		languageSelectedKey = pref.getString("PREF_LANGUAGE", getDeviceLanguage());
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
			case com.free.callrecorder.R.id.setting_language_container:
				// The row's own id is handed to the adapter as resID.
				displaySelectLanguagePopup(getString(com.free.callrecorder.R.string.setting_language_first), v.getId(), Constants.languageMap, languageSelectedKey,
						onLanguageSelectedListener);
				break;
			case com.free.callrecorder.R.id.setting_language_translation_container:
				CommonUtils.sendEmailTranslate(SettingLanguageActivity.this);
				break;
			case com.free.callrecorder.R.id.setting_language_translators_container:
				Toast.makeText(SettingLanguageActivity.this, "Updating...", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private PopupSingleChoiceAdapterHashMap.OnLanguageSelectedListener onLanguageSelectedListener = new PopupSingleChoiceAdapterHashMap.OnLanguageSelectedListener() {

		@Override
		public void onSelected(String language, int resID) {
			// Choosing the current language only closes the dialog. A new language is saved,
			// applied app-wide, and the screen is rebuilt.
			if (!language.equals(languageSelectedKey)) {
				languageSelectedKey = language;
				tv_language_second.setText(Constants.languageMap.get(languageSelectedKey));
				pref.setString("PREF_LANGUAGE", languageSelectedKey);
				restartActivity();
			}
			// Runs on both paths; after restartActivity the activity is already finishing, and
			// this still closes the dialog it showed.
			dialog.dismiss();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void displaySelectLanguagePopup(String strTitle, int resID, LinkedHashMap<String, String> linkedHashMap, String selectedLanguageKey,
                                            PopupSingleChoiceAdapterHashMap.OnLanguageSelectedListener languageSelectedListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingLanguageActivity.this);
		LayoutInflater factory = LayoutInflater.from(SettingLanguageActivity.this);
		final View promptView = factory.inflate(com.free.callrecorder.R.layout.popup_single_choice, null);
		// Kept in the field so the selection listener and the cancel button can close this dialog.
		dialog = builder.create();
		dialog.setView(promptView);
		dialog.show();
		ListView listView = (ListView) promptView.findViewById(com.free.callrecorder.R.id.dialog_listview);
		PopupSingleChoiceAdapterHashMap adapter = new PopupSingleChoiceAdapterHashMap(SettingLanguageActivity.this, resID, linkedHashMap,
				selectedLanguageKey, languageSelectedListener);
		// Show at most 7 rows, then scroll
		if (linkedHashMap.size() >= 7) {
			// Height is rows times tab_height, truncated to int: a 10 entry map gets 7 rows, a 4
			// entry map 4 rows, an empty map height 0. The cast needs the ListView to sit in a
			// LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
			lp.height = (int) (7 * getResources().getDimension(com.free.callrecorder.R.dimen.tab_height));
			listView.setLayoutParams(lp);
		} else {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
			lp.height = (int) (linkedHashMap.size() * getResources().getDimension(com.free.callrecorder.R.dimen.tab_height));
			listView.setLayoutParams(lp);
		}
		listView.setAdapter(adapter);
		TextView title = (TextView) promptView.findViewById(com.free.callrecorder.R.id.dialog_common_tv_title);
		title.setText(strTitle);
		TextView cancelBtn = (TextView) promptView.findViewById(com.free.callrecorder.R.id.dialog_common_btn_cancel);
		cancelBtn.setText(com.free.callrecorder.R.string.str_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Applies the new language to the application first, then finishes and starts the same intent
	 * so a fresh instance runs onCreate and reads PREF_LANGUAGE again; SettingMainActivity picks
	 * up the change in its onResume.
	 */
	private void restartActivity() {
		((SmartApplication) getApplicationContext()).refreshLanguage();
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}
}
