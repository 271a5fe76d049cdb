/*
 * Turns the contact URI returned by a contact pick into a list of PhoneBookItem. getContactData
 * first reads the picked contact's id and display name, then queries a data table for every row
 * with that contact id. The phone and email lists differ only in the table and columns passed in.
 * Email types are mapped onto phone types so that getType, which knows only phone labels, can name
 * both.
 */
package dk.torrodex.android.motiondetectorpro.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import dk.torrodex.android.motiondetectorpro.model.PhoneBookItem;

import java.util.ArrayList;

/**
 * Reads the phone numbers and email addresses of a contact picked from the contacts app.
 */
public class ContactSelectionService {

    private final Context mContext;

    public ContactSelectionService(Context context) {
        mContext = context;
    }

    public ArrayList<PhoneBookItem> getPhoneNumberList(int resultCode, Intent data) {
        return getContactData(data, Phone.CONTENT_URI, Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE);
    }

    public ArrayList<PhoneBookItem> getEmailList(int resultCode, Intent data) {
        ArrayList<PhoneBookItem> items = new ArrayList<PhoneBookItem>();
        for (PhoneBookItem item : getContactData(data, Email.CONTENT_URI, Email.CONTACT_ID, Email.ADDRESS, Email.TYPE)) {
            // Email.TYPE_WORK is 2, the same number as Phone.TYPE_MOBILE, so without the mapping a
            // work address would be labelled Mobile. The mapping makes it Phone.TYPE_WORK, which
            // is labelled Work.
            items.add(new PhoneBookItem(item.getName(), item.getContactData(), toPhoneType(item.getType())));
        }
        return items;
    }

    /** getType labels phone types: an email type becomes the phone type of the same label. */
    private int toPhoneType(int emailType) {
        switch (emailType) {
            case Email.TYPE_HOME:
                return Phone.TYPE_HOME;
            case Email.TYPE_WORK:
                return Phone.TYPE_WORK;
            case Email.TYPE_MOBILE:
                return Phone.TYPE_MOBILE;
            // Email.TYPE_OTHER and custom types end up as Phone.TYPE_OTHER, which getType labels
            // Other.
            default:
                return Phone.TYPE_OTHER;
        }
    }

    private ArrayList<PhoneBookItem> getContactData(Intent data, Uri dataUri, String contactIdColumn, String dataColumn, String typeColumn) {
        ArrayList<PhoneBookItem> items = new ArrayList<PhoneBookItem>();
        ContentResolver resolver = mContext.getContentResolver();
        Cursor contact = resolver.query(data.getData(), null, null, null, null);
        // A null cursor, or a pick with no row, gives an empty list rather than an error.
        if (contact == null) {
            return items;
        }
        String id = null;
        String name = null;
        // Only the first row of the picked contact's cursor is used.
        if (contact.moveToFirst()) {
            id = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
            name = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        }
        contact.close();
        if (id == null) {
            return items;
        }
        Cursor rows = resolver.query(dataUri, null, contactIdColumn + " = ?", new String[]{id}, null);
        if (rows != null) {
            // moveToNext, starting before the first row, visits every row; a contact without
            // numbers or addresses gives an empty list.
            while (rows.moveToNext()) {
                items.add(new PhoneBookItem(name, rows.getString(rows.getColumnIndex(dataColumn)),
                        rows.getInt(rows.getColumnIndex(typeColumn))));
            }
            rows.close();
        }
        return items;
    }

    /**
     * @return a label for a phone number type of the contacts provider
     */
    public String getType(int type) {
        // Types not listed here, such as faxes or pagers, fall through to Other.
        switch (type) {
            case Phone.TYPE_HOME:
                return "Home";
            case Phone.TYPE_MOBILE:
                return "Mobile";
            case Phone.TYPE_WORK:
                return "Work";
            case Phone.TYPE_MAIN:
                return "Main";
            case Phone.TYPE_WORK_MOBILE:
                return "Work mobile";
            case Phone.TYPE_MMS:
                return "MMS";
            default:
                return "Other";
        }
    }
}
