package dk.torrodex.android.motiondetectorpro.fragment;

// SKELETON: compiles only; to be written
import android.support.v4.app.Fragment;

public class MotionDetectionSetupStartFragment extends Fragment {
    public interface OnMotionDetectionSetupStartListener {
        void onMotionDetectionStartDetection();

        void onMotionDetectionConfigure();

        void onMotionDetectionShowHelp();
    }
}
