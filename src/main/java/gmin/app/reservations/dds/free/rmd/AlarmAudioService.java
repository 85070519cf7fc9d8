/*
 * Plays the chosen alert tone again and again while the shared-preferences flag "alen" stays true.
 * onStartCommand posts a foreground notification and calls startAlarmLoop, which starts one
 * background thread; each round calls ringAlarm and then sleeps for the tone delay before reading
 * the flag again. A static wake lock keeps the CPU running for the whole loop. ringAlarm follows
 * the ringer mode: a short vibration in vibrate mode, nothing in silent mode, and otherwise it
 * plays the tone at the preferred music-stream volume and restores the old volume afterwards.
 * ReminderAlertAct and ReminderReceiver2 stop the loop by writing "alen" as false.
 */
package gmin.app.reservations.dds.free.rmd;

import app.dialogs.PowerHelper;

import app.data.PrefStore;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import helpers.ChannelFactory;

import gmin.app.reservations.dds.free.R;

/**
 * Plays notification tone periodically, if user opted for audio signal.
*/

public class AlarmAudioService extends Service {

    /**
     * The loop thread; startAlarmLoop checks whether it is alive so only one loop runs per
     * instance.
     */
    Thread thread;

    /**
     * Created on demand; the completion listener releases it and sets it to null, so the next
     * round creates a new player.
     */
    MediaPlayer mediaPlayer = null;

    /**
     * Static so that releaseWakeLock can be called from a broadcast receiver without a service
     * instance.
     */
    private static PowerManager.WakeLock wakeLock;
    Context context = null;

    /**
     * The music-stream volume from before the tone was played; -1 means there is nothing to
     * restore.
     */
    static int savedVolume = -1;

    private void ringAlarm() {


        if (context == null) return;

        // check if the device is muted
        AudioManager audio_manager = (AudioManager) context.getSystemService(AUDIO_SERVICE);

        switch (audio_manager.getRingerMode()) {
            case AudioManager.RINGER_MODE_VIBRATE: {
                Vibrator vibrator = (Vibrator)context.getSystemService(VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    try {
                        // 350 ms buzz in place of the tone; vibrator errors are ignored so the
                        // loop keeps running.
                        vibrator.vibrate(350);
                    } catch (Exception e) {
                        //
                    }
                }
                return; // no sound
            }

            case AudioManager.RINGER_MODE_SILENT:
                return;

            default: { // case RINGER_MODE_NORMAL:
                break;
            }
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        ContentValues prefs = PrefStore.loadSettings(context);

        String toneUri = prefs.getAsString(context.getString(R.string.p_tone_uri2));

        // A blank tone URI skips this round's sound; the loop still continues.
        if (toneUri == null || toneUri.trim().length() == 0) {
            return;
        }

        int level = prefs.getAsInteger(context.getString(R.string.p_alarm_volume));

        Uri soundUri = Uri.parse(toneUri);

        // Reset first so that a failure before the volume is read does not restore an old level
        // from an earlier round.
        savedVolume = -1;

        try {

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            savedVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            // FLAG_REMOVE_SOUND_AND_VIBRATE changes the volume without the usual feedback sound.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            mediaPlayer.setDataSource(context, soundUri);

            mediaPlayer.setOnCompletionListener (new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // restore the original level of sound:
                    if (savedVolume != -1) {
                        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                                .setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }

                    // After release the player cannot be reused, so it is set to null for
                    // ringAlarm to replace.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            });

            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (Exception e) {

            // Restores the volume when setup or playback fails, because the completion listener
            // then never runs.
            if (savedVolume != -1) {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }

    public static String getWakeLockTag() {
        return "dds:lt:ALS643k93aU";
    }

    /**
     * Static and only acts when the lock is held; clearing the field lets acquireWakeLock take a
     * new lock later.
     */
    public static void releaseWakeLock(Context ctx) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                PowerHelper powerHelper = new PowerHelper();
                powerHelper.releaseWakeLock(ctx, wakeLock);
                wakeLock = null;
            }
        }
    }

    /**
     * Does nothing while a lock is already held, so repeated loop starts do not stack locks.
     */
    public static void acquireWakeLock(Context ctx) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) { return; }
        }

