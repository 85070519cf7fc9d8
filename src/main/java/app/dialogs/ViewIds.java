/*
 * Aliases the view ids that the message, link and popup dialogs find in their inflated layouts.
 * hiddenView, okButton, dialogTitle and dialogMessage belong to the simple-border dialog.
 */
package app.dialogs;

import gmin.app.reservations.dds.free.R;

/** View ids the dialogs and popups look up. */
public abstract class ViewIds {
    public static final int popupContent = R.id.popupContent;
    public static final int popupMessage = R.id.popupMessage;
    public static final int hiddenView = R.id.dialog_confirm_simpleborder_opt;
    public static final int dialogTitle = R.id.dialog_title;
    public static final int dialogMessage = R.id.dialog_prompt;
    public static final int okButton = R.id.dialog_confirm_simpleborder_ok;
    public static final int linkContent = R.id.linkContent;
    public static final int linkOpenButton = R.id.linkOpenButton;
    public static final int cancelButton = R.id.cancel_button;
}
