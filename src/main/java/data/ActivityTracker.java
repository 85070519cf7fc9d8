package data;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps the activities that registered themselves and have not unregistered yet, newest last, so
 * code running outside an activity (the Bluetooth session) can reach the one on screen.
 */
public abstract class ActivityTracker {

    private static final ArrayList<WeakReference<Activity>> activities = new ArrayList<>();

    public static synchronized void register(Activity activity) {
        unregister(activity);
        activities.add(new WeakReference<>(activity));
    }

    public static synchronized void unregister(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) activities.remove(i);
        }
    }

    /** The newest registered activity that is still alive, or null. */
    public static synchronized Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a != null && !a.isFinishing()) return a;
        }
        return null;
    }
}
