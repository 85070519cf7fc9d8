/*
 * Reads, writes, exports and restores rows of the table named by alarmTableName through static
 * methods that each take a DatabaseHelper plus a Context or Activity for resource lookups. Rows
 * are found by _id, by the key column alarmColumnIdAlarmKey, or over the whole table. getAllItems
 * and exportAsStrings first collect ids and then call getValues once per id to get the full row.
 * exportAsStrings writes each row as a tagged text record with Base64 fields numbered 0 to 3, and
 * restore parses those numbers back into ContentValues before calling insert. describe builds a
 * multi-line summary from getAllItems and a time-format setting read through PrefStore.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import gmin.app.reservations.dds.free.R;

/**
 * Static helpers over the table named by R.string.alarmTableName. Every method resolves table and
 * column names from string resources on each call, so those resources must match the schema that
 * DatabaseHelper creates.
 */
public abstract class ItemStore {

	/**
	 * Primary-key column used by the id-based queries in this class; BaseColumns._ID is the
	 * standard Android "_id" name. It is static and not final, so reassigning it would change
	 * every query that reads it.
	 */
	static String idColumn = BaseColumns._ID;

	/**
	 * Passing a null where-clause makes SQLiteDatabase.delete remove every row of the table.
	 */
	public static boolean deleteAll(Activity activity, DatabaseHelper mDbHelper) {
		String collection = activity.getResources().getString(R.string.alarmTableName); 
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int i = db.delete(collection, null, null);
		if (i == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Deletes the row whose _id equals itemId and binds the id as a ? argument rather than
	 * building it into the SQL text. It returns true whether or not a row matched.
	 */
	public static boolean deleteById(long itemId, Activity activity, DatabaseHelper mDbHelper) {
		String collection = activity.getResources().getString(R.string.alarmTableName);

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = idColumn + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(itemId) };
		// Issue SQL statement.
		db.delete(collection, selection, selectionArgs);
		return true;
	}
	
	/**
	 * Matches on the key column rather than _id, so one call removes every row that shares keyId.
	 * Like deleteById, it returns true regardless of how many rows went.
	 */
	public static boolean deleteByKey(long keyId, Activity activity, DatabaseHelper mDbHelper) {
		String collection = activity.getResources().getString(R.string.alarmTableName);

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = activity.getResources().getString(R.string.alarmColumnIdAlarmKey) + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(keyId) };
		// Issue SQL statement.
		db.delete(collection, selection, selectionArgs);
		return true;
	}

	/**
	 * Loads the row with _id equal to alarmId and copies four columns into a new ContentValues
	 * under the same resource column names: title as String, hour as Double, key as Long and
	 * alarmColumnAlarmId as Integer. It returns null when there is no cursor or no matching row,
	 * so callers must check for null before reading fields.
	 */
	public static ContentValues getValues(long alarmId, Context context, DatabaseHelper mDbHelper) {
		ContentValues values = new ContentValues();
		String collection = context.getResources().getString(R.string.alarmTableName);

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// 'select' part of query.
		String[] projection = {"*"};
		//Define 'where' part of query.
		String selection = idColumn + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = {String.valueOf(alarmId)};
		// Issue SQL statement.
		Cursor cellar = db.query(collection, projection, selection, selectionArgs, null, null, null, null); 

		// moveToFirst returns false on an empty result, which is the no-such-id case.
		if (cellar == null || !cellar.moveToFirst()) {
			values = null;
		} else {
			String value1  = cellar.getString(cellar.getColumnIndex(context.getResources().getString(R.string.alarmColumnTitle))); 
			values.put(context.getResources().getString(R.string.alarmColumnTitle), value1);
			Double value2  = cellar.getDouble(cellar.getColumnIndex(context.getResources().getString(R.string.alarmColumnHour))); 
			values.put(context.getResources().getString(R.string.alarmColumnHour), value2);
			Long value3  = cellar.getLong(cellar.getColumnIndex(context.getResources().getString(R.string.alarmColumnIdAlarmKey))); 
			values.put(context.getResources().getString(R.string.alarmColumnIdAlarmKey), value3);
			Integer value4  = cellar.getInt(cellar.getColumnIndex(context.getResources().getString(R.string.alarmColumnAlarmId))); 
			values.put(context.getResources().getString(R.string.alarmColumnAlarmId), value4);
		}		
		// The cursor is closed on both branches; the field values were already copied out, so
		// closing does not touch the result.
		if (cellar != null) {
			cellar.close();
		}
		
		return values;		
	}
	
