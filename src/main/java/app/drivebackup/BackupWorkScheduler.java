/*
 * Queues a single background backup job with WorkManager. The BgWorkerDrive worker runs once, no
 * earlier than 9 seconds after enqueueing, and only while an unmetered network is up and the
 * battery is not low; charging is not required.
 */
package app.drivebackup;

import android.content.Context;

import androidx.work.Data;

import gmin.app.reservations.dds.free.ntbcp.BgWorkerDrive;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class BackupWorkScheduler {
    public void scheduleBackup(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .setRequiresCharging(false)
                .setRequiresBatteryNotLow(true)
                .build();

        // The input data is empty, so the worker receives no parameters.
        Data inputData = new Data.Builder()
                .build();

        OneTimeWorkRequest backupWorkRequest = new OneTimeWorkRequest.Builder(BgWorkerDrive.class)
                .setInputData(inputData)
                .setInitialDelay(9, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .build();

        // Enqueue the work request
        WorkManager.getInstance(context).enqueue(backupWorkRequest);
    }
}
