package dk.torrodex.android.motiondetectorpro.fragment;

// SKELETON: compiles only; to be written
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

public class SettingsFragment extends PreferenceFragment {
    public interface OnSettingsFragmentInterface {
        void onSettingsFragmentSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);
    }
}
