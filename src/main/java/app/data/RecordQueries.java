/*
 * Reads rows of the record table through SQLite, taking every table and column name from string
 * resources. getRecordNames turns all rows into pipe-separated summary strings, using a helper
 * that the caller supplies and that stays open. getRecordValues fetches one row by _id into a
 * ContentValues, using a helper it creates and closes itself.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import gmin.app.reservations.dds.free.R;

/**
 * Holds only static methods; being abstract, it cannot be instantiated directly.
 */
public abstract class RecordQueries
{


    // Returns one "_id|cat_int|serial|servrec_id|cat_id " string per record, ordered by cat_int followed by serial.


    public static String[] getRecordNames(Context context, DatabaseHelper athelper)
	{
        String tableName;
        String column_name_1;
        String column_name_2;

        String preColumnName;
        String combinedColumnName;
        String nameColumnName_1;

        Long return_long;
        Cursor cursor_lookup = null;


        tableName = context.getResources().getString(R.string.record_table);

        column_name_1 = context.getResources().getString(R.string.l_rec_cat_id);
        column_name_2 = context.getResources().getString(R.string.l_rec_servrec_id);

        preColumnName = context.getResources().getString(R.string.l_rec_cat_int);
        // Alias for the cat_int||serial concatenation. Sorting on it compares the joined text, so
        // cat_int "A" with serial "10" ("A10") comes before serial "9" ("A9").
        combinedColumnName = "name_s";

        nameColumnName_1 = context.getResources().getString(R.string.l_rec_serial);



        String nameCombinedQuery = "select " + " _id" + "," +
                column_name_1 + "," +
                nameColumnName_1 + "," +
                preColumnName + "," +
                column_name_2 + "," +
                "("  + preColumnName + "||" + nameColumnName_1 + ")" + " as " + combinedColumnName
        + " from " + tableName + " order by " + combinedColumnName;

        // Stays null when the table is empty or no cursor is returned, so callers get null rather
        // than an empty array.
        String[] namearray = null;

        SQLiteDatabase sqldb = athelper.getReadableDatabase();
        cursor_lookup = sqldb.rawQuery(nameCombinedQuery, null);



        if (cursor_lookup != null )
        {
            if  (cursor_lookup.moveToFirst()) {

                return_long = 0L;
                // The array is sized from the row count and filled by cursor position, so its
                // order follows the query's sort.
                namearray = new String[cursor_lookup.getCount()];
                do {
                    int position = cursor_lookup.getPosition();
                    int id_column_index = cursor_lookup.getColumnIndex("_id");
                    long uid = cursor_lookup.getLong(id_column_index);

                    int num_column_index = cursor_lookup.getColumnIndex(context.getResources().getString(R.string.l_rec_cat_int));
                    String numid_string = cursor_lookup.getString(num_column_index);

                    int serial_column_index = cursor_lookup.getColumnIndex(context.getResources().getString(R.string.l_rec_serial));
                    String serialid_string = cursor_lookup.getString(serial_column_index);

                    int servicerecord_column_index = cursor_lookup.getColumnIndex(context.getResources().getString(R.string.l_rec_servrec_id));
                    String servicerecid_string = cursor_lookup.getString(servicerecord_column_index);

                    int category_column_index = cursor_lookup.getColumnIndex(context.getResources().getString(R.string.l_rec_cat_id));
                    // A space is appended after the category id, so each summary string ends in a
                    // trailing space.
                    String categoryid_string = cursor_lookup.getString(category_column_index)  + " ";

                    // Example: _id 7, cat_int "B", serial "12", servrec_id "3" and cat_id "2" give
                    // "7|B|12|3|2 ". A NULL column appears as the text "null".
                    String ucqid_string = uid + "|" + numid_string+ "|" + serialid_string + "|" + servicerecid_string + "|" + categoryid_string;
                    namearray[position] = (ucqid_string);

                } while (cursor_lookup.moveToNext());
            }

        }


        // Only the cursor is closed; the database obtained from athelper stays open for the
        // caller.
        if (null != cursor_lookup) {
            cursor_lookup.close();
        }

        return namearray;
    }


    public static ContentValues getRecordValues(Context context, long id) {
        ContentValues values = new ContentValues();


        DatabaseHelper athelper = null;
        // Opens a helper just for this lookup, and closes it before returning.
        athelper = new DatabaseHelper(context);

        String tableName_local = context.getResources().getString(R.string.record_table);
        // The projection lists nine columns. The getColumnIndex lookups below find each column by
        // the same resource name.
        String[] fields = { "_id", context.getResources().getString(R.string.l_rec_cat_id),
                context.getResources().getString(R.string.l_rec_number),
                context.getResources().getString(R.string.l_rec_serial),
                context.getResources().getString(R.string.l_rec_cat_int),
                context.getResources().getString(R.string.l_rec_servrec_id),
                context.getResources().getString(R.string.l_rec_text),
                context.getResources().getString(R.string.l_rec_laptop),
                context.getResources().getString(R.string.l_rec_laptop_serial),

        };

        String selection = "_id = ?";
        // The id is bound as a string argument rather than concatenated into the SQL.
        String selectionArgs[] = {id + ""};

        SQLiteDatabase sqldb = athelper.getReadableDatabase();

        Cursor cursor = sqldb.query(
                tableName_local, // a. table
                fields, // b. column names
                selection, // c. selections
                selectionArgs, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        // Only the first matching row is read. _id is queried but not copied into values.
        if (cursor != null && cursor.moveToFirst()) {

                // cat_id and number are read as integers and the other six columns as strings.
                // Each ContentValues key is the same resource name as its column.
                values.put(context.getResources().getString(R.string.l_rec_cat_id),
                        cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_cat_id))));

                values.put(context.getResources().getString(R.string.l_rec_number),
                        cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_number))));

                values.put(context.getResources().getString(R.string.l_rec_serial),
                        cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_serial))));

                values.put(context.getResources().getString(R.string.l_rec_cat_int),
                        cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_cat_int))));

                values.put(context.getResources().getString(R.string.l_rec_servrec_id),
                        cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_servrec_id))));

                values.put(context.getResources().getString(R.string.l_rec_text),
                        cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_text))));

                values.put(context.getResources().getString(R.string.l_rec_laptop),
                        cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_laptop))));

                values.put(context.getResources().getString(R.string.l_rec_laptop_serial),
                        cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_laptop_serial))));

        } else {
            // A missing id yields null rather than an empty ContentValues, so callers must
            // null-check the result.
            values = null;
        }
        if (cursor != null) {
            cursor.close();
        }

        athelper.close();


        return values;
    }

}
