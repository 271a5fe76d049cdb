package dk.torrodex.android.motiondetectorpro.fragment;

// SKELETON: compiles only; to be written
import android.preference.PreferenceFragment;

public class RemoteSetupFragment extends PreferenceFragment {
    public static RemoteSetupFragment newInstance() {
        return new RemoteSetupFragment();
    }
}
