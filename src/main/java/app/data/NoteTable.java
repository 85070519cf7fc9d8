package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import gmin.app.reservations.dds.free.R;

public abstract class NoteTable {

	/**
	 * Deletes a certain Note.
	 * 
	 * @param entryID The ID of the Note you wish to delete.
	 * @param activity The calling activity.
	 * @throws SQLException if delete fails
	 * @return always true.
	 */
	public static boolean deleteById(final long entryID, final Activity activity,
            final DatabaseHelper databaseHelper)
			throws SQLException {

		SQLiteDatabase db;
		String table;
		String whereClause;
		String[] whereArgs;

		table = activity.getResources().getString(R.string.DB_TABLE_NOTEPAD);

		whereClause = BaseColumns._ID + " = ?";
		whereArgs = new String[]{entryID + ""};
		db = databaseHelper.getWritableDatabase();

		db.delete(table, whereClause, whereArgs);

		return true;
	}

	/**
	 * Deletes the notepad on the database. Every note and it's values will
	 * be wiped out.
	 * 
	 * @param activity The calling activity.
	 * @throws SQLException if delete fails
	 * @return true if exactly one row was deleted.
	 */
	public static boolean deleteAll(final Activity activity, final DatabaseHelper databaseHelper) throws SQLException {

		boolean success;
		SQLiteDatabase db;
		String table;

		table = activity.getResources().getString(R.string.DB_TABLE_NOTEPAD);

		db = databaseHelper.getWritableDatabase();
		success = db.delete(table, null, null) == 1;

		return success;
	}

	/**
	 * Queries the database for a Note with the ID you provide. 
	 * 
	 * @param noteID The ID of the note you're looking for.
	 * @param activity The calling activity.
	 * @throws SQLiteException for problems
	 * @return ContentValues of the note. If note does not exist
	 * returns null.
	 */
	public static ContentValues queryById(final long noteID, final Context activity, final DatabaseHelper databaseHelper)
			throws SQLiteException {

		ContentValues cv;
		SQLiteDatabase db;
		Cursor cursor;
		String[] projectionIn;
		String query;
		String table;
		String[] selectByID;

		cv = new ContentValues();

        table = activity.getResources().getString(R.string.DB_TABLE_NOTEPAD);
        projectionIn = new String[]{"*"};
        query = (activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTEID) + " = ?");
		selectByID = new String[]{(noteID+"")};
		db = databaseHelper.getWritableDatabase();

		cursor = db.query(table, projectionIn, query, selectByID, null, null, null, null);

