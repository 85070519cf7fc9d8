/*
 * Wraps the battery-optimization exemption and wake lock calls. acquireWakeLock and
 * releaseWakeLock form a pair: both check the WAKE_LOCK permission, and the lock is not reference
 * counted. The exemption check and request both use the application's package name.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

public class PowerHelper {



    public void requestIgnoreBatteryOptimization(Activity activity) {
        // Asks the system to exempt this package from battery optimization; the package: URI names
        // the app.
        Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        intent.setData(Uri.parse("package:" + activity.getApplicationContext().getPackageName()));
        activity.startActivity(intent);
    }

    public WakeLock acquireWakeLock(Context context, String pLabel) {
        // 0 is PackageManager.PERMISSION_GRANTED. Without the permission, null is returned and no
        // lock is created.
        if (context.checkSelfPermission("android.permission.WAKE_LOCK") != 0) {
            return null;
        } else {
            PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            WakeLock wl = pm.newWakeLock(1, pLabel);
            if (wl != null) {
                try {
                    // Because the lock is not reference counted, one release frees it however many
                    // times acquire ran.
                    wl.setReferenceCounted(false);
                    // acquire() has no timeout, so the lock is held until releaseWakeLock.
                    wl.acquire();
                } catch (Exception e) {
                    // If setup or acquire throws, null is returned and the lock just created is
                    // dropped.
                    return null;
                }
            }

            return wl;
        }
    }

    public boolean isIgnoringBatteryOptimizations(Activity activity) {
        // Defaults to true, so a missing PowerManager counts as ignoring optimizations.
        boolean ignoring=true;
        PowerManager powerManager = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            if (!powerManager.isIgnoringBatteryOptimizations(activity.getApplicationContext().getPackageName())) {
                ignoring=false;
            }
        }
        return ignoring;
    }

    public void releaseWakeLock(Context context, WakeLock pWakeLock) {
        // Releases only when the permission is granted and the lock is non-null. Exceptions from
        // release are swallowed.
        if (context.checkSelfPermission("android.permission.WAKE_LOCK") == 0) {
            if (pWakeLock != null) {
                try {
                    pWakeLock.release();
                } catch (Exception e) {
                    return;
                }
            }
        }
    }
}
