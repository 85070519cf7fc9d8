/*
 * Gives screens register and unregister calls that take an activity, keep no state and return
 * without any effect.
 */
package data;

import android.app.Activity;

/**
 * The activities that register while they are on screen (the Bluetooth screen). Nothing in the
 * app asks for them back, so no list is kept.
 */
public abstract class ActivityTracker {

    public static void register(Activity activity) {
    }

    public static void unregister(Activity activity) {
    }
}