	/**
	 * Returns the rows whose key column equals keyItemId, ordered by alarmColumnAlarmId. The query
	 * fetches only ids, and each id then goes through getValues, which costs one extra query per
	 * row. It returns an empty list, not null, when nothing matches.
	 */
	public static ArrayList getAllItems(long keyItemId, Context context, DatabaseHelper mDbHelper) {
		ArrayList<ContentRecord> contentArrayList = new ArrayList<ContentRecord>();
		String collection = context.getResources().getString(R.string.alarmTableName);

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// 'select' part of query.
		String[] projection = {idColumn};
		// Define 'where' part of query.
		String selection = context.getResources().getString(R.string.alarmColumnIdAlarmKey) + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(keyItemId) };
		// How you want the results sorted in the resulting Cursor.
		String sortOrder = context.getResources().getString(R.string.alarmColumnAlarmId);
		// Issue SQL statement.
		Cursor cellar = db.query(collection, projection, selection, selectionArgs, null, null, sortOrder, null); 

		// The outer cursor stays open while getValues runs its own query for each row, and it is
		// closed only after iteration ends.
		if (cellar != null && cellar.moveToFirst()) {
			int pointer = 0;
			do {
				Long id = new Long(cellar.getLong(cellar.getColumnIndex(idColumn)));
				ContentValues values = ItemStore.getValues(id, context, mDbHelper);
				ContentRecord item = new ContentRecord(id, values);
				// pointer always equals the current list size, so add(pointer, item) appends and
				// keeps the cursor's sort order.
				contentArrayList.add(pointer, item);
				pointer++;
			} while (cellar.moveToNext());
		}
		if (cellar != null) {
			cellar.close();
		}

