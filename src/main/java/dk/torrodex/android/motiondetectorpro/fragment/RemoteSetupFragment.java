/*
 * A preference screen built from the remote startup XML. The framework saves its values in the
 * default shared preferences, where PreferenceHandler reads them.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import dk.torrodex.android.motiondetectorpro.activity.R;

/**
 * Remote startup on/off and its password.
 */
public class RemoteSetupFragment extends PreferenceFragment {

    public static RemoteSetupFragment newInstance() {
        return new RemoteSetupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_remotestartup);
    }
}
