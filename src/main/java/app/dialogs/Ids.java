/*
 * Aliases the colour picker's view ids so the picker code can find its views.
 */
package app.dialogs;

import gmin.app.reservations.dds.free.R;

/** View ids of the colour picker layouts. */
public abstract class Ids {
    public static final int colorPickers = R.id.colorPickers;
    public static final int okButton = R.id.btnOK;
    public static final int cancelButton = R.id.btnCancel;
}
