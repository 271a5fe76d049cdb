/*
 * Holds the chosen threshold in mThreshold, the value Start reports to the host. The value can
 * come from setThresHold, before or after the view exists, or from dragging the RotaryView.
 * onCreateView pushes the stored value into the rotary, and the rotary's callbacks write back into
 * the field.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.service.MotionDetectorSetupThresholdConfigurator;
import dk.torrodex.android.motiondetectorpro.view.RotaryView;

/**
 * Last page of the setup wizard: the sensitivity threshold (0-100) on a rotary, and start.
 */
public class MotionDetectionSetupThresholdFragment extends Fragment implements MotionDetectorSetupThresholdConfigurator {
    public interface OnMotionDetectionSetupThresholdListener {
        void onMotionDetectionSetupThresholdStart(int threshold);

        void onMotionDetectionSetupThresholdBack();
    }

    private OnMotionDetectionSetupThresholdListener mListener;
    private RotaryView mRotaryView;
    private int mThreshold;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnMotionDetectionSetupThresholdListener, or attaching throws
        // ClassCastException.
        mListener = (OnMotionDetectionSetupThresholdListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_motion_detection_setup_threshold, container, false);

        mRotaryView = (RotaryView) view.findViewById(R.id.setupThresholdRotary);
        // Before any setThresHold call the field is 0, so the rotary starts at 0.
        mRotaryView.setValue(mThreshold);
        // setValue does not call the listener: the value is kept here
        mRotaryView.setListener(new RotaryView.OnRotaryViewChangeListener() {
            @Override
            public void onRotaryProgressSelected(int percent) {
                mThreshold = percent;
            }

            @Override
            public void onRotaryProgressChanged(int percent) {
                // Changes during a drag are stored too, so Start sends the latest position even if
                // selection never fired.
                mThreshold = percent;
            }
        });

        view.findViewById(R.id.setupThresholdStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored field rather than reading the rotary; the callbacks above keep
                // the two in step.
                mListener.onMotionDetectionSetupThresholdStart(mThreshold);
            }
        });
        view.findViewById(R.id.setupThresholdBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMotionDetectionSetupThresholdBack();
            }
        });
        return view;
    }

    @Override
    public void setThresHold(int threshold) {
        mThreshold = threshold;
        // The rotary is null until onCreateView, so before that only the field is set.
        if (mRotaryView != null)
            mRotaryView.setValue(threshold);
    }
}
