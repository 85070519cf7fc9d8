package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The staff/groups table (the table PrefStore.createTables builds under 2131820774) and the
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
            2131361821, 2131361822, 2131361823, 2131361824, 2131361825, 2131361826, 2131361827, 2131361828,
            2131361829, 2131361830, 2131361831, 2131361832, 2131361833, 2131361834, 2131361835
    };
    private static final int[] BACKGROUND_IDS = {
            2131231678, 2131231679, 2131231680, 2131231681, 2131231682, 2131231683, 2131231684, 2131231685,
            2131231686, 2131231687, 2131231688, 2131231689, 2131231690, 2131231691, 2131231692
    };

    // Columns in the order createTables declares them; the backup field index is the position.
    private static final int[] COLUMNS = {
            2131821105,     // sort position
            2131821103,     // name
            2131821106,     // notes
            2131821107,
            2131821101,
            2131821104,     // title
            2131821102,     // selected default (1)
            2131821099,     // enabled
            2131821100,     // colour index
            2131821016      // colour
    };

    private static final int COL_TABLE = 2131820774;
    private static final int COL_SORT = 2131821105;
    private static final int COL_NAME = 2131821103;
    private static final int COL_SELECTED = 2131821102;
    private static final int COL_COLOR_INDEX = 2131821100;
    private static final int COL_FLAG = 2131821051;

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
            if (context.getResources().getInteger(COLOR_INDEX_IDS[i]) == colorIndex) {
                return BACKGROUND_IDS[i];
            }
        }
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
        db.update(table(context), values, null, null);
        values.clear();
        values.put(col(context, COL_SELECTED), 1);
        db.update(table(context), values, "_id = ?", new String[]{"" + id});
    }

    public static synchronized boolean updateRecord(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        int c = dbHelper.getWritableDatabase().update(table(context), values, "_id = ?", new String[]{"" + id});
        return c > 0;
    }

    public static boolean saveRecordValues(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        return updateRecord(id, values, context, dbHelper);
    }

    // ---------------------------------------------------------------- lists and maps

    /**
     * All entries as (id, values) records, in their sort order.
     */
    public static synchronized ArrayList<ContentRecord> loadRecords(Context context, DatabaseHelper dbHelper) {
        ArrayList<ContentRecord> result = new ArrayList<ContentRecord>();
        Cursor cursor = dbHelper.getReadableDatabase().query(table(context), null, null, null, null, null,
                col(context, COL_SORT) + ", _id");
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
            map.put(r.getTimestamp(), r.getValues().getAsInteger(col(context, COL_COLOR_INDEX)));
        }
        return map;
    }

    /** Entry id to name. */
    public static HashMap<Long, String> getNames(Context context, DatabaseHelper dbHelper) {
        HashMap<Long, String> map = new HashMap<Long, String>();
        for (ContentRecord r : loadRecords(context, dbHelper)) {
            map.put(r.getTimestamp(), r.getValues().getAsString(col(context, COL_NAME)));
        }
        return map;
    }

    /** Entry id to the background drawable of its colour. */
    public static HashMap<Long, Integer> getBackgroundResources(Context context, DatabaseHelper dbHelper) {
        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
        for (ContentRecord r : loadRecords(context, dbHelper)) {
            Integer index = r.getValues().getAsInteger(col(context, COL_COLOR_INDEX));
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
        return BookmarksBackup.exportRows(context, dbHelper, table(context), context.getString(R.string.colors), COLUMNS);
    }

    public static void restore(Context context, DatabaseHelper dbHelper, long id, String[] fields, boolean partialRestore) {
        BookmarksBackup.restoreRow(context, dbHelper, table(context), COLUMNS, COL_FLAG, id, fields);
    }

    // ---------------------------------------------------------------- helpers

    private static ContentValues queryOne(Context context, DatabaseHelper dbHelper, String where, String[] args) {
        ContentValues values = null;
        Cursor cursor = dbHelper.getReadableDatabase().query(table(context), null, where, args, null, null,
                col(context, COL_SORT) + ", _id", "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                values = BookmarksBackup.readRow(cursor);
            }
            cursor.close();
        }
        return values;
    }
}
