/*
 * Declares the callback that scroll views use to report each scroll change.
 */
package gmin.app.reservations.dds.free;

import android.view.View;

/**
 * Told about each scroll of a synced scroll view, with the view that moved and its new and old
 * position.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(View view, int x, int y, int oldX, int oldY);
}
