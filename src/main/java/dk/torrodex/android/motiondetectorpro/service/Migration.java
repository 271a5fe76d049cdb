package dk.torrodex.android.motiondetectorpro.service;

public interface Migration {
    /**
     * @return true when this version no longer uses SMS, so the SMS settings are to be cleared
     */
    boolean migrateFromSmsPermission();
}
