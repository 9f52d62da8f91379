/*
 * Drives the record and ignore contact lists in Robolectric and checks both what the screens show
 * and what lands in the database. setUp calls Screens.prepare and then installs three phone
 * contacts in FakeContactsProvider. Each test seeds a table with store and opens the list from the
 * recording settings. It then reads rows straight from the list adapters and reads the table back
 * with stored after every change. Stored numbers carry an empty name, so every name on screen has
 * to come from the contacts lookup. Leaving the list and calling comeBack on settings shows
 * whether the count label picks up the new table size.
 */
package com.zalnebex.app;

import static com.zalnebex.app.Screens.app;
import static com.zalnebex.app.Screens.click;
import static com.zalnebex.app.Screens.clickInDialog;
import static com.zalnebex.app.Screens.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.free.callrecorder.R;
import com.zalnebex.app.activity.ContactListActivity;
import com.zalnebex.app.activity.SelectContactActivity;
import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.ContactItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings > Recording > Contacts to record / ignore, and the contact picker.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    /**
     * Table names handed straight to DataBaseManager; the assertions show the record list reads
     * RECORD and the ignore list reads IGNORE.
     */
    private static final String RECORD = "TB_CONTACT_RECORD";
    private static final String IGNORE = "TB_CONTACT_IGNORE";

    @Before
    public void setUp() {
        Screens.prepare();
        // Pairs of name and raw number; a stored 5551234567 matches Anna's 555 123-4567 only
        // because the fake provider drops spaces and hyphens before comparing.
        FakeContactsProvider.install("Zoe", "+44 20 7946-0000", "Anna", "555 123-4567", "Mike", "0800-100");
    }

    private static void store(String table, String... numbers) {
        for (String number : numbers) {
            // A new DataBaseManager per number and an empty name, so the screens must resolve each
            // name themselves.
            new DataBaseManager(app()).insertContact(table, new ContactItem("", number));
        }
    }

    private static List<String> stored(String table) {
        List<String> numbers = new ArrayList<>();
        // Keeps the order the table yields; the assertions show this is insertion order, unlike
        // the screens, which order rows by name.
        for (ContactItem item : new DataBaseManager(app()).getContactList(table)) {
            numbers.add(item.getNumber());
        }
        return numbers;
    }

    /** Each row as "name number". */
    private static List<String> rows(Activity activity, int listId, int nameId, int numberId) {
        ListView list = (ListView) activity.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the adapter rather than the ListView's children, inflating each row anew with
            // a null convertView, so every entry is counted whether or not it has been laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, nameId) + " " + text(row, numberId));
        }
        return rows;
    }

    private static List<String> contacts(Activity list) {
        return rows(list, R.id.contact_record_listview, R.id.row_contact_tv_name, R.id.row_contact_tv_number);
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // row lacks it.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // The listener gets a null view and the position as its id; idle then runs whatever the
        // click posted, such as a confirm dialog or a reload.
        list.performItemClick(null, position, position);
        Screens.idle();
    }

    /** The screen comes back to the front after the one it opened has closed. */
    private static void comeBack(Activity activity) {
        // Pausing and then resuming makes the screen rerun its resume logic, which is where the
        // settings counts are expected to refresh.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        Screens.idle();
    }

    private static Activity openPicker(Activity list) throws Exception {
        // The add button starts the picker; openNext fetches that started activity so the test can
        // drive it.
        click(list, R.id.contact_record_btAdd);
        Activity picker = Screens.openNext(list);
        assertTrue(picker instanceof SelectContactActivity);
        return picker;
    }

    @Test
    public void recordListShowsNamesAndAddsThroughThePicker() throws Exception {
        // With the default mode set to IGNORE_ALL, the record-list row is expected to be enabled.
        CommonSharedPreferences.getInstance(app()).setInt("DEFAULT_MODE", Constants.DefaultMode.IGNORE_ALL);
        store(RECORD, "5551234567", "999");
        Activity settings = Screens.openSetting(R.id.setting_main_recording_container);
        assertEquals("Contacts to record (2)", text(settings.getWindow().getDecorView(),
                R.id.setting_recording_tv_contact_record_first));
        View row = settings.findViewById(R.id.setting_recording_contact_record_container);
        assertTrue(row.isEnabled());
        click(row);
        Activity list = Screens.openNext(settings);
        assertTrue(list instanceof ContactListActivity);
        assertEquals("Contacts to record", text(list.getWindow().getDecorView(), R.id.toolbar_title));
        // 999 matches no contact and is shown as Unsaved, sorted among the names.
        assertEquals(List.of("Anna 5551234567", "Unsaved 999"), contacts(list));
        ListView listView = (ListView) list.findViewById(R.id.contact_record_listview);
        TextView letter = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.row_contact_tv_avatar);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("A", letter.getText().toString());
        // The unsaved row hides its avatar letter instead of showing one.
        assertEquals(View.GONE, listView.getAdapter().getView(1, null, listView).findViewById(R.id.row_contact_tv_avatar).getVisibility());

        Activity picker = openPicker(list);
        assertEquals("Contacts to record", text(picker.getWindow().getDecorView(), R.id.toolbar_title));
        // The provider returns raw numbers in install order, yet the picker shows them sorted by
        // name with spaces and hyphens removed, as 555 123-4567 becomes 5551234567.
        assertEquals(List.of("Anna 5551234567", "Mike 0800100", "Zoe +442079460000"), rows(picker,
                R.id.select_contact_listview, R.id.row_select_contact_tv_name, R.id.row_select_contact_tv_number));
        // Picks Anna, who is already on the list, and Zoe.
        tapRow(picker, R.id.select_contact_listview, 0);
        tapRow(picker, R.id.select_contact_listview, 2);
        shadowOf(picker).clickMenuItem(R.id.contact_chooser_done);
        assertTrue(picker.isFinishing());
        Screens.returnResult(list, picker);
        // Anna is not added twice: three rows remain, and the table gains only +442079460000 after
        // the two earlier numbers.
        assertEquals(List.of("Anna 5551234567", "Unsaved 999", "Zoe +442079460000"), contacts(list));
        assertEquals(List.of("5551234567", "999", "+442079460000"), stored(RECORD));

        picker = openPicker(list);
        // Picks Mike and then cancels, so neither the list nor the table may grow.
        tapRow(picker, R.id.select_contact_listview, 1);
        click(picker, R.id.select_contact_bt_cancel);
        assertTrue(picker.isFinishing());
        Screens.returnResult(list, picker);
        assertEquals(3, contacts(list).size());
        assertEquals(3, stored(RECORD).size());

        // Done before the contacts have loaded returns none.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The no-op executor drops every AsyncTask, so the picker's contacts never load before
        // Done is pressed.
        picker = openPicker(list);
        shadowOf(picker).clickMenuItem(R.id.contact_chooser_done);
        assertTrue(picker.isFinishing());
        Screens.prepare();
        Screens.returnResult(list, picker);
        assertEquals(3, stored(RECORD).size());

        list.finish();
        comeBack(settings);
        assertEquals("Contacts to record (3)", text(settings.getWindow().getDecorView(),
                R.id.setting_recording_tv_contact_record_first));
    }

    @Test
    public void ignoreListDeletesOneByTapAndSeveralByLongPress() throws Exception {
        store(IGNORE, "5551234567", "0800100", "+442079460000", "999");
        Activity settings = Screens.openSetting(R.id.setting_main_recording_container);
        assertEquals("Contacts to ignore (4)", text(settings.getWindow().getDecorView(),
                R.id.setting_recording_tv_contact_ignore_first));
        View row = settings.findViewById(R.id.setting_recording_contact_ignore_container);
        assertTrue(row.isEnabled());
        click(row);
        Activity list = Screens.openNext(settings);
        assertEquals("Contacts to ignore", text(list.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(List.of("Anna 5551234567", "Mike 0800100", "Unsaved 999", "Zoe +442079460000"), contacts(list));

        // Row 1 is Mike; a plain tap asks for confirmation before deleting that one number.
        tapRow(list, R.id.contact_record_listview, 1);
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertEquals(List.of("Anna 5551234567", "Unsaved 999", "Zoe +442079460000"), contacts(list));
        // The remaining numbers keep their insertion order in the table.
        assertEquals(List.of("5551234567", "+442079460000", "999"), stored(IGNORE));

        ListView listView = (ListView) list.findViewById(R.id.contact_record_listview);
        // Calls the long-click listener directly on row 0, Anna, to start multi-select; the tap on
        // row 2, Zoe, then adds to the selection instead of deleting.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
        tapRow(list, R.id.contact_record_listview, 2);
        assertNotNull(Screens.findText(list.getWindow().getDecorView(), "2 selected"));
        clickText(list, "Delete");
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertEquals(List.of("Unsaved 999"), contacts(list));
        assertEquals(List.of("999"), stored(IGNORE));
        // With one row left, the empty-state text stays hidden.
        assertFalse(list.findViewById(R.id.contact_record_tv_no_items).isShown());

        // After the multi-delete a tap deletes a single row again, here Unsaved 999, which empties
        // the table.
        tapRow(list, R.id.contact_record_listview, 0);
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertEquals(List.of(), stored(IGNORE));
        assertTrue(list.findViewById(R.id.contact_record_tv_no_items).isShown());

        list.finish();
        comeBack(settings);
        assertEquals("Contacts to ignore (0)", text(settings.getWindow().getDecorView(),
                R.id.setting_recording_tv_contact_ignore_first));
    }
}
