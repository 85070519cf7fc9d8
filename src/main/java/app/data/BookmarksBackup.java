/*
 * Reads, tidies and backs up one table of customer rows. It also holds the generic table helpers
 * that AppointmentDataAccess and ColorLookup call for single-row reads, ordered lists, id maps,
 * updates, deletes and backup lines. Table and column names come from string resources resolved on
 * each call. Text lookups such as getNamePart and getContactFlags run one getCustomer query each,
 * and the many one-line methods are aliases. The backup side follows three steps shared by all the
 * table classes: resetFlags marks every row -1, restoreRow inserts or replaces each backed-up row
 * with flag 1, and deleteUnassigned then drops the rows still at -1.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The customers table (the table PrefStore.createTables builds under R.string.record_table): rows by id,
 * lists, name parts, and the backup module for the "bookmarks" prefix.
 */
public abstract class BookmarksBackup {

    // Customer columns, in the order createTables declares them. The backup field index of a
    // column is its position here.
    private static final int[] COLUMNS = {
            R.string.l_rec_cat_id,          // staff/group id
            R.string.l_rec_number,
            R.string.l_rec_serial,          // first name
            R.string.l_rec_cat_int,         // last name
            R.string.l_rec_servrec_id,      // phone number
            R.string.l_rec_text,            // e-mail
            R.string.l_rec_laptop,
            R.string.l_rec_laptop_serial    // note
    };

    /**
     * These are resource ids of names; table and col resolve them on each call, so the code holds
     * these ints rather than the strings.
     */
    private static final int COL_TABLE = R.string.record_table;
    private static final int COL_GROUP = R.string.l_rec_cat_id;
    private static final int COL_FIRSTNAME = R.string.l_rec_serial;
    private static final int COL_LASTNAME = R.string.l_rec_cat_int;
    private static final int COL_PHONE = R.string.l_rec_servrec_id;
    private static final int COL_MAIL = R.string.l_rec_text;
    private static final int COL_FLAG = R.string.db_field_attachment_flag;

    private static String table(Context context) {
        return context.getResources().getString(COL_TABLE);
    }

    private static String col(Context context, int res) {
        return context.getResources().getString(res);
    }

    // ---------------------------------------------------------------- rows

    /**
     * Loads every column of one customer, keyed by column name, "_id" included. Null when the id
     * does not exist.
     */
    public static synchronized ContentValues getCustomer(long id, Context context, DatabaseHelper dbHelper) {
        // The id is a bound argument and firstRow reads at most one row, so no order is needed.
        return firstRow(dbHelper, table(context), "_id = ?", new String[]{"" + id}, null);
    }

