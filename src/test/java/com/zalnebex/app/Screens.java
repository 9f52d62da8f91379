package com.zalnebex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.free.callrecorder.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app's screens as a user does: starts them as the app starts them, taps, and waits.
 */
public class Screens {

    /**
     * Call before a screen is opened: the app's AsyncTasks run in step with the test, and the
     * framework's clock shows the time of day that the app's own code reads.
     */
    public static void prepare() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens a row of Settings main, reached through the main screen's drawer.
     */
    public static Activity openSetting(int row) throws Exception {
        Activity main = launch();
        click(main, R.id.nav_setting_container);
        Activity settings = openNext(main);
        click(settings, row);
        return openNext(settings);
    }

    /**
     * The recordings list of a main-screen tab: 0 Inbox, 1 Saved.
     */
    public static ListView recordList(Activity main, int page) {
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("cur_page") == page) {
                return (ListView) f.getView().findViewById(R.id.lvTimeMain);
            }
        }
        throw new AssertionError("no page " + page);
    }

    /**
     * Opens the screen that the given one has just started.
     */
    public static Activity openNext(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Hands the result of a screen that the given one started for a result back to it.
     */
    public static void returnResult(Activity from, Activity started) {
        idle();
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Taps the shown view with this text, such as an action-mode item.
     */
    public static void clickText(Activity activity, String text) {
        click(findText(activity.getWindow().getDecorView(), text));
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps a view of the dialog shown last.
     */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(id));
    }
}
