package dk.torrodex.android.motiondetectorpro.fragment;

// SKELETON: compiles only; to be written
import android.support.v4.app.Fragment;

import dk.torrodex.android.motiondetectorpro.service.MotionDetectorSetupThresholdConfigurator;

public class MotionDetectionSetupThresholdFragment extends Fragment implements MotionDetectorSetupThresholdConfigurator {
    public interface OnMotionDetectionSetupThresholdListener {
        void onMotionDetectionSetupThresholdStart(int threshold);

        void onMotionDetectionSetupThresholdBack();
    }

    @Override
    public void setThresHold(int threshold) {
    }
}
