/*
 * Holds the style ids of the dialog theme, the popup animation and the seven app themes. Code that
 * picks a theme by mode index relies on themeChoice0 to themeChoice6 keeping this order.
 */
package app.dialogs;

import gmin.app.reservations.dds.free.R;

/** Styles and themes: themeChoice0..6 follow ThemeUtils' theme modes (Auto .. Mocha). */
public abstract class Styles {
    public static final int dialogTheme = R.style.Theme_SimpleDialog;
    public static final int popupAnimation = R.style.PopupAnimation;
    public static final int themeChoice0 = R.style.Theme_App_Auto;
    public static final int themeChoice1 = R.style.Theme_App_Light;
    public static final int themeChoice2 = R.style.Theme_App_Dark;
    public static final int themeChoice3 = R.style.Theme_App_Latte;
    public static final int themeChoice4 = R.style.Theme_App_Frappe;
    public static final int themeChoice5 = R.style.Theme_App_Macchiato;
    public static final int themeChoice6 = R.style.Theme_App_Mocha;
}
