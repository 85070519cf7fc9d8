/*
 * Pins an activity to the screen orientation it currently shows and later hands orientation back
 * to the system. lockOrientation maps the display rotation to a fixed ActivityInfo orientation,
 * and unlockOrientation restores SCREEN_ORIENTATION_UNSPECIFIED, so a lock stays in force until
 * the unlock runs. Both swallow exceptions, leaving the requested orientation unchanged when a
 * call fails.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

abstract public class OrientationHelper {

    // Locks the activity to its current orientation, taking the device's natural orientation into account
    public static void lockOrientation(Activity activity) {
        try {
            WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Configuration config = activity.getResources().getConfiguration();
            int rotation = windowManager.getDefaultDisplay().getRotation();

            // True when the device's natural orientation is landscape: it shows landscape at
            // rotation 0 or 180, or portrait at 90 or 270.
            if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE
                    && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                    || (config.orientation == Configuration.ORIENTATION_PORTRAIT
                    && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)))
            {
                // Rotation is measured from the natural orientation, which is why the same
                // rotation values map to different orientations in the two branches.
                if (rotation == Surface.ROTATION_0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else if (rotation == Surface.ROTATION_90) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                else if (rotation == Surface.ROTATION_180) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                else if (rotation == Surface.ROTATION_270) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            else {
                // Portrait-natural devices: rotation 0 is portrait and 90 is landscape.
                if (rotation == Surface.ROTATION_0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (rotation == Surface.ROTATION_90) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                else if (rotation == Surface.ROTATION_180) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                else if (rotation == Surface.ROTATION_270) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        }
        catch (Exception excp) {
        }
    }

    public static void unlockOrientation(Activity activity) {
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        catch (Exception excp) {
        }
    }
}
