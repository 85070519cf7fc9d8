/*
 * Turns stored reminder rows into platform alarms and handles them when they fire. checkReminders
 * walks the entries that are due, posts notifications or hands SMS reminders to ReminderSmsSender,
 * and advances a notification id kept in the package preferences. It then calls rescheduleAll,
 * which rebuilds the timed-entry table from DiscountRecords and AlarmStore and calls
 * scheduleNextAlarms. That method cancels the alarms recorded in the "arc" preference and the
 * daily check, sets exact alarms for the soonest entries, and sets a new check shortly after
 * midnight. Cancelling must come before scheduling, because scheduleAlarm appends to "arc" and
 * cancelPendingAlarms clears it.
 */
package reminder.alarm;

import app.data.DatabaseHelper;
import app.data.AlarmStore;
import app.data.BookmarksBackup;
import app.data.ColorLookup;
import app.data.ContentRecord;
import app.data.DiscountRecords;
import app.data.NotificationHelper;
import app.data.PrefStore;
import app.data.TimeFormat;
import app.data.TimedEntryTable;
import app.data.WidgetUpdater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.AlarmManagerCompat;
import androidx.work.Data;

import androidx.work.WorkRequest;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.rmd.AlarmAudioService;
import gmin.app.reservations.dds.free.rmd.BgWorkerAudio;
import gmin.app.reservations.dds.free.rmd.BootCompleteReceiver;
import gmin.app.reservations.dds.free.rmd.ReminderReceiver2;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmScheduler {
    /**
     * One alarm to set: rowId holds the timed-entry record's timestamp key, triggerTime is in
     * epoch milliseconds, and alarmType is the entry type (0 to 3) that scheduleAlarm and
     * ReminderReceiver2 act on.
     */
    class AlarmEntry implements Comparable {
        long rowId;
        long eventId;
        long triggerTime;
        int alarmType;

        public AlarmEntry(long rowId, long eventId, long triggerTime, int alarmType) {
            this.rowId = rowId;
            this.eventId = eventId;
            this.triggerTime = triggerTime;
            this.alarmType = alarmType;
        }

        /**
         * Uses explicit branches rather than subtracting, because the difference of two long times
         * cast to int can overflow and flip the sign. Equal times give 0, and List.sort is stable,
         * so entries with the same time keep their query order.
         */
        public int compareByTime(AlarmEntry other) {
            if (triggerTime < other.triggerTime) {
                return -1;
            } else if (triggerTime > other.triggerTime) {
                return 1;
            } else {
                return 0;
            }
        }

        public long getTriggerTime() {
            return triggerTime;
        }

        public int getAlarmType() {
            return alarmType;
        }

        /**
         * Raw Comparable, so passing anything other than an AlarmEntry makes the cast throw
         * ClassCastException.
         */
        @Override
        public int compareTo(Object o) {
            return compareByTime((AlarmEntry) o);
        }

        @Override
        public String toString() {
            return "" + triggerTime +
                    " rtcAlarmType: " + alarmType +
                    "" + rowId;
        }
    }

    /**
     * Builds the short text shown after the alarm time. The SMS notification option setting
     * chooses the source: the event title, falling back to contact names when it is blank; the
     * contact names alone; or, for any other value, the colour entry's bookmark colour followed by
     * its symbol. A negative eventId, a null context or a missing event returns "" rather than the
     * " ..." placeholder.
     */
    private String buildDescription(long eventId, Context context, DatabaseHelper rmdDbHelper) {
        String ret = "";
        if ((eventId < 0) || (context == null)) {
            return ret;
        }

        ContentValues vEntry = DiscountRecords.loadValues(eventId, context, rmdDbHelper);
        if (vEntry == null) {
            return ret;
        }

        // The event's colour id selects the colour record. cValues may be null, and each later use
        // checks for that.
        long rowId = vEntry.getAsLong(context.getResources().getString(R.string.c_event_column_color_id));
        ContentValues cValues = ColorLookup.getValuesById(rowId, context, rmdDbHelper);

        String tempSMSNotificationPattern;
        tempSMSNotificationPattern = PrefStore.getSettingFor(context, context.getResources().getString(R.string.c_settings_SMSnotificationOption));
        String tempSMSRemOption;
        tempSMSRemOption = tempSMSNotificationPattern;
        // The setting is parsed as an integer, so a value that is not a number makes parseInt
        // throw NumberFormatException.
        if (Integer.parseInt(tempSMSRemOption) == context.getResources().getInteger(R.integer.SMSnotificationOptionTitle)) {
            ret = vEntry.getAsString(context.getString(R.string.c_event_column_title));
            if (ret.trim().length() == 0) {
                ArrayList<Long> parseBuffer;
                parseBuffer = DiscountRecords.parseIds(vEntry.getAsString(context.getString(R.string.c_event_column_contacts)));
                ret = "";
                if (parseBuffer.size() > 0) {
                    ContentValues names = null;
                    // Joins the contacts as "First Last" separated by ", ". A contact with no
                    // first name contributes only the last name. For example, Ann Lee and a
                    // contact with only Moss give "Ann Lee, Moss".
                    for (long contactId : parseBuffer) {
                        names = BookmarksBackup.getRecordById(contactId, context, rmdDbHelper);
                        if (names == null) {
                            continue;
                        }
                        // The separator is added only after a contact record was found, so an id
                        // with no record leaves no empty slot between commas.
                        if (ret.length() > 0) {
                            ret += ", ";
                        }
                        if (!TextUtils.isEmpty(names.getAsString(context.getString(R.string.c_bookmark_column_firstname)))) {
                            ret += names.getAsString(context.getString(R.string.c_bookmark_column_firstname));
                            if (!TextUtils.isEmpty(names.getAsString(context.getString(R.string.c_bookmark_column_lastname)))) {
                                ret += " ";
                            }
                        }
                        ret += names.getAsString(context.getString(R.string.c_bookmark_column_lastname));
                    }
                }
            }
        } else if (Integer.parseInt(tempSMSRemOption) == context.getResources().getInteger(R.integer.SMSnotificationOptionName)) {
            ArrayList<Long> parseBuffer;
            parseBuffer = DiscountRecords.parseIds(vEntry.getAsString(context.getString(R.string.c_event_column_contacts)));
            ret = "";
            if (parseBuffer.size() > 0) {
                ContentValues names = null;
                for (long contactId : parseBuffer) {
                    names = BookmarksBackup.getRecordById(contactId, context, rmdDbHelper);
                    if (names == null) {
                        continue;
                    }
                    if (ret.length() > 0) {
                        ret += ", ";
                    }
                    if (!TextUtils.isEmpty(names.getAsString(context.getString(R.string.c_bookmark_column_firstname)))) {
                        ret += names.getAsString(context.getString(R.string.c_bookmark_column_firstname));
                        if (!TextUtils.isEmpty(names.getAsString(context.getString(R.string.c_bookmark_column_lastname)))) {
                            ret += " ";
                        }
                    }
                    ret += names.getAsString(context.getString(R.string.c_bookmark_column_lastname));
                }
            }
        } else {
            // Any option value other than title or name uses the colour label directly.
            if (cValues != null) {
                ret = cValues.getAsString(context.getResources().getString(R.string.c_color_column_bookmarkcolor))
                        + cValues.getAsString(context.getResources().getString(R.string.c_color_column_symbol));
            }
        }

        // A title or name result that is still blank, for example when none of the contact ids
        // resolve, falls back to the colour label.
        if (ret.trim().length() == 0) {
            if (cValues != null) {
                ret = cValues.getAsString(context.getResources().getString(R.string.c_color_column_bookmarkcolor))
                        + cValues.getAsString(context.getResources().getString(R.string.c_color_column_symbol));
            }
        }

        // The placeholder keeps the notification text from being empty once an event was found.
        if (ret.trim().length() == 0) {
            ret = " ...";
        }

        return ret;
    }

    /**
     * Cancels the alarms that scheduleAlarm set, and the daily check. A PendingIntent is matched
     * by receiver class, action, data uri and request code; extras are ignored, so the alarm_type
     * extra does not need to be rebuilt.
     */
    private void cancelPendingAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = null;
        intent = new Intent(context, ReminderReceiver2.class);
        intent.setAction("AT");
        int requestCodeR = 0;

        // the request codes scheduleAlarm used, each with its own data uri
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // An absent list gives "".split(",") == [""], which the isEmpty check skips. A trailing
        // comma adds no element, because split drops trailing empty strings, so "5,7," yields "5"
        // and "7".
        for (String code : sp.getString("arc", "").split(",")) {
        if (code.isEmpty()) continue;
        requestCodeR = Integer.parseInt(code);
        intent.setData(Uri.parse("myalarms://" + requestCodeR));
        PendingIntent pi = null;
        pi = PendingIntent.getBroadcast(context, requestCodeR, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            try {
                // Exceptions are swallowed so that one failed cancel does not stop the remaining
                // codes.
                am.cancel(pi);
            } catch (Exception e) {
            }
        }
        }
        // The list is cleared only after every code was tried; the next scheduleAlarm calls start
        // it again from empty.
        sp.edit().remove("arc").commit();

        // Code 2 is the value scheduleNextAlarms passes to scheduleDailyCheck, so this rebuilds
        // that alarm's exact intent.
        requestCodeR = 2;
        Intent intent2 = new Intent(context, BootCompleteReceiver.class);
        intent2.setAction("AT");
        intent2.setData(Uri.parse("myalarms://" + requestCodeR));

        PendingIntent pi2 = null;
        pi2 = PendingIntent.getBroadcast(context, requestCodeR, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (pi2 != null) {
            try {
                am.cancel(pi2);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Posts the notification for one due entry, using uniqueID as its id. Types 0 to 2 read the
     * event record and type 3 reads the AlarmStore record, and a missing or empty record posts
     * nothing.
     */
    private void notifyReminder(Context context, DatabaseHelper rmdDbHelper, long eventId, String alarmTimeString, int alarmType, int uniqueID) {
        ContentValues vEntry = null;
        if ((alarmType == 0) || (alarmType == 1) || (alarmType == 2)) {
            vEntry = DiscountRecords.loadValues(eventId, context, rmdDbHelper);
            if (vEntry == null) {
                return;
            }
            if (vEntry.size() == 0) {
                return;
            }
        } else if (alarmType == 3) {
            vEntry = AlarmStore.getValuesById(eventId, context, rmdDbHelper);
            if ((vEntry == null) || (vEntry.size() == 0)) {
                return;
            }
        }

        String extraInfo = "", tempColoredI = "";
        String tempString = "";
        String tempString02 = "";
        // Only types 0 and 3 post here. Types 1 and 2 get through the record check and then fall
        // to default.
        switch (alarmType) {
            case 0:
                extraInfo = buildDescription(eventId, context, rmdDbHelper);
                tempString = "";
                tempString02 = "";
                tempString += "  ";
                tempString02 = extraInfo;
                tempColoredI = alarmTimeString;
                tempColoredI += tempString;
                // The text is the alarm time, two spaces, then the description when it is not
                // blank. For example, "T" with "Ann Lee" gives "T  Ann Lee", and with a blank
                // description it gives "T  ".
                tempColoredI += (tempString02.trim().length() != 0) ? tempString02 : "";

                String contentTextA = (tempColoredI);
                NotificationHelper.scheduleDailyReminder(context, context.getString(R.string.description_appname),
                        context.getString(R.string.description_appname_extension),
                        uniqueID, contentTextA, R.drawable.clips41);

                break;

            case 3:
                if ((vEntry != null) && (vEntry.size() != 0)) {
                    String contentText1 = vEntry.getAsString(context.getString(R.string.c_alarm_store_column_nodename));
                    tempString = "";
                    tempString02 = "";
                    tempString += "  ";
                    // The AlarmStore node name serves as the description for type 3 entries.
                    tempString02 = (contentText1.trim().length() != 0) ? contentText1 : "";
                    tempColoredI = alarmTimeString;
                    tempColoredI += tempString;
                    tempColoredI += (tempString02.trim().length() != 0) ? tempString02 : "";

                    String contentText2 = (tempColoredI);
                    NotificationHelper.scheduleDailyReminder(context, context.getString(R.string.description_appname),
                            context.getString(R.string.description_appname_extension),
                            uniqueID, contentText2, R.drawable.clips32);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets a wake-up alarm to BootCompleteReceiver for 12 seconds past the coming midnight. A call
     * at 15:40 gives 00:00:12 the next day, and a call at 00:00:05 gives 00:00:12 the following
     * day, not seven seconds later.
     */
    private void scheduleDailyCheck(Context context, int notificationAlarmCode) {
        //Интервал за проверка на напомняния
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BootCompleteReceiver.class);
        intent.setAction("AT");
        intent.setData(Uri.parse("myalarms://" + notificationAlarmCode));
        PendingIntent pi = PendingIntent.getBroadcast(context, notificationAlarmCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar cCalendar = Calendar.getInstance();
        cCalendar.set(Calendar.MILLISECOND, 0);
        cCalendar.set(Calendar.SECOND, 12);
        cCalendar.set(Calendar.MINUTE, 0);
        cCalendar.set(Calendar.HOUR_OF_DAY, 0);
        cCalendar.add(Calendar.DAY_OF_YEAR, 1);
        // setAndAllowWhileIdle is inexact, so the system may deliver this check later than the
        // computed time, unlike the exact reminder alarms.
        AlarmManagerCompat.setAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, cCalendar.getTimeInMillis(), pi);
    }

    /**
     * Sets one exact wake-up alarm to ReminderReceiver2 and records its request code in "arc" so
     * that cancelPendingAlarms can find it later.
     */
    private void scheduleAlarm(Context context, AlarmEntry alarmEntry, int requestCodeR, boolean mShouldVibrate) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = null;
        PendingIntent pi = null;
        switch (alarmEntry.getAlarmType()) {
            case 0:
            case 1:
            case 2:
            case 3:
                intent = new Intent(context, ReminderReceiver2.class);
                intent.setAction("AT");
                break;

            default:
                break;
        }
        // The data uri carries the request code, which keeps intents with different codes
        // distinct; cancelPendingAlarms rebuilds the same uri to match them.
        intent.setData(Uri.parse("myalarms://" + requestCodeR));
        intent.putExtra("alarm_type", alarmEntry.getAlarmType());
        pi = PendingIntent.getBroadcast(context, requestCodeR, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        switch (alarmEntry.getAlarmType()) {
            default:
                // setExactAndAllowWhileIdle fires at the given time even in idle mode. Setting the
                // same PendingIntent again replaces the earlier alarm, so two entries in the same
                // minute share one alarm.
                AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, alarmEntry.getTriggerTime(), pi);
                break;
        }
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Appends the code and a comma. For example, "5,7," plus 9 becomes "5,7,9,". commit writes
        // synchronously, so the list is on disk before the next scheduling pass reads it.
        sp.edit().putString("arc", sp.getString("arc", "") + requestCodeR + ",").commit();
    }

    /**
     * Sets "alen" to true, then acquires the wake lock before starting AlarmAudioService.
     */
    private void startAlarmService(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("alen", true);
        spe.commit();

        AlarmAudioService.acquireWakeLock(context);
        Intent intent1 = new Intent(context, AlarmAudioService.class);
        try {
            // When startService throws, for example when the platform refuses a service start from
            // the background, the audio work is handed to BgWorkerAudio through WorkManager with
            // "act" set to "BB".
            context.startService(intent1);
        } catch (Exception e) {
            Data.Builder data = new Data.Builder();
            data.putString("act", "BB");
            WorkRequest myWorkRequest = (new OneTimeWorkRequest.Builder(BgWorkerAudio.class)).setInputData(data.build()).build();
            WorkManager.getInstance(context).enqueue(myWorkRequest);
        }
    }

    /**
     * Main handler for a fired alarm. It processes each entry returned by queryEntries for 0,
     * persists the notification id, and reschedules. The widget state flag is 0 while this runs
     * and 1 afterwards. The DatabaseHelper is created here and closed only at the end, after
     * rescheduleAll has used it.
     */
    public void checkReminders(Context context) {
        long currentTimestamp = System.currentTimeMillis();
        Calendar alarmTime = Calendar.getInstance();

        DatabaseHelper rmdDbHelper = new DatabaseHelper(context);
        WidgetUpdater.setStateFlag(context, rmdDbHelper, 0);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The notification id stays within 10 to 200: 10 is the default, and the counter wraps
        // back to 10 further down.
        int notificationID = prefs.getInt(context.getString(R.string.c_rmd_notification_id), 10);
        ContentValues updatedEntry = new ContentValues();

        TimedEntryTable.init(context, rmdDbHelper);
        ArrayList<ContentRecord> activeAlarms;
        activeAlarms = TimedEntryTable.queryEntries(context, rmdDbHelper, 0);

        int serviceStarted = 0;
        String tempString02 = "";
        boolean smsNotAvailable, smsPermissionError;
        smsNotAvailable = false;
        smsPermissionError = false;

        long eventId = -1;
        int alarmType = -1;
        for (ContentRecord dbRecord : activeAlarms) {
            eventId = dbRecord.getValues().getAsLong(context.getString(R.string.c_reminder_column_rawdataid));
            alarmType = dbRecord.getValues().getAsInteger(context.getString(R.string.c_reminder_column_entrytype));
            long alarmTimeStamp = 0;
            String alarmTimeString = "";
            switch (alarmType) {
                case 0:
                case 1:
                case 2:
                    ContentValues values = DiscountRecords.loadValues(eventId, context, rmdDbHelper);
                    if ((values == null) || (values.size() == 0)) {
                        continue;
                    }
                    // An event is handled only when its entry type equals on_traffic; any other
                    // value skips it.
                    int boolVar = values.getAsInteger(context.getString(R.string.c_event_column_entrytype));
                    if (boolVar != context.getResources().getInteger(R.integer.on_traffic)) {
                        continue;
                    }

                    // Truncates the alarm time to the whole minute, so 10:30:45.500 becomes
                    // 10:30:00.000.
                    alarmTime.setTimeInMillis(values.getAsLong(context.getResources().getString(R.string.c_event_column_alarmtime)));
                    alarmTime.set(Calendar.MILLISECOND, 0);
                    alarmTime.set(Calendar.SECOND, 0);
                    alarmTime.set(Calendar.MILLISECOND, 0);
                    alarmTimeStamp = alarmTime.getTimeInMillis();
                    alarmTimeString = TimeFormat.formatDateTime(context, alarmTime);
                    break;

                case 3:
                    ContentValues alarmStoreRecord = AlarmStore.getValuesById(eventId, context, rmdDbHelper);
                    if ((alarmStoreRecord == null) || (alarmStoreRecord.size() == 0)) {
                        continue;
                    }
                    boolVar = alarmStoreRecord.getAsInteger(context.getString(R.string.c_alarm_store_column_task_state));
                    // An AlarmStore entry is handled only when its task_state is -1.
                    if (boolVar != -1) {
                        continue;
                    }
                    alarmTime.setTimeInMillis(alarmStoreRecord.getAsLong(context.getString(R.string.c_alarm_store_column_nextalarmtime)));
                    alarmTimeStamp = alarmTime.getTimeInMillis();
                    alarmTimeString = TimeFormat.formatDateTime(context, alarmTime);
                    break;
                default:
                    break;
            }

            // SMS reminders are sent only if the alarm is at least a minute ahead
            if ((alarmType == 1) && ((alarmTimeStamp - currentTimestamp) < 60000)) {
                continue;
            }

            //Провери/изпрати съобщение (SMS)
            ReminderSmsSender smsService = new ReminderSmsSender();
            boolean expiredAlarmRefreshed = false;
            boolean sendAlarmOnSuccess = false;
            switch (alarmType) {
                case 0:
                case 2:
                case 3:
                    sendAlarmOnSuccess = true;
                    break;

                case 1:
                    // When the companion is missing, nothing is sent and the entry is not stamped,
                    // so only the error notification below reports it.
                    if (!smsService.isSmsServiceAvailable(context)) {
                        smsNotAvailable = true;
                        break;
                    }

                    // The SMS is handed over without waiting for a result, and the entry counts as
                    // handled at once.
                    if (smsService.hasRequiredPermissions(context)) {
                        smsService.sendReminderToService(context, rmdDbHelper, eventId);
                        expiredAlarmRefreshed = true;
                        sendAlarmOnSuccess = false;
                        break;
                    }

                    sendAlarmOnSuccess = false;
                    smsPermissionError = true;
                    break;
                default:
                    sendAlarmOnSuccess = false;
                    break;
            }

            if (sendAlarmOnSuccess) {
                // The current id is used for this notification and the next one is prepared. For
                // example, 200 gives 201, which is above 200, so the next id is 10.
                int nextNotificationID = notificationID + 1;
                notifyReminder(context, rmdDbHelper, eventId, alarmTimeString, alarmType, notificationID);
                if (nextNotificationID > 200) {
                    nextNotificationID = 10;
                }
                // The audio service is started once per call, however many entries are due.
                if (serviceStarted == 0) {
                    startAlarmService(context);
                    serviceStarted = 1;
                }
                notificationID = nextNotificationID;
                expiredAlarmRefreshed = true;
            }

            // Entries that were not handled keep their previous last alarm time.
            if (!expiredAlarmRefreshed) {
                continue;
            }

            updatedEntry.clear();
            // The last alarm time is stamped with the current time, and the record is found by its
            // timestamp key.
            updatedEntry.put(context.getString(R.string.c_reminder_column_lastalarmtime), System.currentTimeMillis());
            TimedEntryTable.updateEntry(dbRecord.getTimestamp(), updatedEntry, context, rmdDbHelper);
        }

        //в сл. на съобщение за грешка, свързано със SMS
        if (smsNotAvailable || smsPermissionError) {
            if (smsNotAvailable) {tempString02 += context.getString(R.string.error_when_sms_is_not_available);}
            boolean trafficOnAlarm = false;
            if (smsPermissionError) {
                // The permission message replaces the not-available text instead of being added to
                // it, and only this case sets trafficOnAlarm.
                tempString02 = context.getString(R.string.error_when_sms_missing_permissions);
                trafficOnAlarm = true;
            }
            NotificationHelper.scheduleItemReminder(context, context.getString(R.string.description_appname),
                    context.getString(R.string.description_appname_extension),
                    notificationID, tempString02, R.drawable.clips53, trafficOnAlarm);
        }

        //запиши новите стойности на notificationID
        SharedPreferences.Editor editor = prefs.edit();
        // The stored id is the next free one, so the following call continues the sequence.
        editor.putInt(context.getString(R.string.c_rmd_notification_id), notificationID);
        editor.commit();

        rescheduleAll(context, rmdDbHelper);
        WidgetUpdater.setStateFlag(context, rmdDbHelper, 1);
        rmdDbHelper.close();
    }

    /**
     * Deletes expired entries, upserts every alarm built from DiscountRecords and then from
     * AlarmStore, and schedules. The caller owns rmdDbHelper, and this method does not close it.
     */
    public void rescheduleAll(Context context, DatabaseHelper rmdDbHelper) {
        TimedEntryTable.deleteExpired(context, rmdDbHelper);
        ArrayList<ContentValues> oldEntries = null;
        oldEntries = DiscountRecords.buildAlarms(context, rmdDbHelper);
        for (ContentValues oldEntry : oldEntries) {
            TimedEntryTable.replaceEntry(oldEntry, context, rmdDbHelper);
        }
        oldEntries = AlarmStore.getUpcomingAlarms(context, rmdDbHelper);
        for (ContentValues upcomingAlarm : oldEntries) {
            TimedEntryTable.replaceEntry(upcomingAlarm, context, rmdDbHelper);
        }
        scheduleNextAlarms(context, rmdDbHelper);
    }

    /**
     * Reads the entries that queryEntries returns for 1, drops those whose source record is
     * missing or empty, and schedules the soonest. The daily check is set even when no entry
     * remains.
     */
    public void scheduleNextAlarms(Context context, DatabaseHelper rmdDbHelper) {
        long eventId;
        int alarmType;
        long currentTimestamp = System.currentTimeMillis();

        ArrayList<AlarmEntry> nextAlarm = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        // Cancelling first clears "arc", so the codes appended below are the only ones listed.
        cancelPendingAlarms(context);
        ContentValues entry;
        ContentValues updatedEntry = new ContentValues();
        long alarmTimeStamp = 0;
        Calendar alarmTime = Calendar.getInstance();
        ArrayList<ContentRecord> activeAlarms;
        activeAlarms = TimedEntryTable.queryEntries(context, rmdDbHelper, 1);

        for (ContentRecord dbRecord : activeAlarms) {
            eventId = dbRecord.getValues().getAsLong(context.getString(R.string.c_reminder_column_rawdataid));
            alarmType = dbRecord.getValues().getAsInteger(context.getString(R.string.c_reminder_column_entrytype));
            switch (alarmType) {
                case 0:
                case 1:
                case 2:
                    entry = DiscountRecords.loadValues(eventId, context, rmdDbHelper);
                    // An entry whose event was deleted is not scheduled, though its row stays in
                    // the table.
                    if ((entry == null) || (entry.size() == 0)) {
                        continue;
                    }
                    alarmTimeStamp = dbRecord.getValues().getAsLong(context.getString(R.string.c_reminder_column_nextalarmtime));
                    alarmTime.setTimeInMillis(alarmTimeStamp);
                    break;
                case 3:
                    entry = AlarmStore.getValuesById(eventId, context, rmdDbHelper);
                    if ((entry == null) || (entry.size() == 0)) {
                        continue;
                    }
                    break;
                default:
                    break;
            }

            //valid entry
            nextAlarm.add(new AlarmEntry(dbRecord.getTimestamp(),
                    eventId,
                    dbRecord.getValues().getAsLong(context.getString(R.string.c_reminder_column_nextalarmtime)),
                    alarmType));
        }

        if (nextAlarm.size() > 0) {
            // sort by soonest alarm first
            nextAlarm.sort((o1, o2) -> o1.compareByTime(o2));

            // Request codes count minutes from this base time, which keeps them small enough for
            // an int.
            long basetime = 1672531201000L;
            long trigtime;
            int requestCodeR = 0;
            for (int i = 0; i < nextAlarm.size(); ++i) {
                int coeff = 1000 * 60;
                // For example, a trigger 90 minutes and 30 seconds after basetime gives 5430000 /
                // 60000 = 90 as the request code. Integer division makes every trigger in the same
                // minute map to the same code.
                trigtime = nextAlarm.get(i).getTriggerTime();
                // request code: minutes elapsed since the base time
                requestCodeR = (int) (((trigtime - basetime) / coeff) % Integer.MAX_VALUE);
                scheduleAlarm(context, nextAlarm.get(i), requestCodeR, false);
                // The check runs after scheduling, so indexes 0 to 10 are set: at most eleven
                // alarms.
                if (i >= 10) {
                    break;
                }
            }
        }

        // Uses code 2, which cancelPendingAlarms cancels by that same value.
        scheduleDailyCheck(context, 2);
    }
}
