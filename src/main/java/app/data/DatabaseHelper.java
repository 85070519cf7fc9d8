/*
 * Opens the app database at version 4, named from a resource string, and creates no tables in
 * onCreate. An upgrade from exactly version 3 to 4 does no schema work here. Instead it schedules
 * a broadcast to BootCompleteReceiver three seconds later, carrying an upgrade message in its
 * extras.
 */
package app.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.core.app.AlarmManagerCompat;

import gmin.app.reservations.dds.free.rmd.BootCompleteReceiver;
import gmin.app.reservations.dds.free.R;

import java.util.Calendar;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static int databaseVersion = 4;
    private Context context;
    private static String databaseName;

    public DatabaseHelper(Context context) {
        super(context, context.getResources().getString(R.string.app_name_file), null, databaseVersion);
        databaseName = context.getResources().getString(R.string.app_name_file);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any other version jump, for example 2 to 4, does nothing.
        if (oldVersion == 3 && newVersion == 4) {
            if (this.context != null) {
                scheduleUpgradeAlarm(this.context, 0);
            }
        }
    }


    // Wakes the boot receiver three seconds from now to run the upgrade action
    private void scheduleUpgradeAlarm(Context context, int pAlarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BootCompleteReceiver.class);
        intent.setAction("ddsf938uk9fd5");
        String lId = pAlarmId + "";
        // The id in the data Uri makes each alarm's intent distinct, so PendingIntents with
        // different ids do not match each other. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing one with the same id.
        intent.setData(Uri.parse("myalarms://" + lId));
        intent.putExtra("tmsg", "DB-UPGRADE-ACTION");

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pAlarmId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar lCalendar = Calendar.getInstance();
        lCalendar.add(Calendar.SECOND, 3);
        // setAndAllowWhileIdle lets the broadcast fire even while the device is idle.
        AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, lCalendar.getTimeInMillis(), pendingIntent);
    }

}
