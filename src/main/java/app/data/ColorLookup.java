/*
 * Handles one table of coloured entries that has a selected default, and maps its rows to colours,
 * names and drawable backgrounds. Every read goes through BookmarksBackup.firstRow or
 * BookmarksBackup.rows with the same sort-column-then-_id order, so "first entry" and list order
 * always agree. A colour index stored on each row is matched against integer resources to pick a
 * background drawable. Selection is a 1 in one column, which setSelected moves and getSelected
 * reads with a fallback. Backup follows the shared flag steps of BookmarksBackup.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The staff/groups table (the table PrefStore.createTables builds under R.string.databaseTable) and the
 * colour palette its rows use: records, the selected default entry, maps of colours, names and
 * backgrounds, and the backup module for the "colors" prefix.
 */
public abstract class ColorLookup {

    /** The palette; createTables gives entry k (1..15) the colour colors[k]. */
    public static int[] colors = {
            0xFF9E9E9E,
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1, 0xFF3949AB,
            0xFF1E88E5, 0xFF039BE5, 0xFF00ACC1, 0xFF00897B, 0xFF43A047,
            0xFF7CB342, 0xFFC0CA33, 0xFFFDD835, 0xFFFB8C00, 0xFF6D4C41
    };

    /** The list slot of each colour index, so the groups' order follows the palette. */
    public static int[] positionIndex = {
            0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14
    };

    // Colour index integers and the label drawable that goes with each, in the pairing the day
    // grid uses.
    private static final int[] COLOR_INDEX_IDS = {
            R.integer.label_palette_10, R.integer.label_palette_11, R.integer.label_palette_12,
            R.integer.label_palette_13, R.integer.label_palette_14, R.integer.label_palette_15,
            R.integer.label_palette_1, R.integer.label_palette_2, R.integer.label_palette_3,
            R.integer.label_palette_4, R.integer.label_palette_5, R.integer.label_palette_6,
            R.integer.label_palette_7, R.integer.label_palette_8, R.integer.label_palette_9
    };
    /**
     * Paired by position with COLOR_INDEX_IDS: entry i of one array goes with entry i of the
     * other, so both arrays must keep the same length and order.
     */
    private static final int[] BACKGROUND_IDS = {
            R.drawable.label10_bg, R.drawable.label11_bg, R.drawable.label12_bg,
            R.drawable.label13_bg, R.drawable.label14_bg, R.drawable.label15_bg,
            R.drawable.label1_bg, R.drawable.label2_bg, R.drawable.label3_bg,
            R.drawable.label4_bg, R.drawable.label5_bg, R.drawable.label6_bg,
            R.drawable.label7_bg, R.drawable.label8_bg, R.drawable.label9_bg
    };

    // Columns in the order createTables declares them; the backup field index is the position.
    private static final int[] COLUMNS = {
            R.string.databaseColumnReservationYearAndMonth,     // sort position
            R.string.databaseColumnCustomerName,                // name
            R.string.SERVANT_DETAIL,                            // notes
            R.string.SERVANT_PHONE,
            R.string.databaseColumnReservationDateAndTime,
            R.string.databaseColumnCustomerLastName,            // title
            R.string.databaseColumnReadStatus,                  // selected default (1)
            R.string.RECORD_STATUS,                             // enabled
            R.string.col_staff_palette,                         // colour index
            R.string.SERVANT_COLOR
    };

    /**
     * Resource ids of the table and column names, resolved through table and col on each call.
     */
    private static final int COL_TABLE = R.string.databaseTable;
    private static final int COL_SORT = R.string.databaseColumnReservationYearAndMonth;
    private static final int COL_NAME = R.string.databaseColumnCustomerName;
    private static final int COL_SELECTED = R.string.databaseColumnReadStatus;
    private static final int COL_COLOR_INDEX = R.string.col_staff_palette;
    private static final int COL_FLAG = R.string.db_field_attachment_flag;

    private static String table(Context context) {
        return context.getResources().getString(COL_TABLE);
    }

    private static String col(Context context, int res) {
        return context.getResources().getString(res);
    }

