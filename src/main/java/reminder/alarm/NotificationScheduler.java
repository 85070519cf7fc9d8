package reminder.alarm;

import app.data.AppointmentDataAccess;
import app.data.BookmarksBackup;
import app.data.DatabaseHelper;
import app.data.DiscountRecords;
import app.data.PrefStore;
import app.data.TimeFormat;

import android.app.Activity;
import android.content.ContentValues;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Queues the message to a reservation's customers with the companion SMS app: type 1 tells of a
 * new or changed booking (template serviceNotificationSMS2), type 2 of a cancelled one (template
 * serviceNotificationSMS). The text is built from the reservation as it is at the call, so a
 * cancel notice is queued before the row changes.
 */
public class NotificationScheduler {

    public static void schedule(long id, int type, Activity activity, DatabaseHelper dbHelper) {
        String template = PrefStore.getSettingFor(activity, activity.getString(type == 2 ? R.string.serviceNotificationSMS : R.string.serviceNotificationSMS2));
        // No template set: no message of this kind is sent.
        if (template == null || template.trim().length() == 0) {
            return;
        }

        ContentValues entryValues = DiscountRecords.loadValues(id, activity, dbHelper);
        if ((entryValues == null) || (entryValues.size() == 0)) {
            return;
        }

        if (!ReminderSmsSender.isCompanionReady(activity)) {
            return;
        }

        Long start = entryValues.getAsLong(activity.getString(R.string.c_event_column_alarmtime));
        Long duration = entryValues.getAsLong(activity.getString(R.string.c_event_column_past_alarmtime));
        if (start == null) {
            return;
        }
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(start);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        String text = template.replace(activity.getString(R.string.SLdate), TimeFormat.formatDateTime(activity, startCal));
        text = text.replace(activity.getString(R.string.durationS), duration == null ? "" : TimeFormat.formatDuration(activity, duration));
        Long serviceId = entryValues.getAsLong(activity.getString(R.string.serviceId));
        ContentValues serviceValues = (serviceId == null) ? null : AppointmentDataAccess.getById(serviceId, activity, dbHelper);
        if (serviceValues != null && serviceValues.size() > 0) {
            text = text.replace(activity.getString(R.string.serviceCodenameS), serviceValues.getAsString(activity.getString(R.string.sname)));
        }
        String selTime = PrefStore.getSettingFor(activity, activity.getString(R.string.SL051));
        text = text.replace(activity.getString(R.string.selTime), selTime == null ? "" : selTime);

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String> phones = new ArrayList<String>();
        ArrayList<String> messageTexts = new ArrayList<String>();

        for (Object contactId : DiscountRecords.parseIds(entryValues.getAsString(activity.getString(R.string.c_event_column_contacts)))) {
            ContentValues contactValues = BookmarksBackup.getRecordValues((Long) contactId, activity, dbHelper);
            if ((contactValues == null) || (contactValues.size() == 0)) {
                continue;
            }
            String phone = contactValues.getAsString(activity.getString(R.string.c_bookmark_column_mobilenumber));
            if (phone == null || phone.trim().length() < 4) {
                continue;
            }
            names.add(BookmarksBackup.getNamePart(activity, dbHelper, (Long) contactId, 2));
            phones.add(phone);
            messageTexts.add(text
                    .replace(activity.getString(R.string.customerNameS), BookmarksBackup.getNamePart(activity, dbHelper, (Long) contactId, 0))
                    .replace(activity.getString(R.string.customerSurnameS), BookmarksBackup.getNamePart(activity, dbHelper, (Long) contactId, 1)));
        }

        if (names.isEmpty()) {
            return;
        }

        ReminderSmsSender.sendToCompanion(activity, names, phones, messageTexts);
    }
}
