/*
 * Shows editable email and phone fields and forwards Next, Back and the two contact-picker buttons
 * to the host activity. Values arrive through setEmail and setPhonenumber, which may run before or
 * after the view exists. Each setter stores its value and writes it at once if the field already
 * exists; onCreateView writes whatever was stored. Next and Back both hand the current text of
 * both fields to the host, so edits are carried in either direction.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import dk.torrodex.android.motiondetectorpro.activity.R;
import dk.torrodex.android.motiondetectorpro.service.MotionDetectorSetupReceiversConfigurator;

/**
 * Second page of the setup wizard: the receivers' email (required) and phone number.
 */
public class MotionDetectionSetupReceiversFragment extends Fragment implements MotionDetectorSetupReceiversConfigurator {
    public interface OnMotionDetectionSetupReceiversListener {
        void onMotionDetectionSetupReceiversChangeView(boolean directionBack, String phoneNumber, String emailAddress);

        void onMotionDetectionSetupSelectPhoneNumber();

        void onMotionDetectionSetupSelectEmailFromContacts();
    }

    private OnMotionDetectionSetupReceiversListener mListener;
    private EditText mEmailEditText;
    private EditText mPhoneNumberEditText;
    // Values set before the view exists
    private String mEmail;
    private String mPhoneNumber;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnMotionDetectionSetupReceiversListener, or attaching throws
        // ClassCastException.
        mListener = (OnMotionDetectionSetupReceiversListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_motion_detection_setup_receivers, container, false);

        mEmailEditText = (EditText) view.findViewById(R.id.setupReceiversEmail);
        mPhoneNumberEditText = (EditText) view.findViewById(R.id.setupReceiversPhoneNumber);
        // Applies values set before the view was created; a null value shows an empty field.
        mEmailEditText.setText(mEmail);
        mPhoneNumberEditText.setText(mPhoneNumber);

        view.findViewById(R.id.setupReceiversNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next passes true as directionBack and Back passes false. In both calls the phone
                // number comes before the email.
                mListener.onMotionDetectionSetupReceiversChangeView(true, mPhoneNumberEditText.getText().toString(), mEmailEditText.getText().toString());
            }
        });
        view.findViewById(R.id.setupReceiversBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMotionDetectionSetupReceiversChangeView(false, mPhoneNumberEditText.getText().toString(), mEmailEditText.getText().toString());
            }
        });
        view.findViewById(R.id.setupReceiversSelectPhoneNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the host to open a picker; this fragment reads no result itself.
                mListener.onMotionDetectionSetupSelectPhoneNumber();
            }
        });
        view.findViewById(R.id.setupReceiversSelectEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onMotionDetectionSetupSelectEmailFromContacts();
            }
        });
        return view;
    }

    @Override
    public void setEmail(String email) {
        mEmail = email;
        // The field is null until onCreateView runs, so before that only the stored value is set.
        if (mEmailEditText != null)
            mEmailEditText.setText(email);
    }

    @Override
    public void setPhonenumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        if (mPhoneNumberEditText != null)
            mPhoneNumberEditText.setText(phoneNumber);
    }
}
