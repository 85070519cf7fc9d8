/*
 * Holds one theme attribute id; UiUtils resolves it into the system bar colors.
 */
package app.dialogs;

import gmin.app.reservations.dds.free.R;

public abstract class ColorAttrs {
    public static final int colorAttr = R.attr.om_colorSurfaceContainer;
}
