/*
 * Runs one cloud backup as a chain of asynchronous steps. startBackup checks the product state and
 * the network, then asks DriveBackupClient to sign in. Every step reports a TaskResult through one
 * shared callback into handleResult, which starts the next step. The chain goes sign-in, local
 * backup file, remote folder lookup or creation, remote file lookup or creation, then upload. It
 * ends on upload success, on any step error or on lost network; each of these releases a one-shot
 * latch so that a caller blocked in awaitFinished can return.
 */
package app.drivebackup;

import app.data.DatabaseHelper;
import app.data.NotificationHelper;
import app.data.ProductExpiry;
import app.data.WidgetUpdater;

import android.content.Context;
import android.util.Pair;

import gmin.app.reservations.dds.free.R;

public class BackupController {

    private final String logTag = "XXX_" + "NtBcpCreator";
    Context context;
    NetworkChecker networkChecker;
    DriveBackupClient driveClient;

    /**
     * Single callback shared by every client step. It forwards each Pair of TaskResult and text to
     * handleResult, so the chain moves forward only through this object.
     */
    DriveBackupClient.ResultCallback resultCallback;
    /**
     * Released when the chain ends; with a count of 1, any later countDown call has no effect.
     */
    private final java.util.concurrent.CountDownLatch finished = new java.util.concurrent.CountDownLatch(1);
    /**
     * Set only once sign-in is actually requested, so awaitFinished does not block on a chain that
     * never began. It is volatile because the waiting thread may differ from the one that starts
     * the chain.
     */
    private volatile boolean started = false;

    public BackupController(Context context) {
        this.context = context;
        networkChecker = new NetworkChecker();
        driveClient = new DriveBackupClient(this.context);

        resultCallback = new DriveBackupClient.ResultCallback() {
            @Override
            public void onResult(Object result) {
                handlePair((Pair<DriveBackupClient.TaskResult, String>) result);
            }

            public void handlePair(Pair<DriveBackupClient.TaskResult, String> result) {
                // Handle the Pair object
                handleResult(result);
            }
        };
    }


    /**
     * Maps each finished step to the next one. Queued steps call back on the client's single
     * executor thread, so the steps run strictly one after another.
     */
    private void handleResult(Pair<DriveBackupClient.TaskResult, String> result) {
        if (driveClient == null || resultCallback == null)
            return;
        // Connectivity is checked again before every step. If it is lost, the chain just ends,
        // releasing the latch without posting a notification.
        if (!networkChecker.isNetworkConnected(context))
            { finished.countDown(); return; }

        DatabaseHelper dbHelper = null;
        String title = context.getString(R.string.ba_title);
        String message = context.getString(R.string.ba_ntbcp);

        switch (result.first) {
            case TASK_SIGN_IN_OK:
                driveClient.createLocalBackupFile(resultCallback);
                break;

            case TASK_CREATE_LOCAL_BCP_FILE_OK:
                driveClient.queryRemoteFolder(resultCallback);
                break;

            // A missing folder is created, and a new folder goes straight to file creation without
            // a file lookup.
            case TASK_QUERY_REMOTE_FOLDER_NOT_EXIST:
                driveClient.createRemoteFolder(resultCallback);
                break;

            case TASK_QUERY_REMOTE_FOLDER_OK:
                driveClient.queryRemoteFile(resultCallback);
                break;

            case TASK_CREATE_REMOTE_FOLDER_OK:
                driveClient.createRemoteFile(resultCallback);
                break;

            case TASK_QUERY_REMOTE_FILE_NOT_EXIST:
                driveClient.createRemoteFile(resultCallback);
                break;

            case TASK_QUERY_REMOTE_FILE_OK:
                driveClient.uploadBackupFile(resultCallback);
                break;

            case TASK_CREATE_REMOTE_FILE_OK:
                driveClient.uploadBackupFile(resultCallback);
                break;

            // On success the current time is stored as a version stamp through a short-lived
            // DatabaseHelper, which is closed right after, and then a success notice is posted.
            case TASK_UPLOAD_BCP_FILE_OK:
                dbHelper = new DatabaseHelper(context);
                WidgetUpdater.setVersionStamp(context, dbHelper, System.currentTimeMillis());
                dbHelper.close();
                NotificationHelper.scheduleDailyReminder(context, title, message, 1002, context.getString(R.string.ba_drive), R.drawable.ic_notification);
                finished.countDown();
                break;

            // Every error result ends the chain and shows that step's message from result.second
            // with the alarm icon.
            case TASK_SIGN_IN_ERROR:
            case TASK_CREATE_LOCAL_BCP_FILE_ERR:
            case TASK_QUERY_REMOTE_FOLDER_ERROR:
            case TASK_CREATE_REMOTE_FOLDER_ERROR:
            case TASK_QUERY_REMOTE_FILE_ERROR:
            case TASK_CREATE_REMOTE_FILE_ERROR:
            case TASK_UPLOAD_BCP_FILE_ERROR:
                NotificationHelper.scheduleDailyReminder(context, title, message, 1002, result.second, R.drawable.ic_notification_alarm);
                finished.countDown();
                break;
            // Results not listed above leave the latch untouched.
            default:
                break;
        }

    }


    public void startBackup() {

        // An inactive product only posts an expiry notice; started stays false, so awaitFinished
        // returns at once.
        if (!ProductExpiry.isNtbcpActive(context)) {
            String title = context.getString(R.string.ba_title);
            String message = context.getString(R.string.ba_ntbcp);
            NotificationHelper.scheduleDailyReminder(context, title, message, 1002, context.getString(R.string.ba_expiredprod), R.drawable.ic_notification_alarm);
            return;
        }

        if (driveClient == null)
            return;
        if (!networkChecker.isNetworkConnected(context))
            return;

        started = true;
        driveClient.signIn(resultCallback);
    }

    /** Waits until the chain that startBackup started has ended; returns at once if none started. */
    public void awaitFinished() throws InterruptedException {
        if (started) finished.await();
    }
}
