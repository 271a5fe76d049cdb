/*
 * Serves the contacts queries of a test. Phone and email URIs return the rows a test put into
 * PHONES or EMAILS, and any other URI returns one contact with id 7 and name Anna. install resets
 * both lists and registers the provider under the contacts authority, so a test calls it first and
 * then adds rows.
 */
package dk.torrodex.android.motiondetectorpro;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts provider for tests: one contact, "Anna", with the numbers and addresses ({value, type}) a test adds.
 */
public class TestContactsProvider extends ContentProvider {
    /**
     * Each entry is {value, type} as strings, added by a test after install.
     */
    public static final List<String[]> PHONES = new ArrayList<>();
    public static final List<String[]> EMAILS = new ArrayList<>();

    /** Installs the provider and returns the contact's address, as the contacts app hands it back. */
    public static Uri install() {
        // The lists are static and outlive a test, so clearing them here keeps another test's rows
        // out.
        PHONES.clear();
        EMAILS.clear();
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.equals(Phone.CONTENT_URI) || uri.equals(Email.CONTENT_URI)) {
            // Both kinds are served with the phone column names. Every row gets contact id 7, and
            // the selection is ignored.
            MatrixCursor rows = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE, Phone.CONTACT_ID});
            for (String[] row : uri.equals(Phone.CONTENT_URI) ? PHONES : EMAILS) {
                rows.addRow(new Object[]{row[0], row[1], "7"});
            }
            return rows;
        }
        MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        // HAS_PHONE_NUMBER is "1" only while PHONES holds a row.
        contact.addRow(new Object[]{"7", "Anna", PHONES.isEmpty() ? "0" : "1"});
        return contact;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
