/*
 * Reads reservation rows from the app's SQLite table, with all table and column names taken from
 * string resources. Each method opens its own DatabaseHelper, runs one query, copies what it needs
 * out of the cursor, then closes the cursor and the helper, so the methods can be called in any
 * order and share no state. queryFirstId finds a row by read status, getRowValues copies a single
 * row, and loadAllRows maps every ID to a display name.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import gmin.app.reservations.dds.free.R;

/**
 * Holds only static query methods and is never instantiated.
 */
public abstract class ReservationQueries {


    /**
     * Returns the _ID of the first row whose read status equals "1", or -1 when no row matches.
     */
    static public long queryFirstId(Context context) {
        long reservationRowId = 0;

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        String databaseTable = context.getResources().getString(R.string.databaseTable);
        String databaseColumnReadStatus = context.getResources().getString(R.string.databaseColumnReadStatus);
        String[] queryColumns = {BaseColumns._ID,context.getResources().getString(R.string.databaseColumnReadStatus),context.getResources().getString(R.string.databaseColumnReservationDateAndTime)};
        String queryWhere = context.getResources().getString(R.string.databaseColumnReadStatus) + " = ?";
        // The status is bound as a query argument rather than written into the where clause.
        String[] queryWhereArgs = {"1"};

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No ORDER BY is given, so which matching row comes first is left to SQLite.
        Cursor cursor = db.query(databaseTable, queryColumns, queryWhere, queryWhereArgs, null, null, null, null);
        if (cursor.moveToFirst()) {
           // getInt reads the ID as an int, so an _ID above the int range would not come back
           // intact.
           reservationRowId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        }
        else
            reservationRowId = -1;

        cursor.close();
        dbHelper.close();

        return reservationRowId;
    }


    /**
     * Copies the chosen columns of one reservation by _ID; an ID that matches no row gives an
     * empty ContentValues, not null.
     */
    static public ContentValues getRowValues(Context context, long rowId) {
        String queryWhere;
        String[] queryWhereArgs = new String[1];
        // The row ID is bound as a string argument for the "_ID = ?" clause.
        queryWhereArgs[0] = "" + rowId;

        ContentValues values = new ContentValues();


        String databaseTable = context.getResources().getString(R.string.databaseTable);


        String[] queryColumns = {
                BaseColumns._ID,
                context.getResources().getString(R.string.databaseColumnReservationDateAndTime),
                context.getResources().getString(R.string.databaseColumnCustomerLastName),
                context.getResources().getString(R.string.databaseColumnCustomerName),
                context.getResources().getString(R.string.databaseColumnReadStatus),
                context.getResources().getString(R.string.backgroundColor),

        };

        queryWhere = BaseColumns._ID + " = ?";

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(databaseTable, queryColumns, queryWhere, queryWhereArgs, null, null, null, null);
        // At most one row matches the _ID, so only the first is read.
        if (cursor.moveToFirst()) {
            values.put(BaseColumns._ID,cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
            values.put(context.getResources().getString(R.string.databaseColumnReservationDateAndTime),cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.databaseColumnReservationDateAndTime))));
            values.put(context.getResources().getString(R.string.databaseColumnCustomerLastName),cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.databaseColumnCustomerLastName))));
            values.put(context.getResources().getString(R.string.databaseColumnCustomerName),cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.databaseColumnCustomerName))));
            values.put(context.getResources().getString(R.string.databaseColumnReadStatus),cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.databaseColumnReadStatus))));
            // The background colour is stored as an int, while the other copied columns are read
            // as strings.
            values.put(context.getResources().getString(R.string.backgroundColor),cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.backgroundColor))));
        }
        cursor.close();
        dbHelper.close();

        return values;
    }

    /**
     * Builds a map from each row's _ID to "last first"; each row with read status above 0 also
     * passes its name to setLabel, in cursor order.
     */
    static public TaggedMap loadAllRows(Context context) {
        long id;
        String name;
        TaggedMap reservationsMap = new TaggedMap();

        String databaseTable = context.getResources().getString(R.string.databaseTable);
        String[] queryColumns = {
                BaseColumns._ID,
                context.getResources().getString(R.string.databaseColumnCustomerName),
                context.getResources().getString(R.string.databaseColumnCustomerLastName),
                context.getResources().getString(R.string.databaseColumnReadStatus),
                context.getResources().getString(R.string.databaseColumnReservationYearAndMonth),
                context.getResources().getString(R.string.databaseColumnReservationDateAndTime)
        };

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No where clause, so every row of the table is read.
        Cursor cursor = db.query(databaseTable, queryColumns, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            Long tempId = new Long(0);
            do {
                // Last name first, separated by one space.
                name = cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.databaseColumnCustomerLastName))) + " " + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.databaseColumnCustomerName)));
                id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                reservationsMap.put(id, name);
                // A status of 0 or less leaves the label as it is.
                if (cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.databaseColumnReadStatus))) > 0) {
                    reservationsMap.setLabel(name);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbHelper.close();

        return reservationsMap;
    }
}
