/*
 * Decides whether a backup may start or continue. The active network counts if it has internet
 * capability; failing that, any mobile data state other than disconnected also counts.
 */
package app.drivebackup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

public class NetworkChecker {

    /**
     * Connecting and suspended states count as active, since only DATA_DISCONNECTED is excluded.
     * If the telephony query throws, the result is instead whether any mobile bytes have been
     * received since boot.
     */
    private boolean isMobileDataActive(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int dataState = telephonyManager.getDataState();
            return dataState != TelephonyManager.DATA_DISCONNECTED;
        } catch (Exception e) {
            return TrafficStats.getMobileRxBytes() > 0;
        }
    }

    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        // Check network connectivity
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        // With no active network the capabilities are null, so only the mobile check can make the
        // result true.
        if (nc != null) {
            result = nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }

        // As an extra check, verify mobile data activity
        if (!result) {
            result = isMobileDataActive(context);
        }
        return result;
    }
}