    // ---------------------------------------------------------------- palette

    /**
     * The background drawable of a colour index; button_shape for an index outside the palette.
     */
    public static int getBackgroundResource(Context context, int colorIndex) {
        for (int i = 0; i < COLOR_INDEX_IDS.length; i++) {
            // A linear search over 15 integer resources, each looked up on every pass. The first
            // palette integer equal to colorIndex picks the drawable at the same position.
            if (context.getResources().getInteger(COLOR_INDEX_IDS[i]) == colorIndex) {
                return BACKGROUND_IDS[i];
            }
        }
        // The fallback when no palette integer equals colorIndex.
        return R.drawable.button_shape;
    }

    public static int getColorResource(Context context, int colorIndex) {
        return getBackgroundResource(context, colorIndex);
    }

    public static int getBackgroundRes(Context context, int colorIndex) {
        return getBackgroundResource(context, colorIndex);
    }

    public static int getColorBackground(Context context, int colorIndex) {
        return getBackgroundResource(context, colorIndex);
    }

    public static int getItemBackground(Context context, int colorIndex) {
        return getBackgroundResource(context, colorIndex);
    }

    public static int backgroundFor(Context context, int colorIndex) {
        return getBackgroundResource(context, colorIndex);
    }

    // ---------------------------------------------------------------- rows

    /**
     * Every column of one entry, "_id" included; null when the id does not exist.
     */
    public static synchronized ContentValues getEntry(long id, Context context, DatabaseHelper dbHelper) {
        return queryOne(context, dbHelper, "_id = ?", new String[]{"" + id});
    }

    public static ContentValues getValuesById(long id, Context context, DatabaseHelper dbHelper) {
        return getEntry(id, context, dbHelper);
    }

    public static ContentValues getProfile(long id, Context context, DatabaseHelper dbHelper) {
        return getEntry(id, context, dbHelper);
    }

    public static ContentValues findEntry(long id, Context context, DatabaseHelper dbHelper) {
        return getEntry(id, context, dbHelper);
    }

    public static ContentValues loadItem(long id, Context context, DatabaseHelper dbHelper) {
        return getEntry(id, context, dbHelper);
    }

    /**
     * The selected default entry, or the first entry when none is marked; null when the table is
     * empty.
     */
    public static synchronized ContentValues getSelected(Context context, DatabaseHelper dbHelper) {
        // Runs at most two queries: first for a row whose selected column is 1, then, if there is
        // none, for the row with the lowest sort value. If several rows are marked 1, the one with
        // the lowest sort value and _id wins.
        ContentValues values = queryOne(context, dbHelper, col(context, COL_SELECTED) + " = ?", new String[]{"1"});
        if (values == null) {
            values = queryOne(context, dbHelper, null, null);
        }
        return values;
    }

    public static ContentValues getProfile(Context context, DatabaseHelper dbHelper) {
        return getSelected(context, dbHelper);
    }

    public static ContentValues loadSelectedValues(Context context, DatabaseHelper dbHelper) {
        return getSelected(context, dbHelper);
    }

    /**
     * Marks the entry with the given id as the selected default and clears the mark on all others.
     */
    public static synchronized void setSelected(Context context, DatabaseHelper dbHelper, long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(col(context, COL_SELECTED), 0);
        // Clearing every row first leaves at most one entry marked. The two updates are separate
        // statements, so an unknown id leaves no entry marked, and getSelected then falls back to
        // the first entry.
        db.update(table(context), values, null, null);
        values.clear();
        values.put(col(context, COL_SELECTED), 1);
        db.update(table(context), values, "_id = ?", new String[]{"" + id});
    }

    public static synchronized boolean updateRecord(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        return BookmarksBackup.updateById(dbHelper, table(context), id, values);
    }

    public static boolean saveRecordValues(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        return updateRecord(id, values, context, dbHelper);
    }

    // ---------------------------------------------------------------- lists and maps

