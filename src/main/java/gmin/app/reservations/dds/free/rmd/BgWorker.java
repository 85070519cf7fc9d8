package gmin.app.reservations.dds.free.rmd;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import reminder.alarm.AlarmScheduler;

/**
 *
 * This implementation is done by extending the Worker class and overriding
 * the doWork() method.
 */

public class BgWorker extends Worker{

    Context context;

    public BgWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Input "act" selects the task; a missing or empty value fails the work, and only "AT" checks
     * due reminders.
     */
    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        // Get the I/O data from input data
        String dataAct = getInputData().getString("act");

        if (dataAct == null || dataAct.isEmpty()) return ListenableWorker.Result.failure();

        // Do the work here
        AlarmScheduler service = new AlarmScheduler();

        if (dataAct.equals("AT")) {
            service.checkReminders(context);
        }

        // Indicate whether the task finished successfully with the Result
        return ListenableWorker.Result.success();
    }
}
