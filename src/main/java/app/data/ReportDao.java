/*
 * Reads, inserts, deletes and serializes rows of the report table, whose table and column names
 * come from string resources. findById maps one row to ContentValues. listAll walks all ids, calls
 * findById for each and builds one text block per record, with five fields tagged by index 0 to 4
 * and base64-encoded through BackupManager2. updateFromStrings reverses this, decoding tagged
 * lines back into typed values and inserting them under a given id, so both methods must keep the
 * same index-to-column mapping.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import gmin.app.reservations.dds.free.R;

public abstract class ReportDao {

	/**
	 * Copies five columns of the first matching row, typed long, long, string, int and double, and
	 * returns null when no row matches.
	 */
	public static ContentValues findById(long recordId, 
			Context context, DatabaseHelper dbHelper) {
		ContentValues values=new ContentValues();
		String tableName=context.getString(R.string.db_table_report);
	    String[] columnNames={"*"};
	    String whereClause=context.getString(R.string.column_name_record_id)+" = ?";
	    String[] whereArgs={""+recordId};

	    Cursor cursor=dbHelper.getWritableDatabase().query(tableName, columnNames, whereClause, whereArgs, null, null, null, null);
	    // A null or empty cursor sets values to null, which callers must handle.
	    if(cursor!=null && cursor.moveToFirst()) {
	    	values.put(context.getString(R.string.column_name_record_timestamp), 
				cursor.getLong(cursor.getColumnIndex(context.getString(R.string.column_name_record_timestamp))));
	    	values.put(context.getString(R.string.column_name_record_timestamp_end), 
	    		cursor.getLong(cursor.getColumnIndex(context.getString(R.string.column_name_record_timestamp_end))));
	    	values.put(context.getString(R.string.column_name_record_tag), 
	    		cursor.getString(cursor.getColumnIndex(context.getString(R.string.column_name_record_tag))));
	    	values.put(context.getString(R.string.column_name_record_category), 
	    		cursor.getInt(cursor.getColumnIndex(context.getString(R.string.column_name_record_category))));
	    	values.put(context.getString(R.string.column_name_record_amount), 
	    		cursor.getDouble(cursor.getColumnIndex(context.getString(R.string.column_name_record_amount))));
	    } else values=null;
	    // The cursor is closed on both the found and not-found paths.
	    if (cursor!=null) cursor.close();
	    return values;
	}

	/**
	 * insertOrThrow throws SQLException on a constraint failure such as a duplicate id, instead of
	 * returning -1; otherwise it returns the new row id.
	 */
	public static long insert(ContentValues values, 
			Context context, DatabaseHelper dbHelper) {
		String tableName=context.getString(R.string.db_table_report);
        String nullColumnHack=null;
    
		long result=dbHelper.getWritableDatabase().insertOrThrow(tableName, nullColumnHack, values);
	    return result;
	}

	/**
	 * Each line is matched by the prefix record_attribute + index + CR, and its value is the text
	 * after the first '>'. Lines matching no prefix are ignored, so a field absent from the input
	 * is simply not set.
	 */
	public static void updateFromStrings(Context context, DatabaseHelper dbHelper, long recordId, String[] backupStrings) {
		  
	   	ContentValues values=new ContentValues();
		String recordAttributeFormat=context.getString(R.string.record_attribute);
        String recordEnd=context.getString(R.string.CR);
        
    	try {
			values.put(context.getString(R.string.column_name_record_id), recordId);
			for (String valueString : backupStrings) {
				// Index 0 is the start timestamp, 1 the end timestamp, 2 the tag, 3 the category
				// and 4 the amount, the same order listAll writes. For example, a line with prefix
				// index 3 has its decoded text parsed as an Integer for the category.
				if (valueString.startsWith(recordAttributeFormat+0+recordEnd)) 
					values.put(context.getString(R.string.column_name_record_timestamp), new Long(
							BackupManager2.decodeBase64(valueString.substring(1+valueString.indexOf(">"), valueString.length())) ) );
				else if (valueString.startsWith(recordAttributeFormat+1+recordEnd)) 
					values.put(context.getString(R.string.column_name_record_timestamp_end), new Long(
							BackupManager2.decodeBase64(valueString.substring(1+valueString.indexOf(">"), valueString.length())) ) );
				else if (valueString.startsWith(recordAttributeFormat+2+recordEnd)) 
					values.put(context.getString(R.string.column_name_record_tag), 
							BackupManager2.decodeBase64(valueString.substring(1+valueString.indexOf(">"), valueString.length())) );
				else if (valueString.startsWith(recordAttributeFormat+3+recordEnd)) 
					values.put(context.getString(R.string.column_name_record_category), new Integer(
							BackupManager2.decodeBase64(valueString.substring(1+valueString.indexOf(">"), valueString.length())) ) );
				else if (valueString.startsWith(recordAttributeFormat+4+recordEnd)) 
					values.put(context.getString(R.string.column_name_record_amount), new Double(
							BackupManager2.decodeBase64(valueString.substring(1+valueString.indexOf(">"), valueString.length())) ) );
			}				
		} catch (Exception e) {
			// Any decode or number-parse failure discards the whole record, so nothing is inserted
			// for it.
			values=null;
		}
		
		// insert runs outside the try, so an exception from insertOrThrow reaches the caller.
		if (values!=null) insert( values, context, dbHelper);		
	}

	/**
	 * delete with a null where clause removes every row and returns the count removed, so the
	 * result is true only when exactly one row was deleted.
	 */
	public static boolean deleteAll(Context context, DatabaseHelper dbHelper) {
		  String tableName=context.getString(R.string.db_table_report);
	      return dbHelper.getWritableDatabase().delete(tableName, null, null)==1;
	}

	/**
	 * Removes the row with this id; if no row matches, nothing changes.
	 */
	public static void deleteById(long recordId, Context context, DatabaseHelper dbHelper) {
		  String tableName=context.getString(R.string.db_table_report);
	      String whereClause = context.getString(R.string.column_name_record_id) + " = ?";
	      String[] whereArgs = {""+recordId};
	      dbHelper.getWritableDatabase().delete(tableName, whereClause, whereArgs);		
	}

	/**
	 * Returns one string per row in cursor order, or null when the table is empty. Each block is
	 * record_start + id + CR, then for each field i from 0 to 4: record_attribute + i + CR +
	 * base64 value + record_end + i + CR, and finally record_end_archive.
	 */
	public static ArrayList listAll(Context context, DatabaseHelper dbHelper) {
		ArrayList<String> result=new ArrayList<String>();
	    String tableName=context.getString(R.string.db_table_report);
		String whereClause=null;
	    String[] selectionArgs=null;
	    String[] columnNames={ context.getString(R.string.column_name_record_id) };

	    // Only the id column is selected here; full rows are fetched one at a time through
	    // findById.
	    Cursor cursor=dbHelper.getWritableDatabase().query(tableName, columnNames, whereClause, selectionArgs, null, null, null, null);
		
	    String formatIndexValueStart=context.getString(R.string.record_attribute);
	    String formatIndexValueEnd=context.getString(R.string.record_end);
	    String formatNewline=context.getString(R.string.CR);
	    String formatRecordStart=context.getString(R.string.record_start);
	    String formatRecordEnd=context.getString(R.string.record_end_archive);
	    
	    String backupString=context.getString(R.string.header_archive) + context.getString(R.string.header_report_archive) +
 							context.getString(R.string.header_data_archive);
	    
	    if (cursor!=null && cursor.moveToFirst()) {
	    	int index=0;
	    	do {
	    		Long id = new Long(cursor.getLong(cursor.getColumnIndex(context.getString(R.string.column_name_record_id))));

			    backupString+=formatRecordStart+id+formatNewline;

				// Runs a separate query for each id to get the typed field values.
				ContentValues values = ReportDao.findById(id.longValue(), context, dbHelper);
				ContentRecord record = new ContentRecord(id.longValue(), values);

				backupString+=formatIndexValueStart+0+formatNewline+
						BackupManager2.encodeBase64(""+record.getValues().getAsLong(context.getString(R.string.column_name_record_timestamp)))+formatIndexValueEnd+0+formatNewline;
				backupString+=formatIndexValueStart+1+formatNewline+
						BackupManager2.encodeBase64(""+record.getValues().getAsLong(context.getString(R.string.column_name_record_timestamp_end)))+formatIndexValueEnd+1+formatNewline;
				backupString+=formatIndexValueStart+2+formatNewline+
						BackupManager2.encodeBase64(""+record.getValues().getAsString(context.getString(R.string.column_name_record_tag)))+formatIndexValueEnd+2+formatNewline;
				backupString+=formatIndexValueStart+3+formatNewline+
						BackupManager2.encodeBase64(""+record.getValues().getAsInteger(context.getString(R.string.column_name_record_category)))+formatIndexValueEnd+3+formatNewline;
				backupString+=formatIndexValueStart+4+formatNewline+
						BackupManager2.encodeBase64(""+record.getValues().getAsDouble(context.getString(R.string.column_name_record_amount)))+formatIndexValueEnd+4+formatNewline;
				
	            backupString+=formatRecordEnd;

	            // The list index grows with each row, so list order matches cursor order.
	            result.add(index++, backupString);
	            // Resetting to an empty string means the archive headers appear only in the first
	            // element.
	            backupString="";
	    	} while (cursor.moveToNext());    	
	    } else result=null;	    	
	      
	    if (cursor!=null) cursor.close();
	    return result;
	}

}
