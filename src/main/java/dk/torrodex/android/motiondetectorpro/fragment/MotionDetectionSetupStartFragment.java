/*
 * Inflates the setup start page and forwards its three buttons (start detection, configure and
 * help) to the host activity. The host must implement OnMotionDetectionSetupStartListener. The
 * fragment itself keeps no state and decides nothing.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.torrodex.android.motiondetectorpro.activity.R;

/**
 * First page of the setup wizard: start detection, configure or help.
 */
public class MotionDetectionSetupStartFragment extends Fragment {
    public interface OnMotionDetectionSetupStartListener {
        void onMotionDetectionStartDetection();

        void onMotionDetectionConfigure();

        void onMotionDetectionShowHelp();
    }

    private OnMotionDetectionSetupStartListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so the listener is set before any button can be
        // clicked. A host without the interface makes this cast throw ClassCastException.
        mListener = (OnMotionDetectionSetupStartListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_motion_detection_setup_start, container, false);

        view.findViewById(R.id.setupStartDetection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click only calls the host, which decides what starting detection does.
                mListener.onMotionDetectionStartDetection();
            }
        });
        view.findViewById(R.id.setupStartConfigure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMotionDetectionConfigure();
            }
        });
        view.findViewById(R.id.setupStartHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMotionDetectionShowHelp();
            }
        });
        return view;
    }
}
