package dk.torrodex.android.motiondetectorpro.fragment;

// SKELETON: compiles only; to be written
import android.support.v4.app.DialogFragment;

import dk.torrodex.android.motiondetectorpro.model.PhoneBookItem;

import java.util.ArrayList;

public class SelectContactInfoDialogFragment extends DialogFragment {
    public interface OnSelectContactInfoDialogListener {
        void onContactSelected(boolean canceled, String contactData, int requestId);
    }

    public static SelectContactInfoDialogFragment newInstance(ArrayList<PhoneBookItem> items, int requestId) {
        return new SelectContactInfoDialogFragment();
    }
}
