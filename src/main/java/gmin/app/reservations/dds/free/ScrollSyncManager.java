/*
 * Keeps a group of scrollable views moving together. Each registered view reports its scroll
 * changes to one shared listener, which copies the new position onto every other registered view
 * of the matching kind. A flag blocks the nested callbacks that those copied scrolls can produce.
 */
package gmin.app.reservations.dds.free;

import android.app.Activity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;

public class ScrollSyncManager implements OnScrollChangedListener {

    private static final int SCROLL_HORIZONTAL = 1;
    private static final int SCROLL_VERTICAL = 2;

    @SuppressWarnings("rawtypes")
    private ArrayList scrollViews = new ArrayList(4);
    private volatile boolean scrolling = false;
    /**
     * Direction of the change being copied; when both axes moved, horizontal wins.
     */
    private int scrollMode = SCROLL_HORIZONTAL;

    /**
     * Links the two horizontal scrollers found by id in the activity, so scrolling either one
     * moves the other.
     */
    public static void attach(Activity activity) {
        ScrollSyncManager manager = new ScrollSyncManager();
        manager.register((SyncedHorizontalScrollView) activity.findViewById(R.id.horizontal_scrollview_capt));
        manager.register((SyncedHorizontalScrollView) activity.findViewById(R.id.main_grid_hscroll));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScrollChanged(View view, int newX, int newY, int oldX, int oldY) {
        // Re-entry guard: while positions are being copied, callbacks from the views being moved
        // return here without copying again.
        if (scrolling) return;
        scrolling = true;
        if (newX != oldX) scrollMode = SCROLL_HORIZONTAL;
        else if (newY != oldY) scrollMode = SCROLL_VERTICAL;
        else {
            scrolling = false;
            return;
        }

        for (Object scrollView : scrollViews) {
            View curView = (View) scrollView;
            if (curView == view) continue;
            // Both new coordinates are copied, but only to views whose type matches the direction,
            // so a ListView or ScrollView never follows a horizontal change.
            if (scrollMode == SCROLL_HORIZONTAL && curView instanceof HorizontalScrollView) curView.scrollTo(newX, newY);
            else if (scrollMode == SCROLL_VERTICAL && curView instanceof ScrollView) curView.scrollTo(newX, newY);
            else if (scrollMode == SCROLL_VERTICAL && curView instanceof ListView) curView.scrollTo(newX, newY);
        }
        scrolling = false;
    }

    @SuppressWarnings("unchecked")
    public void register(ScrollListenable scrollView) {
        scrollViews.add(scrollView);
        scrollView.setScrollListener(this);
    }
}
