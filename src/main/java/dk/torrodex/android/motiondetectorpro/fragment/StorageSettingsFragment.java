package dk.torrodex.android.motiondetectorpro.fragment;

import dk.torrodex.android.motiondetectorpro.activity.R;

/**
 * The settings screen with the storage keys only.
 */
public class StorageSettingsFragment extends SettingsFragment {

    @Override
    protected int getPreferencesResource() {
        return R.xml.preferences_storage;
    }
}
