package dk.torrodex.android.motiondetectorpro.model;

import java.io.Serializable;

/**
 * One phone number or email address of a contact, with its type from the contacts provider.
 */
public class PhoneBookItem implements Serializable {

    private final String name;
    private final String contactData;
    private final int type;

    public PhoneBookItem(String name, String contactData, int type) {
        this.name = name;
        this.contactData = contactData;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getContactData() {
        return contactData;
    }

    public int getType() {
        return type;
    }
}
