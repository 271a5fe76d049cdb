/*
 * Holds the title, body text, button labels, cancel-button flag and numeric id of a confirmation
 * dialog. It is Serializable, so one instance can be passed along as serialized data. The
 * constructor sets the content and the id, and the two button-label setters return the same object
 * so their calls can be chained.
 */
package dk.torrodex.android.motiondetectorpro.model;

import java.io.Serializable;

public class DialogConfirmSetting implements Serializable {

    public String title = "";
    public String text = "";
    public String okButton = "";
    public String cancelButton = "";
    public boolean showCancelButton = true;
    public int dialogId;

    /**
     * Both button labels stay empty strings until setOkButton or setCancelButton is called.
     */
    public DialogConfirmSetting(String title, String text, int dialogId, boolean showCancelButton) {
        this.title = title;
        this.text = text;
        this.dialogId = dialogId;
        this.showCancelButton = showCancelButton;
    }

    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /**
     * Returning this allows chaining, for example new DialogConfirmSetting(t, x, 1,
     * true).setOkButton("Yes").setCancelButton("No").
     */
    public DialogConfirmSetting setOkButton(String okButton) {
        this.okButton = okButton;
        return this;
    }

    public String getOkButton() {
        return okButton;
    }

    public DialogConfirmSetting setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
        return this;
    }

    public String getCancelButton() {
        return cancelButton;
    }

    public boolean isShowCancelButton() {
        return showCancelButton;
    }

    public void setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }
}
