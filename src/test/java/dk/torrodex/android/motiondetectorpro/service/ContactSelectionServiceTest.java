/*
 * Checks that ContactSelectionService reads a picked contact's phone numbers and email addresses
 * through a test contacts provider. Rows come back in insertion order, carrying the contact's
 * name. getType turns an item's type into the label the choice dialog shows.
 */
package dk.torrodex.android.motiondetectorpro.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dk.torrodex.android.motiondetectorpro.TestContactsProvider;
import dk.torrodex.android.motiondetectorpro.model.PhoneBookItem;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectionServiceTest {

    @Test
    public void readsThePickedContactsNumbersAndAddresses() {
        // The URI returned by install becomes the picked contact that both list calls query.
        Intent picked = new Intent().setData(TestContactsProvider.install());
        // Each row is {value, type code}; phone code 2 is Phone.TYPE_MOBILE and 3 is
        // Phone.TYPE_WORK, hence Mobile and Work below.
        TestContactsProvider.PHONES.add(new String[]{"+4512345678", "2"});
        TestContactsProvider.PHONES.add(new String[]{"+4587654321", "3"});
        TestContactsProvider.EMAILS.add(new String[]{"anna@example.com", "2"});     // Email.TYPE_WORK
        ContactSelectionService service = new ContactSelectionService(RuntimeEnvironment.getApplication());

        ArrayList<PhoneBookItem> numbers = service.getPhoneNumberList(-1, picked);
        assertEquals(2, numbers.size());
        assertEquals("Anna", numbers.get(0).getName());
        assertEquals("+4587654321", numbers.get(1).getContactData());
        assertEquals("Mobile", service.getType(numbers.get(0).getType()));
        assertEquals("Work", service.getType(numbers.get(1).getType()));
        // getType labels this email Work, while the phone with the same raw code 2 was labelled
        // Mobile, so the type stored in an item tells phone and email codes apart.
        ArrayList<PhoneBookItem> emails = service.getEmailList(-1, picked);
        assertEquals("anna@example.com", emails.get(0).getContactData());
        assertEquals("Work", service.getType(emails.get(0).getType()));   // as the choice dialog labels the row
    }
}
