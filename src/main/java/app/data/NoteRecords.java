/*
 * Reads and writes rows of a notes table through a caller-supplied DatabaseHelper. The table name
 * and every column name come from string resources, so SQL text and ContentValues keys share one
 * source. Single-row loads and the range and recency queries turn cursor rows into ContentValues,
 * ContentRecord or TimeSpan objects, while insert, update4, deleteById and clearAll change the
 * table. exportAll and importRecord form a round trip: export writes 25 numbered fields per note,
 * each Base64-encoded by BackupManager, and import maps the same numbers back to columns before
 * calling insert. Each query method closes its cursor before it returns.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.dds.free.R;
import app.timeline2.TimeSpan;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Declared abstract and holding only static methods, so it is used through the class name. The
 * static synchronized methods all lock NoteRecords.class, which serializes deleteById, loadValues,
 * loadRecent, insert and update4 against each other. clearAll, exportAll, findInRange and the
 * parsing part of importRecord take no lock.
 */
public abstract class NoteRecords {

    /**
     * Passing a null where clause to SQLiteDatabase.delete removes every row of the notes table,
     * and delete returns the number of rows it removed.
     */
    public static boolean clearAll(Activity activity, DatabaseHelper dbh) {
        long rowId = -1;
        String table = activity.getResources().getString(R.string.table_of_notes);
        SQLiteDatabase db = dbh.getWritableDatabase();
        rowId = db.delete(table, null, null);
        if (rowId == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the same id to ReportDao.deleteById and then ScheduleDao.deleteById before it removes
     * the note row whose _id matches. The result is true whatever the three delete calls removed,
     * so it cannot signal that no note had that id.
     */
    public static synchronized boolean deleteById(long id, Activity activity, DatabaseHelper dbh) {
        String table = activity.getResources().getString(R.string.table_of_notes);
        // The id is bound as a string argument to the ? placeholder rather than spliced into the
        // SQL; id 42 becomes the array {"42"}.
        String[] whereArgs = {"" + id};
        ReportDao.deleteById(id, activity, dbh);
        ScheduleDao.deleteById(id, activity, dbh);
        SQLiteDatabase db = dbh.getWritableDatabase();
        db.delete(table, "_id = ?", whereArgs);

        return true;
    }

    /**
     * Export all notes/annos into a list of Strings
     *
     * @param ctx The context
     * @param dbh The DatabaseHelper
     * @return ArrayList One String per note/anno, the first one with the header, or null if there are none
     */
    public static ArrayList exportAll(Context ctx, DatabaseHelper dbh) {
        // Entries are added in cursor order. number starts at 0 and rises after each add, so it
        // always equals the list size and add(number, entry) acts as a plain append.
        ArrayList result = new ArrayList();

        String table = ctx.getResources().getString(R.string.table_of_notes);
        String joinTable = ctx.getResources().getString(R.string.tag);
        // Only the id column is fetched here. Every other field comes from a separate loadValues
        // call per row, so the export runs one extra query per note while this cursor is still
        // open.
        String[] allColumns = {ctx.getResources().getString(R.string.note_id_key)};
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String havingClause = null;
        String orderBy = null;

        // A readable database is enough because this method only queries and never writes.
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor c = db.query(table, allColumns, selection, selectionArgs, groupBy, havingClause, orderBy, null);

        String joinItem1 = ctx.getResources().getString(R.string.xml_tag);
        String joinItem2 = ctx.getResources().getString(R.string.xml_data_end);
        String joinItem3 = ctx.getResources().getString(R.string.xml_quotes);
        String joinItem4 = ctx.getResources().getString(R.string.xml_end);
        String joinItem5 = ctx.getResources().getString(R.string.xml_tag_end);
        String joinItem7 = ctx.getResources().getString(R.string.item);
        String joinItem8 = ctx.getResources().getString(R.string.item_end);

        // intro wraps the tag resource text between the item and item-end markers and is placed in
        // front of the first entry only.
        String intro = joinItem7 + joinTable + joinItem8;
        int number = 0;
        // moveToFirst fails on an empty result, so an empty table makes the method return null
        // rather than an empty list. Callers must test for null before iterating.
        if (c != null && c.moveToFirst()) {
            do {

                long rowId = c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.note_id_key)));
                // The row id is written as plain digits between the end and quote markers. The
                // numbered fields that follow are Base64-encoded.
                String entry = intro + joinItem4 + rowId + joinItem3;

                // loadValues returns null when the id has no row. Each field below is read back
                // through the ContentRecord built from these values.
                ContentValues values = loadValues(rowId, ctx, dbh);
                ContentRecord anno = new ContentRecord(rowId, values);
                // Every field follows one pattern: tag marker, field number, quote marker, Base64
                // of the value, data-end marker, the same number again, quote marker. With field 0
                // and a start date of 1000, the text "1000" is what gets encoded. The "" + value
                // concatenation turns a null into the text null before encoding.
                entry = entry + joinItem1 + "0" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsLong(ctx.getResources().getString(R.string.startdate_key))) + joinItem2 + "0" + joinItem3;
                // Field numbers 0 to 24 must stay in step with the prefixes importRecord tests.
                // Renumbering or reordering one side alone would send values into the wrong
                // columns on import.
                entry = entry + joinItem1 + "1" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.note_key))) + joinItem2 + "1" + joinItem3;
                entry = entry + joinItem1 + "2" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsLong(ctx.getResources().getString(R.string.enddate_key))) + joinItem2 + "2" + joinItem3;
                entry = entry + joinItem1 + "3" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.uri_key))) + joinItem2 + "3" + joinItem3;
                entry = entry + joinItem1 + "4" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsLong(ctx.getResources().getString(R.string.end_rep_key))) + joinItem2 + "4" + joinItem3;
                entry = entry + joinItem1 + "5" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsLong(ctx.getResources().getString(R.string.end_warn_key))) + joinItem2 + "5" + joinItem3;
                entry = entry + joinItem1 + "6" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.end_method_key))) + joinItem2 + "6" + joinItem3;
                entry = entry + joinItem1 + "7" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.clienthours_key))) + joinItem2 + "7" + joinItem3;
                entry = entry + joinItem1 + "8" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.clienthourly_key))) + joinItem2 + "8" + joinItem3;
                entry = entry + joinItem1 + "9" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.clientmileages_key))) + joinItem2 + "9" + joinItem3;
                entry = entry + joinItem1 + "10" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.clientname_key))) + joinItem2 + "10" + joinItem3;
                entry = entry + joinItem1 + "11" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.collectiveinvoice_key))) + joinItem2 + "11" + joinItem3;
                // Fields 12 to 15 are stored as doubles by loadValues but fetched here with
                // getAsString, which yields their decimal text such as 0.0. importRecord parses
                // that text back with Double.valueOf.
                entry = entry + joinItem1 + "12" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.discount_key))) + joinItem2 + "12" + joinItem3;
                entry = entry + joinItem1 + "13" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.noprint_key))) + joinItem2 + "13" + joinItem3;
                entry = entry + joinItem1 + "14" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.status_key))) + joinItem2 + "14" + joinItem3;
                entry = entry + joinItem1 + "15" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.taxratelist_key))) + joinItem2 + "15" + joinItem3;
                entry = entry + joinItem1 + "16" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.salesrate_key))) + joinItem2 + "16" + joinItem3;
                entry = entry + joinItem1 + "17" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.salesrateunit_key))) + joinItem2 + "17" + joinItem3;
                entry = entry + joinItem1 + "18" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsString(ctx.getResources().getString(R.string.contracturi_key))) + joinItem2 + "18" + joinItem3;
                // Fields 19 and 20 are ints in loadValues, so getAsInteger returns them unchanged.
                // Their digits parse back with Integer.valueOf on import.
                entry = entry + joinItem1 + "19" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsInteger(ctx.getResources().getString(R.string.reminder_minutes_key))) + joinItem2 + "19" + joinItem3;
                entry = entry + joinItem1 + "20" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsInteger(ctx.getResources().getString(R.string.default_invoice_action_key))) + joinItem2 + "20" + joinItem3;
                // getAsDouble gives a decimal text such as 0.35 for the meal and mileage rates.
                // That text matches the Double.valueOf parse in importRecord.
                entry = entry + joinItem1 + "21" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsDouble(ctx.getResources().getString(R.string.mealrate_key))) + joinItem2 + "21" + joinItem3;
                entry = entry + joinItem1 + "22" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsDouble(ctx.getResources().getString(R.string.mileagerate_key))) + joinItem2 + "22" + joinItem3;
                entry = entry + joinItem1 + "23" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsLong(ctx.getResources().getString(R.string.total_time_minutes_key))) + joinItem2 + "23" + joinItem3;
                // loadValues stores repetition as an int, so getAsLong widens it here. The digits
                // still parse back with Integer.valueOf on import.
                entry = entry + joinItem1 + "24" + joinItem3 +
                        BackupManager.encodeBase64("" + anno.getValues().getAsLong(ctx.getResources().getString(R.string.repetition_key))) + joinItem2 + "24" + joinItem3;
                // joinItem5 closes the entry after field 24, so each list element holds one
                // complete note.
                entry = entry + joinItem5;
                result.add(number, entry);
                number++;
                // only the first entry carries the header
                intro = "";
            } while (c.moveToNext());
        } else {
            result = null;
        }
        if (c != null) {
            c.close();
        }

        return result;
    }

    /**
     * Find all Notes/Annos between the borders start and end of a calendar.
     *
     * @param ctx   The Context of the Activity
     * @param dbh   The DatabaseHelper
     * @param start The startdate of the period
     * @param end   The enddate of the period
     * @return ArrayList A list of all objects in the limited period
     */
    public static ArrayList findInRange(Context ctx, DatabaseHelper dbh, long start, long end) {
        ArrayList result = new ArrayList();

        String table = ctx.getString(R.string.table_of_notes);
        String[] allColumns = {"_id",
                ctx.getString(R.string.startdate_key),
                ctx.getString(R.string.total_time_minutes_key),
                ctx.getString(R.string.enddate_key),
                ctx.getString(R.string.end_rep_key),
                ctx.getString(R.string.clientmileages_key),
                ctx.getString(R.string.end_warn_key),
                ctx.getString(R.string.end_method_key),
                ctx.getString(R.string.repetition_key)
        };
        // Each of the three time columns, end_rep, end_warn and enddate, is compared against the
        // same start and end. That is why selectionArgs repeats the start-end pair three times in
        // the same order as the placeholders.
        String selection = "  (" + ctx.getString(R.string.end_rep_key) + " >= ?  AND " + ctx.getString(R.string.end_rep_key) + " <= ?  ) |   (" + ctx.getString(R.string.end_warn_key) + " >= ?  AND " + ctx.getString(R.string.end_warn_key) + " <= ?  ) | ( " + ctx.getString(R.string.enddate_key) + " >= ?  AND " + ctx.getString(R.string.enddate_key) + " <= ?  )";
        String[] selectionArgs = {"" + start, "" + end, "" + start, "" + end, "" + start, "" + end,};
        String groupBy = null;
        String havingClause = null;
        // Rows are sorted by end_rep plus enddate, descending. A note with end_rep -1 and enddate
        // 5000 gets the sort key 4999, and one with end_rep 7000 and enddate 5000 gets 12000 and
        // comes first.
        String orderBy = ctx.getString(R.string.end_rep_key) + " + " + ctx.getString(R.string.enddate_key) + " DESC";

        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor c = db.query(table, allColumns, selection, selectionArgs, groupBy, havingClause, orderBy, null);

        if (c != null && c.moveToFirst()) {
            int index = 0;
            Long annoId;
            long checkTime;
            boolean isActive;
            // Each row yields at most one span, built from the single time chosen below.
            do {
                annoId = new Long(c.getLong(c.getColumnIndex(ctx.getString(R.string.note_id_key))));
                // end_rep equal to -1 marks a note without an end repetition: then enddate is
                // checked and the span is inactive. Otherwise repetition 0 selects end_rep, any
                // other repetition selects end_warn, and the span is active. For example, end_rep
                // 7000, repetition 2 and end_warn 6500 give checkTime 6500 with isActive true.
                if (c.getLong(c.getColumnIndex(ctx.getString(R.string.end_rep_key))) != -1) {
                    if (c.getInt(c.getColumnIndex(ctx.getString(R.string.repetition_key))) == 0) {
                        checkTime = c.getLong(c.getColumnIndex(ctx.getString(R.string.end_rep_key)));
                    } else {
                        checkTime = c.getLong(c.getColumnIndex(ctx.getString(R.string.end_warn_key)));
                    }
                    isActive = true;
                } else {
                    checkTime = c.getLong(c.getColumnIndex(ctx.getString(R.string.enddate_key)));
                    isActive = false;
                }
                // Whatever the SQL filter returns, a row is kept only when its one chosen time
                // lies in [start, end], with both ends inclusive. With start 6000 and end 6500, a
                // checkTime of 6500 is kept and one of 6501 is dropped.
                if (checkTime >= start && checkTime <= end) {
                    TimeSpan span = new TimeSpan(annoId, checkTime, isActive);
                    // index counts only kept rows, so add(index, span) appends spans in the
                    // query's sort order.
                    result.add(index, span);
                    ++index;
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Load all fields of a note/an anno from the database.
     *
     * @param id   The id of the note to load.
     * @param ctx  The context
     * @param dbh  The DatabaseHelper
     * @return ContentValues the values to be found, or null if there is no such note
     */
    public static synchronized ContentValues loadValues(long id, Context ctx, DatabaseHelper dbh) {
        ContentValues result = new ContentValues();
        String table = ctx.getResources().getString(R.string.table_of_notes);
        // Selecting * lets each column below be looked up by name with getColumnIndex instead of
        // relying on a fixed projection order.
        String[] allColumns = {"*"};
        String selection = ctx.getResources().getString(R.string.note_id_key) + " = ?";
        String[] selectionArgs = {"" + id};
        String groupBy = null;
        String havingClause = null;
        String orderBy = null;

        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor c = db.query(table, allColumns, selection, selectionArgs, groupBy, havingClause, orderBy, null);

        // Only the first matching row is read. Since the match is on the id, at most one row is
        // expected.
        if (c != null && c.moveToFirst()) {

            // The getter used for each column fixes the Java type stored. Longs hold the start and
            // end dates, end_rep, end_warn and total minutes. Ints hold reminder minutes, default
            // invoice action and repetition. Doubles hold discount, noprint, status, taxratelist
            // and the meal and mileage rates. Strings hold the rest. exportAll and importRecord
            // assume these same types.
            result.put(ctx.getResources().getString(R.string.startdate_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.startdate_key))));
            result.put(ctx.getResources().getString(R.string.note_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.note_key))));
            result.put(ctx.getResources().getString(R.string.enddate_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.enddate_key))));
            result.put(ctx.getResources().getString(R.string.uri_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.uri_key))));
            result.put(ctx.getResources().getString(R.string.end_rep_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.end_rep_key))));
            result.put(ctx.getResources().getString(R.string.end_warn_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.end_warn_key))));
            result.put(ctx.getResources().getString(R.string.end_method_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.end_method_key))));
            result.put(ctx.getResources().getString(R.string.clienthours_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.clienthours_key))));
            result.put(ctx.getResources().getString(R.string.clienthourly_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.clienthourly_key))));
            result.put(ctx.getResources().getString(R.string.clientmileages_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.clientmileages_key))));
            result.put(ctx.getResources().getString(R.string.clientname_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.clientname_key))));
            result.put(ctx.getResources().getString(R.string.collectiveinvoice_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.collectiveinvoice_key))));
            result.put(ctx.getResources().getString(R.string.discount_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.discount_key))));
            result.put(ctx.getResources().getString(R.string.noprint_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.noprint_key))));
            result.put(ctx.getResources().getString(R.string.status_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.status_key))));
            result.put(ctx.getResources().getString(R.string.taxratelist_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.taxratelist_key))));
            result.put(ctx.getResources().getString(R.string.salesrate_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.salesrate_key))));
            result.put(ctx.getResources().getString(R.string.salesrateunit_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.salesrateunit_key))));
            result.put(ctx.getResources().getString(R.string.contracturi_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.contracturi_key))));
            result.put(ctx.getResources().getString(R.string.reminder_minutes_key), c.getInt(c.getColumnIndex(ctx.getResources().getString(R.string.reminder_minutes_key))));
            result.put(ctx.getResources().getString(R.string.default_invoice_action_key), c.getInt(c.getColumnIndex(ctx.getResources().getString(R.string.default_invoice_action_key))));
            result.put(ctx.getResources().getString(R.string.mealrate_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.mealrate_key))));
            result.put(ctx.getResources().getString(R.string.mileagerate_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.mileagerate_key))));
            result.put(ctx.getResources().getString(R.string.total_time_minutes_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.total_time_minutes_key))));
            result.put(ctx.getResources().getString(R.string.repetition_key), c.getInt(c.getColumnIndex(ctx.getResources().getString(R.string.repetition_key))));
        } else {
            // When the id has no row, result becomes null rather than an empty ContentValues, so
            // callers can tell a missing note from one with empty fields.
            result = null;
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Load all objects whose dates lie after the start of the chosen period
     *
     * @param ctx   The context
     * @param dbh   The DatabaseHelper
     * @param earliest The period to look back: 1 one day, 2 three days, 3 a week, 4 a month, 5 everything
     * @param flags    The type of object to load: 1 only with end repetition, 2 only without
     * @return ArrayList The loaded objects
     */
    public static synchronized ArrayList loadRecent(Context ctx, DatabaseHelper dbh, int earliest, int flags) {
        ArrayList result = new ArrayList();

        String table = ctx.getResources().getString(R.string.table_of_notes);
        String[] allColumns = {"*"};
        // The same cutoff is bound to both end_rep and enddate. The flags test in the loop then
        // narrows rows by whether end_rep is -1.
        String selection = "(" + ctx.getResources().getString(R.string.end_rep_key) + " > ? ) |  ( " + ctx.getResources().getString(R.string.enddate_key) + " > ? )";
        String[] selectionArgs;
        String groupBy = null;
        String havingClause = null;
        String orderBy;
        long rowId;
        boolean belongs;

        // The cutoff starts at today 23:59:00 in the default time zone of the Calendar instance.
        // Only the millisecond field keeps its current value, because it is never set.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        // earliest moves the cutoff back 1, 3, 7 or 31 days. If today is day 10 of a month,
        // earliest 3 gives day 3 at 23:59. Case 5 keeps the time of day but moves the date to the
        // fixed early year set in code. Any other value leaves the cutoff at today 23:59.
        switch (earliest) {
            case 1:
                cal.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case 2:
                cal.add(Calendar.DAY_OF_YEAR, -3);
                break;
            case 3:
                cal.add(Calendar.DAY_OF_YEAR, -7);
                break;
            case 4:
                cal.add(Calendar.DAY_OF_YEAR, -31);
                break;
            case 5:
                cal.set(1970, Calendar.FEBRUARY, 1);
                break;
        }
        // Both placeholders take the same cutoff in epoch milliseconds, in the order the selection
        // lists end_rep and enddate.
        selectionArgs = new String[]{"" + cal.getTimeInMillis(), "" + cal.getTimeInMillis()};
        // The sort key is the same end_rep plus enddate sum used by findInRange, so both lists
        // come out ordered alike.
        orderBy = ctx.getResources().getString(R.string.end_rep_key) + " + " + ctx.getResources().getString(R.string.enddate_key) + " DESC";
        SQLiteDatabase db = dbh.getWritableDatabase();
        Cursor c = db.query(table, allColumns, selection, selectionArgs, groupBy, havingClause, orderBy, null);

        if (c != null && c.moveToFirst()) {
            int index = 0;
            do {
                // rowId holds the end_rep value here, not an id. flags 1 keeps only rows whose
                // end_rep is not -1, and flags 2 keeps only rows whose end_rep is -1. Any other
                // flags value keeps every row the query returned.
                belongs = true;
                rowId = c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.end_rep_key)));
                if (flags == 1 && rowId == -1) {
                    belongs = false;
                }
                if (flags == 2 && rowId != -1) {
                    belongs = false;
                }
                if (belongs) {
                    Long annoId = new Long(c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.note_id_key))));
                    // These puts copy the same columns with the same getter types as loadValues,
                    // so both paths build identical ContentValues. A column added to one must be
                    // added to the other as well.
                    ContentValues values = new ContentValues();
                    values.put(ctx.getResources().getString(R.string.startdate_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.startdate_key))));
                    values.put(ctx.getResources().getString(R.string.note_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.note_key))));
                    values.put(ctx.getResources().getString(R.string.enddate_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.enddate_key))));
                    values.put(ctx.getResources().getString(R.string.uri_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.uri_key))));
                    values.put(ctx.getResources().getString(R.string.end_rep_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.end_rep_key))));
                    values.put(ctx.getResources().getString(R.string.end_warn_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.end_warn_key))));
                    values.put(ctx.getResources().getString(R.string.end_method_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.end_method_key))));
                    values.put(ctx.getResources().getString(R.string.clienthours_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.clienthours_key))));
                    values.put(ctx.getResources().getString(R.string.clienthourly_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.clienthourly_key))));
                    values.put(ctx.getResources().getString(R.string.clientmileages_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.clientmileages_key))));
                    values.put(ctx.getResources().getString(R.string.clientname_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.clientname_key))));
                    values.put(ctx.getResources().getString(R.string.collectiveinvoice_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.collectiveinvoice_key))));
                    values.put(ctx.getResources().getString(R.string.discount_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.discount_key))));
                    values.put(ctx.getResources().getString(R.string.noprint_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.noprint_key))));
                    values.put(ctx.getResources().getString(R.string.status_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.status_key))));
                    values.put(ctx.getResources().getString(R.string.taxratelist_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.taxratelist_key))));
                    values.put(ctx.getResources().getString(R.string.salesrate_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.salesrate_key))));
                    values.put(ctx.getResources().getString(R.string.salesrateunit_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.salesrateunit_key))));
                    values.put(ctx.getResources().getString(R.string.contracturi_key), c.getString(c.getColumnIndex(ctx.getResources().getString(R.string.contracturi_key))));
                    values.put(ctx.getResources().getString(R.string.reminder_minutes_key), c.getInt(c.getColumnIndex(ctx.getResources().getString(R.string.reminder_minutes_key))));
                    values.put(ctx.getResources().getString(R.string.default_invoice_action_key), c.getInt(c.getColumnIndex(ctx.getResources().getString(R.string.default_invoice_action_key))));
                    values.put(ctx.getResources().getString(R.string.mealrate_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.mealrate_key))));
                    values.put(ctx.getResources().getString(R.string.mileagerate_key), c.getDouble(c.getColumnIndex(ctx.getResources().getString(R.string.mileagerate_key))));
                    values.put(ctx.getResources().getString(R.string.total_time_minutes_key), c.getLong(c.getColumnIndex(ctx.getResources().getString(R.string.total_time_minutes_key))));
                    values.put(ctx.getResources().getString(R.string.repetition_key), c.getInt(c.getColumnIndex(ctx.getResources().getString(R.string.repetition_key))));
                    // Records are appended in the query's order, largest end_rep plus enddate
                    // first. Each record gets the id read from note_id_key.
                    ContentRecord anno = new ContentRecord(annoId.longValue(), values);
                    result.add(index, anno);
                    index++;
                }
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Insert a note/anno into the database
     *
     * @param values The values to insert
     * @param ctx    The context
     * @param dbh    The DatabaseHelper
     * @return long ID of the new inserted note
     */
    public static synchronized long insert(ContentValues values, Context ctx, DatabaseHelper dbh) {
        long rowId = -1;
        String table = ctx.getResources().getString(R.string.table_of_notes);
        SQLiteDatabase db = dbh.getWritableDatabase();
        // insertOrThrow throws SQLException when the row cannot be inserted instead of returning
        // -1. On success the -1 start value is replaced by the new row id.
        rowId = db.insertOrThrow(table, null, values);

        return rowId;
    }

    /**
     * Parse the exported lines of one note/anno and insert it; nothing is inserted if a line can't be parsed.
     */
    public static void importRecord(Activity activity, DatabaseHelper dbh, long rowId, String[] entry) {
        // values stays empty until the loop fills it. It is set to null on any parsing failure,
        // which is how the method decides not to insert.
        ContentValues values = new ContentValues();
        String joinItem = activity.getResources().getString(R.string.xml_tag);
        String joinItem3 = activity.getResources().getString(R.string.xml_quotes);

        try {
            // The id from the export goes into note_id_key, so the reinserted row keeps the id it
            // was exported with instead of receiving a new one. insert runs after the try block,
            // so an exception thrown by insertOrThrow there reaches the caller rather than being
            // caught.
            values.put(activity.getResources().getString(R.string.note_id_key), rowId);
            // Each line is matched against its tag, number and quote prefix, and a line matching
            // no prefix is skipped. Fields missing from entry are never put into values, so the
            // insert leaves those columns to the table's defaults.
            for (String line : entry) {
                if (line.startsWith(joinItem + "0" + joinItem3)) {
                    // The value is everything after the first '>' up to the end of the line. It is
                    // decoded from Base64 and then parsed to the column's type. The text null
                    // under field 0, for example, makes Long.valueOf throw.
                    values.put(activity.getResources().getString(R.string.startdate_key), Long.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "1" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.note_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "2" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.enddate_key), Long.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "3" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.uri_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "4" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.end_rep_key), Long.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "5" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.end_warn_key), Long.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "6" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.end_method_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "7" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.clienthours_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "8" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.clienthourly_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "9" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.clientmileages_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "10" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.clientname_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "11" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.collectiveinvoice_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "12" + joinItem3)) {
                    // Fields 12 to 15 are parsed as doubles, matching the getDouble reads in
                    // loadValues.
                    values.put(activity.getResources().getString(R.string.discount_key), Double.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "13" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.noprint_key), Double.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "14" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.status_key), Double.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "15" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.taxratelist_key), Double.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "16" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.salesrate_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "17" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.salesrateunit_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "18" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.contracturi_key), BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length())));
                } else if (line.startsWith(joinItem + "19" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.reminder_minutes_key), Integer.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "20" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.default_invoice_action_key), Integer.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "21" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.mealrate_key), Double.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "22" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.mileagerate_key), Double.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "23" + joinItem3)) {
                    values.put(activity.getResources().getString(R.string.total_time_minutes_key), Long.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                } else if (line.startsWith(joinItem + "24" + joinItem3)) {
                    // repetition is parsed as an int, matching the getInt read in loadValues, even
                    // though exportAll wrote it with getAsLong.
                    values.put(activity.getResources().getString(R.string.repetition_key), Integer.valueOf(BackupManager.decodeBase64(line.substring(line.indexOf(">") + 1, line.length()))));
                }
            }
        } catch (Exception e) {
            // Any failure, whether in decoding, substring handling or number parsing, discards the
            // whole note by nulling values. A partly parsed note is therefore never inserted.
            values = null;
        }
        if (values != null) {
            insert(values, activity, dbh);
        }
    }

    /**
     * Update all note/anno fields
     * @param id       The id of the note in the database
     * @param values  The fields to be changed or added
     * @param activity The activity
     * @param dbh      The DatabaseHelper
     * @return boolean Always true
     */
    public static synchronized boolean update4(long id, ContentValues values, Activity activity, DatabaseHelper dbh) {
        String table = activity.getResources().getString(R.string.table_of_notes);
        String[] whereArgs = {"" + id};
        SQLiteDatabase db = dbh.getWritableDatabase();
        // Only the keys present in values are written; every column not in values keeps its stored
        // value. The row count from update is not checked, so an id with no matching row still
        // leads to true.
        db.update(table, values, "_id = ?", whereArgs);

        return true;
    }
}