    /**
     * All entries as (id, values) records, in their sort order.
     */
    public static synchronized ArrayList<ContentRecord> loadRecords(Context context, DatabaseHelper dbHelper) {
        // Equal sort values fall back to _id order, matching queryOne, so the first item in this
        // list is the entry getSelected falls back to.
        return BookmarksBackup.rows(dbHelper, table(context), null, null, col(context, COL_SORT) + ", _id");
    }

    public static ArrayList<ContentRecord> getRecords(Context context, DatabaseHelper dbHelper) {
        return loadRecords(context, dbHelper);
    }

    public static ArrayList<ContentRecord> loadItems(Context context, DatabaseHelper dbHelper) {
        return loadRecords(context, dbHelper);
    }

    public static ArrayList<ContentRecord> loadEntries(Context context, DatabaseHelper dbHelper) {
        return loadRecords(context, dbHelper);
    }

    /** Entry id to colour index. */
    public static HashMap<Long, Integer> getColorIds(Context context, DatabaseHelper dbHelper) {
        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
        for (ContentRecord r : loadRecords(context, dbHelper)) {
            // getAsInteger gives null for a NULL or non-numeric colour index, and the map stores
            // that null.
            map.put(r.getTimestamp(), r.getValues().getAsInteger(col(context, COL_COLOR_INDEX)));
        }
        return map;
    }

    /** Entry id to name. */
    public static HashMap<Long, String> getNames(Context context, DatabaseHelper dbHelper) {
        return BookmarksBackup.columnTexts(loadRecords(context, dbHelper), col(context, COL_NAME));
    }

    /** Entry id to the background drawable of its colour. */
    public static HashMap<Long, Integer> getBackgroundResources(Context context, DatabaseHelper dbHelper) {
        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
        for (ContentRecord r : loadRecords(context, dbHelper)) {
            Integer index = r.getValues().getAsInteger(col(context, COL_COLOR_INDEX));
            // A missing colour index becomes -1, which gets button_shape unless some palette
            // integer equals -1.
            map.put(r.getTimestamp(), getBackgroundResource(context, index == null ? -1 : index));
        }
        return map;
    }

    public static HashMap<Long, Integer> getColorMap(Context context, DatabaseHelper dbHelper) {
        return getBackgroundResources(context, dbHelper);
    }

    public static HashMap<Long, Integer> loadBackgrounds(Context context, DatabaseHelper dbHelper) {
        return getBackgroundResources(context, dbHelper);
    }

    // ---------------------------------------------------------------- backup

    public static boolean deleteAll(Context context, DatabaseHelper dbHelper) {
        return BookmarksBackup.deleteRows(dbHelper, table(context));
    }

    public static void resetAllFlags(Context context, DatabaseHelper dbHelper) {
        // Same flag steps as the other tables: reset the flags, restore each backup line, then
        // call deleteUnassigned.
        BookmarksBackup.resetFlags(context, dbHelper, table(context), COL_FLAG);
    }

    public static void deleteUnassigned(Context context, DatabaseHelper dbHelper) {
        BookmarksBackup.deleteUnassigned(context, dbHelper, table(context), COL_FLAG);
    }

    public static ArrayList exportAll(Context context, DatabaseHelper dbHelper) {
        // Field indices follow the COLUMNS order, so that order must stay fixed for earlier
        // backups to restore into the right columns.
        return BookmarksBackup.exportRows(context, dbHelper, table(context), context.getString(R.string.colors), COLUMNS);
    }

    public static void restore(Context context, DatabaseHelper dbHelper, long id, String[] fields, boolean partialRestore) {
        // Each row is replaced whole by its _id and marked with flag 1; BookmarksBackup.restoreRow
        // maps the fields to columns.
        BookmarksBackup.restoreRow(context, dbHelper, table(context), COLUMNS, COL_FLAG, id, fields);
    }

    // ---------------------------------------------------------------- helpers

    private static ContentValues queryOne(Context context, DatabaseHelper dbHelper, String where, String[] args) {
        // Every single-row read uses sort-then-_id order, so with no where clause this returns the
        // entry that loadRecords lists first.
        return BookmarksBackup.firstRow(dbHelper, table(context), where, args, col(context, COL_SORT) + ", _id");
    }
}
