/*
 * Runs the Bluetooth screen. onCreate applies theme and layout, registers with ActivityTracker,
 * opens preferences and the database helper, takes a partial wake lock and wires the two buttons.
 * The scan button checks location and permissions, builds a BluetoothSession if needed and starts
 * it when the adapter is on. The transmit button connects an unconnected session or sends a
 * nine-byte command packet. After location is enabled, the activity relaunches itself with an
 * "rsc" extra so onStart presses scan again; onStop detaches the session, releases the wake lock,
 * closes the database and unregisters.
 */
package gmin.app.reservations.dds.free.sync;

import app.bluetooth.transfer.PacketCodec;
import data.ActivityTracker;
import app.data.DatabaseHelper;
import app.data.ThemeUtils;
import app.data.PermissionUtil;
import app.data.PrefStore;

import gmin.app.reservations.dds.free.R;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.util.Calendar;

public class BTmainActivity extends ComponentActivity {
    /**
     * Kept so the anonymous listeners and runnables below can reach the activity, where `this`
     * would mean the inner class.
     */
    final ComponentActivity activity = this;
    PrefStore store = null;
    DatabaseHelper dbHelper = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Passed to startActivityForResult and checked in onActivityResult to recognise the return
     * from location settings.
     */
    final int locationRequestCode = 18932;
    /**
     * Stays null until the first successful scan press; startSession sets it back to null when it
     * has no socket.
     */
    BluetoothSession session;
    Handler handler;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only for configuration changes the activity handles itself, so the edge-to-edge
        // insets on the container are reapplied here.
        ThemeUtils.applyEdgeToEdge(activity, R.id.container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyThemeWithDefault(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.blue_tooth_main_app);
        ThemeUtils.applyEdgeToEdge(activity, R.id.container);
        ActivityTracker.register(activity);

        store = new PrefStore(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());
        handler = new Handler();

        // Without WAKE_LOCK granted, onCreate returns here, so neither the wake lock nor either
        // button listener below is set up.
        if (checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) return;
        // A partial wake lock keeps the CPU running with the screen off; it is acquired without a
        // timeout and released in onStop.
        wakeLock = ((PowerManager) (getSystemService(Context.POWER_SERVICE))).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "dds:lt:WL7A43k93aBT");
        if (null != wakeLock) {
            try {
                wakeLock.acquire();
            } catch (Exception ig) {}
        }
        // Shows the scan-mode label until a session with an adapter exists; onPostResume may
        // replace it with the enabled label.
        if (null == session || null == session.adapter) ((Button) findViewById(R.id.scan_for_connections)).setText(getString(R.string.scan_mode));
        findViewById(R.id.scan_for_connections).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True means the user is being asked to turn location on, so this press stops and
                // the scan is retried after the relaunch.
                if (true == ensureLocationEnabled()) return;
                if (!checkPermissions()) return;
                // Create the session if there is none or it has no adapter
                if (null == session || null == session.adapter)
                    session = new BluetoothSession(activity, dbHelper, store);
                // If Bluetooth is disabled, the press does nothing further.
                if (session.adapter.isEnabled())
                    startSession();
            }
        });

        findViewById(R.id.start_transmission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to send until a scan press has created a session.
                if (!(null != session)) return;
                // if not connected
                if (null != session && !session.isConnected()) {
                    session.connect();
                    return;
                }
                // A true result means a permission request is still pending, so the packet is not
                // sent on this press.
                if (true == PermissionUtil.requestPermissions(activity, handler, 1))
                    return;
                Calendar.getInstance();
                long timestamp = 81139050L;
                // PacketCodec writes command 2 and then the long value into this buffer.
                byte[] data = new byte[9];
                PacketCodec.setCommand((byte) 2, data);
                PacketCodec.longToBytes(timestamp, data);
                session.send(data);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // relaunched after location was enabled: start the scan again
        if (getIntent().getIntExtra("rsc", -1) > -1)
            findViewById(R.id.scan_for_connections).callOnClick();
    }

    /**
     * @return true if location is off and the user was asked to enable it, false otherwise
     */
    private boolean ensureLocationEnabled() {
        // location is only checked on API 29 and higher
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return false;
        // Location already on: the scan may go ahead.
        if (LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(Context.LOCATION_SERVICE)))
            return false;
        ThemeUtils.showConfirmDialog(activity, null, getString(R.string.require_location), new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Settings are opened only when the dialog reports arg1 == 1.
                if (msg.arg1 == 1) startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), locationRequestCode);
                return false;
            }
        });
        // Returned before the user answers the dialog, so the caller always abandons the current
        // click.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != locationRequestCode) return;
        // Location still off after settings: the activity closes with RESULT_CANCELED.
        if (!LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(Context.LOCATION_SERVICE))) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // After 400 ms the activity finishes and starts a fresh copy carrying rsc=1, which onStart
        // turns into a scan click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent relaunch = new Intent(activity, activity.getClass());
                relaunch.putExtra("rsc", 1);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                activity.startActivity(relaunch);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 400);
    }

    private boolean checkPermissions() {
        // True only when PermissionUtil returns false for request code 4, the same code
        // onPostResume uses.
        return true != PermissionUtil.requestPermissions(activity, handler, 4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // 0 is PERMISSION_GRANTED; without BLUETOOTH_SCAN a request is made and the label check is
        // skipped.
        if (0 != ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)) {
            PermissionUtil.requestPermissions(activity, handler, 4);
            return;
        }
        if (null == session || null == session.getSocket()) return;
        // The label changes only when the adapter is on and both connectable and discoverable.
        if (!session.adapter.isEnabled() || BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE != session.adapter.getScanMode())
            return;
        ((Button) findViewById(R.id.scan_for_connections)).setText(getString(R.string.bluetooth_enabled));
    }

    private void startSession() {
        // Without a socket a progress dialog is shown and the session dropped, so the next scan
        // press builds a new one.
        if (null == session || null == session.getSocket()) {
            ThemeUtils.showProgressDialog(activity, getString(R.string.connect_to_start_session));
            session = null;
        } else {
            // attach activity
            session.attachActivity(activity);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes whether the activity is finishing along with the activity itself.
        if (null != session)
            session.detachActivity(this, isFinishing());
        if (null != wakeLock) {
            try {
                wakeLock.release();
            } catch (Exception ig) {}
        }
        if(null != dbHelper) dbHelper.close();
        ActivityTracker.unregister(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A nonzero result shows the loading dialog and stops; zero presses scan again so the
        // interrupted flow continues.
        if (0 != PermissionUtil.handlePermissionResult(this, new Handler(), requestCode, permissions, grantResults)) {
            ThemeUtils.showProgressDialog(activity, getString(R.string.please_wait_loading));
            return;
        }
        findViewById(R.id.scan_for_connections).callOnClick();
    }
}
