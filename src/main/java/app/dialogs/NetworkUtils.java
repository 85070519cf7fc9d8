/*
 * Reports connectivity as an int flag, 1 or 0, read from the active network info.
 */
package app.dialogs;

import android.content.Context;
import android.net.ConnectivityManager;

public abstract class NetworkUtils {
    /** Checks network connections **/
    public static int isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Returns 1 only when an active network exists and is both available and connected. A null
        // active network gives 0.
        if(connectivityManager.getActiveNetworkInfo() != null && connectivityManager
                .getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo()
                .isConnected()) {
            return 1;
        } else {
            return 0;
        }
    }
}
