/*
 * Stands in for the system contacts provider under Robolectric, serving rows from a static table
 * that install fills and query reads. install has to run before the app asks for contacts, since
 * it both loads the pairs and registers the provider under the contacts authority. query answers
 * two kinds of request. A phone lookup is filtered by number with spaces and hyphens ignored, and
 * any other path lists every contact.
 */
package com.zalnebex.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for a test: answers phone lookups and the phone-number list.
 */
public class FakeContactsProvider extends ContentProvider {

    /**
     * Shared by install and every query; each entry is a name then a raw number, and a later
     * install replaces it all.
     */
    private static String[][] contacts = new String[0][];

    /**
     * Registers the provider with the given name, number pairs.
     */
    public static void install(String... nameNumberPairs) {
        // Integer division drops an unpaired last argument, so five arguments give two contacts.
        contacts = new String[nameNumberPairs.length / 2][];
        for (int i = 0; i < contacts.length; i++) {
            contacts[i] = new String[]{nameNumberPairs[2 * i], nameNumberPairs[2 * i + 1]};
        }
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Throws if the URI has no path segments; for a phone lookup the last segment carries the
        // number to match.
        boolean lookup = uri.getPathSegments().get(0).equals("phone_lookup");
        MatrixCursor cursor = new MatrixCursor(projection);
        // Selection, arguments and sort order are ignored, so rows come back in install order.
        for (int i = 0; i < contacts.length; i++) {
            String number = contacts[i][1];
            if (lookup && !strip(number).equals(strip(uri.getLastPathSegment()))) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                // Any column other than name or number gets the 1-based position, so Anna, second
                // in the test setUp, gets 2.
                row[c] = projection[c].equals(ContactsContract.Contacts.DISPLAY_NAME) ? contacts[i][0]
                        : projection[c].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? number : i + 1;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static String strip(String number) {
        // Removes only whitespace and hyphens, so +44 20 7946-0000 becomes +442079460000 and the
        // plus sign stays.
        return number.replaceAll("[\\s-]", "");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are accepted and dropped, so the table changes only through install.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
