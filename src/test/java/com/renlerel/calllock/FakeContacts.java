/*
 * Answers contacts queries from a static list that tests fill, registered under the contacts
 * authority. query picks its reply from the URI's path: a phone lookup, a contact's numbers, a
 * contact's photo, or else the filtered contact list. Each reply is a MatrixCursor holding only
 * that branch's columns. The list is cleared only by register, so tests call it in setUp before
 * adding contacts, and inserts, updates and deletes change nothing.
 */
package com.renlerel.calllock;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a contacts provider with the queries the app makes (phone lookup, contact list,
 * a contact's phones and photo), over contacts a test adds.
 */
public class FakeContacts extends ContentProvider {
    /**
     * Each entry is {id, name, number, photo bytes or null}, and the query branches read the
     * fields by index.
     */
    static final List<Object[]> contacts = new ArrayList<>();

    /** Registers the provider with no contacts. */
    static void register() {
        contacts.clear();
        // Robolectric creates the provider and attaches it to ContactsContract.AUTHORITY, so the
        // app's queries on that authority land here.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    static void add(long id, String name, String number, byte[] photo) {
        // Duplicates aren't checked, so a number added twice matches twice in a lookup.
        contacts.add(new Object[]{id, name, number, photo});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("phone_lookup")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
            for (Object[] c : contacts) {
                // The second path segment is the number, and it must match exactly, with no
                // normalising of formats.
                if (c[2].equals(path.get(1))) {
                    cursor.addRow(new Object[]{c[0], c[1]});
                }
            }
            return cursor;
        }
        if (path.get(0).equals("data")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"data1"});
            for (Object[] c : contacts) {
                // The selection text is ignored; the contact id comes from args[0], and each
                // matching entry gives its one number as a data1 row.
                if (String.valueOf(c[0]).equals(args[0])) {
                    cursor.addRow(new Object[]{c[2]});
                }
            }
            return cursor;
        }
        // Any other three-segment path is read as a photo request with the contact id in the
        // middle segment; a contact without a photo gives an empty cursor.
        if (path.size() == 3) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"data15"});
            for (Object[] c : contacts) {
                if (String.valueOf(c[0]).equals(path.get(1)) && c[3] != null) {
                    cursor.addRow(new Object[]{c[3]});
                }
            }
            return cursor;
        }
        // The contact list: names that contain the filter, by name.
        String filter = args[0].replace("%", "").toLowerCase();
        List<Object[]> found = new ArrayList<>();
        for (Object[] c : contacts) {
            if (((String) c[1]).toLowerCase().contains(filter)) {
                found.add(c);
            }
        }
        // Sorted by name with String.compareTo, which is case-sensitive.
        found.sort((a, b) -> ((String) a[1]).compareTo((String) b[1]));
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "starred", "display_name", "photo_uri", "has_phone_number"});
        for (Object[] c : found) {
            cursor.addRow(new Object[]{c[0], 0, c[1], c[3] == null ? null : "content://photo/" + c[0], 1});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
