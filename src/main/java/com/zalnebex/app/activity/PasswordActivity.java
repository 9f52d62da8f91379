/*
 * Four-digit PIN screen that either checks the entered code against PREF_PASSWORD or creates a new
 * code, depending on the "resquest_code" extra. Each digit button appends to mPassword and fills
 * one of four dot images. At four digits, onNumberButtonImpl acts by request code and then clears
 * the buffer. Creating takes two passes (mCountCreatePassword 0, then 1) and saves only when both
 * entries match. A wrong entry vibrates, locks the digit buttons and shakes the dots until the
 * animation end unlocks and empties them. The caller learns the outcome from the result code:
 * RESULT_OK on success, RESULT_CANCELED from Cancel, RESULT_FIRST_USER when no code is stored.
 */
package com.zalnebex.app.activity;

import android.app.Activity;
import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.database.CommonSharedPreferences;

public class PasswordActivity extends Activity implements View.OnClickListener {

	private CommonSharedPreferences pref;

    /*
	 * mPassword for enter password
     */
	private String mPassword = "";
    /*
	 * mNewPassword for set new password
     */
	private String mNewPassword = "";
    /*
	 * mSavedPassword from shared preference to check
     */
	private String mSavedPassword;

	/**
	 * Used both as the intent extra and as the startActivityForResult code; onCreate treats every
	 * value other than REQ_CREATE_PASS as a check against the saved code.
	 */
	public static final int REQ_OPEN_APP = 1001;
	public static final int REQ_CREATE_PASS = 1002;
	public static final int REQ_REMOVE_PASS = 1003;

	/**
	 * 0 while the first new code is typed, 1 while it is retyped for confirmation.
	 */
	int mCountCreatePassword = 0;

	private ImageView[] mImages;
	private Button[] mButtons;

