/*
 * Static helpers shared by the screens: a contact-name lookup, date and duration formatting, file
 * deletion, and launching share, store, e-mail and web intents. Every launching helper ends in
 * start(), which catches ActivityNotFoundException. The sharing helpers wrap their intent in a
 * chooser first.
 */
package com.zalnebex.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.free.callrecorder.R;
import com.zalnebex.app.Constants;
import com.zalnebex.app.datamodel.HistoryItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * The display name of the phone's contact with this number, or null when there is none.
     */
    public static String getContactName(Context context, String number) {
        // Uri.encode escapes characters such as + and spaces, so the number stays one path segment
        // of the PhoneLookup filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        // query() may return null; that is treated like no match.
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is used, and its single column is the display name.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Whether both times fall on the same calendar day.
     */
    public static boolean compareDate(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        // Both calendars use the default time zone, so whether two instants fall on one day or two
        // depends on it.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean compareHistoryList(ArrayList<HistoryItem> first, ArrayList<HistoryItem> second) {
        // Relies on ArrayList.equals, which compares the sizes and then each pair in order with
        // HistoryItem.equals.
        return first.equals(second);
    }

    /**
     * A duration such as 1:05 or 1:02:03.
     */
    public static String getTimeFromMilliseconds(double milliseconds) {
        // The cast drops fractions of a second. For example, 3723000 ms gives 3723 s: 1 hour,
        // 3723/60%60 = 2 minutes and 3 seconds, so 1:02:03. 65000 ms gives 1:05.
        long seconds = (long) (milliseconds / 1000);
        long hours = seconds / 3600;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        // Without hours the minutes are not wrapped, but they are below 60 here anyway.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String getTimeFromLong(long time) {
        return format("HH:mm", time);
    }

    public static String getDateFromLongToShow(long time) {
        return format("EEE, dd MMM yyyy", time);
    }

    public static String getDateTimeFromLongToShow(long time, boolean isShort) {
        return format(isShort ? "dd/MM/yy HH:mm" : "HH:mm, EEE, dd MMM yyyy", time);
    }

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. The
        // default locale gives localized day and month names.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Deletes the file when there is one; a stored row may have lost its file.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static void sendFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startChooser(activity, intent);
    }

    public static void sendMultiFile(Activity activity, ArrayList<Uri> fileUris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
        startChooser(activity, intent);
    }

    public static void rateApp(Context context) {
        openPage(context, Constants.Links.STORE_PREFIX + Constants.Links.PACKAGE_FREE);
    }

    public static void proApp(Context context) {
        openPage(context, Constants.Links.STORE_PREFIX + Constants.Links.PACKAGE_PRO);
    }

    public static void moreApp(Context context) {
        openPage(context, Constants.Links.DEVELOPER_LINK);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text) + " "
                + Constants.Links.STORE_PREFIX + Constants.Links.PACKAGE_FREE);
        startChooser(context, intent);
    }

    public static void sendEmailTranslate(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.Links.EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.email_translate_subject));
        start(context, intent);
    }

    private static void openPage(Context context, String link) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static void startChooser(Context context, Intent intent) {
        // The chooser title comes from R.string.str_send. Starting the chooser instead of the bare
        // intent makes the user pick an app each time.
        start(context, Intent.createChooser(intent, context.getString(R.string.str_send)));
    }

    /**
     * A phone without an app for the intent does not crash.
     */
    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
