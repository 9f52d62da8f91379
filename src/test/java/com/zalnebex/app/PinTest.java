/*
 * Tests that tap PasswordActivity's digit buttons to set the lock from General settings with a
 * code typed twice, to be asked for it when the app starts, and to turn it off by typing it once
 * more. Screens pass their outcome back through activity results handed over by
 * Screens.returnResult, and the lock's state is kept in the PREF_PIN and PREF_PASSWORD
 * preferences. A wrong code is checked the same way at every step: a long vibration, then all dots
 * emptied and the screen kept open.
 */
package com.zalnebex.app;

import static com.zalnebex.app.Screens.app;
import static com.zalnebex.app.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.activity.PasswordActivity;
import com.zalnebex.app.database.CommonSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The PIN lock: set in General settings, asked for at the app's start, removed after the code.
 */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * Indexed by digit value, so DIGITS[d] is the button for digit d.
     */
    private static final int[] DIGITS = {R.id.numlock_b0, R.id.numlock_b1, R.id.numlock_b2, R.id.numlock_b3,
            R.id.numlock_b4, R.id.numlock_b5, R.id.numlock_b6, R.id.numlock_b7, R.id.numlock_b8, R.id.numlock_b9};
    /**
     * One dot per typed digit, so the codes used here have four digits.
     */
    private static final int[] DOTS = {R.id.passcode_view_iv1, R.id.passcode_view_iv2, R.id.passcode_view_iv3,
            R.id.passcode_view_iv4};

    @Before
    public void setUp() {
        Screens.prepare();
    }

    private static void type(Activity pin, String code) {
        for (char digit : code.toCharArray()) {
            // digit - '0' turns the character into its index, so '4' gives 4; any character
            // outside '0' to '9' falls outside the array and throws.
            click(pin, DIGITS[digit - '0']);
        }
    }

    private static String title(Activity pin) {
        return ((TextView) pin.findViewById(R.id.activity_password_tv_title)).getText().toString();
    }

    /**
     * A wrong code vibrates long and shakes the dots, which are all empty once the shake ends.
     */
    private static void assertShookAndCleared(Activity pin) {
        // A wrong code vibrates for 800 ms, as the shadow vibrator records.
        assertEquals(800, shadowOf((Vibrator) pin.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Runs two seconds of posted work, so the shake and the clearing have ended before the
        // dots are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int dot : DOTS) {
            assertEquals(R.drawable.password_empty_bg,
                    shadowOf(((ImageView) pin.findViewById(dot)).getDrawable()).getCreatedFromResId());
        }
        assertFalse(pin.isFinishing());
    }

    @Test
    public void pinIsSetAskedAtStartAndRemoved() throws Exception {
        Activity general = Screens.openSetting(R.id.setting_main_general_container);
        click(general, R.id.setting_general_pin_container);
        Activity pin = Screens.openNext(general);
        assertEquals("Enter a new passcode", title(pin));
        // The first entry is taken and the screen asks for the same code again.
        type(pin, "1234");
        assertEquals("Enter the passcode again", title(pin));
        // 1235 does not match 1234, so the screen shakes and stays on the second step.
        type(pin, "1235");
        assertShookAndCleared(pin);
        // Retry goes back to the first step, and 4321 typed twice then matches and closes the
        // screen.
        click(pin, R.id.activity_password_bt_retry);
        assertEquals("Enter a new passcode", title(pin));
        type(pin, "4321");
        type(pin, "4321");
        assertTrue(pin.isFinishing());
        // Only once the result is handed back does General settings turn its switch on and store
        // PREF_PIN.
        Screens.returnResult(general, pin);
        assertTrue(((SwitchCompat) general.findViewById(R.id.setting_general_pin_switch)).isChecked());
        assertTrue(CommonSharedPreferences.getInstance(app()).getBoolean("PREF_PIN", false));

        Activity main = Screens.launch();
        // With the lock on, launching the app starts the PIN screen next.
        pin = Screens.openNext(main);
        assertTrue(pin instanceof PasswordActivity);
        assertEquals("Enter passcode", title(pin));
        // Back on the start-up PIN screen does not close it.
        pin.onBackPressed();
        assertFalse(pin.isFinishing());
        // The first code 1234, which never matched, is refused; only 4321 was kept.
        type(pin, "1234");
        assertShookAndCleared(pin);
        type(pin, "4321");
        assertTrue(pin.isFinishing());
        Screens.returnResult(main, pin);
        assertFalse(main.isFinishing());

        // The General settings screen from above is still open; with the lock on, its row asks for
        // the code, and the right code turns the switch and PREF_PIN off.
        click(general, R.id.setting_general_pin_container);
        pin = Screens.openNext(general);
        type(pin, "4321");
        Screens.returnResult(general, pin);
        assertFalse(((SwitchCompat) general.findViewById(R.id.setting_general_pin_switch)).isChecked());
        assertFalse(CommonSharedPreferences.getInstance(app()).getBoolean("PREF_PIN", true));
    }

    @Test
    public void cancelOnThePinScreenClosesTheApp() throws Exception {
        // Stores a code and turns the lock on directly, so the test skips setting it up.
        CommonSharedPreferences.getInstance(app()).setString("PREF_PASSWORD", "1111");
        CommonSharedPreferences.getInstance(app()).setBoolean("PREF_PIN", true);
        Activity main = Screens.launch();
        Activity pin = Screens.openNext(main);
        click(pin, R.id.activity_password_bt_cancel);
        Screens.returnResult(main, pin);
        // Cancel on the start-up PIN screen finishes the main screen once its result arrives.
        assertTrue(main.isFinishing());
    }
}
