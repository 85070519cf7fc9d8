package gmin.app.reservations.dds.free.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

/**
 * Stops the looping alarm tone on action "BE" and enqueues a reminder check on action "AT".
 */

public class ReminderReceiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null) {
            // "BE" clears the loop flag, releases the wake lock and stops the audio service; "AT"
            // queues a reminder check.
            if (intent.getAction().equals("BE")) {
                // stop playing looping of notification audio
                SharedPreferences sp = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sp.edit();

                // stop audio alerts in AlarmAudioService.java
                editor.putBoolean("alen", false);

                // Written synchronously so a running loop sees false on its next check.
                editor.commit();

                AlarmAudioService.releaseWakeLock(context);

                // stop requesting and playing notification audio
                context.stopService(new Intent(context, AlarmAudioService.class));
                return;
            }

            if (intent.getAction().equals("AT")) {

                Data.Builder builder = new Data.Builder();
                builder.putString("act", "AT");

                WorkRequest workRequest = new OneTimeWorkRequest.Builder(BgWorker.class).setInputData(builder.build()).build();

                WorkManager workMgr = WorkManager.getInstance(context);
                workMgr.enqueue(workRequest);
            }
        }
    }
}
