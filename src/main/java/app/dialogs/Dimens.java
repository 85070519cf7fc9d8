/*
 * Names the dimension resource ids that the dialog titles and the colour picker read. Each field
 * is an R.dimen id, not a size, so it must go through Resources to give pixels.
 */
package app.dialogs;

import gmin.app.reservations.dds.free.R;

/** Dimensions of the dialog titles and the colour picker. */
public abstract class Dimens {
    public static final int titleHeight = R.dimen.uikit_title_height;
    public static final int titlePadding = R.dimen.uikit_title_padding;
    public static final int bottomMargin = R.dimen.uikit_picker_bottom_margin;
    public static final int sideMargin = R.dimen.uikit_picker_side_margin;
    public static final int cornerRadius = R.dimen.uikit_picker_corner_radius;
    public static final int markerStrokeWidth = R.dimen.uikit_picker_marker_stroke;
}