		// Only the first matching row is read. Any other columns the table may have are left out
		// of the result.
		if (cursor != null && cursor.moveToFirst()) {
			cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_TIMELOCATION),
					(cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_TIMELOCATION)))));
			cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED),
					(cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED)))));
			cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT),
					(cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT)))));
			cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS),
					(cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS)))));
		} else {
			cv = null;
		}
		if (cursor != null)
			cursor.close();

		return cv;
	}
	
	/**
	 * Encodes notes into a String for exporting.
	 * 
	 * @param activity The calling activity.
	 * @throws SQLiteException on sql error
	 * @return ArrayList containing Note data, null if there are no notes.
	 */
	public static ArrayList<String> exportAll(final Context activity,final DatabaseHelper databaseHelper) throws SQLiteException {

		ArrayList<String> ret;
		ContentValues cv;
		SQLiteDatabase db;
		Cursor cursor;
		Long exportID;
		String[] projectionIn;
		String table;
		String xml;

		ret = new ArrayList<>();

        table = activity.getResources().getString(R.string.DB_TABLE_NOTEPAD);
		String notesDatabaseTableString = activity.getResources().getString(R.string.NOTES_DATABASE_TABLE_STRING_LOCAL);
        // Only IDs are fetched here. Each note is then reloaded through queryById, which means one
        // extra query per note.
        projectionIn = new String[]{ (activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTEID)) };
        db = databaseHelper.getWritableDatabase();

		cursor = db.query(table, projectionIn, null, null, null, null, null, null);

		int i = 0;

		String xmlStartTag = activity.getResources().getString(R.string.XML_START_TAG);

		String xmlClosetag = activity.getResources().getString(R.string.XML_CLOSE_TAG);

		String xmlEndOfTag = activity.getResources().getString(R.string.XML_TAG_END);

		String tagnoteid = activity.getResources().getString(R.string.TAG_NOTEID);

		String endNoteString = activity.getResources().getString(R.string.END_NOTE_STRING);

		// Only the first exported note is prefixed with the table header
		String header = activity.getResources().getString(R.string.EXPORT_HEADER_START) + notesDatabaseTableString
				+ activity.getResources().getString(R.string.EXPORT_HEADER_END);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				exportID = new Long(cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTEID))));

				xml = header + tagnoteid + exportID + xmlEndOfTag;

				// queryById returns null if the row was removed between the two queries. The later
				// getValues lookups would then fail.
				cv = queryById(exportID, activity, databaseHelper);
				ContentRecord ae = new ContentRecord(exportID, cv);

				// Each field is wrapped in a tag numbered 0 to 3 with a Base64 body. importNote
				// reads these same numbers. A null value is turned into the text "null" before it
				// is encoded.
				xml = xml + xmlStartTag + "0" + xmlEndOfTag
						+ BackupManager2.encodeBase64(ae.getValues().getAsLong(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_TIMELOCATION)) + "")
						+ xmlClosetag + "0" + xmlEndOfTag;

				xml = xml + xmlStartTag + "1" + xmlEndOfTag
						+ BackupManager2.encodeBase64(ae.getValues().getAsLong(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED)) + "")
						+ xmlClosetag + "1" + xmlEndOfTag;

				xml = xml + xmlStartTag + "2" + xmlEndOfTag
						+ BackupManager2.encodeBase64(ae.getValues().getAsString(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT)) + "")
						+ xmlClosetag + "2" + xmlEndOfTag;

				xml = xml + xmlStartTag + "3" + xmlEndOfTag
						+ BackupManager2.encodeBase64(ae.getValues().getAsString(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS)) + "")
						+ xmlClosetag + "3" + xmlEndOfTag;

				xml = xml + endNoteString;

				ret.add(i, (xml));
				i++;
				// Clearing the header after the first note keeps it out of every later note.
				header = "";
			} while (cursor.moveToNext());
		} else {
			// Returns null instead of an empty list when there are no notes. Callers must check
			// for null.
			ret = null;
		}

		if (cursor != null)
			cursor.close();

		return ret;
	}
	
	/**
	 * Decodes exported note data and inserts it as a Note into the database.
	 * @param exportData The String-array exported data.
	 * @param activity The calling activity.
	 */
	public static void importNote(final Activity activity, final DatabaseHelper databaseHelper,
            final long exportID, final String[] exportData) {
		
		ContentValues cv;
		String xmlStartTag;
		String xmlEndOfTag;
		
		cv = new ContentValues();
		xmlStartTag = activity.getResources().getString(R.string.XML_START_TAG);
		xmlEndOfTag = activity.getResources().getString(R.string.XML_TAG_END);
		
		try {
	        // The exported ID is inserted as the note ID. If that ID already exists, insertOrThrow
	        // throws, and the catch below ignores it.
	        cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTEID), exportID);
		
		
			for (String curString : exportData) {
				if (curString.startsWith(xmlStartTag + "0" + xmlEndOfTag)) {
					cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_TIMELOCATION),
							new Long(BackupManager2.decodeBase64(curString.substring(curString.indexOf(">") + 1, curString.length()))));
				} else if (curString.startsWith(xmlStartTag + "1" + xmlEndOfTag)) {
					cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED),
							new Long(BackupManager2.decodeBase64(curString.substring(curString.indexOf(">") + 1, curString.length()))));
				} else if (curString.startsWith(xmlStartTag + "2" + xmlEndOfTag)) {
					cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT),
							BackupManager2.decodeBase64(curString.substring(curString.indexOf(">") + 1, curString.length())));
				} else if (curString.startsWith(xmlStartTag + "3" + xmlEndOfTag)) {
					cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS),
							BackupManager2.decodeBase64(curString.substring(curString.indexOf(">") + 1, curString.length())));
				}
			}
	
			insertNote(cv, activity,databaseHelper);
		}
		catch (Exception ignored) {

        }
	}

	/**
	 * Inserts a Note into the database.
	 *
	 * @param cv ContentValues containing the values of the Note you wish to insert.
	 * @param activity The calling activity.
	 * @throws SQLException if insert fails
	 * @return The row id of the inserted row.
	 */
	public static long insertNote(final ContentValues cv, final Activity activity,
            final DatabaseHelper databaseHelper)
			throws SQLException {
		
		SQLiteDatabase db;
		String table;
		
		table = activity.getResources().getString(R.string.DB_TABLE_NOTEPAD);
		
		db = databaseHelper.getWritableDatabase();
		
		return (db.insertOrThrow(table, null, cv));
	}

	/**
	 * Updates a Note in the database.
	 * 
	 * @param noteID The ID of the Note you wish to update.
	 * @param cv ContentValues representing the Note values.
	 * @param activity The calling activity.
	 * @throws SQLException if update fails
	 * @return always true.
	 */
	public static boolean updateNote(final long noteID, final ContentValues cv,
            final Activity activity, final DatabaseHelper databaseHelper)
			throws SQLException {
		
		SQLiteDatabase db;
		String table;
		String whereClause;
		String[] whereArgs;
	
		table = activity.getResources().getString(R.string.DB_TABLE_NOTEPAD);
		whereClause = BaseColumns._ID + " = ?";
		whereArgs = new String[]{noteID+""};
		db = databaseHelper.getWritableDatabase();
	
		db.update(table, cv, whereClause, whereArgs);
		
		return (true);
	}

	/**
	 * Queries the notepad for Notes whose content or extra strings contain the search string
	 * @param activity The calling activity.
	 * @param databaseHelper The open DatabaseHelper
	 * @param timelocation The time location the notes belong to.
	 * @param min The lowest time to return results from (milliseconds since epoch).
	 * @param max The highest time to return results from (milliseconds since epoch).
	 * @param searchString The search string to filter the results by. Can be excluded by providing
	 *                     a null or empty string.
	 * @throws SQLiteException for problems
	 * @return An ArrayList of AlarmEntry's. If none, this list will be empty.
	 */
	public static ArrayList<ContentRecord> searchNotes(final Activity activity, final DatabaseHelper databaseHelper,
													final long timelocation, final long min, final long max,
													final String searchString)
			throws SQLiteException {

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

		entries = new ArrayList<ContentRecord>();

		table = activity.getResources().getString(R.string.DB_TABLE_NOTEPAD);
		projectionIn = new String[]{"*"};
		// The date range applies only when both bounds are positive. Both bounds are exclusive.
		if(min > 0 && max > 0)
		{
			query=activity.getString(R.string.DB_FIELD_NOTEPAD_TIMELOCATION) + " = ? AND " +
					activity.getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED) + " > ? AND " +
					activity.getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED) + " < ?";
			sayWhat = new String[] {"" + timelocation, "" + min, "" + max};
		}
		else{
			query=activity.getString(R.string.DB_FIELD_NOTEPAD_TIMELOCATION) + " = ?";
			sayWhat = new String[] {"" + timelocation};
		}

		if(searchString != null && !searchString.isEmpty())
		{
			// The pattern is wrapped in % on both sides. The ESCAPE clause only matters if the
			// caller has escaped % or _ in searchString.
			query += " AND ( " + activity.getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT)
					+ " LIKE ? ESCAPE '\\'"
					+ "  OR " + activity.getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS)
					+ " LIKE ? ESCAPE '\\' )"
			;
			// The search string is bound as an argument instead of being written into the query
			String likeArg = "%" + searchString + "%";
			// The array grows by two and the pattern is bound twice, once for each LIKE
			// placeholder, after the earlier arguments.
			sayWhat = Arrays.copyOf(sayWhat, sayWhat.length + 2);
			sayWhat[sayWhat.length - 2] = likeArg;
			sayWhat[sayWhat.length - 1] = likeArg;
		}

		sortOrder = activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED) + " ASC";
		db = databaseHelper.getWritableDatabase();

		// Entries are ordered by their trigger time.
		cursor = db.query(table, projectionIn, query, sayWhat, null, null, sortOrder, null);

		int i = 0;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				entryID = new Long(cursor.getLong(
						cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTEID))));

				cv = new ContentValues();
				cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED),
						cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED))));
				cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT),
						cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT))));
				cv.put(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS),
						cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS))));

				entries.add(i, new ContentRecord(entryID, cv));
				i++;
			} while (cursor.moveToNext());
		}
		if (cursor != null)
			cursor.close();

		return entries;
	}
}