        PowerHelper powerHelper = new PowerHelper();

        wakeLock = powerHelper.acquireWakeLock(ctx,
                getWakeLockTag());
    }

    private void startAlarmLoop() {

        // A second start while the loop runs returns here, so only one loop plays at a time.
        if (thread != null) { if (thread.isAlive()) return; }

        thread = new Thread (new Runnable() {
            @Override
            public void run() {

                if (context == null) return;

                // Urgent-audio priority keeps playback timing steady under CPU load.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                // keep CPU alive to keep playing alarm
                acquireWakeLock(context);

                long toneDelay = 0;

                String delay = context.getString(R.string.p_tone_delay2);

                // The delay preference is a decimal string in milliseconds, and parseLong throws
                // on anything else. With 10000, a tone sounds about every 10 s, and a cleared flag
                // takes up to 10 s to stop the loop, because it is read only after each sleep.
                toneDelay = Long.parseLong(PrefStore.getSettingFor(context, delay));

                SharedPreferences sp = context.getSharedPreferences(
                        context.getPackageName(), MODE_PRIVATE);

                // When "alen" is already false, the loop is skipped and the wake lock is released
                // at once; starting the service with the flag cleared therefore makes it stop
                // itself.
                boolean alarmOn = sp.getBoolean("alen", false);

                while (alarmOn) {

                    ringAlarm();

                    long tt = System.currentTimeMillis();

                    while (alarmOn && System.currentTimeMillis() < tt + toneDelay) {

                        try {
                            Thread.sleep(toneDelay);
                        } catch (Exception e) {}

                        alarmOn = sp.getBoolean("alen", false);
                    }
                }

                releaseWakeLock(context);
                // a service the system started (not a worker's instance) ends with its loop
                if (getBaseContext() != null) stopSelf();
            }
        });

        thread.start();
    }

    // Binder handed out to clients that bind to this service.
    public class LocalBinder extends Binder {
    }

    /**
     * Entry point for instances built with a plain Context, such as BgWorkerAudio's; it runs the
     * same single loop.
     */
    public void start2() {
        // don't spawn another thread if another one is running
        startAlarmLoop();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a LocalBinder that carries no methods.
        return binder;
    }

    private final IBinder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
    }

    /**
     * Used by the system; the context is then set in onCreate.
     */
    public AlarmAudioService() {
        context = null;
    }

    /**
     * For callers that create the object directly; onCreate is not called in that case, so the
     * given context is used.
     */
    public AlarmAudioService(Context con) {
        context = con;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // ReminderAlertAct starts this with startForegroundService, which requires startForeground
        if (Build.VERSION.SDK_INT >= 26) NotificationManagerCompat.from(this).createNotificationChannel(ChannelFactory.createChannel(getString(R.string.notification_channel_id2), getString(R.string.notification_channel_name2), NotificationManager.IMPORTANCE_LOW));
        // Required because ReminderAlertAct starts the service with startForegroundService on API
        // 26 and later; without it Android would stop the app.
        startForeground(11, new NotificationCompat.Builder(this, getString(R.string.notification_channel_id2)).setSmallIcon(R.drawable.ic_default_notification).setContentTitle(getString(R.string.notification_channel_name2)).build());

        startAlarmLoop();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Releases a held lock when the service is destroyed; the loop thread itself is not
        // interrupted here.
        if (context != null) {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    PowerHelper powerHelper = new PowerHelper();
                    powerHelper.releaseWakeLock(context, wakeLock);
                    wakeLock = null;
                }
            }
        }

        super.onDestroy();
    }
}
