package app.data;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;

/**
 * The descriptions table (the table PrefStore.createTables builds under 2131820769) as a backup
 * module for the "eDescription" prefix.
 */
public abstract class DescriptionStore {

    // Columns in the order createTables declares them; the backup field index is the position.
    private static final int[] COLUMNS = {
            2131821010,
            2131821012,
            2131821013,
            2131821011
    };

    private static final int COL_TABLE = 2131820769;
    private static final int COL_FLAG = 2131821051;

    private static String table(Context context) {
        return context.getResources().getString(COL_TABLE);
    }

    public static boolean deleteAll(Context context, DatabaseHelper dbHelper) {
        int c = dbHelper.getWritableDatabase().delete(table(context), null, null);
        return c > 0;
    }

    /**
     * Marks every row with flag -1; deleteUnassigned then removes the rows a restore did not
     * bring back.
     */
    public static void resetAllFlags(Context context, DatabaseHelper dbHelper) {
        ContentValues values = new ContentValues();
        values.put(context.getString(COL_FLAG), -1);
        dbHelper.getWritableDatabase().update(table(context), values, null, null);
    }

    public static void deleteUnassigned(Context context, DatabaseHelper dbHelper) {
        dbHelper.getWritableDatabase().delete(table(context), context.getString(COL_FLAG) + " = ?", new String[]{"-1"});
    }

    public static ArrayList exportAll(Context context, DatabaseHelper dbHelper) {
        return BookmarksBackup.exportRows(context, dbHelper, table(context), context.getString(R.string.eDescription), COLUMNS);
    }

    public static void restore(Context context, DatabaseHelper dbHelper, long id, String[] fields, boolean partialRestore) {
        BookmarksBackup.restoreRow(context, dbHelper, table(context), COLUMNS, COL_FLAG, id, fields);
    }
}
