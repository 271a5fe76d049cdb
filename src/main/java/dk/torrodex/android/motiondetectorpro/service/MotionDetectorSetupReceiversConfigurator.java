package dk.torrodex.android.motiondetectorpro.service;

/**
 * Lets the setup screen fill in the receivers page.
 */
public interface MotionDetectorSetupReceiversConfigurator {
    /**
     * Fills the receivers page's e-mail field.
     */
    void setEmail(String email);

    /**
     * Fills the receivers page's phone number field.
     */
    void setPhonenumber(String phoneNumber);
}
