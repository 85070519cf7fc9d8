/*
 * Declares a scroll view that accepts a single OnScrollChangedListener for its scroll changes.
 */
package gmin.app.reservations.dds.free;

/**
 * A scroll view that reports its scroll changes to one listener.
 */
public interface ScrollListenable {
    void setScrollListener(OnScrollChangedListener scrollListener);
}
