/*
 * Supplies the three pages of the motion detection setup wizard: start, receivers and threshold.
 * When the pager creates the receivers or threshold fragment, the adapter records that fragment as
 * its configurator so the host can query it through the getters.
 */
package dk.torrodex.android.motiondetectorpro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupReceiversFragment;
import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupStartFragment;
import dk.torrodex.android.motiondetectorpro.fragment.MotionDetectionSetupThresholdFragment;
import dk.torrodex.android.motiondetectorpro.service.MotionDetectorSetupReceiversConfigurator;
import dk.torrodex.android.motiondetectorpro.service.MotionDetectorSetupThresholdConfigurator;

public class MotionDetectionSetupAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "MotionDetectionSetupAdapter";

    /**
     * Both fields stay null until getItem has built the matching page, so callers of the getters
     * must handle null.
     */
    MotionDetectorSetupReceiversConfigurator mMotionDetectorSetupReceiversConfigurator = null;

    MotionDetectorSetupThresholdConfigurator mMotionDetectorSetupThresholdConfigurator = null;


    public MotionDetectionSetupAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns the most recently created receivers fragment, or null if page 1 has not been created
     * yet.
     */
    public MotionDetectorSetupReceiversConfigurator getMotionDetectorReceiversConfigurator() {
        return mMotionDetectorSetupReceiversConfigurator;
    }

    public MotionDetectorSetupThresholdConfigurator getMotionDetectorThresholdConfigurator() {
        return mMotionDetectorSetupThresholdConfigurator;
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new MotionDetectionSetupStartFragment();
            case 1: {
                MotionDetectionSetupReceiversFragment receiversFragment = new MotionDetectionSetupReceiversFragment();
                // The fragment itself implements the configurator interface, so the field points
                // at the live page. A later call for page 1 replaces it with the new instance.
                mMotionDetectorSetupReceiversConfigurator = receiversFragment;
                return receiversFragment;
            }
            case 2: {
                MotionDetectionSetupThresholdFragment thresholdFragment = new MotionDetectionSetupThresholdFragment();
                mMotionDetectorSetupThresholdConfigurator = thresholdFragment;
                return thresholdFragment;
            }
            // Positions outside 0–2 fall back to a start page. The pager never requests them
            // because getCount returns 3.
            default:
                return new MotionDetectionSetupStartFragment();
        }
    }

    @Override
    public int getCount() {
        // This count must match the cases 0–2 above; adding a page means changing both.
        return 3;
    }

}
