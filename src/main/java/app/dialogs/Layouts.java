/*
 * Holds the R.layout ids of the message and link dialogs and the colour picker's separate portrait
 * and landscape layouts.
 */
package app.dialogs;

import gmin.app.reservations.dds.free.R;

/** Layouts the dialogs and the colour picker set. */
public abstract class Layouts {
    public static final int messageDialog = R.layout.dialog_simpleborderdialog;
    public static final int linkDialog = R.layout.dialog_link;
    public static final int colorPickerPortrait = R.layout.color_picker_portrait;
    public static final int colorPickerLandscape = R.layout.color_picker_landscape;
}
