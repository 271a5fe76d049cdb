/*
 * Shows a contact's items in a list through ContactInfoDialogAdapter, titled with the first item's
 * name. It reports either the chosen item's contact data or a cancel to the host, along with the
 * request id given at creation, so the host can tell which request is answered.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import dk.torrodex.android.motiondetectorpro.adapter.ContactInfoDialogAdapter;
import dk.torrodex.android.motiondetectorpro.model.PhoneBookItem;

import java.util.ArrayList;

/**
 * Lets the user choose one of a contact's phone numbers or email addresses; the activity hears the choice.
 */
public class SelectContactInfoDialogFragment extends DialogFragment {
    public interface OnSelectContactInfoDialogListener {
        void onContactSelected(boolean canceled, String contactData, int requestId);
    }

    private static final String ARG_ITEMS = "items";
    private static final String ARG_REQUEST_ID = "requestid";

    public static SelectContactInfoDialogFragment newInstance(ArrayList<PhoneBookItem> items, int requestId) {
        SelectContactInfoDialogFragment fragment = new SelectContactInfoDialogFragment();
        Bundle args = new Bundle();
        // The list goes into the arguments by serialization, so PhoneBookItem must stay
        // Serializable; this also lets the dialog be rebuilt after recreation.
        args.putSerializable(ARG_ITEMS, items);
        args.putInt(ARG_REQUEST_ID, requestId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<PhoneBookItem> items = (ArrayList<PhoneBookItem>) getArguments().getSerializable(ARG_ITEMS);
        final int requestId = getArguments().getInt(ARG_REQUEST_ID);

        // The list must hold at least one item, because the title reads item 0.
        return new AlertDialog.Builder(getActivity())
                .setTitle(items.get(0).getName())
                .setAdapter(new ContactInfoDialogAdapter(getActivity(), items), new DialogInterface.OnClickListener() {
                    // The clicked position indexes items directly, so the adapter must show the
                    // items in the same order.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnSelectContactInfoDialogListener) getActivity()).onContactSelected(false, items.get(which).getContactData(), requestId);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel reports canceled as true with null data; closing with Back calls no
                    // listener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((OnSelectContactInfoDialogListener) getActivity()).onContactSelected(true, null, requestId);
                    }
                })
                .create();
    }
}
