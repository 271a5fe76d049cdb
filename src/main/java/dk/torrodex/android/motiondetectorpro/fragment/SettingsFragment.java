/*
 * Shows a preference screen, by default the motion one, and forwards each shared-preference change
 * made while it is resumed to the host activity. Subclasses swap the screen by overriding
 * getPreferencesResource, as StorageSettingsFragment does.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import dk.torrodex.android.motiondetectorpro.activity.R;

/**
 * Preference screen of the motion settings; forwards every change to the activity.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public interface OnSettingsFragmentInterface {
        void onSettingsFragmentSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);
    }

    private OnSettingsFragmentInterface mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource comes from an overridable method called here in onCreate, so a subclass's
        // override takes effect.
        addPreferencesFromResource(getPreferencesResource());
    }

    protected int getPreferencesResource() {
        return R.xml.preferences_motion;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (OnSettingsFragmentInterface) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes made while paused aren't
        // forwarded and the fragment stops listening once it leaves the screen.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        mListener.onSettingsFragmentSharedPreferenceChanged(sharedPreferences, key);
    }
}
