/*
 * Gives static access to the table named by alarmOptionsTableName: deletes, single-row and
 * full-table reads, backup export, restore and update. getValues and getAllItems return
 * ContentValues keyed by the resource column names. exportAsStrings walks the ids and calls
 * getValues for each one to write a tagged, Base64-encoded record with fields numbered 0 to 7.
 * restore reads the same numbers back and hands the result to insert. Table and column names come
 * from string resources at call time, while deleteById and update3 address rows by the literal
 * column _id.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import gmin.app.reservations.dds.free.R;

/**
 * Holds only static methods and no fields; every call gets its database from the DatabaseHelper
 * passed in.
 */
public abstract class RowStore {

	/**
	 * A null where-clause makes SQLiteDatabase.delete remove every row of the options table.
	 */
	public static boolean deleteAll(Activity activity, DatabaseHelper mDbHelper) {
		String collection = activity.getResources().getString(R.string.alarmOptionsTableName); 
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int i = db.delete(collection, null, null);
		if (i == 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Deletes by the literal column _id, not by the alarmOptionsColumnId resource that getValues
	 * and exportAsStrings use. It returns true whether or not a row was removed.
	 */
	public static boolean deleteById(long itemId, Activity activity, DatabaseHelper mDbHelper) {
		String collection = activity.getResources().getString(R.string.alarmOptionsTableName);

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Define 'where' part of query.
		String selection = "_id" + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(itemId) };
		// Issue SQL statement.
		db.delete(collection, selection, selectionArgs);
		return true;
	}

	/**
	 * Fetches the row whose alarmOptionsColumnId equals alarmId and copies eight columns into
	 * ContentValues. Title and subject are strings and activate date is a double; snooze time,
	 * snooze unit, sound, vibrator and mask media are ints. Unlike ItemStore.getValues, a missing
	 * row yields an empty ContentValues rather than null, so its getAs calls return null.
	 */
	public static ContentValues getValues(long alarmId, Context context, DatabaseHelper mDbHelper) {
		ContentValues values = new ContentValues();
		String collection = context.getResources().getString(R.string.alarmOptionsTableName);

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// 'select' part of query.
		String[] projection = {"*"};
		//Define 'where' part of query.
		String selection = context.getResources().getString(R.string.alarmOptionsColumnId) + " = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = {String.valueOf(alarmId)};
		// Issue SQL statement.
		Cursor cellar = db.query(collection, projection, selection, selectionArgs, null, null, null, null); 
		// A null cursor and an empty result both leave values empty.
		if (cellar != null) {
			if (cellar.moveToFirst() == true) {
				values.put(context.getResources().getString(R.string.alarmOptionsColumnTitle),        cellar.getString(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnTitle))));
				values.put(context.getResources().getString(R.string.alarmOptionsColumnSubject),      cellar.getString(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnSubject))));
				values.put(context.getResources().getString(R.string.alarmOptionsColumnSnoozeTime),   cellar.getInt(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnSnoozeTime))));
				values.put(context.getResources().getString(R.string.alarmOptionsColumnSnoozeUnit),   cellar.getInt(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnSnoozeUnit))));
				values.put(context.getResources().getString(R.string.alarmOptionsColumnSound),        cellar.getInt(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnSound))));
				values.put(context.getResources().getString(R.string.alarmOptionsColumnVibrator),     cellar.getInt(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnVibrator))));
				values.put(context.getResources().getString(R.string.alarmOptionsColumnActivateDate), cellar.getDouble(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnActivateDate))));
				values.put(context.getResources().getString(R.string.alarmOptionsColumnMaskMedia),    cellar.getInt(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnMaskMedia))));
			}
		}		
		if (cellar != null) {
			cellar.close();
		}
		return values;		
	}

	
	/**
	 * Writes one backup string per options row in unsorted query order and returns null when the
	 * table is empty or no cursor comes back. Each record is alarmColumn, the id and
	 * alarmSeparate, followed by fields 0 to 7. Only the first record is prefixed with the wrapper
	 * tag, alarmOptionsWrapper and openTagEnd.
	 */
	public static ArrayList exportAsStrings(Context context, DatabaseHelper mDbHelper) {
		ArrayList<String> alarmsListString = new ArrayList<String>();
		String collection = context.getResources().getString(R.string.alarmOptionsTableName);

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// 'select' part of query.
		String[] projection = {context.getResources().getString(R.string.alarmOptionsColumnId)};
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
				String openTag        = context.getResources().getString(R.string.openTag);
				String wrapperTag     = context.getResources().getString(2131820809);
				String alarmOptionsWrapper = context.getResources().getString(R.string.alarmOptionsWrapper);
				String openTagEnd     = context.getResources().getString(R.string.openTagEnd);
				String closeTag       = context.getResources().getString(R.string.closeTag);
				String recordEnd      = context.getResources().getString(2131820923);
				String alarmSeparate  = context.getResources().getString(R.string.alarmSeparate);
				String alarmColumnId  = context.getResources().getString(R.string.alarmColumn);

				int columnType = 0;
				String alarmString = "";
				// The id is read by the alarmOptionsColumnId name, which is the only column in
				// this query's projection.
				Long id = new Long(cellar.getLong(cellar.getColumnIndex(context.getResources().getString(R.string.alarmOptionsColumnId))));
				// Only the first record starts with the wrapper header
				if (pointer == 0) {
					alarmString = alarmString + wrapperTag + alarmOptionsWrapper + openTagEnd;
				}
				alarmString = alarmString + alarmColumnId + id + alarmSeparate;

				// Each id costs a further query through getValues to get the full row, including
				// the subject column that getAllItems leaves out.
				ContentValues values = RowStore.getValues(id, context, mDbHelper);
				ContentRecord item = new ContentRecord(id, values);
				String valueString;

				// alarmStoreColumnTitle
				columnType = 0;
				valueString = context.getResources().getString(R.string.alarmOptionsColumnTitle);
				// The field numbers do not follow getValues' column order: 4 is sound, 5 is
				// activate date and 6 is vibrator. restore uses the same numbering to put each
				// value back in its column.
				alarmString = alarmString + openTag + columnType + alarmSeparate +  BackupManager2.encodeBase64("" + item.getValues().getAsString(valueString)) + closeTag + columnType +  alarmSeparate;
				// alarmStoreColumnSubject
				columnType = 1;
				valueString = context.getResources().getString(R.string.alarmOptionsColumnSubject);
				alarmString = alarmString + openTag + columnType + alarmSeparate +  BackupManager2.encodeBase64("" + item.getValues().getAsString(valueString)) + closeTag + columnType +  alarmSeparate;
				// alarmStoreColumnSnoozeTime
				columnType = 2;
				valueString = context.getResources().getString(R.string.alarmOptionsColumnSnoozeTime);
				alarmString = alarmString + openTag + columnType + alarmSeparate +  BackupManager2.encodeBase64("" + item.getValues().getAsInteger(valueString)) + closeTag + columnType +  alarmSeparate;
				// alarmStoreColumnSnoozeUnit
				columnType = 3;
				valueString = context.getResources().getString(R.string.alarmOptionsColumnSnoozeUnit);
				alarmString = alarmString + openTag + columnType + alarmSeparate +  BackupManager2.encodeBase64("" + item.getValues().getAsInteger(valueString)) + closeTag + columnType +  alarmSeparate;
				// alarmStoreColumnSound
				columnType = 4;
				valueString = context.getResources().getString(R.string.alarmOptionsColumnSound);
				alarmString = alarmString + openTag + columnType + alarmSeparate +  BackupManager2.encodeBase64("" + item.getValues().getAsInteger(valueString)) + closeTag + columnType +  alarmSeparate;
				// alarmStoreColumnActivateDate
				columnType = 5;
				valueString = context.getResources().getString(R.string.alarmOptionsColumnActivateDate);
				// The activate date is read as a Double, so "" + writes Java's double text; a
				// stored 12.0 becomes "12.0", which restore parses back with new Double.
				alarmString = alarmString + openTag + columnType + alarmSeparate +  BackupManager2.encodeBase64("" + item.getValues().getAsDouble(valueString)) + closeTag + columnType +  alarmSeparate;
				// alarmStoreColumnVibrator
				columnType = 6;
				valueString = context.getResources().getString(R.string.alarmOptionsColumnVibrator);
				alarmString = alarmString + openTag + columnType + alarmSeparate +  BackupManager2.encodeBase64("" + item.getValues().getAsInteger(valueString)) + closeTag + columnType +  alarmSeparate;
				// alarmStoreColumnMaskMedia
				columnType = 7;
				valueString = context.getResources().getString(R.string.alarmOptionsColumnMaskMedia);
				alarmString = alarmString + openTag + columnType + alarmSeparate +  BackupManager2.encodeBase64("" + item.getValues().getAsInteger(valueString)) + closeTag + columnType +  alarmSeparate;

				// recordEnd terminates the record, and pointer equals the list size, so records
				// are appended in cursor order.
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
	 * Returns every options row sorted by title ignoring case (COLLATE NOCASE), building each
	 * ContentValues straight from this cursor instead of calling getValues. The projection leaves
	 * out the subject column, so these records carry seven of getValues' eight fields. An empty
	 * table gives an empty list, not null.
	 */
	public static ArrayList getAllItems(Activity activity, DatabaseHelper mDbHelper) {
		ArrayList<ContentRecord> contentArrayList = new ArrayList<ContentRecord>();
		String collection = activity.getResources().getString(R.string.alarmOptionsTableName);

		String[] projection = {
				activity.getResources().getString(R.string.alarmOptionsColumnId),
				activity.getResources().getString(R.string.alarmOptionsColumnTitle),
				activity.getResources().getString(R.string.alarmOptionsColumnSnoozeTime),
				activity.getResources().getString(R.string.alarmOptionsColumnSnoozeUnit),
				activity.getResources().getString(R.string.alarmOptionsColumnActivateDate),
				activity.getResources().getString(R.string.alarmOptionsColumnSound),
				activity.getResources().getString(R.string.alarmOptionsColumnVibrator),
				activity.getResources().getString(R.string.alarmOptionsColumnMaskMedia)};
		// 'where' part
		String selection = null;
		// Specify arguments in placeholder order.
		String[] selectionArgs = null;
		// How you want the results sorted in the resulting Cursor.
		String sortOrder = activity.getResources().getString(R.string.alarmOptionsColumnTitle) + " COLLATE NOCASE";
		// Issue SQL statement.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		Cursor cellar = db.query(collection, projection, selection, selectionArgs, null, null, sortOrder, null);

		if (cellar != null && cellar.moveToFirst()) {
			int pointer = 0;
			do {
				// The id goes into the ContentRecord, not into the ContentValues.
				Long id = new Long(cellar.getLong(cellar.getColumnIndex(activity.getResources().getString(R.string.alarmOptionsColumnId))));

				ContentValues values = new ContentValues();
				values.put(activity.getResources().getString(R.string.alarmOptionsColumnTitle),        cellar.getString(cellar.getColumnIndex(activity.getResources().getString(R.string.alarmOptionsColumnTitle))));
				values.put(activity.getResources().getString(R.string.alarmOptionsColumnSnoozeTime),   cellar.getInt(cellar.getColumnIndex(activity.getResources().getString(R.string.alarmOptionsColumnSnoozeTime))));
				values.put(activity.getResources().getString(R.string.alarmOptionsColumnSnoozeUnit),   cellar.getInt(cellar.getColumnIndex(activity.getResources().getString(R.string.alarmOptionsColumnSnoozeUnit))));
				values.put(activity.getResources().getString(R.string.alarmOptionsColumnActivateDate), cellar.getDouble(cellar.getColumnIndex(activity.getResources().getString(R.string.alarmOptionsColumnActivateDate))));
				values.put(activity.getResources().getString(R.string.alarmOptionsColumnSound),        cellar.getInt(cellar.getColumnIndex(activity.getResources().getString(R.string.alarmOptionsColumnSound))));
				values.put(activity.getResources().getString(R.string.alarmOptionsColumnVibrator),     cellar.getInt(cellar.getColumnIndex(activity.getResources().getString(R.string.alarmOptionsColumnVibrator))));
				values.put(activity.getResources().getString(R.string.alarmOptionsColumnMaskMedia),    cellar.getInt(cellar.getColumnIndex(activity.getResources().getString(R.string.alarmOptionsColumnMaskMedia))));

				ContentRecord item = new ContentRecord(id, values);
				// Appending at pointer keeps the list in the cursor's title order.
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
     * Insert a single record
     * @param values
     */
    public static long insert(ContentValues values, Activity activity, DatabaseHelper mDbHelper) {
        // insertOrThrow throws an SQLException on failure instead of returning -1, and otherwise
        // returns the new row id.
        String collection = activity.getResources().getString(R.string.alarmOptionsTableName);
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	// Insert the new row, returning the primary key value of the new row
        return db.insertOrThrow(collection, null, values);
    }

    
    /**
     * Rebuilds an options row from backup field strings and inserts it with alarmOptionsColumnId
     * set to recordKey. Each string's prefix (openTag, a digit, alarmSeparate) picks the column,
     * using the numbering exportAsStrings writes. The value is the text after the first '>',
     * Base64-decoded and parsed to Integer or Double for numeric columns. Strings with no matching
     * prefix are skipped, and a field missing from the input is absent from the inserted row.
     */
    public static void restore(Activity activity, DatabaseHelper mDbHelper, long recordKey, String[] alarmOptionsItem, boolean lineCheckSums) {
    	ContentValues values = new ContentValues();
		values.clear();

		String openTag = activity.getResources().getString(R.string.openTag);
		String alarmSeparate = activity.getResources().getString(R.string.alarmSeparate);

		// Any decoding or number-parsing exception drops the whole record rather than inserting
		// part of it.
		try {
			values.put(activity.getResources().getString(R.string.alarmOptionsColumnId), recordKey);
			for (String alarmOptionsItemData: alarmOptionsItem) {
				if (alarmOptionsItemData.startsWith(openTag + "0" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmOptionsColumnTitle), BackupManager2.decodeBase64(alarmOptionsItemData.substring(alarmOptionsItemData.indexOf(">") + 1, alarmOptionsItemData.length())));
	    			continue;
	    		}
				if (alarmOptionsItemData.startsWith(openTag + "1" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmOptionsColumnSubject), BackupManager2.decodeBase64(alarmOptionsItemData.substring(alarmOptionsItemData.indexOf(">") + 1, alarmOptionsItemData.length())));
	    			continue;
	    		}
				if (alarmOptionsItemData.startsWith(openTag + "2" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmOptionsColumnSnoozeTime), new Integer(BackupManager2.decodeBase64(alarmOptionsItemData.substring(alarmOptionsItemData.indexOf(">") + 1, alarmOptionsItemData.length()))));
	    			continue;
	    		}
				if (alarmOptionsItemData.startsWith(openTag + "3" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmOptionsColumnSnoozeUnit), new Integer(BackupManager2.decodeBase64(alarmOptionsItemData.substring(alarmOptionsItemData.indexOf(">") + 1, alarmOptionsItemData.length()))));
	    			continue;
	    		}
				if (alarmOptionsItemData.startsWith(openTag + "4" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmOptionsColumnSound), new Integer(BackupManager2.decodeBase64(alarmOptionsItemData.substring(alarmOptionsItemData.indexOf(">") + 1, alarmOptionsItemData.length()))));
	    			continue;
	    		}
				if (alarmOptionsItemData.startsWith(openTag + "5" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmOptionsColumnActivateDate), new Double(BackupManager2.decodeBase64(alarmOptionsItemData.substring(alarmOptionsItemData.indexOf(">") + 1, alarmOptionsItemData.length()))));
	    			continue;
	    		}
				if (alarmOptionsItemData.startsWith(openTag + "6" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmOptionsColumnVibrator), new Integer(BackupManager2.decodeBase64(alarmOptionsItemData.substring(alarmOptionsItemData.indexOf(">") + 1, alarmOptionsItemData.length()))));
	    			continue;
	    		}
				if (alarmOptionsItemData.startsWith(openTag + "7" + alarmSeparate) == true) {
					values.put(activity.getResources().getString(R.string.alarmOptionsColumnMaskMedia), new Integer(BackupManager2.decodeBase64(alarmOptionsItemData.substring(alarmOptionsItemData.indexOf(">") + 1, alarmOptionsItemData.length()))));
	    			continue;
	    		}
			}
		} catch (Exception exception) {
			values = null;
		}
		// The call sits outside the try, so an exception from insertOrThrow propagates to the
		// caller.
		if (values != null) {
			// Insert the restored record
			insert(values, activity, mDbHelper);
		}
    }

    /**
     * Update the record with the given id
     * @return always true
     */
    public static boolean update3(long itemKey, ContentValues values, Activity activity, DatabaseHelper mDbHelper) {
        // Changes only the columns present in values for the row whose literal _id equals itemKey.
        // An id that matches no row changes nothing and still yields true.
        String collection = activity.getResources().getString(R.string.alarmOptionsTableName);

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