		return contentArrayList;
	}
	
	
	/**
	 * Builds one text line per row for nodeKey, in getAllItems order. Each line is the title, "  /
	 * ", the hour and the time-format word. Rows whose alarmColumnAlarmId holds one of four listed
	 * negative codes get a further "  /  " and a resource string chosen by that code.
	 */
	public static String describe(long nodeKey, Context context, DatabaseHelper mDbHelper) {
		PrefStore settings = new PrefStore(context);
		// Takes the first token of the trimmed time-format setting, splitting on commas or spaces,
		// and prefixes a space. For example, " h, min " trims to "h, min", splits into "h", "" and
		// "min", and hours becomes " h".
		String hours = " " + settings.getSetting(context.getResources().getString(R.string.settings_timeformats)).trim().split("[,\\ ]")[0];
		String alarmDescription = "";

		ArrayList<ContentRecord> contentArrayList = getAllItems(nodeKey, context, mDbHelper);
		for (int index = 0; index < contentArrayList.size(); index++) {
			// A newline goes before every line except the first, so there is no trailing newline
			// and the result is empty when no rows match.
			if (alarmDescription.isEmpty() == false) {
				alarmDescription = alarmDescription + "\n";
			}
			// hours already starts with a space, so the extra " " leaves two spaces between the
			// hour and the unit. For example, title Wake with hour 7.5 gives "Wake  /  7.5  h".
			alarmDescription = alarmDescription + contentArrayList.get(index).getValues().getAsString(context.getResources().getString(R.string.alarmColumnTitle))
					+ "  /  " + contentArrayList.get(index).getValues().getAsString(context.getResources().getString(R.string.alarmColumnHour)) + " " + hours;
			int daysOfWeek = contentArrayList.get(index).getValues().getAsInteger(context.getResources().getString(R.string.alarmColumnAlarmId));
			// There is no default branch, so any value other than the four listed codes adds no
			// suffix.
			switch (daysOfWeek) {
			case -9998:
				alarmDescription = alarmDescription + "  /  " + context.getResources().getString(2131821699);
				break;

			case -9997:
				alarmDescription = alarmDescription + "  /  " + context.getResources().getString(2131821697);
				break;

			case -9996:
				alarmDescription = alarmDescription + "  /  " + context.getResources().getString(2131821698);
				break;

			case -9995:
				alarmDescription = alarmDescription + "  /  " + context.getResources().getString(2131821700);
				break;
			}
		}
		return alarmDescription;
	}

	/**
	 * Serialises every row of the table into one String per row, in the order the unsorted query
	 * returns them. It returns null, not an empty list, when the table is empty or the query gives
	 * no cursor.
	 */
	public static ArrayList exportAsStrings(Context context, DatabaseHelper mDbHelper) {
		ArrayList<String> alarmsListString = new ArrayList<String>();
		String collection = context.getResources().getString(R.string.alarmTableName);

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// 'select' part of query.
		String[] projection = {idColumn};
		// 'where' part of query.
		String selection = null;
		// Specify arguments in placeholder order.
		String[] selectionArgs = null;
		// How you want the results sorted in the resulting Cursor.
		String sortOrder = null;
		// Issue SQL statement.
		Cursor cellar = db.query(collection, projection, selection, selectionArgs, null, null, sortOrder, null); 

		if (cellar == null || !cellar.moveToFirst()) {
			alarmsListString = null;
		} else {
			int pointer = 0;
			do {
				String openTag       = context.getResources().getString(R.string.openTag);
				String wrapperTag    = context.getResources().getString(2131820809);
				String alarmWrapper  = context.getResources().getString(R.string.alarmWrapper);
				String openTagEnd    = context.getResources().getString(R.string.openTagEnd);
				String closeTag      = context.getResources().getString(R.string.closeTag);
				String recordEnd     = context.getResources().getString(2131820923);
				String alarmSeparate = context.getResources().getString(R.string.alarmSeparate);
				String alarmColumn   = context.getResources().getString(R.string.alarmColumn);

				int columnType = 0;
				String alarmString = "";
				Long id = new Long(cellar.getLong(cellar.getColumnIndex(idColumn)));
				// Only the first record starts with the wrapper header
				if (pointer == 0) {
					alarmString = alarmString + wrapperTag + alarmWrapper + openTagEnd;
				}
				// Every record starts with alarmColumn, the row id and alarmSeparate, ahead of its
				// numbered fields.
				alarmString = alarmString + alarmColumn + id + alarmSeparate;

				// getValues runs a second query per id to fetch the full row.
				ContentValues values = ItemStore.getValues(id, context, mDbHelper);
				ContentRecord item = new ContentRecord(id, values);
				String valueString;
				

				// alarmStoreColumnTitle
				columnType  = 0;
				valueString = context.getResources().getString(R.string.alarmColumnTitle);
				// Each field is written as openTag, a number, alarmSeparate, the Base64 text,
				// closeTag, the same number and alarmSeparate again. The numbers 0 to 3 must match
				// the prefixes restore checks. The "" + converts the value to text before
				// encoding, so hour 7.5 encodes the string "7.5".
				alarmString = alarmString + openTag + columnType + alarmSeparate + BackupManager2.encodeBase64("" + item.getValues().getAsString(valueString)) + closeTag + columnType + alarmSeparate;

				// alarmStoreColumnHour
				columnType  = 1;
				valueString = context.getResources().getString(R.string.alarmColumnHour);
				alarmString = alarmString + openTag + columnType + alarmSeparate + BackupManager2.encodeBase64("" + item.getValues().getAsDouble(valueString)) + closeTag + columnType + alarmSeparate;

				// alarmStoreColumnIdAlarmKey
				columnType  = 2;
				valueString = context.getResources().getString(R.string.alarmColumnIdAlarmKey);
				alarmString = alarmString + openTag + columnType + alarmSeparate + BackupManager2.encodeBase64("" + item.getValues().getAsLong(valueString)) + closeTag + columnType + alarmSeparate;

				// alarmStoreColumnAlarmId
				columnType  = 3;
				valueString = context.getResources().getString(R.string.alarmColumnAlarmId);
				alarmString = alarmString + openTag + columnType + alarmSeparate + BackupManager2.encodeBase64("" + item.getValues().getAsInteger(valueString)) + closeTag + columnType + alarmSeparate;
				
				// recordEnd closes the record. The list index equals pointer, so output order
				// follows the cursor.
				alarmString = alarmString + recordEnd;
				alarmsListString.add(pointer, alarmString);
				pointer++;
			} while (cellar.moveToNext());
		}	

		if (cellar != null) {
			cellar.close();
		}
		return alarmsListString;
	}
	
    /**
     * Insert a single record
     * @param values
     */
    public static long insert(ContentValues values, Activity activity, DatabaseHelper mDbHelper) {
        // insertOrThrow throws an SQLException when the insert fails instead of returning -1, and
        // otherwise returns the new row id.
        String collection = activity.getResources().getString(R.string.alarmTableName);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	// Insert the new row, returning the primary key value of the new row
        return db.insertOrThrow(collection, null, values);
    }

    /**
     * Rebuilds one row from the strings of a backup record and inserts it with _id set to
     * recordKey. Each string is matched by its prefix: openTag, a field number and alarmSeparate.
     * Fields 0 to 3 map to title, hour, key and alarmColumnAlarmId, and field 4 is accepted and
     * dropped. The value is the text after the first '>' in the string, Base64-decoded and parsed
     * to the column's type.
     */
    public static void restore(Activity activity, DatabaseHelper mDbHelper, long recordKey, String[] alarmItem, boolean lineCheckSums) {
    	ContentValues values = new ContentValues();

		String openTag = activity.getResources().getString(R.string.openTag);
		String alarmSeparate = activity.getResources().getString(R.string.alarmSeparate);

		// Any exception while decoding or parsing, such as a non-numeric hour, discards the whole
		// record: values becomes null and nothing is inserted.
		try {
			values.put(idColumn, recordKey);
			for (String alarmItemData: alarmItem) {
				if (alarmItemData.startsWith(openTag + "0" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmColumnTitle), BackupManager2.decodeBase64(alarmItemData.substring(alarmItemData.indexOf(">") + 1, alarmItemData.length())));
	    			continue;
	    		}
				if (alarmItemData.startsWith(openTag + "1" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmColumnHour), new Double(BackupManager2.decodeBase64(alarmItemData.substring(alarmItemData.indexOf(">") + 1, alarmItemData.length()))));
	    			continue;
	    		}
				if (alarmItemData.startsWith(openTag + "2" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmColumnIdAlarmKey), new Long(BackupManager2.decodeBase64(alarmItemData.substring(alarmItemData.indexOf(">") + 1, alarmItemData.length()))));
	    			continue;
	    		}
				if (alarmItemData.startsWith(openTag + "3" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmColumnAlarmId), new Integer(BackupManager2.decodeBase64(alarmItemData.substring(alarmItemData.indexOf(">") + 1, alarmItemData.length()))));
	    			continue;
	    		}
				if (alarmItemData.startsWith(openTag + "4" + alarmSeparate) == true) {
					// Column 4 is skipped
	    			continue;
	    		}
			}
		} catch (Exception exception) {
			values = null;
		}
		
		// insert sits outside the try, so an exception from insertOrThrow reaches the caller
		// instead of being caught here.
		if (values != null) {
			insert(values, activity, mDbHelper);
		}
    }	    

    /**
     * Update the record with the given id
     * @return always true
     */
    public static boolean update2(long itemKey, ContentValues values, Activity activity, DatabaseHelper mDbHelper) {
        // Uses the literal "_id", which is the same column as idColumn because BaseColumns._ID is
        // "_id". Only the columns present in values are changed.
        String collection = activity.getResources().getString(R.string.alarmTableName);

    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	// Define 'where' part of query.
        String selection = "_id" + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(itemKey) };
        // Issue SQL statement.
        db.update(collection, values, selection, selectionArgs);			
		return true;
	}        
}
