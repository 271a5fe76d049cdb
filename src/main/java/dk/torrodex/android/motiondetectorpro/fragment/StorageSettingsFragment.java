package dk.torrodex.android.motiondetectorpro.fragment;

// SKELETON: compiles only; to be written
import android.preference.PreferenceFragment;

public class StorageSettingsFragment extends PreferenceFragment {
}
