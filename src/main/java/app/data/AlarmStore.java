/*
 * Static helpers over one SQLite table of alarm rows, with the table and every column name taken
 * from string resources. getValuesById and loadAllEntries copy eleven data columns into
 * ContentValues, and serializeAll turns each row into a tagged text record of Base64 fields.
 * importRow parses such records back and inserts them through insertRow, while getUpcomingAlarms
 * and loadPendingKeys pick out rows for scheduling. The state column works as a mark:
 * resetAllStates sets it to -1 on every row, and deleteUnsetRows and deleteStaleEntries remove
 * rows still holding -1. Each method reaches the database through
 * DatabaseHelper.getWritableDatabase, reads included, and closes any cursor it opens.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.tasks.ui.AlarmKey;

import java.util.ArrayList;
import java.util.Calendar;
import gmin.app.reservations.dds.free.R;

/**
 * Declared abstract although it has no abstract methods; every member is static, so it is used
 * only through the class name.
 */
public abstract class AlarmStore {
    /**
     * Looks up a row by the resource-named id column and returns its eleven data columns keyed by
     * their resource column names; the id and state columns are not copied. Returns null when no
     * row matches.
     */
    public static ContentValues getValuesById(final long _id, final Context context, final DatabaseHelper dbHelper) {
        ContentValues values = null;
        Cursor cursor = null;
        values = new ContentValues();
        String sTableName = context.getResources().getString(R.string.table_name);
        String[] sProjection = {"*"};
        String sSelection = context.getResources().getString(R.string.db_column_id) + " = ?";
        // The id is bound as a string argument instead of being concatenated into the SQL text.
        String[] sSelectionArgs = {"" + _id};
        String sOrderBy = null;
        cursor = dbHelper.getWritableDatabase().query(sTableName, sProjection, sSelection, sSelectionArgs, null, null,
                sOrderBy, null);
        // moveToFirst is false for an empty result, which leads to the null branch; only the first
        // matching row is read.
        if (cursor != null && cursor.moveToFirst()) {
            // Each column index is resolved by name, so the physical column order of the table
            // does not matter here.
            values.put(context.getResources().getString(R.string.db_column_time_ts), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_time_ts))));
            values.put(context.getResources().getString(R.string.db_column_alarm_type), cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_alarm_type))));
            values.put(context.getResources().getString(R.string.db_column_todays_ts), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_todays_ts))));
            values.put(context.getResources().getString(R.string.db_column_youtube_ts), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_youtube_ts))));
            values.put(context.getResources().getString(R.string.db_column_volume), cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_volume))));
            values.put(context.getResources().getString(R.string.db_column_done), cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_done))));
            values.put(context.getResources().getString(R.string.db_column_alarm_sound_ts), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_alarm_sound_ts))));
            values.put(context.getResources().getString(R.string.db_column_wifis), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_wifis))));
            values.put(context.getResources().getString(R.string.db_column_youtube_description), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_youtube_description))));
            values.put(context.getResources().getString(R.string.db_column_youtube_url), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_youtube_url))));
            values.put(context.getResources().getString(R.string.db_column_created_at), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_created_at))));
        } else {
            values = null;
        }
        // The cursor is closed on both the found and the not-found path before returning.
        if (cursor != null) {
            cursor.close();
        }
        return values;
    }

    /**
     * Writes -1 into the state column of every row, since null where-arguments make the update
     * cover the whole table.
     */
    public static void resetAllStates(final Activity activity, final DatabaseHelper dbHelper) {
        String sTableName = activity.getResources().getString(R.string.table_name);
        ContentValues newValues = new ContentValues();
        newValues.put(activity.getResources().getString(R.string.db_column_state), Integer.valueOf(-1));
        dbHelper.getWritableDatabase().update(sTableName, newValues, null, null);
    }

    /**
     * Deletes every row whose state is still -1. Run after resetAllStates, it removes each row
     * whose state was not written again in between, so the reset, the re-marking and this call
     * must happen in that order.
     */
    public static void deleteUnsetRows(final Activity activity, final DatabaseHelper dbHelper) {
        String sTableName = activity.getResources().getString(R.string.table_name);
        String[] sSelectionArgs = null;
        String sSelection = activity.getResources().getString(R.string.db_column_state) + " = ?";
        sSelectionArgs = new String[]{"-1"};
        dbHelper.getWritableDatabase().delete(sTableName, sSelection, sSelectionArgs);
    }

    /**
     * Deletes two kinds of rows in one statement: rows with todays_ts -1 and done 1 whose time_ts
     * is before a cutoff two years back, and rows whose todays_ts is not -1 and whose state is
     * still -1. Returns true only when exactly one row was deleted; zero or several deleted rows
     * both give false.
     */
    public static boolean deleteStaleEntries(final Activity activity, final DatabaseHelper dbHelper) {
        String sTableName = activity.getResources().getString(R.string.table_name);
        String[] sSelectionArgs;
        String sSelection = "";

        sSelection = "( " + activity.getResources().getString(R.string.db_column_todays_ts) + " == ? AND " + activity.getResources().getString(R.string.db_column_time_ts) + " < ? " +
                "AND " + activity.getResources().getString(R.string.db_column_done) + " = ? " +
                ") OR ( " + activity.getResources().getString(R.string.db_column_todays_ts) + " <> ? AND " + activity.getResources().getString(R.string.db_column_state) + " = ? )";
        // The cutoff keeps the current milliseconds, moves the clock to 00:00:05 of today, then
        // goes back two years; run at 15:20 on some day, it becomes 00:00:05 on the same calendar
        // date two years earlier.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 5);
        cal.add(Calendar.YEAR, -2);
        // The five arguments bind in order to the placeholders: todays_ts -1, the cutoff in
        // milliseconds, done 1, todays_ts -1 again for the inequality, and state -1.
        sSelectionArgs = new String[]{"-1", cal.getTimeInMillis() + "", "1", "-1",
                "-1"};
        return dbHelper.getWritableDatabase().delete(sTableName, sSelection, sSelectionArgs) == 1 ? true : false;
    }

    /**
     * A null selection matches the whole table, so every row is deleted; the result is true only
     * if exactly one row was removed.
     */
    public static boolean deleteAllAndCheckOne(final Activity activity, final DatabaseHelper dbHelper) {
        String sTableName = activity.getResources().getString(R.string.table_name);
        String[] sSelectionArgs = null;
        String sSelection = null;
        int rendered = dbHelper.getWritableDatabase().delete(sTableName, sSelection, sSelectionArgs);
        if (rendered == 1) {
            return true;
        }
        return false;
    }

    /**
     * Builds one text record per row and returns them in query order, or null when the table is
     * empty. The id-only query drives the loop, and each row's fields come from a second lookup
     * through getValuesById.
     */
    public static ArrayList serializeAll(final Context context, final DatabaseHelper dbHelper) {
        ArrayList serialized = new ArrayList();
        String sTableName = context.getResources().getString(R.string.table_name);
        String sLineSeperator = context.getResources().getString(R.string.line_seperator);
        String sIdAll = context.getResources().getString(R.string.db_column_id);
        String[] sProjection = {sIdAll};
        String sSelection = null;
        String[] sSelectionArgs = null;
        String sOrderBy = null;
        Cursor cursor = null;
        cursor = dbHelper.getWritableDatabase().query(sTableName, sProjection, sSelection, sSelectionArgs, null, null,
                sOrderBy, null);
        String sConstFieldOpener = context.getResources().getString(R.string.field_opener);
        String sConstFieldCloser = context.getResources().getString(R.string.field_closer);
        String sConstTagEnd = context.getResources().getString(R.string.tag_end);
        String sConstRowIdOpener = context.getResources().getString(R.string.row_id_opener);
        String sConstRowClose = context.getResources().getString(R.string.row_close);
        // only the first row carries the header
        String previous = context.getResources().getString(R.string.serial_header) + sLineSeperator
                + context.getResources().getString(R.string.row_open);
        // previous is cleared after the first pass, so the header, separator and row opener appear
        // once in front of the first record; later records begin directly with the row-id opener.
        if (cursor != null && cursor.moveToFirst()) {
            int count = 0;
            do {
                Long _id = new Long(cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_id))));
                String serializedRow = previous + sConstRowIdOpener + _id + sConstTagEnd;
                // Reads the full row again by its id, one extra query for each serialized row.
                ContentValues tsValues = getValuesById(_id, context, dbHelper);
                if (tsValues.getAsLong(context.getResources().getString(R.string.db_column_time_ts)).longValue() == -1L) {
                    tsValues.getAsLong(context.getResources().getString(R.string.db_column_youtube_ts)).longValue();
                }
                ContentRecord alarm = new ContentRecord(_id, tsValues);
                // Each value becomes text by string concatenation before Base64 encoding, so a
                // null column is encoded as the four letters null, not as an empty value.
                String sTime = BackupManager2.encodeBase64(alarm.getValues().getAsLong(context.getResources().getString(R.string.db_column_time_ts)) + "");
                String sTodays = BackupManager2.encodeBase64(alarm.getValues().getAsLong(context.getResources().getString(R.string.db_column_todays_ts)) + "");
                String sYoutube_ts = BackupManager2.encodeBase64(alarm.getValues().getAsLong(context.getResources().getString(R.string.db_column_youtube_ts)) + "");
                String sSound_volume = BackupManager2.encodeBase64(alarm.getValues().getAsInteger(context.getResources().getString(R.string.db_column_volume)) + "");
                String sDone = BackupManager2.encodeBase64(alarm.getValues().getAsInteger(context.getResources().getString(R.string.db_column_done)) + "");
                String sSound_ts = BackupManager2.encodeBase64(alarm.getValues().getAsLong(context.getResources().getString(R.string.db_column_alarm_sound_ts)) + "");
                String sSavedWifis = BackupManager2.encodeBase64(alarm.getValues().getAsString(context.getResources().getString(R.string.db_column_wifis)) + "");
                String sYoutubeDescription = BackupManager2.encodeBase64(alarm.getValues().getAsString(context.getResources().getString(R.string.db_column_youtube_description)) + "");
                String sYoutubeUrl = BackupManager2.encodeBase64(alarm.getValues().getAsString(context.getResources().getString(R.string.db_column_youtube_url)) + "");
                String sCreated = BackupManager2.encodeBase64(alarm.getValues().getAsLong(context.getResources().getString(R.string.db_column_created_at)) + "");
                String sType = BackupManager2.encodeBase64(alarm.getValues().getAsInteger(context.getResources().getString(R.string.db_column_alarm_type)) + "");
                // Fields go out in a fixed order with numeric tags 0 to 10: opener, index, tag
                // end, the encoded value, then closer, the same index and tag end. importRow
                // matches the same indices, so a column's number must stay identical on export and
                // import; the time column, for example, is tagged 0 and the alarm type 10.
                serializedRow += sConstFieldOpener + "0" + sConstTagEnd + sTime + sConstFieldCloser + "0" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "1" + sConstTagEnd + sTodays + sConstFieldCloser + "1" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "2" + sConstTagEnd + sYoutube_ts + sConstFieldCloser + "2" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "3" + sConstTagEnd + sSound_volume + sConstFieldCloser + "3" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "4" + sConstTagEnd + sDone + sConstFieldCloser + "4" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "5" + sConstTagEnd + sSound_ts + sConstFieldCloser + "5" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "6" + sConstTagEnd + sSavedWifis + sConstFieldCloser + "6" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "7" + sConstTagEnd + sYoutubeDescription + sConstFieldCloser + "7" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "8" + sConstTagEnd + sYoutubeUrl + sConstFieldCloser + "8" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "9" + sConstTagEnd + sCreated + sConstFieldCloser + "9" + sConstTagEnd;
                serializedRow += sConstFieldOpener + "10" + sConstTagEnd + sType + sConstFieldCloser + "10" + sConstTagEnd;
                serializedRow += sConstRowClose;
                // Records are appended at rising positions; with no ORDER BY, their order is
                // whatever the query returns.
                serialized.add(count, serializedRow);
                count++;
                previous = "";
            } while (cursor.moveToNext());
        } else {
            // An empty table yields null rather than an empty list, unlike loadAllEntries and the
            // two scheduling queries.
            serialized = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return serialized;
    }

    /**
     * insertOrThrow returns the new row id, and any exception is turned into -1, so callers get
     * either a row id or -1.
     */
    public static long insertRow(final ContentValues values, final Activity activity, final DatabaseHelper dbHelper) {
        String sTableName = activity.getResources().getString(R.string.table_name);
        long rowWasInserted = 0;
        try {
            rowWasInserted = dbHelper.getWritableDatabase().insertOrThrow(sTableName, null, values);
        } catch (Exception e) {
            rowWasInserted = -1;
        }
        return rowWasInserted;
    }

    /**
     * Rebuilds one row from its exported lines and inserts it under the given id. Lines that match
     * no field index are skipped, and a column with no line is left out of the insert.
     */
    public static void importRow(final Activity activity, final DatabaseHelper dbHelper, final long _id,
            final String[] lines, final boolean ignored) {
        ContentValues values = new ContentValues();
        String sFieldOpener = activity.getResources().getString(R.string.field_opener);
        String sTagEnd = activity.getResources().getString(R.string.tag_end);
        try {
            values.put(activity.getResources().getString(R.string.db_column_id), Long.valueOf(_id));
            for (String line : lines) {
                // A line is recognised by opener, index and tag end; its value is the text after
                // the first > up to the end of the line, Base64-decoded and parsed as Long or
                // Integer for numeric columns, while wifis, description and URL stay strings.
                if (line.startsWith(sFieldOpener + "0" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_time_ts),
                            new Long(BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(sFieldOpener + "1" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_todays_ts),
                            new Long(BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(sFieldOpener + "2" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_youtube_ts),
                            new Long(BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(sFieldOpener + "3" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_volume),
                            new Integer(BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(sFieldOpener + "4" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_done),
                            new Integer(BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(sFieldOpener + "5" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_alarm_sound_ts),
                            new Long(BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(sFieldOpener + "6" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_wifis),
                            BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(sFieldOpener + "7" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_youtube_description),
                            BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(sFieldOpener + "8" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_youtube_url),
                            BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(sFieldOpener + "9" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_created_at),
                            new Long(BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(sFieldOpener + "10" + sTagEnd)) {
                    values.put(activity.getResources().getString(R.string.db_column_alarm_type),
                            new Integer(BackupManager2.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                }
            }
        } catch (Exception e) {
            // Any failure while decoding or parsing one field drops the whole row, so a partly
            // readable record is never inserted.
            values = null;
        }
        if (values != null) {
            // The row id or -1 from insertRow is not returned, so a failed insert is not reported
            // to the caller.
            insertRow(values, activity, dbHelper);
        }
    }

    /**
     * Matches on the literal _id column rather than the resource-named id column, and returns true
     * whatever number of rows the update changed, zero included.
     */
    public static boolean updateById(final long _id, final ContentValues values, final Activity activity, final DatabaseHelper dbHelper) {
        String sTableName = activity.getResources().getString(R.string.table_name);
        String[] sSelectionArgs = {"" + _id};
        String sWhere = "_id = ?";
        int rendered = dbHelper.getWritableDatabase().update(sTableName, values, sWhere, sSelectionArgs);
        return true;
    }

    /**
     * Deletes by the literal _id column and returns true even when no row matched.
     */
    public static boolean deleteById(final long _id, final Activity activity, final DatabaseHelper dbHelper) {
        String sTableName = activity.getResources().getString(R.string.table_name);
        String[] sSelectionArgs;
        String sSelection = "";
        sSelection = "_id = ?";
        sSelectionArgs = new String[]{"" + _id};
        int rendered = dbHelper.getWritableDatabase().delete(sTableName, sSelection, sSelectionArgs);
        return true;
    }

    /**
     * Returns every row as a ContentRecord with the same eleven columns that getValuesById copies,
     * sorted by time_ts ascending; an empty table gives an empty list, not null.
     */
    public static ArrayList loadAllEntries(final Activity activity, final DatabaseHelper dbHelper) {
        ArrayList values = new ArrayList();
        Cursor cursor = null;
        String sTableName = activity.getResources().getString(R.string.table_name);
        String sAll = "*";
        String[] sProjection = {sAll};
        // The column name is wrapped in backticks, which SQLite accepts as identifier quoting.
        String sOrderBy = "`" + activity.getResources().getString(R.string.db_column_time_ts) + "` ASC";
        String sSelection = null;
        String[] sSelectionArgs = null;
        cursor = dbHelper.getWritableDatabase().query(sTableName, sProjection, sSelection, sSelectionArgs, null, null,
                sOrderBy, null);
        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                Long _id = new Long(cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_id))));
                ContentValues newValues = new ContentValues();
                newValues.put(activity.getResources().getString(R.string.db_column_time_ts), cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_time_ts))));
                newValues.put(activity.getResources().getString(R.string.db_column_alarm_type), cursor.getInt(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_alarm_type))));
                newValues.put(activity.getResources().getString(R.string.db_column_todays_ts), cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_todays_ts))));
                newValues.put(activity.getResources().getString(R.string.db_column_youtube_ts), cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_youtube_ts))));
                newValues.put(activity.getResources().getString(R.string.db_column_volume), cursor.getInt(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_volume))));
                newValues.put(activity.getResources().getString(R.string.db_column_done), cursor.getInt(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_done))));
                newValues.put(activity.getResources().getString(R.string.db_column_alarm_sound_ts), cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_alarm_sound_ts))));
                newValues.put(activity.getResources().getString(R.string.db_column_wifis), cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_wifis))));
                newValues.put(activity.getResources().getString(R.string.db_column_youtube_description), cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_youtube_description))));
                newValues.put(activity.getResources().getString(R.string.db_column_youtube_url), cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_youtube_url))));
                newValues.put(activity.getResources().getString(R.string.db_column_created_at), cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.db_column_created_at))));
                ContentRecord alarm = new ContentRecord(_id, newValues);
                values.add(i, alarm);
                i++;
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return values;
    }

    /**
     * Moves cal back from an alarm time to the start of a window chosen by type and returns that
     * instant; type -1 returns 0 without touching cal, and every other type changes the passed
     * calendar in place. The numeric fields are java.util.Calendar constants: 12 is MINUTE, 11 is
     * HOUR_OF_DAY and 6 is DAY_OF_YEAR.
     */
    private static long getWindowStartMillis(final Calendar cal, final int type) {
        if (type == -1) {
            return 0L;
        } else {
            // Seconds and milliseconds are cleared first so each window starts on a whole minute;
            // types 1 to 6 subtract 5, 15 or 30 minutes or 1, 2 or 4 hours. For example, 14:37:42
            // with type 2 gives 14:22:00.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            switch (type) {
                case 1:
                    cal.add(12, -5);
                    break;
                case 2:
                    cal.add(12, -15);
                    break;
                case 3:
                    cal.add(12, -30);
                    break;
                case 4:
                    cal.add(11, -1);
                    break;
                case 5:
                    cal.add(11, -2);
                    break;
                case 6:
                    cal.add(11, -4);
                    break;
                // Types 7 to 10 move to the previous calendar day at a fixed hour, 08:00, 11:00,
                // 16:00 and 19:00 in turn; an alarm at any time on a day with type 7 opens its
                // window at 08:00 the day before.
                case 7:
                    cal.add(6, -1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(11, 8);
                    break;
                case 8:
                    cal.add(6, -1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(11, 11);
                    break;
                case 9:
                    cal.add(6, -1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(11, 16);
                    break;
                case 10:
                    cal.add(6, -1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(11, 19);
                    break;
            }
            // A type with no case, such as 0 or anything above 10, keeps only the minute
            // truncation, so its window starts at the alarm minute itself.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTimeInMillis();
        }
    }

    /**
     * Collects alarms whose window has not opened yet, each as ContentValues keyed by the
     * alarm_key resource names. Candidates are rows with alarm_sound_ts -1, alarm_type other than
     * -1 and a time_ts on or after the start of today in local time, taken in time_ts order.
     */
    public static ArrayList getUpcomingAlarms(final Context context, final DatabaseHelper dbHelper) {
        ArrayList listPending = new ArrayList();
        Cursor cursor = null;
        String sTableName = context.getResources().getString(R.string.table_name);
        String sAll = context.getResources().getString(R.string.db_column_id);
        String sTime_ts = context.getResources().getString(R.string.db_column_time_ts);
        String sAlarm = context.getResources().getString(R.string.db_column_alarm_sound_ts);
        String sWindow = context.getResources().getString(R.string.db_column_alarm_type);
        String[] sProjection = {sAll, sTime_ts, sAlarm, sWindow};
        String sSelection = context.getResources().getString(R.string.db_column_alarm_sound_ts) + " == ? "
                + " AND ( " + context.getResources().getString(R.string.db_column_alarm_type) + " <> ? " + " ) "
                + "AND ( ";

        // time_ts holds milliseconds, so it is divided by 1000 before SQLite reads it as a Unix
        // epoch; both sides are in local time, so an alarm from earlier today passes this filter
        // and is dropped later only by the window check.
        sSelection += "  DATETIME(" + context.getResources().getString(R.string.db_column_time_ts) + "/1000,'unixepoch','localtime') "
                + " >= DATETIME('now', 'localtime', 'start of day')";
        sSelection += " )";
        String sOrderBy = context.getResources().getString(R.string.db_column_time_ts);
        // The two -1 arguments bind to the alarm_sound_ts equality and the alarm_type inequality,
        // in that order.
        cursor = dbHelper.getWritableDatabase().query(sTableName, sProjection, sSelection, new String[]{"-1", "-1"}, null, null,
                sOrderBy, null);
        if (cursor != null && cursor.moveToFirst()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The threshold is now plus one second: a window starting at or before it is skipped,
            // so only windows opening more than a second from now are kept.
            long miliseconds = System.currentTimeMillis() + 1000;
            int i = 0;
            do {
                Long alarm_id = cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_id)));
                long alarmTs = cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_time_ts)));
                // The shared calendar is reset from each row's time before getWindowStartMillis
                // changes it in place, so no row's result depends on the row before it.
                calendar.setTimeInMillis(alarmTs);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                long alarmTimeMillis = calendar.getTimeInMillis();
                // The query already excludes alarm_type -1, so the 0 returned for that type does
                // not occur here.
                long miliSecondsToDeactivate = getWindowStartMillis(calendar, cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.db_column_alarm_type))));
                if (miliSecondsToDeactivate <= miliseconds) {
                } else {
                    ContentValues values = new ContentValues();
                    values.put(context.getString(R.string.alarm_key_id), alarm_id);
                    // Every entry carries state 3, the window start as its time and a last
                    // deactivation of 0.
                    values.put(context.getString(R.string.alarm_key_state), Integer.valueOf(3));
                    values.put(context.getString(R.string.alarm_key_time), miliSecondsToDeactivate);
                    values.put(context.getString(R.string.alarm_key_last_deactivation), Long.valueOf(0L));
                    listPending.add(i, values);
                    i++;
                }
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return listPending;
    }


    /**
     * Returns an AlarmKey for each row whose todays_ts is not -1 and whose youtube_ts is -1, built
     * from todays_ts, id and time_ts in that argument order. No ORDER BY is given, and no matching
     * rows give an empty list.
     */
    public static ArrayList loadPendingKeys(final Context context, final DatabaseHelper dbHelper) {
        ArrayList listUnDone = new ArrayList();
        AlarmKey alarmKey;
        Cursor cursor = null;
        String sTableName = context.getString(R.string.table_name);
        String sAll = context.getString(R.string.db_column_id);
        String sTime_ts = context.getString(R.string.db_column_time_ts);
        String sTodays = context.getString(R.string.db_column_todays_ts);
        String sYoutube = context.getString(R.string.db_column_youtube_ts);
        String[] sProjection = {sAll, sTime_ts, sTodays, sYoutube};
        String sSelection = context.getString(R.string.db_column_todays_ts) + " != ? AND " + context.getString(R.string.db_column_youtube_ts) + " = ?";
        cursor = dbHelper.getWritableDatabase().query(sTableName, sProjection, sSelection, new String[]{"-1", "-1"}, null, null,
                null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                long todays_id = cursor.getLong(cursor.getColumnIndex(context.getString(R.string.db_column_todays_ts)));
                long alarm_id = cursor.getLong(cursor.getColumnIndex(context.getString(R.string.db_column_id)));
                long ts_id = cursor.getLong(cursor.getColumnIndex(context.getString(R.string.db_column_time_ts)));
                alarmKey = new AlarmKey(todays_id, alarm_id, ts_id);
                listUnDone.add(i, alarmKey);
                i++;
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return listUnDone;
    }


}
