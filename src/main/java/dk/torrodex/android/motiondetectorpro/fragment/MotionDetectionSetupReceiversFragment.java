package dk.torrodex.android.motiondetectorpro.fragment;

// SKELETON: compiles only; to be written
import android.support.v4.app.Fragment;

import dk.torrodex.android.motiondetectorpro.service.MotionDetectorSetupReceiversConfigurator;

public class MotionDetectionSetupReceiversFragment extends Fragment implements MotionDetectorSetupReceiversConfigurator {
    public interface OnMotionDetectionSetupReceiversListener {
        void onMotionDetectionSetupReceiversChangeView(boolean directionBack, String phoneNumber, String emailAddress);

        void onMotionDetectionSetupSelectPhoneNumber();

        void onMotionDetectionSetupSelectEmailFromContacts();
    }

    @Override
    public void setEmail(String email) {
    }

    @Override
    public void setPhonenumber(String phoneNumber) {
    }
}
