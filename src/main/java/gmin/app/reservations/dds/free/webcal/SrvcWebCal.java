package gmin.app.reservations.dds.free.webcal;

import app.data.AlarmScheduler;
import app.data.BackupManager;
import app.data.DatabaseHelper;
import app.data.ProductExpiry;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Web-calendar sync. startSync(ctx, "GDC") sends the calendar data changed on this device and
 * "GDG" the group data (AlarmScheduler keeps an update and a download stamp for each); both are
 * sent as the app's backup archive with an HTTP PUT to the configured server address followed by
 * "/" and the kind. A sync runs only while ProductExpiry.isWebcalActive and a server address is set
 * (ActWebCal); after a good answer the kind's download stamp is stored, so it is no longer pending.
 */
public class SrvcWebCal extends Service {

    static final String PREF_SERVER = "webcal_server";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getServer(Context context) {
        return prefs(context).getString(PREF_SERVER, "");
    }

    public static boolean isConfigured(Context context) {
        return !getServer(context).trim().isEmpty();
    }

    public static void startSync(Context context, String kind) {
        if (!ProductExpiry.isWebcalActive(context) || !isConfigured(context))
            return;
        Intent intent = new Intent(context, SrvcWebCal.class);
        intent.setAction(kind);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String kind = (intent == null) ? null : intent.getAction();
        if (!"GDC".equals(kind) && !"GDG".equals(kind)) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            public void run() {
                if (sync(kind)) {
                    AlarmScheduler stamps = new AlarmScheduler();
                    if ("GDC".equals(kind))
                        stamps.saveStampD(getApplicationContext(), System.currentTimeMillis());
                    else
                        stamps.saveStampE(getApplicationContext(), System.currentTimeMillis());
                }
                stopSelf(startId);
            }
        }, "webcal-sync").start();
        return START_NOT_STICKY;
    }

    synchronized boolean sync(String kind) {
        if (!ProductExpiry.isWebcalActive(this) || !isConfigured(this))
            return false;
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        String archive;
        try {
            archive = BackupManager.createBackup(getCacheDir().getAbsolutePath(), getApplicationContext(), dbHelper, false);
        } catch (Exception e) {
            archive = null;
        } finally {
            dbHelper.close();
        }
        if (archive == null)
            return false;
        File file = new File(archive);
        HttpURLConnection connection = null;
        try {
            String server = getServer(this).trim();
            if (server.endsWith("/"))
                server = server.substring(0, server.length() - 1);
            connection = (HttpURLConnection) new URL(server + "/" + kind).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-binary");
            connection.setFixedLengthStreamingMode(file.length());
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            } finally {
                in.close();
                out.close();
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
            file.delete();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
