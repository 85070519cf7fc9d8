/*
 * A WorkManager job that starts the looping alert tone. For the input "act" equal to "BB", doWork
 * creates an AlarmAudioService directly with the worker's context and calls start2. That starts
 * the loop thread, which runs on after doWork returns, until "alen" turns false. A missing or
 * empty "act" gives failure, and any other value gives success without doing anything.
 * createNotification builds a silent, minimal notification on Android O and later.
 */
package gmin.app.reservations.dds.free.rmd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import gmin.app.reservations.dds.free.R;

/**
 * Implemented by extending the Worker class and overriding
 * the doWork() method.
*/

public class BgWorkerAudio extends Worker {

    /**
     * The constructor's context, passed on to AlarmAudioService, so its sound and preference
     * lookups use this context.
     */
    Context context;

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        // The action code comes from the work request's input data under the key "act".
        String dataAct = getInputData().getString("act");

        if (dataAct == null || dataAct.isEmpty()) return ListenableWorker.Result.failure();

        // Do the work here
        AlarmAudioService alarmAudioService = new AlarmAudioService(context);

        // Only "BB" starts the tone; other values are still reported as success.
        if (dataAct.equals("BB")) {
            // Returns as soon as the thread has started, so the work is marked done while the tone
            // keeps looping.
            alarmAudioService.start2();
        }

        // Indicate whether the task finished successfully with the Result
        return ListenableWorker.Result.success();
    }

    public BgWorkerAudio(Context context, WorkerParameters params) {
        super(context, params);
        this.context = context;
    }

    /**
     * Before Android O this returns null, because notification channels do not exist there.
     */
    private Notification createNotification(Context ctx) {
        Notification notification = null;

        String channel = ctx.getString(R.string.notification_channel_id2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_NONE plus a null sound keeps this channel silent and out of sight.
            NotificationChannel chan1 = new NotificationChannel(channel,
                    ctx.getString(R.string.notification_channel_name2),
                    NotificationManager.IMPORTANCE_NONE);

            chan1.setShowBadge(false);

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            chan1.setSound(null, attributes);

            NotificationManagerCompat mg = NotificationManagerCompat.from(getApplicationContext());
            mg.createNotificationChannel(chan1);

            NotificationCompat.Builder ntf = new NotificationCompat.Builder(getApplicationContext(), channel)
                    .setContentTitle(ctx.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_default_notification)
                    .setSound(null, AudioManager.STREAM_NOTIFICATION)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setFullScreenIntent(null, true)
                    .setAutoCancel(true);

            notification = ntf.build();
        }

        return notification;
    }

    @NonNull
    @Override
    public ForegroundInfo getForegroundInfo() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                new ForegroundInfo(
                        10,
                        createNotification(getApplicationContext()));
            }

            return super.getForegroundInfo();
    }
}
