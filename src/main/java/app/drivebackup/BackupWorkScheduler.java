package app.drivebackup;

import android.content.Context;

import androidx.work.Data;

import gmin.app.reservations.dds.free.ntbcp.BgWorkerDrive;

import java.util.concurrent.TimeUnit;

import u0.Constraints;
import u0.NetworkType;
import u0.OneTimeWorkRequest;
import u0.WorkManager;

/**
 * Builds a one-off Drive backup job that runs BgWorkerDrive only on an unmetered network, with a
 * 9-second delay set through k.
 */
public class BackupWorkScheduler {
    public void scheduleBackup(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .d(false)
                .c(true)
                .build();

        // The input data is empty, so the worker gets no parameters from here.
        Data inputData = new Data.Builder()
                .build();

        OneTimeWorkRequest backupWorkRequest = new OneTimeWorkRequest.Builder(BgWorkerDrive.class)
                .setInputData(inputData)
                .k(9, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .build();

        // Enqueue the work request
        WorkManager.getInstance(context).enqueue(backupWorkRequest);
    }
}
