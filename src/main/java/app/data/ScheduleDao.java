/*
 * Reads, inserts, deletes and serializes rows of the schedule table, with table and column names
 * taken from string resources. Each record has three fields: days (long), schedule timestamp
 * (long) and name (string). listAll emits them tagged 0, 1 and 2 with base64-encoded values,
 * fetching each row through findById. updateFromStrings parses the same tags back and inserts the
 * record under the supplied id.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import gmin.app.reservations.dds.free.R;

public abstract class ScheduleDao {
	
	/**
	 * Returns the days, schedule timestamp and name of the first row with this id, or null when
	 * none matches.
	 */
	public static ContentValues findById(long recordId, 
			Context context, DatabaseHelper dbHelper) {
		ContentValues values=new ContentValues();
		String tableName=context.getString(R.string.db_table_schedule);
	    String[] columnNames={"*"};
	    String whereClause=context.getString(R.string.column_name_record_id)+" = ?";
	    String[] whereArgs={""+recordId};

	    Cursor cursor=dbHelper.getWritableDatabase().query(tableName, columnNames, whereClause, whereArgs, null, null, null, null);
	    // A null or empty cursor makes the result null instead of an empty ContentValues.
	    if(cursor!=null && cursor.moveToFirst()) {
	    	values.put(context.getString(R.string.column_name_record_days), 
				cursor.getLong(cursor.getColumnIndex(context.getString(R.string.column_name_record_days))));
	    	values.put(context.getString(R.string.column_name_schedule_timestamp), 
	    		cursor.getLong(cursor.getColumnIndex(context.getString(R.string.column_name_schedule_timestamp))));
	    	values.put(context.getString(R.string.column_name_record_name), 
	    		cursor.getString(cursor.getColumnIndex(context.getString(R.string.column_name_record_name))));
	    } else values=null;
	    if (cursor!=null) cursor.close();
	    return values;
	}

	/**
	 * Throws SQLException rather than returning -1 when the insert breaks a constraint, for
	 * example a duplicate id.
	 */
	public static long insert(ContentValues values, 
			Context context, DatabaseHelper dbHelper) {
		String tableName=context.getString(R.string.db_table_schedule);
        String nullColumnHack=null;
    
		long result=dbHelper.getWritableDatabase().insertOrThrow(tableName, nullColumnHack, values);
	    return result;
	}

	/**
	 * The id comes from the caller and is not read from the lines. Each recognised line
	 * contributes the decoded text after its first '>', and unrecognised lines are skipped.
	 */
	public static void updateFromStrings(Context context, DatabaseHelper dbHelper, long recordId, String[] backupStrings) {
	      
		ContentValues values=new ContentValues();
		String recordAttributeFormat=context.getString(R.string.record_attribute);
        String recordEnd=context.getString(R.string.CR);
        
    	try {
			values.put(context.getString(R.string.column_name_record_id), recordId);
			for (String valueString : backupStrings) {
				// Tag 0 maps to days, 1 to the schedule timestamp and 2 to the name, the same
				// order listAll writes, so the two methods must change together.
				if (valueString.startsWith(recordAttributeFormat+0+recordEnd)) 
					values.put(context.getString(R.string.column_name_record_days), new Long(
							BackupManager2.decodeBase64(valueString.substring(1+valueString.indexOf(">"), valueString.length())) ) );
				else if (valueString.startsWith(recordAttributeFormat+1+recordEnd)) 
					values.put(context.getString(R.string.column_name_schedule_timestamp), new Long(
							BackupManager2.decodeBase64(valueString.substring(1+valueString.indexOf(">"), valueString.length())) ) );
				else if (valueString.startsWith(recordAttributeFormat+2+recordEnd)) 
					values.put(context.getString(R.string.column_name_record_name), 
							BackupManager2.decodeBase64(valueString.substring(1+valueString.indexOf(">"), valueString.length())) );
			}				
		} catch (Exception e) {
			// A base64 or number-parse failure drops the whole record rather than inserting a
			// partial one.
			values=null;
		}
		
		// The insert happens outside the try, so its exceptions propagate to the caller.
		if (values!=null) insert( values, context, dbHelper);		
	}

	/**
	 * The whole table is cleared, and the result is true only when the count of deleted rows is
	 * exactly one.
	 */
	public static boolean deleteAll(Context context, DatabaseHelper dbHelper) {
		  String tableName=context.getString(R.string.db_table_schedule);
	      return dbHelper.getWritableDatabase().delete(tableName, null, null)==1;
	}

	/**
	 * Deletes only the row whose id matches; a missing id deletes nothing.
	 */
	public static void deleteById ( long recordId, Context context, DatabaseHelper dbHelper) {
		  String tableName=context.getString(R.string.db_table_schedule);
	      String whereClause = context.getString(R.string.column_name_record_id) + " = ?";
	      String[] whereArgs = {""+recordId};
	      dbHelper.getWritableDatabase().delete(tableName, whereClause, whereArgs);		
	}

	/**
	 * Produces one text block per schedule row, or null for an empty table. The first block is
	 * prefixed with header_archive, header_schedule_archive and header_data_archive.
	 */
	public static ArrayList listAll(Context context, DatabaseHelper dbHelper) {
		ArrayList<String> result=new ArrayList<String>();
		String tableName=context.getString(R.string.db_table_schedule);
		String whereClause=null;
	    String[] selectionArgs=null;
	    String[] columnNames={ context.getString(R.string.column_name_record_id) };

	    Cursor cursor=dbHelper.getWritableDatabase().query(tableName, columnNames, whereClause, selectionArgs, null, null, null, null);
		
	    String formatIndexValueStart=context.getString(R.string.record_attribute);
	    String formatIndexValueEnd=context.getString(R.string.record_end);
	    String formatNewline=context.getString(R.string.CR);
	    String formatRecordStart=context.getString(R.string.record_start);
	    String formatRecordEnd=context.getString(R.string.record_end_archive);
	    
	    String backupString=context.getString(R.string.header_archive) + context.getString(R.string.header_schedule_archive) +
 							context.getString(R.string.header_data_archive);
	    
	    if (cursor!=null && cursor.moveToFirst()) {
	    	int index=0;
	    	do {
	    		Long id = new Long(cursor.getLong(cursor.getColumnIndex(context.getString(R.string.column_name_record_id))));

			    backupString+=formatRecordStart+id+formatNewline;

				// Each id is re-read through findById to get its typed values.
				ContentValues values = ScheduleDao.findById(id.longValue(), context, dbHelper);
				ContentRecord record = new ContentRecord(id.longValue(), values);

				backupString+=formatIndexValueStart+0+formatNewline+
						BackupManager2.encodeBase64(""+record.getValues().getAsLong(context.getString(R.string.column_name_record_days)))+formatIndexValueEnd+0+formatNewline;
				backupString+=formatIndexValueStart+1+formatNewline+
						BackupManager2.encodeBase64(""+record.getValues().getAsLong(context.getString(R.string.column_name_schedule_timestamp)))+formatIndexValueEnd+1+formatNewline;
				// A null name is encoded as the text "null" because of the string concatenation.
				backupString+=formatIndexValueStart+2+formatNewline+
						BackupManager2.encodeBase64(""+record.getValues().getAsString(context.getString(R.string.column_name_record_name)))+formatIndexValueEnd+2+formatNewline;
				
	            backupString+=formatRecordEnd;

	            result.add(index++, backupString);
	            // Cleared after each record so only the first block carries the headers.
	            backupString="";
	    	} while (cursor.moveToNext());    	
	    } else result=null;	    	
	      
	    // Closes the cursor whether or not any rows were read.
	    if (cursor!=null) cursor.close();
	    return result;
	}

}
