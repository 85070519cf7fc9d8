/*
 * Runs a backup as a WorkManager job. doWork first calls initDrive, which returns 0 only when a
 * context is set and a Google account is signed in, and it also builds a Drive client for that
 * account. With 0, it creates a BackupController, starts the backup and blocks the worker thread
 * until the controller reports it has finished. createNotification builds a silent, minimal
 * notification on Android O and later.
 */
package gmin.app.reservations.dds.free.ntbcp;

import com.google.api.client.http.javanet.NetHttpTransport;

import app.drivebackup.BackupController;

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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import gmin.app.reservations.dds.free.R;

import app.json.io.JsonStreamFactory;

import java.util.Collections;

/**
 * This implementation is done by extending the Worker class and overriding
 * the doWork() method.
*/


public class BgWorkerDrive extends Worker {

        /**
         * The context passed to the constructor, used for sign-in lookup and resource strings.
         */
        Context context;

        /**
         * Return codes: 1 when there is no context, 2 when no Google account is signed in, 0 when
         * a credential could be set up.
         */
        private int initDrive() {

            if (context == null) return 1;

            GoogleSignInAccount acct =  GoogleSignIn.getLastSignedInAccount(context);

            if (acct == null) return 2;

            // Use the authenticated account to sign in to the Drive service.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                            context, Collections.singleton(com.google.api.services.drive.DriveScopes.DRIVE_FILE));
            // Binds the OAuth2 credential to the signed-in account so Drive requests run as that
            // user.
            credential.setSelectedAccount(acct.getAccount());

            // The credential is scoped to DRIVE_FILE, which limits access to files this app
            // created or opened.
            com.google.api.services.drive.Drive googleDriveService =
                            new com.google.api.services.drive.Drive.Builder(
                                    new NetHttpTransport(), new JsonStreamFactory(), credential)
                            .setApplicationName(context.getString(R.string.app_name))
                            .build();

            return 0;
        }

        @NonNull
        @Override
        public ListenableWorker.Result doWork() {

            // Any non-zero code from initDrive skips the backup entirely.
            if (initDrive() == 0) {
                BackupController bc = new BackupController(context);

                bc.startBackup();
                // Waiting here keeps doWork from returning while the backup is still running; an
                // interrupt ends the wait early without an error.
                try { bc.awaitFinished(); } catch (InterruptedException e) { }
            }

            // Success is reported even when no account was found, so WorkManager does not retry
            // the job.
            return ListenableWorker.Result.success();
        }

        public BgWorkerDrive(Context context, WorkerParameters params) {
            super(context, params);
            this.context = context;
        }

        private Notification createNotification(Context ctx) {
            Notification notification = null;

            String channel = ctx.getString(R.string.notification_channel_id2);

            // Before Android O no channel can be created and the method returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan1 = new NotificationChannel(channel,
                        ctx.getString(R.string.notification_channel_name2),
                        NotificationManager.IMPORTANCE_NONE);

                chan1.setShowBadge(false);

                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                // A null sound URI turns off the channel's sound; the attributes only fill the
                // required parameter.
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
