/*
 * Serves an in-memory contact list through the content provider interface, so code that looks up a
 * picked contact's uri and then its phone number gets answers. add stores a row and returns the
 * contact uri; query answers either the phone table, filtered by the id in the first selection
 * argument, or a contact uri, matched by its last path segment. The list is static, so clear
 * resets it for everyone.
 */
package com.tornedex.volantparcel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts, which the contact picker hands out: one row per contact, with its number
 * in the phone table.
 */
public class DeviceContacts extends ContentProvider {
    /**
     * Each entry holds id, name and number in that order; the id is the 1-based list position at
     * insertion, as text.
     */
    private static final List<String[]> CONTACTS = new ArrayList<>();

    /** Adds a contact and returns the uri that the picker answers with. */
    static Uri add(String name, String number) {
        // With two contacts stored, the new row gets id "3", and the returned uri also ends in 3,
        // since size is read again after the add.
        CONTACTS.add(new String[]{String.valueOf(CONTACTS.size() + 1), name, number});
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(CONTACTS.size()));
    }

    static void clear() {
        CONTACTS.clear();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Phone lookups match only on selectionArgs[0] against the stored id; the selection text
        // is never read.
        if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] contact : CONTACTS) if (contact[0].equals(selectionArgs[0])) phones.addRow(new Object[]{contact[2]});
            return phones;
        }
        // Any other uri is taken as a contact uri, and each matching row reports that it has a
        // phone number.
        MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
        for (String[] contact : CONTACTS) {
            if (contact[0].equals(uri.getLastPathSegment())) contacts.addRow(new Object[]{contact[0], "1", contact[1]});
        }
        return contacts;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
