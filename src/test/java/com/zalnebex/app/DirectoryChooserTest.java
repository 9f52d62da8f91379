/*
 * Tests the folder picker behind the recording-folder setting, using a real folder under the
 * emulated external storage that setUp fills and saves as the current path. Each test opens the
 * chooser from the recording settings and moves through folders by tapping list rows and buttons.
 * It then hands the finished chooser's result back with Screens.returnResult and checks both the
 * saved preference and the settings label. The second test also deletes the saved folder to see
 * where the chooser opens when it is gone, and then resets the path.
 */
package com.zalnebex.app;

import static com.zalnebex.app.Screens.app;
import static com.zalnebex.app.Screens.click;
import static com.zalnebex.app.Screens.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.free.callrecorder.R;
import com.zalnebex.app.choosefolder.DirectoryChooserActivity;
import com.zalnebex.app.database.CommonSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings > Recording > Recording folder: the directory chooser, Cancel and Reset.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserTest {
    private File stored;

    @Before
    public void setUp() throws Exception {
        Screens.prepare();
        stored = new File(Environment.getExternalStorageDirectory(), "rec");
        // b is made before a, and a plain file sits beside them, so the expected list a, b shows
        // the chooser's order and that x.3gp is left out.
        new File(stored, "b").mkdirs();
        new File(stored, "a").mkdirs();
        new File(stored, "x.3gp").createNewFile();
        CommonSharedPreferences.getInstance(app()).setString("PREF_RECORDING_PATH", stored.getPath());
    }

    private static Activity openChooser(Activity settings) throws Exception {
        click(settings, R.id.setting_recording_path_container);
        Activity chooser = Screens.openNext(settings);
        assertTrue(chooser instanceof DirectoryChooserActivity);
        return chooser;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String pref() {
        // Returns null when no path has been saved.
        return CommonSharedPreferences.getInstance(app()).getString("PREF_RECORDING_PATH", null);
    }

    private static List<String> folders(Activity chooser) {
        ListView list = list(chooser);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Inflates each row anew from the adapter and keeps the names in list order.
            names.add(((TextView) row.findViewById(R.id.row_dir_tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void browsesCreatesAndSelectsAFolder() throws Exception {
        Activity settings = Screens.openSetting(R.id.setting_main_recording_container);
        assertEquals(stored.getPath(), text(settings, R.id.setting_recording_tv_path_second));
        Activity chooser = openChooser(settings);
        assertEquals(stored.getPath(), text(chooser, R.id.directory_chooser_tv_path));
        assertEquals(List.of("a", "b"), folders(chooser));

        // Position 1 is b, which has no subfolders, so the list comes back empty.
        list(chooser).performItemClick(null, 1, 1);
        assertEquals(stored.getPath() + "/b", text(chooser, R.id.directory_chooser_tv_path));
        assertEquals(List.of(), folders(chooser));
        click(chooser, R.id.directory_chooser_bt_up);
        assertEquals(stored.getPath(), text(chooser, R.id.directory_chooser_tv_path));

        click(chooser, R.id.directory_chooser_bt_new_folder);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_create_folder_et_notes)).setText("calls");
        // Creating calls through the dialog both makes the folder on disk and moves the chooser
        // into it.
        clickInDialog(R.id.dialog_create_folder_tv_create);
        File created = new File(stored, "calls");
        assertTrue(created.isDirectory());
        assertEquals(created.getPath(), text(chooser, R.id.directory_chooser_tv_path));

        click(chooser, R.id.directory_chooser_bt_select);
        assertTrue(chooser.isFinishing());
        // Select finishes the chooser; returnResult delivers its result so settings saves and
        // shows the new path.
        Screens.returnResult(settings, chooser);
        assertEquals(created.getPath(), pref());
        assertEquals(created.getPath(), text(settings, R.id.setting_recording_tv_path_second));
    }

    @Test
    public void cancelKeepsAMissingFolderOpensTheStorageRootAndResetRestores() throws Exception {
        Activity settings = Screens.openSetting(R.id.setting_main_recording_container);
        Activity chooser = openChooser(settings);
        // Entering a and then cancelling must leave the saved path untouched.
        list(chooser).performItemClick(null, 0, 0);
        click(chooser, R.id.directory_chooser_bt_cancel);
        assertTrue(chooser.isFinishing());
        Screens.returnResult(settings, chooser);
        assertEquals(stored.getPath(), pref());
        assertEquals(stored.getPath(), text(settings, R.id.setting_recording_tv_path_second));

        for (File file : stored.listFiles()) {
            // One level of deletes is enough because a and b are empty; File.delete fails on a
            // folder that still has content, which the next assertion would catch.
            file.delete();
        }
        assertTrue(stored.delete());
        chooser = openChooser(settings);
        // With the saved folder gone, the chooser opens at the storage root.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                text(chooser, R.id.directory_chooser_tv_path));
        click(chooser, R.id.directory_chooser_bt_cancel);
        Screens.returnResult(settings, chooser);

        click(settings, R.id.setting_recording_reset_path_container);
        // Reset asks for confirmation, then restores the default path constant.
        clickInDialog(R.id.dialog_confirm_bt_ok);
        assertEquals(Constants.RECORDING_PATH_DEFAULT, pref());
        assertEquals(Constants.RECORDING_PATH_DEFAULT, text(settings, R.id.setting_recording_tv_path_second));
    }

    private static ListView list(Activity chooser) {
        return (ListView) chooser.findViewById(R.id.directory_chooser_listview);
    }
}
