/*
 * Tests that follow calls from the phone's reports to stored recordings. The test sends the
 * broadcast that wakes the app's receiver, sets call states on the shadow TelephonyManager for the
 * listener it registers, and collects the service intents the app starts and stops. RecordService
 * is built from those intents and started by hand, then destroyed at hang-up as the system would.
 * Results are read from tbl_History, the calls folder, notification 1356 and the Inbox list. The
 * Recorder shadow keeps the last MediaRecorder given an audio source and can be made to fail on
 * start.
 */
package com.zalnebex.app;

import static com.zalnebex.app.Screens.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.database.CommonSharedPreferences;
import com.zalnebex.app.database.DataBaseManager;
import com.zalnebex.app.datamodel.ContactItem;
import com.zalnebex.app.datamodel.HistoryItem;
import com.zalnebex.app.service.RecordButtonService;
import com.zalnebex.app.service.RecordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

/**
 * Calls as the phone reports them (broadcasts to the manifest's receiver, then call states to the
 * listener it registers), recorded by RecordService and listed in the Inbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTest.Recorder.class)
public class RecordingTest {
    /** The phone's recorder; remembers the last one made, and fails to start when told to. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static, so it outlives a test; setUp resets it to null.
         */
        static Recorder last;
        /**
         * When true, start throws IllegalStateException before the shadow's own start runs; setUp
         * clears it.
         */
        static boolean fail;

        @Implementation
        protected void start() {
            if (fail) {
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        @Implementation
        protected void setAudioSource(int source) {
            // Recorded here because the app sets a source on each recorder it uses, so last is the
            // newest one.
            last = this;
            super.setAudioSource(source);
        }
    }

    /**
     * Given to the app as PREF_RECORDING_PATH in setUp, so tests can check where files land.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "calls");
    private Application app;
    private ShadowTelephonyManager phone;
    private CommonSharedPreferences prefs;

    @Before
    public void setUp() {
        Screens.prepare();
        // Static fields persist between tests, so they are reset before each one.
        Recorder.last = null;
        Recorder.fail = false;
        FakeContactsProvider.install("Anna", "+111", "Bob", "+222");
        app = (Application) app();
        phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        prefs = CommonSharedPreferences.getInstance(app);
        prefs.setString("PREF_RECORDING_PATH", folder.getPath());
    }

    /** The call rings (incoming) or is dialled, and is answered; returns the started service, run. */
    private ServiceController<RecordService> answer(String number, boolean incoming) {
        // Incoming calls send PHONE_STATE_CHANGED in the ringing state with the caller's number;
        // dialled calls send NEW_OUTGOING_CALL with the dialled number.
        app.sendBroadcast(incoming
                ? new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number)
                : new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        // Lets the receiver run before any call state is set.
        Screens.idle();
        if (incoming) {
            // Only an incoming call rings, with its number, before going off-hook.
            phone.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        }
        stopped(RecordService.class); // forgets the stops that the listener's first, idle state made
        // Going off-hook is when the app starts RecordService, if it records this call.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Intent started = shadowOf(app).getNextStartedService();
        // No start means the app chose not to record; call then reports false.
        if (started == null) {
            return null;
        }
        // One service is created from the first intent, and the loop delivers that intent and any
        // others in order with start ids 1, 2, ..., checking each targets RecordService.
        ServiceController<RecordService> service = Robolectric.buildService(RecordService.class, started).create();
        for (int id = 1; started != null; started = shadowOf(app).getNextStartedService(), id++) {
            assertEquals(RecordService.class.getName(), started.getComponent().getClassName());
            service.withIntent(started).startCommand(0, id);
        }
        return service;
    }

    /** The call ends; the service is destroyed as the app stops it. */
    private void hangUp(ServiceController<?>... services) throws Exception {
        // Sleeps 20 ms so the recording lasts at least that long; the first test checks for a
        // length of 20 or more.
        Thread.sleep(20);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        for (ServiceController<?> service : services) {
            if (service != null) {
                // Each service passed in must have been stopped by the app on the idle state; null
                // entries are skipped, so a call that never started a service can hang up too.
                assertTrue(stopped(service.get().getClass()));
                service.destroy();
            }
        }
    }

    private boolean call(String number, boolean incoming) throws Exception {
        ServiceController<RecordService> service = answer(number, incoming);
        hangUp(service);
        // True exactly when going off-hook started a service.
        return service != null;
    }

    /** Whether the app stopped this service since last asked. */
    private boolean stopped(Class<?> service) {
        // Takes every queued stop intent off the queue, so the next call sees only stops made
        // after this one.
        boolean found = false;
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            found |= i.getComponent().getClassName().equals(service.getName());
        }
        return found;
    }

    private Cursor rows() {
        // Ordered by _id so rows come back in the order they were stored.
        return new DataBaseManager(app).SELECTSQL("SELECT Number, Type, Length, Path, isSaved FROM tbl_History ORDER BY _id");
    }

    private String notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(manager).getNotification(1356);
        // null when no notification with that id is posted.
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.row_record_tv_Name)).getText().toString();
    }

    @Test
    public void callsAreRecordedAndListedInTheInbox() throws Exception {
        // Chooses the mic as the source; the stored value reaches the recorder, which is released
        // after hang-up.
        prefs.setInt("PREF_AUDIO_SOURCE", MediaRecorder.AudioSource.MIC);
        assertTrue(call("+111", true));
        assertEquals(MediaRecorder.AudioSource.MIC, Recorder.last.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
        // Set between calls, so the first file ends in .3gp and the second in .mp4.
        prefs.setInt("PREF_AUDIO_FORMAT", MediaRecorder.OutputFormat.MPEG_4);
        // A dialled code never goes off-hook; the next outgoing call is stored under its own number.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "*100#"));
        Screens.idle();
        assertTrue(call("+999", false));

        Cursor c = rows();
        // Type 1 marks the incoming call and type 2 the dialled one; each file sits in the calls
        // folder and its name starts with the number and an underscore.
        assertEquals(2, c.getCount());
        String[][] expected = {{"+111", "1", ".3gp"}, {"+999", "2", ".mp4"}};
        for (String[] row : expected) {
            c.moveToNext();
            assertEquals(row[0], c.getString(0));
            assertEquals(Integer.parseInt(row[1]), c.getInt(1));
            assertTrue(c.getInt(2) >= 20);
            assertEquals(folder, new File(c.getString(3)).getParentFile());
            assertTrue(new File(c.getString(3)).getName().startsWith(row[0] + "_"));
            assertTrue(c.getString(3).endsWith(row[2]));
        }
        c.close();
        assertTrue(folder.isDirectory());

        ListView list = Screens.recordList(Screens.launch(), 0);
        // Both calls fall on today, so the list has one header and two rows, the newer +999 first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("+999", name(list, 1));
        assertEquals("Anna", name(list, 2));
    }

    @Test
    public void defaultModeAndListsDecideWhichNumbersAreRecorded() throws Exception {
        DataBaseManager db = new DataBaseManager(app);
        // Contacts are stored with an empty name; +111 and +222 are the numbers given to the fake
        // contacts provider in setUp.
        db.insertContact("TB_CONTACT_IGNORE", new ContactItem(0, "", "+111"));
        db.insertContact("TB_CONTACT_RECORD", new ContactItem(0, "", "+222"));
        db.insertContact("TB_CONTACT_RECORD", new ContactItem(0, "", "+888"));
        // mode, number, recorded: +111 contact ignored, +222 contact on the record list,
        // +888 non-contact on the record list, +999 non-contact on no list.
        Object[][] cases = {
                {0, "+111", false}, {0, "+999", true},
                {1, "+999", false}, {1, "+888", true}, {1, "+111", false},
                {2, "+111", false}, {2, "+999", false}, {2, "+222", true},
                {3, "+999", true}, {3, "+111", false}, {3, "+222", true}};
        // The running count of calls expected to be stored, checked against the table after every
        // case.
        int recorded = 0;
        for (Object[] row : cases) {
            prefs.setInt("DEFAULT_MODE", (Integer) row[0]);
            // The message names the mode and number, so a failure shows which case broke.
            assertEquals(row[0] + " " + row[1], row[2], call((String) row[1], true));
            recorded += (Boolean) row[2] ? 1 : 0;
            Cursor c = rows();
            assertEquals(recorded, c.getCount());
            c.close();
        }
    }

    @Test
    public void drawerSwitchOffRecordsNothing() throws Exception {
        Activity main = Screens.launch();
        // Turns recording off from the drawer; neither an incoming nor a dialled call then starts
        // a service, and the Inbox stays empty.
        Screens.click(main, R.id.nav_switch_container);
        main.finish();
        assertFalse(call("+111", true));
        assertFalse(call("+999", false));
        assertEquals(0, Screens.recordList(Screens.launch(), 0).getAdapter().getCount());
    }

    @Test
    public void fullInboxDropsTheOldestUnsavedRecordingAndItsFile() throws Exception {
        // Eleven rows with a limit of 10: only +50 is saved, and the times rise by 1 ms, so +51 is
        // the oldest unsaved row.
        prefs.setInt("INBOX_SIZE", 10);
        folder.mkdirs();
        DataBaseManager db = new DataBaseManager(app);
        long time = System.currentTimeMillis() - 3_600_000;
        File[] files = new File[11];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(folder, i + ".3gp");
            files[i].createNewFile();
            // 10 is passed to insertHistory here too, the same value just stored as INBOX_SIZE.
            db.insertHistory(new HistoryItem("+5" + i, null, time + i, files[i].getPath(), 1000, 1, i == 0), 10);
        }
        // The new call makes twelve rows; dropping +51 and its file leaves eleven, with +50 kept
        // as saved and the new call last.
        assertTrue(call("+111", true));

        Cursor c = rows();
        assertEquals(11, c.getCount());
        c.moveToFirst();
        assertEquals("+50", c.getString(0));
        c.moveToNext();
        assertEquals("+52", c.getString(0));
        c.moveToLast();
        assertEquals("+111", c.getString(0));
        c.close();
        assertTrue(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
    }

    @Test
    public void notificationShowsRecordingAndIsRestoredAfterBoot() throws Exception {
        prefs.setBoolean("PREF_NOTIFICATION", true);
        ServiceController<RecordService> service = answer("+111", true);
        // While the call records, the notification reads "Recording..."; after hang-up it reads
        // "Recording enabled".
        assertEquals("Recording...", notification());
        hangUp(service);
        assertEquals("Recording enabled", notification());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelled first, so the boot broadcast must post the notification anew, and with
        // recording off its text is "Recording disabled".
        manager.cancelAll();
        prefs.setBoolean("PREF_RECORD_CALLS", false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        assertEquals("Recording disabled", notification());

        prefs.setBoolean("PREF_NOTIFICATION", false);
        // With PREF_NOTIFICATION off, boot posts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.idle();
        assertNull(notification());
    }

    @Test
    public void manualModeShowsARecordButtonThatStartsRecording() throws Exception {
        // The free app's settings never store manual mode; the stored value is set behind them.
        prefs.setInt("PREF_START_RECORDING_MODE", 1);
        // Sent with no extras; the test relies only on it reaching the receiver before the call
        // states are set.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Screens.idle();
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "+111");
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Intent started = shadowOf(app).getNextStartedService();
        // In this mode, off-hook starts only RecordButtonService, which adds one view, a Record
        // button, to the window manager.
        assertEquals(RecordButtonService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        ServiceController<RecordButtonService> buttonService =
                Robolectric.buildService(RecordButtonService.class, started).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        Button button = (Button) windows.getViews().get(0);
        assertEquals("Record", button.getText().toString());

        // The tap starts RecordService with the number and with every extra of the button
        // service's intent.
        button.performClick();
        Intent recording = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), recording.getComponent().getClassName());
        assertEquals("+111", recording.getStringExtra(Constants.INTENT_EXTRA_NUMBER_KEY));
        for (String key : started.getExtras().keySet()) {
            assertEquals(started.getExtras().get(key), recording.getExtras().get(key));
        }
        // Clears earlier stops, so hangUp sees only the stops that the idle state makes.
        stopped(RecordService.class);
        ServiceController<RecordService> service =
                Robolectric.buildService(RecordService.class, recording).create().startCommand(0, 1);
        hangUp(buttonService, service);
        // Hang-up stops both services, and the button is removed from the window.
        assertTrue(windows.getViews().isEmpty());

        Cursor c = rows();
        assertTrue(c.moveToFirst());
        assertEquals("+111", c.getString(0));
        // The call rang before it was answered, so it is stored as type 1.
        assertEquals(1, c.getInt(1));
        c.close();
    }

    @Test
    public void recorderThatFailsToStartStoresNothing() throws Exception {
        Recorder.fail = true;
        prefs.setBoolean("PREF_NOTIFICATION", true);
        ServiceController<RecordService> service = answer("+111", true);
        // When start throws, the service stops itself and the recorder is released; no
        // notification is posted and no row is stored.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Recorder.last.getState());
        assertNull(notification());
        hangUp(service);
        Cursor c = rows();
        assertEquals(0, c.getCount());
        c.close();
    }
}
