package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import java.util.ArrayList;
import gmin.app.reservations.dds.free.R;

public abstract class TimedEntryTable {

	public static void init(final Context context,final DatabaseHelper databaseHelper) {
	}

    /**
     * Inserts/Replaces an AlarmEntry value into the database. The RequestCode
     * and EntryType will be used as criteria field's for a delete statement.
     * @param cv ContentValues that represent an AlarmEntry
     * @throws SQLException if insert fails
     * @return The row id of the inserted row.
     */
    public static long replaceEntry(final ContentValues cv,final Context appContext,final DatabaseHelper databaseHelper) throws SQLException {

        SQLiteDatabase db;
        String table;
        long newRowId;

        table = appContext.getString(R.string.DB_TABLE_ALARMS);

        db = databaseHelper.getWritableDatabase();

        if (cv.containsKey(appContext.getString(R.string.DB_FIELD_ALARMS_REQUESTCODE))
                && cv.containsKey(appContext.getString(R.string.DB_FIELD_ALARMS_ENTRYTYPE))) {
            String whereClause = appContext.getString(R.string.DB_FIELD_ALARMS_REQUESTCODE) + " = ? and " +
                    appContext.getString(R.string.DB_FIELD_ALARMS_ENTRYTYPE) + " = ?";
            // Both values are turned into strings for the placeholders. A missing or unconvertible
            // value becomes the text "null", which matches no row.
            String[] whereArgs = {cv.getAsLong(appContext.getString(R.string.DB_FIELD_ALARMS_REQUESTCODE)) + "", cv.getAsInteger(appContext.getString(R.string.DB_FIELD_ALARMS_ENTRYTYPE)) + ""};

            db.delete(table, whereClause, whereArgs);
        }

        // The delete and the insert are not in one transaction. If the insert throws, the earlier
        // delete stays applied.
        newRowId = db.insertOrThrow(table, null, cv);

        return(newRowId);
    }

	/**
	 * Updates an AlarmEntry in the database. The entry ID will be used as
     * criteria field for the update where clause.
	 * 
	 * @param entryID The ID of the entry to update.
	 * @param cv ContentValues representing the entry values.
	 * @throws SQLException if update fails
	 * @return always true.
	 */
	public static boolean updateEntry(final long entryID, final ContentValues cv,final Context appContext,
			final DatabaseHelper databaseHelper) throws SQLException {

		SQLiteDatabase db;
		String table;
		String whereClause;
		String[] whereArgs;

		table = appContext.getString(R.string.DB_TABLE_ALARMS);
		whereClause = BaseColumns._ID + " = ?";
		whereArgs = new String[]{entryID+""};
		db = databaseHelper.getWritableDatabase();

		// The count of updated rows is ignored, so a missing ID still returns true.
		db.update(table, cv, whereClause, whereArgs);

		return true;
	}

	/**
	 * Queries the database for alarm entry's. 
	 * @param entryType 0 queries entries that are due, 1 entries that are still upcoming,
	 * any other value returns all entries.
	 * @throws SQLiteException for problems
	 * @return An ArrayList of AlarmEntry's. If none, this list will be empty.
	 */
	public static ArrayList<ContentRecord> queryEntries(final Context appContext, final DatabaseHelper databaseHelper,
			final int entryType) throws SQLiteException {

        ArrayList<ContentRecord> entries;
        ContentValues cv;
		SQLiteDatabase db;
		Cursor cursor;
		Long entryID;
		String[] projectionIn;
		String query;
		String table;
		String[] sayWhat;
		String sortOrder;

        entries = new ArrayList<>();

        table = appContext.getString(R.string.DB_TABLE_ALARMS);
        projectionIn = new String[]{"*"};
        query = null;
        sayWhat = null;

		// Due entries have a trigger time above zero and at most one second ahead, and have not
		// been snoozed since that trigger time. The one second slack counts an alarm firing
		// slightly early as due.
		if (entryType == 0) {
			query = appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER) + " > 0 and " +
                    appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER) + " <= ? and " +
					appContext.getString(R.string.DB_FIELD_ALARMS_LASTSNOOZETIME) + " < " +
                    appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER);
			// For example, at 1,000,000 ms the bound is 1,001,000, so an entry set for 1,000,500
			// is due.
			sayWhat = new String[]{(System.currentTimeMillis()+1000)+""};
		} else if (entryType == 1) {
			// Upcoming entries use the same one second bound, so a row falls into exactly one of
			// the 0 and 1 queries. A row with a trigger time of zero or below, or already snoozed
			// past its trigger time, is in neither.
			query = appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER) + " > ? and " +
					appContext.getString(R.string.DB_FIELD_ALARMS_LASTSNOOZETIME) + " < " +
                    appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER);
			sayWhat = new String[]{(System.currentTimeMillis()+1000)+""};
        }
				
		sortOrder = appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER) + " " + "ASC";
		db = databaseHelper.getWritableDatabase();

		// We order returned entries by when next they will trigger.
		cursor = db.query(table, projectionIn, query, sayWhat, null, null, sortOrder, null);

		int i = 0;
		if (cursor != null && cursor.moveToFirst()) {
			do {
                // The row ID is read through the notepad note ID column name, so the alarms table
                // must have a column with that name.
                entryID = new Long(cursor.getLong(cursor.getColumnIndex(appContext.getString(R.string.DB_FIELD_NOTEPAD_NOTEID))));

                cv = new ContentValues();
				cv.put(appContext.getString(R.string.DB_FIELD_ALARMS_REQUESTCODE),
                        cursor.getLong(cursor.getColumnIndex(appContext.getString(R.string.DB_FIELD_ALARMS_REQUESTCODE))));
				cv.put(appContext.getString(R.string.DB_FIELD_ALARMS_ENTRYTYPE),
                        cursor.getInt(cursor.getColumnIndex(appContext.getString(R.string.DB_FIELD_ALARMS_ENTRYTYPE))));
				cv.put(appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER),
                        cursor.getLong(cursor.getColumnIndex(appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER))));
				cv.put(appContext.getString(R.string.DB_FIELD_ALARMS_LASTSNOOZETIME),
                        cursor.getLong(cursor.getColumnIndex(appContext.getString(R.string.DB_FIELD_ALARMS_LASTSNOOZETIME))));

				entries.add(i, new ContentRecord(entryID, cv));
				i++;
			} while (cursor.moveToNext());
		}
		// The cursor is closed only on the normal path. An exception while reading rows leaves it
		// open.
		if (cursor != null)
			cursor.close();

		return entries;
	}

    /**
     * Deletes every AlarmEntry except those whose trigger time has passed and
     * which have not been snoozed since.<br>
     * @param appContext The current context of the application
     * @param databaseHelper The current DatabaseHelper for this operation
     * @throws SQLException if delete fails
     */
    public static void deleteExpired(final Context appContext, final DatabaseHelper databaseHelper)
            throws SQLException {

		SQLiteDatabase db;
        String table;
        String whereClause;
        String[] whereArgs;

        table = appContext.getString(R.string.DB_TABLE_ALARMS);
		whereClause = "NOT( " + appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER) + " < ? and (" +
                appContext.getString(R.string.DB_FIELD_ALARMS_LASTSNOOZETIME) + " < " + appContext.getString(R.string.DB_FIELD_ALARMS_WHENTOTRIGGER) + " ))";
		// Unlike queryEntries, this uses the exact current time with no one second slack.
		whereArgs = new String[]{ System.currentTimeMillis() + "" };
		db = databaseHelper.getWritableDatabase();

		db.delete(table, whereClause, whereArgs);
	}
}
