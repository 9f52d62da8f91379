/*
 * Tests that seed three recordings, each a history row with a matching empty file, and then drive
 * the main screen through the Screens helpers. They check how the Inbox and Saved lists group and
 * format rows, grouping by contact, multi-select actions, the drawer rows and the back button.
 * Each test opens fresh screens with Screens.launch, so what one step leaves for the next passes
 * only through the database, the shared preferences and the files in the rec folder.
 * Screens.prepare runs in setUp before any launch.
 */
package com.zalnebex.app;

import static com.zalnebex.app.Screens.app;
import static com.zalnebex.app.Screens.click;
import static com.zalnebex.app.Screens.clickInDialog;
import static com.zalnebex.app.Screens.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.activity.CallDetailsActivity;
import com.zalnebex.app.activity.SettingMainActivity;
import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.HistoryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The recordings list, multi-select, the drawer and back on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, so each seeded recording lands
     * under a different date header.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Holds the seeded recording files; the multi-select test counts its entries to see which
     * files a delete removed.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "rec");

    @Before
    public void setUp() throws Exception {
        // Runs first so that AsyncTasks run in step and the clock is set before the rows are
        // written.
        Screens.prepare();
        FakeContactsProvider.install("Anna", "+111");
        // Read once so all three times are offsets from the same instant: +111 a minute ago, +222
        // a day ago, +333 two days ago.
        long now = System.currentTimeMillis();
        // Lengths are in milliseconds: 65,000 here and 3,723,000 for +222; only +333 is stored as
        // saved.
        store("+111", now - 60_000, 65_000, 1, false);
        store("+222", now - DAY, 3_723_000, 2, false);
        store("+333", now - 2 * DAY, 1_000, 1, true);
    }

    /**
     * Makes an empty .3gp file named from the number and time so that names never collide, then
     * inserts a history row pointing at it.
     */
    private void store(String number, long time, int length, int type, boolean saved) throws Exception {
        // mkdirs just returns false when the folder exists, so every call may make it.
        folder.mkdirs();
        File file = new File(folder, number + time + ".3gp");
        file.createNewFile();
        new DataBaseManager(app()).insertHistory(
                new HistoryItem(number, null, time, file.getPath(), length, type, saved), 50);
    }

    /**
     * The view found by id must be a TextView, or the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so it reflects the adapter's
     * data even before the list lays out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The argument is a WHERE condition such as "isSaved = 1", appended to the query as it is; the
     * cursor is closed once counted.
     */
    private static int rows(String table) {
        Cursor cursor = new DataBaseManager(app()).SELECTSQL("SELECT * FROM tbl_History WHERE " + table);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void listsEachTabByDateAndOpensDetails() throws Exception {
        Activity main = Screens.launch();
        ListView inbox = Screens.recordList(main, 0);
        // Two unsaved recordings on two days give four rows, a header before each; the saved +333
        // is left out.
        assertEquals(4, inbox.getAdapter().getCount());
        assertEquals("Today", text(row(inbox, 0), R.id.row_record_main_tv_title));
        assertEquals("Anna", text(row(inbox, 1), R.id.row_record_tv_Name));
        // 65,000 ms shows as 1:05, and 3,723,000 ms, which is 1 h 2 min 3 s, shows as 1:02:03
        // below.
        assertEquals("1:05", text(row(inbox, 1), R.id.row_record_tv_length));
        assertEquals("Yesterday", text(row(inbox, 2), R.id.row_record_main_tv_title));
        // +222 has no contact, so its number is shown in place of a name.
        assertEquals("+222", text(row(inbox, 3), R.id.row_record_tv_Name));
        assertEquals("1:02:03", text(row(inbox, 3), R.id.row_record_tv_length));
        ListView saved = Screens.recordList(main, 1);
        // The Saved tab holds only +333, under its own header.
        assertEquals(2, saved.getAdapter().getCount());
        assertEquals("+333", text(row(saved, 1), R.id.row_record_tv_Name));

        // Tapping a recording row starts CallDetailsActivity with that row's HistoryItem in the
        // "History_serializable" extra.
        inbox.performItemClick(row(inbox, 3), 3, 3);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CallDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("+222", ((HistoryItem) details.getSerializableExtra("History_serializable")).getNumber());
    }

    @Test
    public void groupsByContactAndRemembersIt() throws Exception {
        Activity main = Screens.launch();
        click(main, R.id.nav_group_by_contact_container);
        // Advances the main looper 300 ms, so work the app posts with a delay of up to that long
        // has run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ListView inbox = Screens.recordList(main, 0);
        // Grouped by contact, the headers show the contact's name or the number, and +222's group
        // comes before Anna's.
        assertEquals("+222", text(row(inbox, 0), R.id.row_record_main_tv_title));
        assertEquals("Anna", text(row(inbox, 2), R.id.row_record_main_tv_title));
        // The choice is stored as 1 under PREF_GROUP_BY, and the next launch below reads it back
        // and still groups by contact.
        assertEquals(1, CommonSharedPreferences.getInstance(app()).getInt("PREF_GROUP_BY", 0));
        main.finish();

        assertEquals("Anna", text(row(Screens.recordList(Screens.launch(), 0), 2), R.id.row_record_main_tv_title));
    }

    @Test
    public void multiSelectDeletesSendsAndSaves() throws Exception {
        Activity main = Screens.launch();
        ListView inbox = Screens.recordList(main, 0);
        // A null view is passed, so the long-click and click listeners are expected to work from
        // the position alone; rows 1 and 3 are Anna and +222.
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, 1, 1);
        inbox.performItemClick(null, 3, 3);
        Screens.idle();
        assertTrue(Screens.findText(main.getWindow().getDecorView(), "2 selected") != null);

        // Send wraps an ACTION_SEND_MULTIPLE intent carrying both files inside a chooser, so the
        // inner intent is read from EXTRA_INTENT.
        clickText(main, "Send");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // After Send, the test long-presses again, so only Anna is selected; once confirmed, Save
        // leaves two saved rows, counting +333.
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, 1, 1);
        Screens.idle();
        clickText(main, "Save");
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertEquals(2, rows("isSaved = 1"));

        // The list is looked up again after the save before it is used; the Inbox now holds only
        // +222 at row 1.
        inbox = Screens.recordList(main, 0);
        inbox.getOnItemLongClickListener().onItemLongClick(inbox, null, 1, 1);
        Screens.idle();
        clickText(main, "Delete");
        clickInDialog(R.id.dialog_confirm_bt_ok);
        // Deleting +222 leaves no unsaved rows and removes its file, so the folder keeps only the
        // two saved files.
        assertEquals(0, rows("isSaved = 0"));
        assertEquals(2, folder.list().length);

        clickText(main, "Saved");
        ListView saved = Screens.recordList(main, 1);
        saved.getOnItemLongClickListener().onItemLongClick(saved, null, 1, 1);
        Screens.idle();
        // A selection in the Saved tab shows "1 selected"; switching to Inbox must clear it and
        // move the pager to page 0.
        assertTrue(Screens.findText(main.getWindow().getDecorView(), "1 selected") != null);
        clickText(main, "Inbox");
        assertNull(Screens.findText(main.getWindow().getDecorView(), "1 selected"));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void drawerSwitchTurnsRecordingOffAndNotificationFollows() throws Exception {
        // Set before launch so the notification is already on when the switch is tapped.
        CommonSharedPreferences.getInstance(app()).setBoolean("PREF_NOTIFICATION", true);
        Activity main = Screens.launch();
        click(main, R.id.nav_switch_container);
        assertFalse(CommonSharedPreferences.getInstance(app()).getBoolean("PREF_RECORD_CALLS", true));
        assertEquals("Recording disabled", text(main.getWindow().getDecorView(), R.id.nav_tv_switch));
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // The switch updates the app's notification, id 1356, with the same text the drawer shows.
        assertEquals("Recording disabled", shadowOf(notifications.getNotification(1356)).getContentText());

        click(main, R.id.nav_setting_container);
        assertEquals(SettingMainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Each drawer row is paired with a fragment that the link it opens must contain;
        // getNextStartedActivity takes each intent off the queue, so every check sees only its own
        // click.
        int[] rows = {R.id.nav_shop_container, R.id.nav_rate_container, R.id.nav_more_container, R.id.nav_policy_container};
        String[] pages = {"id=com.cr.premium.callrecorder", "id=com.free.callrecorder", "developer?id=", "privacy"};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains(pages[i]));
        }
        click(main, R.id.nav_share_container);
        // Share opens a chooser; the text of the wrapped intent carries the link.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.free.callrecorder"));
    }

    @Test
    public void backAsksToRateThenNeedsTwoPresses() throws Exception {
        Activity main = Screens.launch();
        // With PREF_RATE unset, back first asks to rate; OK opens the link and sets PREF_RATE, and
        // the screen stays open.
        main.onBackPressed();
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("id=com.free.callrecorder"));
        assertTrue(CommonSharedPreferences.getInstance(app()).getBoolean("PREF_RATE", false));
        assertFalse(main.isFinishing());
        main.finish();

        main = Screens.launch();
        // Once PREF_RATE is set, the first back only shows a toast and the second back finishes
        // the screen.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void quitOnTheRateQuestionCloses() throws Exception {
        Activity main = Screens.launch();
        main.onBackPressed();
        // Cancel on the rate question finishes the screen without starting anything.
        clickInDialog(R.id.dialog_confirm_bt_cancel);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