    public static ContentValues getRecordValues(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    public static ContentValues getRecordById(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    public static ContentValues loadCustomer(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    public static ContentValues getBookmarkValues(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    public static ContentValues getContactValues(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    public static ContentValues getUser(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    public static ContentValues findUser(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    public static ContentValues getCustomerValues(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    public static ContentValues loadProfile(long id, Context context, DatabaseHelper dbHelper) {
        return getCustomer(id, context, dbHelper);
    }

    // ---------------------------------------------------------------- lists

    /**
     * All customers as (id, values) records, ordered by name. groupId -9999 lists every customer,
     * any other value only the customers of that staff/group id.
     */
    public static synchronized ArrayList<ContentRecord> loadProfiles(long groupId, Context context, DatabaseHelper dbHelper) {
        String where = null;
        String[] args = null;
        // Any other value, including a group id with no customers, filters by equality and may
        // return an empty list.
        if (groupId != -9999) {
            where = col(context, COL_GROUP) + " = ?";
            args = new String[]{"" + groupId};
        }
        // Sorts by first name, then last name, both ignoring case, then by _id as a tie-break. So
        // "ann" and "Ann" sort together, and exact duplicates stay in id order.
        return rows(dbHelper, table(context), where, args,
                col(context, COL_FIRSTNAME) + " COLLATE NOCASE, " + col(context, COL_LASTNAME) + " COLLATE NOCASE, _id");
    }

    public static ArrayList<ContentRecord> getCustomers(Context context, DatabaseHelper dbHelper) {
        return loadProfiles(-9999, context, dbHelper);
    }

    public static ArrayList<ContentRecord> loadRecords(Context context, DatabaseHelper dbHelper) {
        return loadProfiles(-9999, context, dbHelper);
    }

    // ---------------------------------------------------------------- texts

    /**
     * One text of a customer: 0 first name, 1 last name, 2 first and last name, 3 e-mail,
     * 4 phone number. An unknown customer gives "".
     */
    public static String getNamePart(Context context, DatabaseHelper dbHelper, long id, int part) {
        ContentValues values = getCustomer(id, context, dbHelper);
        // An unknown id gives "" for every part, which is how getBookmarkTitle leaves such ids
        // out.
        if (values == null) return "";
        // text turns NULL columns into "", so the joins below never print null.
        String first = text(values, col(context, COL_FIRSTNAME));
        String last = text(values, col(context, COL_LASTNAME));
        switch (part) {
            case 0:
                return first;
            case 1:
                return last;
            case 3:
                return text(values, col(context, COL_MAIL));
            case 4:
                return text(values, col(context, COL_PHONE));
            // Part 2, and any number not listed above, lands here. The space is added only when
            // both names are non-empty: first "Ann" and last "" give "Ann".
            default:
                if (first.length() > 0 && last.length() > 0) return first + " " + last;
                return first + last;
        }
    }

    public static String getFieldText(Context context, DatabaseHelper dbHelper, long id, int part) {
        return getNamePart(context, dbHelper, id, part);
    }

    public static String describeCustomer(Context context, DatabaseHelper dbHelper, long id, int part) {
        return getNamePart(context, dbHelper, id, part);
    }

    public static String getBookmarkLabel(Context context, DatabaseHelper dbHelper, long id, int part) {
        return getNamePart(context, dbHelper, id, part);
    }

    public static String getCustomerField(Context context, DatabaseHelper dbHelper, long id, int part) {
        return getNamePart(context, dbHelper, id, part);
    }

    public static String formatName(Context context, DatabaseHelper dbHelper, long id, int part) {
        return getNamePart(context, dbHelper, id, part);
    }

    /**
     * The full names of the customers whose ids the text lists (separated by commas or
     * semicolons), joined with ", ". Unknown ids are left out.
     */
    public static String getBookmarkTitle(Context context, DatabaseHelper dbHelper, String ids) {
        String result = "";
        if (ids == null) return result;
        // Splitting "3; x,,5" gives "3", " x", "" and "5". The non-numbers fail to parse and are
        // skipped, so only the names of 3 and 5 are joined.
        for (String s : ids.split("[,;]")) {
            long id;
            try {
                id = Long.parseLong(s.trim());
            } catch (Exception e) {
                continue;
            }
            // Runs one query per id. A customer whose first and last names are both empty also
            // gives "" and is left out, like an unknown id.
            String name = getNamePart(context, dbHelper, id, 2);
            if (name.length() == 0) continue;
            if (result.length() > 0) result += ", ";
            result += name;
        }
        return result;
    }

    /**
     * Bit 1: the customer has a phone number, bit 2: the customer has an e-mail address.
     */
    public static int getContactFlags(long id, Context context, DatabaseHelper dbHelper) {
        int flags = 0;
        ContentValues values = getCustomer(id, context, dbHelper);
        if (values == null) return flags;
        // Values made only of blanks count as missing. For example, phone "  " with mail "a@b"
        // gives 2.
        if (text(values, col(context, COL_PHONE)).trim().length() > 0) flags |= 1;
        if (text(values, col(context, COL_MAIL)).trim().length() > 0) flags |= 2;
        return flags;
    }

    public static int getMenuFlags(long id, Context context, DatabaseHelper dbHelper) {
        return getContactFlags(id, context, dbHelper);
    }

    /**
     * A price typed as a plain number ("1200", "-300", "1,50") as text with two decimals and the
     * currency of the settings.
     */
    public static String convertPrice(Context context, DatabaseHelper dbHelper, String price) {
        double value;
        try {
            // Commas become dots before parsing, so "1,50" reads as 1.5. "1.234,5" becomes
            // "1.234.5", fails to parse and is returned unchanged, as is a null price.
            value = Double.parseDouble(price.trim().replace(',', '.'));
        } catch (Exception e) {
            return price;
        }
        String currency = "";
        try {
            // Only the first word of the currency setting is used, cut at a comma or a space:
            // "EUR, euro" gives " EUR". A failed lookup leaves no currency at all.
            currency = " " + PrefStore.getSettingFor(context, context.getString(R.string.sp_Currency)).trim().split("[,\\ ]")[0];
        } catch (Exception ignore) {
        }
        // The default locale decides the decimal mark, so 1.5 may come out as "1,50" on some
        // devices.
        return String.format(Locale.getDefault(), "%.2f", value) + currency;
    }

    // ---------------------------------------------------------------- sync

    /**
     * Brings one customer row into the form the readers expect: text columns that are NULL become
     * "" and names, phone and e-mail lose surrounding blanks.
     */
    public static synchronized void syncEntry(long id, Context context, DatabaseHelper dbHelper) {
        ContentValues values = getCustomer(id, context, dbHelper);
        if (values != null) syncValues(id, values, context, dbHelper);
    }

    private static void syncValues(long id, ContentValues values, Context context, DatabaseHelper dbHelper) {
        // Covers every column of COLUMNS except the group id and l_rec_number.
        int[] texts = {COL_FIRSTNAME, COL_LASTNAME, COL_PHONE, COL_MAIL, R.string.l_rec_laptop, R.string.l_rec_laptop_serial};
        ContentValues update = new ContentValues();
        for (int res : texts) {
            String name = col(context, res);
            String now = values.getAsString(name);
            String fixed = now == null ? "" : now.trim();
            // Only changed columns go into the update: " Ann " becomes "Ann" and NULL becomes "".
            // An already clean row produces no write at all.
            if (now == null || !now.equals(fixed)) update.put(name, fixed);
        }
        if (update.size() > 0) {
            updateById(dbHelper, table(context), id, update);
        }
    }

    public static synchronized void syncAll(Context context, DatabaseHelper dbHelper) {
        // Reuses the values already loaded for the list instead of querying each row again; each
        // changed row still gets its own update statement.
        for (ContentRecord r : loadProfiles(-9999, context, dbHelper)) {
            syncValues(r.getTimestamp(), r.getValues(), context, dbHelper);
        }
    }

    public static void refreshCache(Context context, DatabaseHelper dbHelper) {
        syncAll(context, dbHelper);
    }

    // ---------------------------------------------------------------- backup

    public static boolean deleteAll(Context context, DatabaseHelper dbHelper) {
        return deleteRows(dbHelper, table(context));
    }

    public static void resetAllFlags(Context context, DatabaseHelper dbHelper) {
        // This is the first step of a restore. Calling deleteUnassigned afterwards without
        // restoring any rows would remove every row.
        resetFlags(context, dbHelper, table(context), COL_FLAG);
    }

    public static void deleteUnassigned(Context context, DatabaseHelper dbHelper) {
        deleteUnassigned(context, dbHelper, table(context), COL_FLAG);
    }

    /**
     * One backup line per customer, in the format BackupManager reads: the table header in front
     * of the first line, then the id and one Base64 field per column.
     */
    public static ArrayList exportAll(Context context, DatabaseHelper dbHelper) {
        return exportRows(context, dbHelper, table(context), context.getString(R.string.bookmarks), COLUMNS);
    }

    /**
     * Inserts (or replaces) the customer with the given id from one split backup line.
     */
    public static void restore(Context context, DatabaseHelper dbHelper, long id, String[] fields, boolean partialRestore) {
        restoreRow(context, dbHelper, table(context), COLUMNS, COL_FLAG, id, fields);
    }

    // ---------------------------------------------------------------- helpers

    private static String text(ContentValues values, String key) {
        // getAsString turns a stored number into its text, and a NULL value or missing key gives
        // "".
        String s = values.getAsString(key);
        return s == null ? "" : s;
    }

    // Table functions shared by the table classes of this package (ColorLookup,
    // AppointmentDataAccess, DescriptionStore).

    /** The first row the query finds, every column and "_id" included; null when none. */
    static ContentValues firstRow(DatabaseHelper dbHelper, String table, String where, String[] args, String order) {
        ContentValues values = null;
        // The limit "1" means at most one row is read; the order supplied by the caller decides
        // which row that is.
        Cursor cursor = dbHelper.getReadableDatabase().query(table, null, where, args, null, null, order, "1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                values = readRow(cursor);
            }
            cursor.close();
        }
        return values;
    }

    /** The rows the query finds as (id, values) records, in the given order. */
    static ArrayList<ContentRecord> rows(DatabaseHelper dbHelper, String table, String where, String[] args, String order) {
        ArrayList<ContentRecord> result = new ArrayList<ContentRecord>();
        Cursor cursor = dbHelper.getReadableDatabase().query(table, null, where, args, null, null, order);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ContentValues values = readRow(cursor);
                    // Each record is built with the row's _id as its first argument, so list
                    // entries line up with the ids that the update and delete helpers take.
                    result.add(new ContentRecord(values.getAsLong("_id"), values));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    /** Record id to the text of one column. */
    static HashMap<Long, String> columnTexts(ArrayList<ContentRecord> records, String column) {
        HashMap<Long, String> map = new HashMap<Long, String>();
        for (ContentRecord r : records) {
            // A later record with the same key overwrites an earlier one, and a NULL column maps
            // its id to null.
            map.put(r.getTimestamp(), r.getValues().getAsString(column));
        }
        return map;
    }

    static boolean updateById(DatabaseHelper dbHelper, String table, long id, ContentValues values) {
        int c = dbHelper.getWritableDatabase().update(table, values, "_id = ?", new String[]{"" + id});
        return c > 0;
    }

    static boolean deleteRows(DatabaseHelper dbHelper, String table) {
        // A null where clause deletes all rows. The result is false when the table was already
        // empty, since only a positive count gives true.
        int c = dbHelper.getWritableDatabase().delete(table, null, null);
        return c > 0;
    }

    /**
     * Marks every row with flag -1; deleteUnassigned then removes the rows a restore did not
     * bring back.
     */
    static void resetFlags(Context context, DatabaseHelper dbHelper, String table, int flagColumn) {
        ContentValues values = new ContentValues();
        // Every row gets -1, whatever its current flag.
        values.put(context.getString(flagColumn), -1);
        dbHelper.getWritableDatabase().update(table, values, null, null);
    }

    static void deleteUnassigned(Context context, DatabaseHelper dbHelper, String table, int flagColumn) {
        // Deletes exactly the rows still carrying the -1 set by resetFlags, that is, the rows no
        // backup line restored. This must run after all restoreRow calls.
        dbHelper.getWritableDatabase().delete(table, context.getString(flagColumn) + " = ?", new String[]{"-1"});
    }

    static ContentValues readRow(Cursor cursor) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            // Copies each column with its stored SQLite type, so integers come back as Long and
            // doubles as Double. Text and any other type fall to the default branch as a string.
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cursor.getBlob(i));
                    break;
                default:
                    values.put(name, cursor.getString(i));
            }
        }
        return values;
    }

    static ArrayList exportRows(Context context, DatabaseHelper dbHelper, String table, String prefix, int[] columns) {
        ArrayList result = new ArrayList();

        String row_prefix = context.getString(R.string.backup_field_prefix);
        String row_seperator = context.getString(R.string.backup_field_seperator);
        String row_suffix = context.getString(R.string.backup_field_suffix);
        String row_stmt_open = context.getString(R.string.backup_stmt_prefix);
        String row_end = context.getString(R.string.backup_deatil_suffix);
        // Each line is built as: header (first line only), statement opener, id, separator, then
        // for each column prefix + index + separator + value + suffix + index + separator, then
        // the row end.
        String line_prefix = context.getString(R.string.backup_line_prefix) + prefix + context.getString(R.string.backup_line_suffix);

        // Ordered by _id, so backups list rows in id order whatever their display order is.
        Cursor cursor = dbHelper.getReadableDatabase().query(table, null, null, null, null, null, "_id");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String line = line_prefix + row_stmt_open + id + row_seperator;
                    for (int i = 0; i < columns.length; i++) {
                        int index = cursor.getColumnIndex(context.getString(columns[i]));
                        // A column missing from the table is skipped, but i still counts it, so
                        // the remaining indices keep matching their COLUMNS positions.
                        if (index < 0) continue;
                        // NULL is written as "-", which Base64 text never is.
                        line += row_prefix + i + row_seperator;
                        line += (cursor.isNull(index) ? "-" : BackupManager2.encodeBase64(cursor.getString(index))) + row_suffix + i + row_seperator;
                    }
                    line += row_end;
                    result.add(line);
                    line_prefix = "";
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return result;
    }

    static void restoreRow(Context context, DatabaseHelper dbHelper, String table, int[] columns, int flagColumn, long id, String[] fields) {
        String pre = context.getString(R.string.backup_field_prefix);
        String suf = context.getString(R.string.backup_field_seperator);
        ContentValues values = new ContentValues();
        values.put("_id", id);
        try {
            for (String s : fields) {
                for (int i = 0; i < columns.length; i++) {
                    // The separator after the index stops index 1 from matching a field with index
                    // 10.
                    if (s.startsWith(pre + i + suf)) {
                        // The value is the text after the first separator in the field.
                        String raw = s.substring(s.indexOf(suf) + suf.length());
                        if (raw.equals("-")) values.putNull(context.getString(columns[i]));
                        else values.put(context.getString(columns[i]), BackupManager2.decodeBase64(raw));
                        // The first matching index wins; fields that match no index are ignored.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A single bad Base64 field drops the whole row. If that row existed before, it still
            // carries -1 from resetFlags, so deleteUnassigned removes it.
            return;
        }
        // A restored row is marked as assigned, so deleteUnassigned keeps it.
        values.put(context.getString(flagColumn), 1);
        // REPLACE deletes any row with the same _id and then inserts this one. Columns absent from
        // the fields therefore get the table's defaults, not their old values.
        dbHelper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
