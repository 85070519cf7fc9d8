/*
 * Exposes the descriptions table as a backup module. Every public method looks up the table name
 * from resources through the given Context and passes the work to BookmarksBackup, together with
 * this table's columns and its attachment-flag column, so all row handling happens there.
 */
package app.data;

import android.content.Context;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;

/**
 * The descriptions table (the table PrefStore.createTables builds under R.string.service_group_table) as a backup
 * module for the "eDescription" prefix.
 */
public abstract class DescriptionStore {

    // Columns in the order createTables declares them; the backup field index is the position.
    private static final int[] COLUMNS = {
            R.string.col_fav_ref,
            R.string.col_fav_name,
            R.string.col_fav_detail,
            R.string.col_fav_value
    };

    private static final int COL_TABLE = R.string.service_group_table;
    /**
     * BookmarksBackup gets this column as the row flag from resetAllFlags, deleteUnassigned and
     * restore.
     */
    private static final int COL_FLAG = R.string.db_field_attachment_flag;

    private static String table(Context context) {
        return context.getResources().getString(COL_TABLE);
    }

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
        // Each exported row is tagged with the eDescription string and holds the COLUMNS values in
        // array order. restore passes the same COLUMNS array, so export and restore stay in step
        // only while the order is unchanged.
        return BookmarksBackup.exportRows(context, dbHelper, table(context), context.getString(R.string.eDescription), COLUMNS);
    }

    /**
     * id and fields come from one backup row, and the fields are matched to COLUMNS by position.
     */
    public static void restore(Context context, DatabaseHelper dbHelper, long id, String[] fields, boolean partialRestore) {
        BookmarksBackup.restoreRow(context, dbHelper, table(context), COLUMNS, COL_FLAG, id, fields);
    }
}
