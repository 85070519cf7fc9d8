/*
 * Keeps two pairs of timestamps in the package-named shared preferences, each pair being an update
 * stamp and a download stamp for one of two sync sources, GDC and GDG. saveStamp records an update
 * and starts that source's sync, and saveStampD and saveStampE record downloads. A source is
 * pending while its update stamp is newer than its download stamp. startMonitorIfPending starts
 * ConnMonitorSrvc when either source is pending and the webcal checks pass.
 */
package app.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.dds.free.ConnMonitorSrvc;
import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.webcal.SrvcWebCal;

public class AlarmScheduler {

    /**
     * All four getters return -1 when their key was never written.
     */
    private static long getStampG (Context applicationContext) {
        return applicationContext.getSharedPreferences(applicationContext.getPackageName(), 0).getLong(
                applicationContext.getString(R.string.key_last_updated_db_G), -1L);
    }

    private static long getStampC (Context applicationContext) {
        return applicationContext.getSharedPreferences(applicationContext.getPackageName(), 0).getLong(
                applicationContext.getString(R.string.key_last_updated_db), -1L);
    }

    private static long getStampD (Context applicationContext) {
        return applicationContext.getSharedPreferences(applicationContext.getPackageName(), 0).getLong(
                applicationContext.getString(R.string.key_last_downloaded_db), -1L);
    }

    private static long getStampE (Context applicationContext) {
        return applicationContext.getSharedPreferences(applicationContext.getPackageName(), 0).getLong(
                applicationContext.getString(R.string.key_last_downloaded_db_G), -1L);
    }

    public static boolean hasGdcPending(Context context) {
        // Example: an update stamp of 5000 against a download stamp of 3000 is pending; if neither
        // stamp was ever written, both read -1 and nothing is pending.
        if ( getStampC(context) > getStampD(context) ) {
            return true;
        }

        return false;
    }

    public static boolean hasGdgPending(Context context) {
        if ( getStampG(context) > getStampE(context) ){
            return true;
        }

        return false;
    }

    // Starts the connection monitor when a sync is pending
    public static void startMonitorIfPending (Context context) {
        // startForegroundService lets the start go through from the background on newer Android
        // versions, provided the service then calls startForeground promptly.
        if ( ProductExpiry.isWebcalActive(context) && SrvcWebCal.isConfigured(context)
            && ( hasGdcPending(context) || hasGdgPending(context) )  ){
            Intent intent = new Intent(context, ConnMonitorSrvc.class);
            intent.setAction("ConnMonitorSrvc:start");
            intent.putExtra("db", true);

            ContextCompat.startForegroundService(context, intent);
        }
    }

    public void saveStamp (Context context, long timeStampPast, int source) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();

        // Source 1 maps to GDC and source 2 to GDG; any other value starts no sync and writes
        // nothing, though commit still runs.
        if (source == 1) {
            SrvcWebCal.startSync (context, "GDC");
            editor.putLong(context.getString(R.string.key_last_updated_db), timeStampPast);
        }
        else if (source == 2) {
            SrvcWebCal.startSync (context, "GDG");
            editor.putLong(context.getString(R.string.key_last_updated_db_G), timeStampPast);
        }

        // commit writes synchronously, so the stamp is stored before this method returns.
        editor.commit ();
    }

    public void saveStampD (Context context, long timeStampPast) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();
        editor.putLong(context.getString(R.string.key_last_downloaded_db), timeStampPast);
        editor.commit ();
    }

    public void saveStampE (Context context, long timeStampPast) {
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), 0).edit();
        editor.putLong(context.getString(R.string.key_last_downloaded_db_G), timeStampPast);
        editor.commit ();
    }

}
