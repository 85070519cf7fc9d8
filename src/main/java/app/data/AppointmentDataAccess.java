/*
 * Stores and reads rows of one table whose table and column names come from string resources,
 * which are resolved through the Context on every call. Reads go through BookmarksBackup.firstRow
 * and BookmarksBackup.rows, which return every column keyed by its name. Writes use the writable
 * database directly or BookmarksBackup.updateById. The many one-line methods are aliases that
 * forward to getById, insert, update, delete or getAll, so all behaviour lives in those five.
 * Backup calls follow the shared flag steps of BookmarksBackup: resetAllFlags, then restore for
 * each backup line, then deleteUnassigned.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.util.Pair;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The resources (services/rooms) table, the table PrefStore.createTables builds under R.string.tblName_Rooms:
 * lists, rows by id, insert, update, delete, names, and the backup module for the "appoint"
 * prefix. ResourceStore and RoomRecords are this class.
 */
public abstract class AppointmentDataAccess {

    // Columns in the order createTables declares them; the backup field index is the position.
    private static final int[] COLUMNS = {
            R.string.res_COLUMN_RESVALUES,      // name
            R.string.res_COLUMN_RESVALUES2,     // description
            R.string.col_res_duration,
            R.string.res_COLUMN_ASSOCIATION,
            R.string.col_res_code,
            R.string.col_res_position,
            R.string.col_res_discount,
            R.string.res_COLUMN_COLOR,
            R.string.res_COLUMN_FONTCOLOR,
            R.string.res_COLUMN_RESSEPARATOR    // separator (1)
    };

    /**
     * These are resource ids, not names: table and col turn them into the strings the queries use,
     * so the real table and column names live in the app's string resources.
     */
    private static final int COL_TABLE = R.string.tblName_Rooms;
    private static final int COL_NAME = R.string.res_COLUMN_RESVALUES;
    private static final int COL_POSITION = R.string.col_res_position;
    private static final int COL_FLAG = R.string.db_field_attachment_flag;

    private static String table(Context context) {
        return context.getResources().getString(COL_TABLE);
    }

    private static String col(Context context, int res) {
        return context.getResources().getString(res);
    }

    // ---------------------------------------------------------------- rows

    /**
     * Every column of one resource, "_id" included; null when the id does not exist.
     */
    public static synchronized ContentValues getById(long id, Context context, DatabaseHelper dbHelper) {
        // The id goes in as a bound argument and firstRow limits the query to one row, so an
        // unknown id yields null rather than an exception. No order is needed because at most one
        // row is read.
        return BookmarksBackup.firstRow(dbHelper, table(context), "_id = ?", new String[]{"" + id}, null);
    }

