/*
 * A mutable holder of a contact's name, msisdn and phone number type, filled through its setters.
 * Until they are set, the strings are null and the type is 0.
 */
package dk.torrodex.android.motiondetectorpro.model;

public class PhoneBookEntryItem {

    private String name;
    private String msisdn;
    private int phoneNumberType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public int getPhoneNumberType() {
        return phoneNumberType;
    }

    public void setPhoneNumberType(int phoneNumberType) {
        this.phoneNumberType = phoneNumberType;
    }
}
