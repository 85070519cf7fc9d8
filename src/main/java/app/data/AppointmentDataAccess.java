package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The resources (services/rooms) table, the table PrefStore.createTables builds under 2131820772:
 * lists, rows by id, insert, update, delete, names, and the backup module for the "appoint"
 * prefix. ResourceStore and RoomRecords are this class.
 */
public abstract class AppointmentDataAccess {

    // Columns in the order createTables declares them; the backup field index is the position.
    private static final int[] COLUMNS = {
            2131821062,     // name
            2131821061,     // description
            2131821059,
            2131821054,
            2131821057,
            2131821060,     // list position
            2131821055,
            2131821056,     // colour
            2131821063,     // text colour
            2131821058      // separator (1)
    };

    private static final int COL_TABLE = 2131820772;
    private static final int COL_NAME = 2131821062;
    private static final int COL_POSITION = 2131821060;
    private static final int COL_FLAG = 2131821051;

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
        ContentValues values = null;
        Cursor cursor = dbHelper.getReadableDatabase().query(table(context), null, "_id = ?",
                new String[]{"" + id}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                values = BookmarksBackup.readRow(cursor);
            }
            cursor.close();
        }
        return values;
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
        return dbHelper.getWritableDatabase().insert(table(context), null, values);
    }

    public static long insertRecord(ContentValues values, Context context, DatabaseHelper dbHelper) {
        return insert(values, context, dbHelper);
    }

    public static synchronized boolean update(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        int c = dbHelper.getWritableDatabase().update(table(context), values, "_id = ?", new String[]{"" + id});
        return c > 0;
    }

    public static boolean updateRecord(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        return update(id, values, context, dbHelper);
    }

    public static synchronized boolean delete(long id, Context context, DatabaseHelper dbHelper) {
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
        ArrayList<ContentRecord> result = new ArrayList<ContentRecord>();
        Cursor cursor = dbHelper.getReadableDatabase().query(table(context), null, null, null, null, null,
                col(context, COL_POSITION) + ", _id");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = BookmarksBackup.readRow(cursor);
                    result.add(new ContentRecord(values.getAsLong("_id"), values));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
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
        HashMap<Long, String> map = new HashMap<Long, String>();
        for (ContentRecord r : getAll(context, dbHelper)) {
            map.put(r.getTimestamp(), r.getValues().getAsString(col(context, COL_NAME)));
        }
        return map;
    }

    public static HashMap<Long, String> loadNames(Context context, DatabaseHelper dbHelper) {
        return getRoomNames(context, dbHelper);
    }

    /** (id, name) pairs in list order. */
    public static ArrayList<Pair<Long, String>> getServiceNames(Context context, DatabaseHelper dbHelper) {
        ArrayList<Pair<Long, String>> list = new ArrayList<Pair<Long, String>>();
        for (ContentRecord r : getAll(context, dbHelper)) {
            list.add(new Pair<Long, String>(r.getTimestamp(), r.getValues().getAsString(col(context, COL_NAME))));
        }
        return list;
    }

    // ---------------------------------------------------------------- backup

    public static boolean deleteAll(Context context, DatabaseHelper dbHelper) {
        int c = dbHelper.getWritableDatabase().delete(table(context), null, null);
        return c > 0;
    }

    public static void resetAllFlags(Context context, DatabaseHelper dbHelper) {
        ContentValues values = new ContentValues();
        values.put(col(context, COL_FLAG), -1);
        dbHelper.getWritableDatabase().update(table(context), values, null, null);
    }

    public static void deleteUnassigned(Context context, DatabaseHelper dbHelper) {
        dbHelper.getWritableDatabase().delete(table(context), col(context, COL_FLAG) + " = ?", new String[]{"-1"});
    }

    public static ArrayList exportAll(Context context, DatabaseHelper dbHelper) {
        return BookmarksBackup.exportRows(context, dbHelper, table(context), context.getString(R.string.appoint), COLUMNS);
    }

    public static void restore(Context context, DatabaseHelper dbHelper, long id, String[] fields, boolean partialRestore) {
        BookmarksBackup.restoreRow(context, dbHelper, table(context), COLUMNS, COL_FLAG, id, fields);
    }
}
