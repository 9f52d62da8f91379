/*
 * Drives the settings screens under Robolectric and checks what they show, store, start and post.
 * Each test launches the main screen through the Screens helpers, taps a drawer or settings row,
 * and then inspects the next started activity, the latest dialog or toast, or the values read back
 * through CommonSharedPreferences. The choose helper opens a row's single-choice popup, checks
 * which radio is marked, and taps a row, so a choice is both verified and applied. setUp must run
 * before each test so that the preferences handle exists when assertions read it.
 */
package com.zalnebex.app;

import static com.zalnebex.app.Screens.app;
import static com.zalnebex.app.Screens.click;
import static com.zalnebex.app.Screens.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.activity.SettingGeneralActivity;
import com.zalnebex.app.activity.SettingLanguageActivity;
import com.zalnebex.app.activity.SettingRecordingActivity;
import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.listener.PhoneListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings main, General and Recording settings, opened from the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Handle for reading back the values the screens stored.
     */
    private CommonSharedPreferences pref;

    @Before
    public void setUp() {
        Screens.prepare();
        pref = CommonSharedPreferences.getInstance(app());
    }

    /**
     * Launches the main screen, taps the drawer's settings row, and returns the activity that tap
     * started.
     */
    private static Activity openSettings() throws Exception {
        Activity main = Screens.launch();
        click(main, R.id.nav_setting_container);
        return Screens.openNext(main);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens a row's single-choice popup, checks which choice is marked, and taps the given one.
     */
    private static void choose(Activity activity, int row, String checked, String choice) {
        click(activity, row);
        // The latest dialog is the popup that the row click just opened.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        View target = null;
        // Each row view is built fresh from the adapter with no convertView, so its checked state
        // comes from the adapter alone.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            RadioButton radio = (RadioButton) item.findViewById(R.id.country_name_radio_btn);
            // Only the radio labelled `checked` may be marked; for example, with "3GP (Default)"
            // checked, the MP4 row must be unmarked.
            assertEquals(radio.getText().toString().equals(checked), radio.isChecked());
            // The last row with a matching label wins; with no match, target stays null.
            if (radio.getText().toString().equals(choice)) {
                target = item;
            }
        }
        // Taps the whole row item, not the radio inside it.
        click(target);
    }

    /**
     * Identifies the upgrade prompt by its title text only.
     */
    private static void assertUpgradePrompt() {
        assertEquals(app().getString(R.string.confirm_upgrade_to_pro), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_confirm_title)).getText().toString());
    }

    @Test
    public void settingsMainOpensItsScreensAndPages() throws Exception {
        Activity settings = openSettings();
        // rows and screens are parallel, so the row at index i must start screens[i].
        int[] rows = {R.id.setting_main_general_container, R.id.setting_main_recording_container,
                R.id.setting_main_language_container};
        Class<?>[] screens = {SettingGeneralActivity.class, SettingRecordingActivity.class, SettingLanguageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            // getNextStartedActivity takes the intent off the queue, so each click is checked
            // against its own intent.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        click(settings, R.id.setting_main_cloud_services_container);
        // Cloud services starts no screen and only shows a toast.
        assertEquals("Comming soon...", ShadowToast.getTextOfLatestToast());
        int[] links = {R.id.setting_main_rate_container, R.id.setting_main_more_container, R.id.setting_main_buy_pro_container};
        // Each entry only has to appear within the started intent's data; for example, the more
        // row's data must contain "developer?id=".
        String[] pages = {"id=com.free.callrecorder", "developer?id=", "id=com.cr.premium.callrecorder"};
        for (int i = 0; i < links.length; i++) {
            click(settings, links[i]);
            assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().contains(pages[i]));
        }
        click(settings, R.id.setting_main_share_container);
        // Share wraps its intent in a chooser rather than starting a target directly.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void generalSwitchesAreRememberedAndTheNotificationFollows() throws Exception {
        Activity general = Screens.openSetting(R.id.setting_main_general_container);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // The first tap turns the switch on and posts notification 1356; the second turns it off
        // and removes that notification.
        click(general, R.id.setting_general_notification_container);
        assertTrue(pref.getBoolean("PREF_NOTIFICATION", false));
        assertEquals("Recording enabled", shadowOf(notifications.getNotification(1356)).getContentText());
        click(general, R.id.setting_general_notification_container);
        assertFalse(pref.getBoolean("PREF_NOTIFICATION", true));
        assertNull(notifications.getNotification(1356));

        // The player switch starts on, so a single tap stores false.
        click(general, R.id.setting_general_player_container);
        assertFalse(pref.getBoolean("PREF_PLAYER", true));
        general.finish();
        // A fresh instance proves the switch state comes from storage and not from the finished
        // activity.
        general = Screens.openSetting(R.id.setting_main_general_container);
        assertFalse(((android.support.v7.widget.SwitchCompat) general.findViewById(R.id.setting_general_player_switch)).isChecked());
    }

    @Test
    public void recordingChoicesAreShownAndStoredWhereTheRecordingReadsThem() throws Exception {
        Activity recording = Screens.openSetting(R.id.setting_main_recording_container);
        // Mic is stored as 1, MP4 as 2, and an inbox size of 20 as the number 20 itself.
        choose(recording, R.id.setting_recording_audio_source_container, "Voice Call (Default)", "Mic");
        assertEquals("Mic", text(recording, R.id.setting_recording_tv_audio_source_second));
        assertEquals(1, pref.getInt(Constants.SharedPreferencesKeyString.PREF_AUDIO_SOURCE, 0));
        choose(recording, R.id.setting_recording_audio_type_container, "3GP (Default)", "MP4");
        assertEquals(2, pref.getInt(Constants.SharedPreferencesKeyString.PREF_AUDIO_FORMAT, 0));
        choose(recording, R.id.setting_recording_inbox_size_container, "50", "20");
        assertEquals(20, pref.getInt(Constants.SharedPreferencesKeyString.PREF_INBOX_SIZE, 0));
        recording.finish();

        // The reopened screen shows MP4 read from storage.
        recording = Screens.openSetting(R.id.setting_main_recording_container);
        assertEquals("MP4", text(recording, R.id.setting_recording_tv_audio_type_second));
        choose(recording, R.id.setting_recording_default_mode_container, "Record all", "Ignore all");
        assertEquals("Ignore all", text(recording, R.id.setting_recording_tv_default_mode_second));
        // With "Ignore all" chosen, the record-list row is enabled and the ignore-list row is
        // disabled.
        assertTrue(recording.findViewById(R.id.setting_recording_contact_record_container).isEnabled());
        assertFalse(recording.findViewById(R.id.setting_recording_contact_ignore_container).isEnabled());
        // The phone listener now records only the record list, which is empty.
        new PhoneListener(app(), "+555").onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        // No started service means the off-hook call did not begin a recording.
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void proOnlyChoicesAskToUpgradeAndChangeNothing() throws Exception {
        Activity recording = Screens.openSetting(R.id.setting_main_recording_container);
        // Manual start mode is pro-only, so choosing it brings up the upgrade prompt instead of
        // applying it.
        choose(recording, R.id.setting_recording_start_recording_container, "Automatic", "Manual (by pressing a button)");
        assertUpgradePrompt();
        // Confirming the prompt opens the premium app's store page.
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertTrue(shadowOf(recording).getNextStartedActivity().getDataString().endsWith("com.cr.premium.callrecorder"));
        // The label still shows Automatic and the stored mode stays 0.
        assertEquals("Automatic", text(recording, R.id.setting_recording_tv_start_recording_second));
        assertEquals(0, pref.getInt("PREF_START_RECORDING_MODE", 0));

        // An inbox size of 100 needs an upgrade, while 20 was allowed in the recording test.
        choose(recording, R.id.setting_recording_inbox_size_container, "50", "100");
        assertUpgradePrompt();
        assertEquals("50", text(recording, R.id.setting_recording_tv_inbox_size_second));
        // The "INBOX_SIZE" key stays unwritten, so the -1 default comes back.
        assertEquals(-1, pref.getInt("INBOX_SIZE", -1));

        // Saving contacts is pro-only too and brings up the same prompt.
        click(recording, R.id.setting_recording_contact_save_container);
        assertUpgradePrompt();
    }
}
