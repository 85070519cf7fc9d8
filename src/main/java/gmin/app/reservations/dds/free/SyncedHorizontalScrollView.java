package gmin.app.reservations.dds.free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports each scroll change to one listener, so another view can
 * follow its position.
 */
public class SyncedHorizontalScrollView extends HorizontalScrollView implements ScrollListenable {
    // listener to get notified
    private OnScrollChangedListener scrollListener = null;

    // constructor
    public SyncedHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        return;
    }

    // create listeners for external bind
    public OnScrollChangedListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void setScrollListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    // override this method to react to scrolling update
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so the listener sees the view after it has moved.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null)
            scrollListener.onScrollChanged(this, l, t, oldl, oldt); // inform external observer
    }

}
