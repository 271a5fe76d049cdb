package dk.torrodex.android.motiondetectorpro.service;

public class MigrationImpl implements Migration {
    @Override
    public boolean migrateFromSmsPermission() {
        // This version has left SMS: notifications go by email only
        return true;
    }
}
