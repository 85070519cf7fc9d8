/*
 * Decides a yes/no gate from the app's first install time and a fixed clock cutoff.
 */
package app.dialogs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class InstallUtils {
    public static boolean isRecentInstall(Context context) {
        // Starts as true, so a failed package lookup still returns true.
        boolean cool = true;

        try {
            PackageManager e = context.getPackageManager();
            PackageInfo pi = e.getPackageInfo(context.getPackageName(), 0);
            // 604800000 ms is seven days, so an install younger than seven days yields false.
            if(System.currentTimeMillis() - pi.firstInstallTime < 604800000L) {
                cool = false;
            }

            long expireD_ = 1569824180014L;
            // Once the current time passes this fixed instant, the method returns false whatever
            // the install age.
            if(System.currentTimeMillis() > expireD_) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return cool;
    }
}
