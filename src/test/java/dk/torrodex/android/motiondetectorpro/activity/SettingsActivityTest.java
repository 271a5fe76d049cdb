/*
 * Robolectric tests of the preference screens. Tapping the SD card preference must request the
 * storage permission on both settings screens, and recreating any of the three screens must leave
 * one fragment. Remote setup must show its password key and request a permission, and the advanced
 * screen must show the default delay. Each screen is built through setup and the main looper is
 * idled so its fragment is attached before lookup.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    // Both screens forward a tap on "save on SD card" to the activity, which asks for the storage permission
    @Test
    public void turningSdStorageOnAsksForTheStoragePermission() {
        for (Class<? extends Activity> screen : new Class[] {SettingsActivity.class, StorageSettingsActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Opening the screen alone must not request any permission.
            assertNull(shadowOf(activity).getLastRequestedPermission());

            // The preference list is searched by key rather than by position, and each row with
            // that key is clicked.
            PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
            ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof Preference && "motiondetector_storesd".equals(((Preference) item).getKey())) {
                    list.performItemClick(null, i, i);
                }
            }

            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The request must carry code 111 and name WRITE_EXTERNAL_STORAGE first.
            assertEquals(111, request.requestCode);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // The tap stored the flag, so writing false back makes the next screen's tap start
            // from the same stored state.
            fragment.getPreferenceManager().getSharedPreferences().edit().putBoolean("motiondetector_storesd", false).commit();
        }
    }

    @Test
    public void recreatedScreensShowOneSettingsFragment() {
        for (Class<? extends Activity> screen : new Class[] {SettingsActivity.class, StorageSettingsActivity.class, RemoteSetupActivity.class}) {
            // recreate() rebuilds the activity from its saved state, and exactly one fragment
            // afterwards means the restored fragment is not joined by a new one.
            Activity activity = Robolectric.buildActivity(screen).setup().recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, activity.getFragmentManager().getFragments().size());
        }
    }

    @Test
    public void remoteSetupShowsItsKeysAndAsksForSmsAndAdvancedShowsTheMotionKeys() {
        RemoteSetupActivity remote = Robolectric.buildActivity(RemoteSetupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) remote.getFragmentManager().findFragmentById(R.id.content_frame);
        assertNotNull(fragment.findPreference("motiondetector_remotestartup_password"));
        // Opening remote setup requests a permission with code 109 right away.
        assertEquals(109, shadowOf(remote).getLastRequestedPermission().requestCode);

        DetectionMotionSetupAdvancedActivity advanced = Robolectric.buildActivity(DetectionMotionSetupAdvancedActivity.class).setup().get();
        // findPreference is called on the activity itself, and the delay key must read 20000 in a
        // fresh environment.
        ListPreference delay = (ListPreference) advanced.findPreference("motiondetector_timebetweentriggers");
        assertEquals("20000", delay.getValue());
    }
}
