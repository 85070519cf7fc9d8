package gmin.app.reservations.dds.free.rmd;

import app.data.AlarmScheduler;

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

        Data.Builder builder = new Data.Builder();
        builder.putString("act", "AT");

        WorkRequest workRequest = new OneTimeWorkRequest.Builder(BgWorker.class).setInputData(builder.build()).build();

        WorkManager workMgr = WorkManager.getInstance(context);
        workMgr.enqueue(workRequest);

        // re-schedule alarm events:
        AlarmScheduler.rescheduleAll(context);
    }
}
