/*
 * Renders one introduction page from its argument bundle: background resource, headline, text,
 * whether Back is visible, and a request id. Both buttons pass that request id to the host, so it
 * knows which page asked to move on or go back.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.torrodex.android.motiondetectorpro.activity.R;

/**
 * One page of the introduction; the arguments come from IntroductionAdapter.
 */
public class IntroductionFragment extends Fragment {
    public interface OnIntroductionFragmentListener {
        void onIntroductionFragmentNext(int viewId);

        void onIntroductionFragmentPrevious(int viewId);
    }

    private OnIntroductionFragmentListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnIntroductionFragmentListener; otherwise attaching
        // throws ClassCastException.
        mListener = (OnIntroductionFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction, container, false);
        Bundle arguments = getArguments();
        // Missing keys read as 0, false or null, but getArguments itself must not be null, or this
        // line throws.
        final int requestId = arguments.getInt("requestid");

        view.setBackgroundResource(arguments.getInt("backgroundResId"));
        ((TextView) view.findViewById(R.id.introductionHeadline)).setText(arguments.getString("headline"));
        ((TextView) view.findViewById(R.id.introductionText)).setText(arguments.getString("text"));

        view.findViewById(R.id.introductionNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onIntroductionFragmentNext(requestId);
            }
        });

        View backButton = view.findViewById(R.id.introductionBack);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout. An invisible view gets
        // no clicks, so the listener below fires only when the argument made the button visible.
        backButton.setVisibility(arguments.getBoolean("showbackbutton") ? View.VISIBLE : View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onIntroductionFragmentPrevious(requestId);
            }
        });
        return view;
    }
}