    public static ContentValues getRoom(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    public static ContentValues readRow(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    public static ContentValues getAppointmentValues(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    public static ContentValues loadRecord(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    public static ContentValues loadResource(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    public static ContentValues getService(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    public static ContentValues loadAppointment(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    public static ContentValues getRecord(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    public static ContentValues loadById(long id, Context context, DatabaseHelper dbHelper) {
        return getById(id, context, dbHelper);
    }

    /** Inserts a resource and returns its new id (-1 on failure). */
    public static synchronized long insert(ContentValues values, Context context, DatabaseHelper dbHelper) {
        // The values are passed through unchanged, so the caller must supply every column it
        // needs, including the position column if the row should sort where intended in getAll.
        return dbHelper.getWritableDatabase().insert(table(context), null, values);
    }

    public static long insertRecord(ContentValues values, Context context, DatabaseHelper dbHelper) {
        return insert(values, context, dbHelper);
    }

    public static synchronized boolean update(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        // Returns false when no row has this id, because updateById only reports whether the
        // updated row count was above zero.
        return BookmarksBackup.updateById(dbHelper, table(context), id, values);
    }

    public static boolean updateRecord(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        return update(id, values, context, dbHelper);
    }

    public static synchronized boolean delete(long id, Context context, DatabaseHelper dbHelper) {
        // The count of deleted rows becomes a boolean, so an unknown id gives a count of 0 and
        // returns false.
        int c = dbHelper.getWritableDatabase().delete(table(context), "_id = ?", new String[]{"" + id});
        return c > 0;
    }

    public static boolean deleteRecord(long id, Context context, DatabaseHelper dbHelper) {
        return delete(id, context, dbHelper);
    }

    // ---------------------------------------------------------------- lists

    /**
     * All resources, separators included, as (id, values) records in list order.
     */
    public static synchronized ArrayList<ContentRecord> getAll(Context context, DatabaseHelper dbHelper) {
        // Sorting on position and then _id puts rows with equal positions in id order. For
        // example, ids 5, 7 and 6 with positions 2, 1 and 1 come back as 6, 7, 5.
        return BookmarksBackup.rows(dbHelper, table(context), null, null, col(context, COL_POSITION) + ", _id");
    }

    public static ArrayList<ContentRecord> getRooms(Context context, DatabaseHelper dbHelper) {
        return getAll(context, dbHelper);
    }

    public static ArrayList<ContentRecord> loadRecords(Context context, DatabaseHelper dbHelper) {
        return getAll(context, dbHelper);
    }

    public static ArrayList<ContentRecord> getServices(Context context, DatabaseHelper dbHelper) {
        return getAll(context, dbHelper);
    }

    public static ArrayList<ContentRecord> loadAll(Context context, DatabaseHelper dbHelper) {
        return getAll(context, dbHelper);
    }

    /** Resource id to name. */
    public static HashMap<Long, String> getRoomNames(Context context, DatabaseHelper dbHelper) {
        // The map is built from the full getAll list, so each call runs a query over the whole
        // table. A NULL name maps its id to null rather than leaving the id out.
        return BookmarksBackup.columnTexts(getAll(context, dbHelper), col(context, COL_NAME));
    }

    public static HashMap<Long, String> loadNames(Context context, DatabaseHelper dbHelper) {
        return getRoomNames(context, dbHelper);
    }

    /** (id, name) pairs in list order. */
    public static ArrayList<Pair<Long, String>> getServiceNames(Context context, DatabaseHelper dbHelper) {
        // Unlike getRoomNames, this keeps the position order from getAll, which a HashMap would
        // lose.
        ArrayList<Pair<Long, String>> list = new ArrayList<Pair<Long, String>>();
        for (ContentRecord r : getAll(context, dbHelper)) {
            list.add(new Pair<Long, String>(r.getTimestamp(), r.getValues().getAsString(col(context, COL_NAME))));
        }
        return list;
    }

    // ---------------------------------------------------------------- backup

    public static boolean deleteAll(Context context, DatabaseHelper dbHelper) {
        return BookmarksBackup.deleteRows(dbHelper, table(context));
    }

    public static void resetAllFlags(Context context, DatabaseHelper dbHelper) {
        BookmarksBackup.resetFlags(context, dbHelper, table(context), COL_FLAG);
    }

    public static void deleteUnassigned(Context context, DatabaseHelper dbHelper) {
        BookmarksBackup.deleteUnassigned(context, dbHelper, table(context), COL_FLAG);
    }

    public static ArrayList exportAll(Context context, DatabaseHelper dbHelper) {
        // The COLUMNS order decides the field indices written here and read back in restore.
        // Reordering COLUMNS, or inserting into it, would send fields of earlier backups to the
        // wrong columns.
        return BookmarksBackup.exportRows(context, dbHelper, table(context), context.getString(R.string.appoint), COLUMNS);
    }

    public static void restore(Context context, DatabaseHelper dbHelper, long id, String[] fields, boolean partialRestore) {
        // Each row is replaced by its _id and marked with flag 1. A row with any field that fails
        // to decode is skipped entirely; see BookmarksBackup.restoreRow.
        BookmarksBackup.restoreRow(context, dbHelper, table(context), COLUMNS, COL_FLAG, id, fields);
    }
}
