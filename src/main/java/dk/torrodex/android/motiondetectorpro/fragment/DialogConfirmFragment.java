/*
 * Builds an AlertDialog from a DialogConfirmSetting kept in the fragment arguments, so the dialog
 * can be rebuilt after recreation. Each button press is reported to the host activity together
 * with the setting's dialog id.
 */
package dk.torrodex.android.motiondetectorpro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import dk.torrodex.android.motiondetectorpro.model.DialogConfirmSetting;

/**
 * A message with OK (and Cancel when the setting shows it); the activity hears which was pressed.
 */
public class DialogConfirmFragment extends DialogFragment {

    public interface OnConfirmDialogListener {
        void onConfirmClosed(boolean confirmed, int dialogId);
    }

    private static final String ARG_SETTING = "setting";

    public static DialogConfirmFragment newInstance(DialogConfirmSetting setting) {
        DialogConfirmFragment fragment = new DialogConfirmFragment();
        Bundle args = new Bundle();
        // The setting is stored by serialization, so DialogConfirmSetting must stay Serializable.
        args.putSerializable(ARG_SETTING, setting);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DialogConfirmSetting setting = (DialogConfirmSetting) getArguments().getSerializable(ARG_SETTING);
        // An empty OK label falls back to "OK". The host must implement OnConfirmDialogListener,
        // or the click throws ClassCastException.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(setting.getTitle())
                .setMessage(setting.getText())
                .setPositiveButton(setting.getOkButton().equals("") ? "OK" : setting.getOkButton(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((OnConfirmDialogListener) getActivity()).onConfirmClosed(true, setting.getDialogId());
                            }
                        });
        // Without a cancel button, closing the dialog with Back or a touch outside calls no
        // listener at all.
        if (setting.isShowCancelButton()) {
            // An empty cancel label falls back to "Cancel", and this button reports confirmed as
            // false.
            builder.setNegativeButton(setting.getCancelButton().equals("") ? "Cancel" : setting.getCancelButton(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((OnConfirmDialogListener) getActivity()).onConfirmClosed(false, setting.getDialogId());
                        }
                    });
        }
        return builder.create();
    }
}
