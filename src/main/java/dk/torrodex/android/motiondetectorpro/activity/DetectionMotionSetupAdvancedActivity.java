/*
 * Shows the motion preferences from preferences_motion as a portrait, untitled PreferenceActivity
 * and starts a Mint session.
 */
package dk.torrodex.android.motiondetectorpro.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.splunk.mint.Mint;

public class DetectionMotionSetupAdvancedActivity extends PreferenceActivity
{
    public void onCreate(Bundle savedInstanceState)
    {
        // The window feature must be requested before any content is set, so this comes before
        // super.onCreate and before addPreferencesFromResource adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        Mint.initAndStartSession(DetectionMotionSetupAdvancedActivity.this, getString(R.string.splunk_id));

        addPreferencesFromResource(R.xml.preferences_motion);
    }
}
