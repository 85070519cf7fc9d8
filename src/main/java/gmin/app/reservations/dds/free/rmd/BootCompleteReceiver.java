package gmin.app.reservations.dds.free.rmd;

import app.data.DatabaseHelper;

import reminder.alarm.AlarmScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

/**
 * A broadcast receiver to a broadcast sent when terminal device (phone, tablet) is switched on.
 * Used to re-schedule a work class for checking for due reminders
 */

public class BootCompleteReceiver extends BroadcastReceiver {

    /**
     * After boot, queues one reminder check and re-schedules alarms, since scheduled alarms do not
     * survive a restart.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // boot, the daily check "AT" (reminder.alarm.AlarmScheduler) and DatabaseHelper's upgrade action
        String action = intent.getAction();
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action) && !"AT".equals(action) && !"ddsf938uk9fd5".equals(action)) return;

        Data.Builder builder = new Data.Builder();
        builder.putString("act", "AT");

        WorkRequest workRequest = new OneTimeWorkRequest.Builder(BgWorker.class).setInputData(builder.build()).build();

        WorkManager workMgr = WorkManager.getInstance(context);
        workMgr.enqueue(workRequest);

        // re-schedule alarm events:
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        new AlarmScheduler().rescheduleAll(context, dbHelper);
        dbHelper.close();
    }
}
