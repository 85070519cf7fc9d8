/*
 * Maps the app's permission codes to the Android permissions that the running API level needs and
 * asks only for those not yet granted. requestPermissions posts the request through the given
 * Handler and returns whether an answer is still pending. The caller then passes the arrays from
 * onRequestPermissionsResult to handlePermissionResult, which reduces them to a three-way result.
 * requestPermission and handleResult just forward to these two.
 */
package app.data;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions by the app's own codes: 0 start and 1 files (storage, below API 29),
 * 4 Bluetooth (API 31+), 5 contacts, 6 notifications (API 33+). The request reaches
 * onRequestPermissionsResult under REQUEST_CODES[code]; callers know 3893 (contacts) and
 * 3894 (notifications).
 */
public abstract class PermissionUtil {

    /**
     * Indexed by code. Codes 5 and 6 are sent as 3893 and 3894, codes 0 to 4 keep their own value,
     * and a code outside the array is sent unchanged.
     */
    public static final int[] REQUEST_CODES = {0, 1, 2, 3, 4, 3893, 3894};

    /**
     * An unknown code, or a code whose permissions this API level does not need (for example
     * storage on API 29 or later), yields an empty array. requestPermissions treats that as
     * everything granted.
     */
    static String[] permissionsFor(int code) {
        ArrayList<String> list = new ArrayList<>();
        switch (code) {
            case 0:
            case 1:
                if (Build.VERSION.SDK_INT < 29) {
                    list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case 4:
                if (Build.VERSION.SDK_INT >= 31) {
                    list.add(Manifest.permission.BLUETOOTH_SCAN);
                    list.add(Manifest.permission.BLUETOOTH_CONNECT);
                }
                break;
            case 5:
                list.add(Manifest.permission.READ_CONTACTS);
                break;
            case 6:
                if (Build.VERSION.SDK_INT >= 33) {
                    list.add(Manifest.permission.POST_NOTIFICATIONS);
                }
                break;
        }
        return list.toArray(new String[0]);
    }

    /**
     * Asks for the permissions of code that are not granted yet. Returns true while that request
     * is pending (the answer comes to onRequestPermissionsResult), false when all are granted.
     */
    public static boolean requestPermissions(final Activity activity, Handler handler, int code) {
        final ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissionsFor(code)) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        // Example: code 6 on API 33 gives request code REQUEST_CODES[6] = 3894.
        final int requestCode = (code >= 0 && code < REQUEST_CODES.length) ? REQUEST_CODES[code] : code;
        // The request is posted rather than made directly, so it runs on the Handler's thread
        // after this method has already returned true.
        handler.post(new Runnable() {
            public void run() {
                ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
            }
        });
        return true;
    }

    public static boolean requestPermission(Activity activity, Handler handler, int code) {
        return requestPermissions(activity, handler, code);
    }

    /**
     * Returns 0 when every asked permission was granted, 1 when one was refused for good (the
     * system will not ask again), 2 when one was refused this time only.
     */
    public static int handlePermissionResult(Activity activity, Handler handler, int requestCode, String[] permissions, int[] grantResults) {
        // Android delivers empty arrays when the request was interrupted, and that case counts as
        // refused this time.
        if (grantResults == null || grantResults.length == 0) {
            return 2;
        }
        int result = 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A refusal with no rationale to show means the system will not ask again. That
                // returns 1 at once, so 1 wins over any 2 found earlier. The bound check covers a
                // permissions array shorter than grantResults.
                if (i < permissions.length && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    return 1;
                }
                result = 2;
            }
        }
        return result;
    }

    public static int handleResult(Activity activity, Handler handler, int requestCode, String[] permissions, int[] grantResults) {
        return handlePermissionResult(activity, handler, requestCode, permissions, grantResults);
    }
}
