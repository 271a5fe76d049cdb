package dk.torrodex.android.motiondetectorpro.fragment;

// SKELETON: compiles only; to be written
import android.support.v4.app.Fragment;

public class IntroductionFragment extends Fragment {
    public interface OnIntroductionFragmentListener {
        void onIntroductionFragmentNext(int viewId);

        void onIntroductionFragmentPrevious(int viewId);
    }
}
