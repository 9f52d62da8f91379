/*
 * Robolectric tests of the call details screen that opens from the recording list. setUp stores
 * one history row for +111 with call type 1, which the screen shows with the received-call icon.
 * Its contact is anna, and its empty file sits under the storage root. Each test opens the screen
 * through openDetails and presses its controls with the Screens helpers. It then checks the views,
 * the started intents, the toasts and the database row that stored() reads back.
 */
package com.zalnebex.app;

import static com.zalnebex.app.Screens.app;
import static com.zalnebex.app.Screens.click;
import static com.zalnebex.app.Screens.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.free.callrecorder.R;
import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.HistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * The call details screen, opened by a tap on a recording in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CallDetailsTest {
    private File file;
    private DataBaseManager db;

    @Before
    public void setUp() throws Exception {
        Screens.prepare();
        // The fake contacts provider maps +111 to anna, so the screen can show a contact name
        // although the row stores null.
        FakeContactsProvider.install("anna", "+111");
        File folder = new File(Environment.getExternalStorageDirectory(), "rec");
        folder.mkdirs();
        file = new File(folder, "anna.3gp");
        file.createNewFile();
        db = new DataBaseManager(app());
        // The length of 65000 ms is what the player later shows as 1:05; 50 is the inbox limit
        // passed to insertHistory.
        db.insertHistory(new HistoryItem("+111", null, System.currentTimeMillis(), file.getPath(), 65_000, 1, false), 50);
    }

    private Activity openDetails() throws Exception {
        Activity main = Screens.launch();
        // Clicks position 1 (id 1) in list 0 of the launched main screen, then returns the
        // activity that the click started.
        Screens.recordList(main, 0).performItemClick(null, 1, 1);
        return Screens.openNext(main);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private HistoryItem stored() {
        Cursor c = db.selectAllHistory();
        HistoryItem item = null;
        if (c.moveToFirst()) {
            // Columns are read by index, so this follows the column order that selectAllHistory
            // returns. Column 8 is the saved flag, and any value but 1 reads as not saved.
            item = new HistoryItem(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3), c.getString(4),
                    c.getString(5), c.getInt(6), c.getInt(7), c.getInt(8) == 1);
        }
        c.close();
        // Returns null when the table is empty, which the delete test relies on.
        return item;
    }

    @Test
    public void showsTheCallAndStoresNotesAndSave() throws Exception {
        Activity details = openDetails();
        assertEquals("anna", text(details, R.id.call_detail_tvName));
        // The avatar shows the capitalized first letter of the name.
        assertEquals("A", text(details, R.id.call_detail_tv_atatar));
        assertEquals("+111", text(details, R.id.call_detail_tv_number));
        assertEquals(R.drawable.ic_call_received_white_18dp, shadowOf(((android.widget.ImageView)
                details.findViewById(R.id.call_detail_iv_call_type)).getDrawable()).getCreatedFromResId());
        // With no note, the placeholder text is shown.
        assertEquals("Tap to add a note", text(details, R.id.call_details_tv_note_second));

        click(details, R.id.call_details_note_container);
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.dialog_edit_note_et_notes)).setText("call back");
        clickInDialog(R.id.dialog_edit_note_tv_save);
        assertEquals("call back", text(details, R.id.call_details_tv_note_second));
        assertEquals("call back", stored().getNotes());

        click(details, R.id.call_details_note_container);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edit_note_et_notes)).setText("");
        clickInDialog(R.id.dialog_edit_note_tv_save);
        assertEquals("Tap to add a note", text(details, R.id.call_details_tv_note_second));
        // Clearing the note stores an empty string, while the screen goes back to the placeholder.
        assertEquals("", stored().getNotes());

        click(details, R.id.call_details_save_container);
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertTrue(stored().isSaved());
        // Confirming save also closes the screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void callSmsSendAndDelete() throws Exception {
        Activity details = openDetails();
        click(details, R.id.call_details_call_container);
        // getNextStartedActivity takes intents in start order, so each click is checked before the
        // next one.
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+111", call.getDataString());
        click(details, R.id.call_details_sms_container);
        assertEquals("smsto:+111", shadowOf(details).getNextStartedActivity().getDataString());
        click(details, R.id.call_details_send_container);
        // Sending goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        click(details, R.id.call_details_delete_container);
        clickInDialog(R.id.dialog_confirm_bt_ok);
        // Deleting removes both the row and the file.
        assertEquals(null, stored());
        assertFalse(file.exists());
        assertTrue(details.isFinishing());
    }

    @Test
    public void sendWithoutTheFileSaysNotFound() throws Exception {
        // The file is gone before the screen opens, so send must not start any intent.
        file.delete();
        Activity details = openDetails();
        click(details, R.id.call_details_send_container);
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void recordAndDontRecordMoveTheNumberBetweenTheLists() throws Exception {
        Activity details = openDetails();
        View record = details.findViewById(R.id.call_details_record_container);
        View dontRecord = details.findViewById(R.id.call_details_dont_record_container);
        // At first the Record action is hidden and Don't record is offered.
        assertEquals(View.GONE, record.getVisibility());
        click(dontRecord);
        clickInDialog(R.id.dialog_confirm_bt_ok);
        // Confirming Don't record writes the number into the ignore table and swaps which of the
        // two actions is shown.
        assertTrue(db.checkIsDataExist("TB_CONTACT_IGNORE", "CONTACT_NUMBER", "+111"));
        assertEquals(View.VISIBLE, record.getVisibility());
        assertEquals(View.GONE, dontRecord.getVisibility());

        click(record);
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertTrue(db.checkIsDataExist("TB_CONTACT_RECORD", "CONTACT_NUMBER", "+111"));
        // Moving the number to the record list also removes it from the ignore list, so afterwards
        // it is in only one of the two.
        assertFalse(db.checkIsDataExist("TB_CONTACT_IGNORE", "CONTACT_NUMBER", "+111"));
        assertEquals(View.VISIBLE, dontRecord.getVisibility());

        // Auto save only asks the user to upgrade, and OK opens the store page of the paid app.
        click(details, R.id.call_details_auto_save_container);
        assertEquals(app().getString(R.string.confirm_upgrade_to_pro),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_title)).getText().toString());
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertTrue(shadowOf(details).getNextStartedActivity().getDataString().endsWith("com.cr.premium.callrecorder"));
    }

    @Test
    public void inPagePlayerPlaysPausesAndSeeks() throws Exception {
        // Registers a 65 s duration for the file's data source, so the shadow player can prepare
        // the empty file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(65_000, 0));
        Activity details = openDetails();
        // With the in-page player on, the container that hands the file to another app is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.call_details_play_container).getVisibility());
        assertEquals("1:05", text(details, R.id.call_detail_play_tv_total_time));
        ToggleButton play = (ToggleButton) details.findViewById(R.id.call_detail_play_bt_play);
        click(play);
        // 2.1 s of main-looper time moves the player past 2 s, which is shown as 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_100));
        assertEquals("0:02", text(details, R.id.call_detail_play_tv_current_time));

        click(play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3_000));
        // While paused, the time stays at 0:02 after 3 more seconds.
        assertEquals("0:02", text(details, R.id.call_detail_play_tv_current_time));

        SeekBar seekBar = (SeekBar) details.findViewById(R.id.call_detail_play_seekbar);
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000));
        // Seeking to 0 while paused shows 0:00 and leaves the play button unchecked.
        assertEquals("0:00", text(details, R.id.call_detail_play_tv_current_time));
        assertFalse(play.isChecked());

        seekBar.setProgress(30_000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        click(play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100));
        // Seek to 30000 ms, then play for 1.1 s: 31100 ms, shown as 0:31 because the seconds are
        // truncated.
        assertEquals("0:31", text(details, R.id.call_detail_play_tv_current_time));

        // Destroyed without finish(), as on rotation: the player stops ticking.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(details);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000));
        assertEquals("0:31", text(details, R.id.call_detail_play_tv_current_time));
    }

    @Test
    public void playerSaysNotFoundOrHandsTheFileOut() throws Exception {
        Activity details = openDetails();
        ToggleButton play = (ToggleButton) details.findViewById(R.id.call_detail_play_bt_play);
        // No media info is registered for the file in this test, so playing fails: the screen
        // toasts File not found and unchecks the button.
        click(play);
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertFalse(play.isChecked());
        details.finish();

        // With the in-page player preference off, the next screen hides the player and hands the
        // file to another app with a view intent instead.
        CommonSharedPreferences.getInstance(app()).setBoolean("PREF_PLAYER", false);
        details = openDetails();
        assertEquals(View.GONE, details.findViewById(R.id.call_detail_player_container).getVisibility());
        click(details, R.id.call_details_play_container);
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("audio/*", view.getType());
    }
}
