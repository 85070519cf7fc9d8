/*
 * Makes a screen's progress overlay block input while a task runs. It does this by raising the
 * overlay and consuming every touch it receives. A screen whose layout lacks the overlay view is
 * left unchanged.
 */
package data;

import android.app.Activity;
import android.view.View;

import gmin.app.reservations.dds.free.R;

/**
 * The progress overlay of a screen (the view with id progress_layout): prepare puts it above the
 * other views and lets it take every touch, so nothing under it can be pressed while a task runs.
 * The caller then sets its text and makes it visible.
 */
public abstract class LoadingOverlay {

    public static void prepare(Activity activity) {
        View overlay = activity.findViewById(R.id.progress_layout);
        if (overlay == null) return;
        overlay.setClickable(true);
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Returning true consumes the event, so it is never passed on to the views under
                // the overlay.
                return true;
            }
        });
        // bringToFront changes the drawing order only within the overlay's own parent, so it
        // covers its siblings there.
        overlay.bringToFront();
    }
}