	// Shake animation for a wrong passcode
	private Animation animation;
	// Passcode image
	private LinearLayout passwordView;
	private TextView tvTitle;
	private TextView btCancel;
	private TextView btRetry;
	/**
	 * Read from the extra; 0 when the extra is absent.
	 */
	private int requestCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_password);

		// get request code 
		requestCode = getIntent().getIntExtra(
                "resquest_code", 0);
		Log.d("TEST", "PASS: " + requestCode);
		// get saved password
		pref = CommonSharedPreferences.getInstance(this);
		// init title
		tvTitle = (TextView) findViewById(R.id.activity_password_tv_title);

		if (requestCode != REQ_CREATE_PASS) {
			tvTitle.setText(getString(R.string.passcode_enter_passcode));
			mSavedPassword = pref.getString( "PREF_PASSWORD", "" );
			// check password not exists
			if (mSavedPassword.equals("")) {
				setResult(RESULT_FIRST_USER);
				pref.setBoolean("PREF_PIN", false);
				finish();
			}
		} else {
			tvTitle.setText(getString(R.string.passcode_new_passcode));
		}
		passwordView = (LinearLayout) findViewById(R.id.passcode_view_container);

		// Loading the Animation file
		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.shake);

		// init buttons
		mButtons = new Button[] { //
		(Button) findViewById(R.id.numlock_b0), //
				(Button) findViewById(R.id.numlock_b1), //
				(Button) findViewById(R.id.numlock_b2), //
				(Button) findViewById(R.id.numlock_b3), //
				(Button) findViewById(R.id.numlock_b4), //
				(Button) findViewById(R.id.numlock_b5), //
				(Button) findViewById(R.id.numlock_b6), //
				(Button) findViewById(R.id.numlock_b7), //
				(Button) findViewById(R.id.numlock_b8), //
				(Button) findViewById(R.id.numlock_b9), //
		};

		for (Button b : mButtons) {
			b.setOnClickListener(this);
		}

		// init images
		mImages = new ImageView[] { //
		(ImageView) findViewById(R.id.passcode_view_iv1), //
				(ImageView) findViewById(R.id.passcode_view_iv2), //
				(ImageView) findViewById(R.id.passcode_view_iv3), //
				(ImageView) findViewById(R.id.passcode_view_iv4), //
		};
		// buttons cancel & retry
		btCancel = (TextView) findViewById(R.id.activity_password_bt_cancel);
		btRetry = (TextView) findViewById(R.id.activity_password_bt_retry);
		btCancel.setOnClickListener(this);
		btRetry.setOnClickListener(this);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The only place where the lock set by setClickable(false) is lifted; it also
				// empties the dots for a new try.
				setClickable(true);
				setImages(0);
			}
		});

	}

	/**
	 * Click Event for all views
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.numlock_b1:
		case R.id.numlock_b2:
		case R.id.numlock_b3:
		case R.id.numlock_b4:
		case R.id.numlock_b5:
		case R.id.numlock_b6:
		case R.id.numlock_b7:
		case R.id.numlock_b8:
		case R.id.numlock_b9:
		case R.id.numlock_b0:
			onNumberButtonImpl(v);
			break;
		case R.id.activity_password_bt_retry:
			// Restarts creation from the first pass; the button becomes visible only after a first
			// code has been entered.
			tvTitle.setText(getString(R.string.passcode_new_passcode));
			btRetry.setVisibility(View.GONE);

			mNewPassword = "";
			mCountCreatePassword = 0;
			mPassword = "";
			setImages(0);

			break;
		case R.id.activity_password_bt_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * Generate click event for button
	 * 
	 * @param v
	 */
	private void onNumberButtonImpl(View v) {
		Button b = (Button) v;

		// Appends the pressed digit; for example, after pressing 1 then 2, mPassword is "12" and
		// two dots are filled.
		mPassword += b.getText();
		setImages(mPassword.length());

		if (mPassword.length() == 4) {

			switch (requestCode) {
			case REQ_CREATE_PASS:

				// Request code is REQ_CREATE_PASS, count == 0
				if (mCountCreatePassword == 0) {

					// Make vibrate when type password complete
					Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(200);
					// Keeps the first entry so the second pass can be compared with it.
					mNewPassword = mPassword;

					// Request code is REQ_CREATE_PASS, count == 1
					mCountCreatePassword = 1;
					tvTitle.setText(getString(R.string.passcode_retype_passcode));
					btRetry.setVisibility(View.VISIBLE);
					// Empties the dots for the retype; the buffer itself is cleared at the end of
					// this method.
					setImages(0);

				} else {
					if (mPassword.equals(mNewPassword)) {
						setResult(RESULT_OK);
						finish();
						pref.setString("PREF_PASSWORD", mPassword);
					} else {
						Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						vibrator.vibrate(800);
						// Digits stay locked until the shake ends; the first entry is kept, so the
						// user retypes only the confirmation.
						setClickable(false);
						passwordView.startAnimation(animation);
					}
				}

				break;

			case REQ_OPEN_APP:
			case REQ_REMOVE_PASS:

				// compare password with saved-password
				if (mPassword.equals(mSavedPassword)) {
					setResult(RESULT_OK);
					finish();
				} else {

					Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					vibrator.vibrate(800);

					setClickable(false);
					// Start shake animation
					passwordView.startAnimation(animation);
				}

				break;

			}

			// Runs on every path once four digits are in, so the next press starts a fresh entry.
			mPassword = "";
		}
	}

	/**
	 * Show images by count
	 * 
	 * @param count
	 */
	private void setImages(int count) {
		// Fills the first count dots and empties the rest; 0 clears all four, and any count of 4
		// or more fills all of them.
		for (int i = 0; i < mImages.length; i++) {
			if (i < count) {
				mImages[i].setImageResource(R.drawable.password_fill_bg);
			} else {
				mImages[i].setImageResource(R.drawable.password_empty_bg);
			}
		}
	}

	/**
	 * Set clickable for views
	 * 
	 * @param clickable
	 */
	private void setClickable(boolean clickable) {
		for (Button b : mButtons) {
			b.setClickable(clickable);
		}
	}

	/**
	 * Back does nothing, so the user can leave only with Cancel (RESULT_CANCELED) or a correct
	 * code.
	 */
	@Override
	public void onBackPressed() {
		// do nothing for back button in this page
	}
}
