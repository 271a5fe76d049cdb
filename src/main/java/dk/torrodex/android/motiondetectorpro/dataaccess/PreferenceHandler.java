package dk.torrodex.android.motiondetectorpro.dataaccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the preferences of the settings screens. The last argument of getData only picks the type.
 */
public class PreferenceHandler {

    private final SharedPreferences mPreferences;

    public PreferenceHandler(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getData(String key, boolean defaultValue, boolean type) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public String getData(String key, String defaultValue, String type) {
        return mPreferences.getString(key, defaultValue);
    }

    /**
     * A list preference holds its value as a string: returns it as an int.
     */
    public int getData(String key, String defaultValue, int type) {
        return Integer.parseInt(mPreferences.getString(key, defaultValue));
    }

    public void setData(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
