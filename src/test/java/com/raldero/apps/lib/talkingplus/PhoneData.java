/*
 * Serves fixed query results for the contacts, SMS and call-log authorities from one static table
 * that tests fill before the app queries. install registers the provider and empties the table, so
 * it must run before put or contact in each test. A query with no stored table gets an empty
 * cursor.
 */
package com.raldero.apps.lib.talkingplus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's contacts, call log and SMS inbox, as the host's providers. Each test puts in its own
 * rows, keyed by the queried URI (and selection); a phone lookup matches on the number's digits.
 */
public class PhoneData extends ContentProvider {

    /**
     * Shared by all three registered providers. A key is the URI text, plus "?" and the selection
     * when one is given.
     */
    private static final Map<String, Object[][]> TABLES = new HashMap<>();

    static void install() {
        TABLES.clear();
        for (String authority : new String[]{"com.android.contacts", "sms", "call_log"}) {
            Robolectric.setupContentProvider(PhoneData.class, authority);
        }
    }

    /** The first row holds the column names. */
    static void put(String key, Object[]... columnsThenRows) {
        TABLES.put(key, columnsThenRows);
    }

    static void contact(String number, String name, long id) {
        put("phone_lookup/" + number, new String[]{"display_name", "_id"}, new Object[]{name, id});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String key = uri.toString() + (selection == null ? "" : "?" + selection);
        // Lookups ignore formatting: a last segment of " 555 123 4567" becomes
        // "phone_lookup/5551234567", the key that contact() writes for that number.
        if (uri.getPathSegments().get(0).equals("phone_lookup")) {
            key = "phone_lookup/" + uri.getLastPathSegment().replaceAll("\\D", "");
        }
        Object[][] table = TABLES.get(key);
        if (table == null) {
            // Nothing stored for this key: an empty cursor with the requested columns, so the
            // caller sees no rows rather than an error.
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        // Row 0 names the columns, and each later row must have as many values.
        MatrixCursor cursor = new MatrixCursor((String[]) table[0]);
        for (int i = 1; i < table.length; i++) {
            cursor.addRow(table[i]);
        }
        return cursor;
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
