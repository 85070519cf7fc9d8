/*
 * Sends event reminders as SMS through a separate companion app, and checks whether that app and
 * the permissions it needs are present. sendReminderToService fills the SMS template for each
 * contact of an event. It passes names, phone numbers and texts as three parallel lists to
 * sendToCompanion, which starts the companion's service with an explicit intent.
 * isSmsServiceAvailable and hasRequiredPermissions look the companion up through the package
 * manager. AlarmScheduler.checkReminders calls both before it asks for a send.
 */
package reminder.alarm;

import app.data.DatabaseHelper;
import app.data.BookmarksBackup;
import app.data.DiscountRecords;
import app.data.PrefStore;
import app.data.TimeFormat;

import app.dialogs.InstallUtils;
import app.dialogs.LinkDialogUtils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderSmsSender {
    // Extras of the intent handed to the companion app's service.
    public static final String EXTRA_SERVICE_ID = "service_id", EXTRA_NAMES = "names", EXTRA_PHONES = "phones", EXTRA_TEXTS = "messages";

    /** Request code of the SEND_SMS permission request. */
    public static final int REQUEST_SMS_PERMISSION = 3896;

    /**
     * Checks this app's own SEND_SMS grant; the companion's grants are checked separately by
     * hasRequiredPermissions.
     */
    public static boolean hasSmsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result reaches the activity's onRequestPermissionsResult with REQUEST_SMS_PERMISSION as
     * its request code.
     */
    public static void requestSmsPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.SEND_SMS}, REQUEST_SMS_PERMISSION);
    }

    /** The companion SMS app is installed and holds the permissions it needs to send. */
    public static boolean isCompanionReady(Context context) {
        // The && short-circuits, so permissions are read only when the companion service resolves.
        return isSmsServiceAvailable(context) && hasRequiredPermissions(context);
    }

    public static boolean isSmsServiceAvailable(Context context) {
        Intent intent = new Intent();
        // The explicit package and class make the query match only that component.
        intent.setClassName(context.getString(R.string.c_app_pkg_sms), context.getString(R.string.c_app_sms_lib_pkg_sms));

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
        boolean retVal = services.size() > 0;

        for (ResolveInfo r : services) {
        }
        return retVal;
    }

    /**
     * Returns true when each of READ_PHONE_STATE, SEND_SMS and WAKE_LOCK that the companion
     * requests is granted to it. Permissions it does not request are not required, so a companion
     * that requests none of the three, or none at all, passes.
     */
    public static boolean hasRequiredPermissions(Context context) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getString(R.string.c_app_pkg_sms), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions == null) {
                return true;
            }

            boolean ret = true;
            for (int i = 0, len = packageInfo.requestedPermissions.length; i < len; i++) {
                if (packageInfo.requestedPermissions[i] == null) {
                    continue;
                }

                if (packageInfo.requestedPermissions[i].isEmpty()) {
                    continue;
                }

                if (packageInfo.requestedPermissions[i].equals(Manifest.permission.READ_PHONE_STATE)
                        || packageInfo.requestedPermissions[i].equals(Manifest.permission.SEND_SMS)
                        || packageInfo.requestedPermissions[i].equals(Manifest.permission.WAKE_LOCK)) {
                    // requestedPermissionsFlags runs parallel to requestedPermissions, so index i
                    // gives the grant state of the same permission.
                    if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {
                        ret = false;
                    }
                }
            }
            return ret;
        } catch (Exception e) {
        }

        return false;
    }

    public static void openSmsLibPage(Activity activity) {
        LinkDialogUtils.showLinkDialog(activity, "!", activity.getString(R.string.about_smslib_description), "http://www.app-maker.example/apps/SMSlib");
    }


    /**
     * Builds one message per contact of the event and sends them all in one hand-off. If the event
     * is missing or no contact qualifies, nothing is sent.
     */
    public void sendReminderToService(Context context, DatabaseHelper rmdDbHelper, long rawDataId) {
        ContentValues entryValues = DiscountRecords.loadValues(rawDataId, context, rmdDbHelper);
        if ((entryValues == null) || (entryValues.size() == 0)) {
            return;
        }

        ArrayList<Long> parseBuffer;

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> phones = new ArrayList<String>();
        ArrayList<String> messageTexts = new ArrayList<String>();

        names.clear();
        phones.clear();
        messageTexts.clear();

        int idx = -1;
        String name, phone, message;

        Calendar depDateTime = Calendar.getInstance();
        parseBuffer = DiscountRecords.parseIds(entryValues.getAsString(context.getString(R.string.c_event_column_contacts)));
        ContentValues contactValues = null;
        String extraInfo;
        for (long contactId : parseBuffer) {
            contactValues = BookmarksBackup.getRecordValues(contactId, context, rmdDbHelper);
            if ((contactValues == null) || (contactValues.size() == 0)) {
                continue;
            }

            // Field 2 of the bookmark becomes the name, while fields 0 and 1 fill the lastname and
            // num placeholders below.
            name = BookmarksBackup.getFieldText(context, rmdDbHelper, contactId, 2);
            phone = contactValues.getAsString(context.getString(R.string.c_bookmark_column_mobilenumber));
            // A number shorter than 4 characters after trimming is skipped, so "  12 " (length 2)
            // is dropped and "5551" is kept.
            if (phone.trim().length() < 4) {
                continue;
            }

            depDateTime.setTimeInMillis(entryValues.getAsLong(context.getResources().getString(R.string.c_event_column_alarmtime)));
            depDateTime.set(Calendar.SECOND, 0);
            depDateTime.set(Calendar.MILLISECOND, 0);
            // The template is read again for each contact, so each message starts from the
            // unfilled text.
            message = PrefStore.getSettingFor(context, context.getString(R.string.c_settings_smsTemplate));

            // String.replace substitutes every literal occurrence of a placeholder, not just the
            // first.
            message = message.replace(context.getString(R.string.c_settings_placeholder_alarm), TimeFormat.formatDateTime(context, depDateTime));
            extraInfo = TimeFormat.formatDuration(context, entryValues.getAsInteger(context.getString(R.string.c_event_column_past_alarmtime)));
            message = message.replace(context.getString(R.string.c_settings_placeholder_past_alarm), extraInfo);

            message = message.replace(context.getString(R.string.c_settings_placeholder_lastname), BookmarksBackup.getFieldText(context, rmdDbHelper, contactId, 0));
            message = message.replace(context.getString(R.string.c_settings_placeholder_num), BookmarksBackup.getFieldText(context, rmdDbHelper, contactId, 1));
            message = message.replace(context.getString(R.string.c_settings_placeholder_phone), PrefStore.getSettingFor(context, context.getString(R.string.c_settings_homePhone)));

            // The same idx is used for all three lists, which keeps names, phones and messages
            // aligned by position.
            names.add(++idx, name);
            phones.add(idx, phone);
            messageTexts.add(idx, message);
        }

        if (idx > -1) {
            ReminderSmsSender smsService = new ReminderSmsSender();

            // Availability is checked again here, so the method can be called without
            // checkReminders' own check.
            if (smsService.isSmsServiceAvailable(context)) {
                // The analytics event is logged only for a recent install, and any failure while
                // logging is swallowed so the send still goes ahead.
                if (InstallUtils.isRecentInstall(context)) {
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                        Bundle bundle = new Bundle();

                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "SMS-R-hr2-free");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SMS_r_hr2_free");
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "sms_r_cnt");

                        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    } catch (Exception ex) {
                    }
                }

                sendToCompanion(context, names, phones, messageTexts);
            }
        }
    }

    /** Hands the messages to the companion app's service. */
    static void sendToCompanion(Context context, ArrayList<String> names, ArrayList<String> phones, ArrayList<String> messageTexts) {
        Intent intent = new Intent();
        // Targets the class named by c_app_sms_lib_pkg_sms_svc in the companion package.
        intent.setClassName(context.getString(R.string.c_app_pkg_sms), context.getString(R.string.c_app_sms_lib_pkg_sms_svc));

        intent.putExtra(EXTRA_SERVICE_ID, context.getString(R.string.c_smslib_service_id));

        intent.putExtra(EXTRA_NAMES, names);
        intent.putExtra(EXTRA_PHONES, phones);
        intent.putExtra(EXTRA_TEXTS, messageTexts);
        intent.setAction("RUN");
        // From API 26 background service starts are restricted, so startForegroundService is used;
        // it requires the started service to call startForeground soon after.
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(intent);
        } else {
            ContextCompat.startForegroundService(context, intent);
        }
    }
}
