/*
 * Reads reservation rows from one SQLite table and copies selected columns into ContentValues. The
 * table and column names come from string resources, and the values are keyed by those same names.
 * loadRecord fetches one row by _id, and loadAll fetches every row in a fixed sort order. Each
 * opens a fresh DatabaseHelper from the stored context and, on a normal return, closes it together
 * with its cursor. Results therefore carry plain copied values with no link to the open database.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ReservationValuesReader retrieves reservation records from the SQLite database.
 * Returns ContentValues object(s).
 */
public class ReservationValuesReader {

    /**
     * Used to resolve the table and column names and to create the DatabaseHelper that each load
     * opens.
     */
    Context context;
    DatabaseHelper dbHelper;

    public ReservationValuesReader(Context context, DatabaseHelper adb) {
        this.context = context;
        this.dbHelper = adb;
    }

    /** Loads a single reservation from database
     * @param rowId reservation record id in database
     * @return ContentValues with reservation data */
    public ContentValues loadRecord(long rowId) {

        // A new helper is opened for each call and closed before returning, so a completed call
        // leaves no database handle open.
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context);
        ContentValues alm = new ContentValues();

        // Six columns are requested, but only three of them are copied into the result below. _id
        // is not copied, so the caller must already know the row id.
        String[] projection = {"_id",
                context.getResources().getString(2131821062),
                context.getResources().getString(2131821061),
                context.getResources().getString(2131821059),
                context.getResources().getString(2131821054),
                context.getResources().getString(2131821057)};

        // The id is bound through selectionArgs, which takes strings, so "" + rowId turns 42 into
        // "42" instead of concatenating it into the SQL.
        String selection = "_id = ?";
        String[] selectionArgs = {"" + rowId};

        // No ORDER BY or LIMIT is given; only the first matching row is read.
        Cursor cursor = databaseHelper.getReadableDatabase().
                query(
                        context.getResources().
                                getString(2131820772),
                        // The table to query
                        projection,
                        // The array of columns to return (pass null to get all)
                        selection,
                        // The columns for the WHERE clause
                        selectionArgs,
                        // The values for the WHERE clause
                        null,
                        // don't group the rows
                        null,
                        // don't filter by row groups
                        null,
                        null
                );

        // If no row has this id, the ContentValues is returned empty rather than null, so callers
        // must check for missing keys rather than for null.
        if (cursor != null && cursor.moveToFirst()) {
            // Each value is read with getString, so it is stored as a String whatever the column's
            // type.
            alm.put(context.getResources().
                            getString(2131821062),
                    cursor.getString(
                            cursor.getColumnIndex(
                                    context.getResources().
                                            getString(2131821062)
                            )
                    )
            );

            alm.put(context.getResources().
                            getString(2131821061),
                    cursor.getString(
                            cursor.getColumnIndex(
                                    context.getResources().
                                            getString(2131821061)
                            )
                    )
            );

            alm.put(context.getResources().
                            getString(2131821057),
                    cursor.getString(
                            cursor.getColumnIndex(
                                    context.getResources().
                                            getString(
                                                    2131821057)
                            )
                    )
            );
        }

        // Cursor and helper are closed only after the values are copied, which is why the copies,
        // not the cursor, are returned.
        if (cursor != null) cursor.close();
        databaseHelper.close();
        return alm;
    }


    /** Gets all reservation data from SQLite database in an array of ContentValues
     * @return contentValues, or null when there are no records or reading failed
     */
    public ContentValues[] loadAll() {
        // Stays null when the query finds no rows or an exception occurs before allocation, so
        // callers must handle a null return as well as an array.
        ContentValues[] contentValues = null;
        SQLiteOpenHelper databaseHelper;

        try {
            databaseHelper = new DatabaseHelper(context);
            String[] projection = {"_id",
                    context.getResources().getString(2131821062),
                    context.getResources().getString(2131821061),
                    context.getResources().getString(2131821059),
                    context.getResources().getString(2131821054),
                    context.getResources().getString(2131821057)
            };

            // Rows are ordered by one column and then by a second one. COLLATE NOCASE applies only
            // to the second term, so ties in the first are broken ignoring letter case, for
            // example "apple" before "Banana". The first sort column is not in the projection,
            // which SQLite allows in ORDER BY.
            String sortOrder = context.getResources().getString(2131821060) +
                    "," +
                    context.getResources().getString(2131821062) +
                    " COLLATE NOCASE";

            Cursor cursor = databaseHelper.getReadableDatabase().
                    query(
                            context.getResources().
                                    getString(2131820772),
                            // The table to query
                            projection,
                            // The array of columns to return (pass null to get all)
                            null,
                            // The columns for the WHERE clause
                            null,
                            // The values for the WHERE clause
                            null,
                            // don't group the rows
                            null,
                            // don't filter by row groups
                            sortOrder,
                            null
                    );

            // moveToFirst is false for an empty result, so no array is allocated and null is
            // returned.
            if ((cursor != null) && cursor.moveToFirst()) {

                // The array is sized once from the row count. Each row is stored at its cursor
                // position, so index i holds the i-th row in sort order.
                contentValues = new ContentValues[cursor.getCount()];

                do {  // iterate through all cursor items

                    // A fresh ContentValues per row keeps the array entries independent of one
                    // another.
                    ContentValues cValues = new ContentValues();
                    cValues.clear();

                    // _id is stored as a long, while the other copied columns are read with
                    // getString and stored as Strings. The fourth projected column is not copied.
                    cValues.put("_id", cursor.getLong(
                                    cursor.getColumnIndex("_id"))
                            );

                    cValues.put(context.getResources().
                                    getString(2131821062),
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            context.getResources().
                                                    getString(
                                                            2131821062)
                                    )
                            )
                    );

                    cValues.put(context.getResources().
                                    getString(2131821061),
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            context.getResources().
                                                    getString(
                                                            2131821061)
                                    )
                            )
                    );

                    cValues.put(context.getResources().
                                    getString(2131821054),
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            context.getResources().
                                                    getString(
                                                            2131821054)
                                    )
                            )
                    );

                    cValues.put(context.getResources().
                                    getString(2131821057),
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            context.getResources().
                                                    getString(
                                                            2131821057)
                                    )
                            )
                    );

                    // assign values to the cursor position in contentValues array
                    contentValues[cursor.getPosition()] = cValues;

                } while (cursor.moveToNext());
            }

            // Closing happens only on the normal path; an exception skips straight to the empty
            // catch below.
            if (cursor != null) cursor.close();
            databaseHelper.close();


        } catch (Exception e) {
        }

        // If an exception is thrown after the array was allocated, this returns that array with
        // its unfilled slots left null.
        return contentValues;
    }
}
