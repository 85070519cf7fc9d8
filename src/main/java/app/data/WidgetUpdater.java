/*
 * Maintains a single bookkeeping row, _id 0, in the timestamp table, along with the SQLite
 * triggers that stamp it. createTimestampTable creates the table and seeds row 0. createTriggers
 * adds delete, update and insert triggers on each table listed in tableSpecs, and the remaining
 * methods set or read the row's columns directly. getStampMillis and hasStampChanged read the
 * modified stamp in milliseconds, and setVersionStamp records a value to compare it against. The
 * two create methods open and close their own helper; the others use the caller's helper and catch
 * SQL errors from their statement.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import gmin.app.reservations.dds.free.R;

/** Keeps a one-row timestamp table up to date: triggers on the tracked tables stamp it
*   whenever their data is inserted, updated or deleted, as long as the active flag is 1.
 */

public abstract class WidgetUpdater {


    /* ----------------------------------------------------------------------- */

    static class TableSpec {
        /**
         * String resource id of the table's name, resolved with context.getString when the trigger
         * SQL is built.
         */
        int resId;
        /**
         * Suffix for this table's three trigger names: 303 gives agt_303, agt2_303 and agt3_303.
         * It must be unique across tableSpecs.
         */
        int triggerId;
        /**
         * When true, the triggers also set the sdpsynced column, with fractional seconds.
         */
        boolean touchesSecondStamp;
    
        public TableSpec(int resId, int triggerId, boolean touchesSecondStamp) {
            this.resId = resId;
            this.triggerId = triggerId;
            this.touchesSecondStamp = touchesSecondStamp;
        }
    }

    /**
     * Twelve tracked tables; only the gp_table and service_records entries also touch the second
     * stamp.
     */
    private static TableSpec[] tableSpecs = {
        new TableSpec(R.string.gp_table, 301, true),
        new TableSpec(R.string.competency_table, 302, false),
        new TableSpec(R.string.record_table, 303, false),
        new TableSpec(R.string.app_version_table, 304, false),
        new TableSpec(R.string.service_records, 305, true),
        new TableSpec(R.string.version, 307, false),
        new TableSpec(R.string.service_category_table, 308, false),
        new TableSpec(R.string.service_group_table, 309, false),
        new TableSpec(R.string.service_types_assigned_table, 310, false),
        new TableSpec(R.string.facilities_table, 313, false),
        new TableSpec(R.string.service_type_table, 315, false),
        new TableSpec(R.string.service_group_types, 316, false),
    };

    /* ----------------------------------------------------------------------- */

    
    public static void createTriggers(Context context)
    {   DatabaseHelper athelper = null;
        athelper = new DatabaseHelper(context);


        for (int i = 0; i < tableSpecs.length; i++) {

            String update_str = "";


            // One trigger is created per operation. Because of IF NOT EXISTS, an already-created
            // trigger is kept as it is, so changed SQL here reaches an existing database only
            // after the old trigger is dropped.
            String triggername = "agt_" + tableSpecs[i].triggerId;

            // The WHEN clause reads sdpactive from the timestamp table, so setStateFlag with any
            // value other than 1 stops these triggers from stamping.
            update_str = "CREATE TRIGGER IF NOT EXISTS " + triggername  + " AFTER DELETE" +
                    " ON " +  context.getString(tableSpecs[i].resId) +  " WHEN (SELECT " + context.getString(R.string.sdpactive) +
                    " FROM " + context.getString(R.string.gtable) + ") = 1 " +
                    " BEGIN" +
                    "   UPDATE " + context.getString(R.string.gtable) +
                    "     SET " + context.getString(R.string.modified) + "=datetime('now')";

            if (tableSpecs[i].touchesSecondStamp) {
                // sdpsynced gets STRFTIME with %f, which is seconds with a fractional millisecond
                // part, while modified gets datetime('now') to whole seconds.
                update_str = update_str + "," + context.getString(R.string.sdpsynced) + "=STRFTIME(" +
                        "'" + "%Y-%m-%d %H:%M:%f" + "'" + ", " + "'NOW')";
            }
            // Only row 0 is stamped; the statement inside the trigger body ends with ';' before
            // END.
            update_str = update_str + "     WHERE _id = 0;  END";
            athelper.getWritableDatabase().execSQL(update_str);

            triggername = "agt2_" + tableSpecs[i].triggerId;

            update_str = "CREATE TRIGGER IF NOT EXISTS " + triggername  + " AFTER UPDATE" +
                    " ON " +  context.getString(tableSpecs[i].resId) +  " WHEN (SELECT " + context.getString(R.string.sdpactive) +
                    " FROM " + context.getString(R.string.gtable) + ") = 1 " +
                    " BEGIN" +
                    "   UPDATE " + context.getString(R.string.gtable) +
                    "     SET " + context.getString(R.string.modified) + "=datetime('now')";
            if (tableSpecs[i].touchesSecondStamp) {
                update_str = update_str + "," + context.getString(R.string.sdpsynced) + "=STRFTIME(" +
                        "'" + "%Y-%m-%d %H:%M:%f" + "'" + ", " + "'NOW')";
            }
            update_str = update_str + "     WHERE _id = 0;  END";
            athelper.getWritableDatabase().execSQL(update_str);

            triggername = "agt3_" + tableSpecs[i].triggerId;

            update_str = "CREATE TRIGGER IF NOT EXISTS " + triggername  + " AFTER INSERT" +
                    " ON " +  context.getString(tableSpecs[i].resId) +  " WHEN (SELECT " + context.getString(R.string.sdpactive) +
                    " FROM " + context.getString(R.string.gtable) + ") = 1 " +
                    " BEGIN" +
                    "   UPDATE " + context.getString(R.string.gtable) +
                    "     SET " + context.getString(R.string.modified) + "=datetime('now')";
            if (tableSpecs[i].touchesSecondStamp) {
                update_str = update_str + "," + context.getString(R.string.sdpsynced) + "=STRFTIME(" +
                        "'" + "%Y-%m-%d %H:%M:%f" + "'" + ", " + "'NOW')";
            }
            update_str = update_str + "     WHERE _id = 0;  END";
            athelper.getWritableDatabase().execSQL(update_str);
        }

        athelper.close();
    }
    
    public static void createTimestampTable(Context context)
    {   DatabaseHelper athelper = null;
        athelper = new DatabaseHelper(context);

        // All four stamp columns default to 0 and sdpactive defaults to 1, matching the seed row
        // inserted below.
        String create_gtable_str = "CREATE TABLE IF NOT EXISTS " + context.getString(R.string.gtable) +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT"  + "," +
                context.getString(R.string.sdpactive) + " INTEGER DEFAULT 1" + "," +
                context.getString(R.string.modified) + " DATETIME DEFAULT 0" + "," +
                context.getString(R.string.sdplastvup) + " DATETIME DEFAULT 0" + "," +
                context.getString(R.string.sdpsynced) + " DATETIME DEFAULT 0" + "," +
                context.getString(R.string.sdpflag) + " DATETIME DEFAULT 0" + ")";

        athelper.getWritableDatabase().execSQL(create_gtable_str);

        // getStampMillis gives -1 only when its query fails or row 0 is absent, since any stamp it
        // reads is a multiple of 1000. Either way, row 0 is then seeded.
        if (-1 == getStampMillis(context, athelper))
        {   String insert_gtable_str = null;
            // Values follow column order: _id 0, sdpactive 1, then modified, sdplastvup, sdpsynced
            // and sdpflag all 0.
            insert_gtable_str = "INSERT INTO " + context.getString(R.string.gtable) + " VALUES (  0" +
                    ", " + 1 + ", " + 0 + ", " + 0 + ", " + 0 + ", " + 0 + ")";

            athelper.getWritableDatabase().execSQL(insert_gtable_str);
        }

        athelper.close();
    }
 

 // Update the modified timestamp to the current time:   

    public static void updateModifiedStamp(Context context, DatabaseHelper athelper)
    {
        String update_str = null;
        // datetime('now') is UTC at whole-second precision, and errors from the update are
        // ignored.
        update_str = "UPDATE " + context.getString(R.string.gtable)  + " SET " + context.getString(R.string.modified) + "=datetime('now')" +
                " WHERE _id = 0;";

        try {
            athelper.getWritableDatabase().execSQL(update_str);
        } catch (Exception e) {
        }

    }

    public static  void updateSyncStamp(Context context, DatabaseHelper athelper)
    {
    	String update_str = null;
    	// Unlike the triggers, this writes sdpsynced without fractional seconds.
    	update_str = "UPDATE " + context.getString(R.string.gtable)  + " SET " + context.getString(R.string.sdpsynced) + "=datetime('now')" +
                " WHERE _id = 0;";
    	try {
    	    athelper.getWritableDatabase().execSQL(update_str);
        } catch (Exception e) {
        }
  
    }

    /* Retrieve Modified timestamp formatted as a millisecond time */
    
    public static long getStampMillis(Context context, DatabaseHelper athelper) {
    	   String query_str = "";
           // Returned when the query throws or row 0 is missing; createTimestampTable relies on
           // this value.
           long return_string = -1; 
           Cursor cursor = null;

           // STRFTIME('%s') yields epoch seconds, which are multiplied by 1000. A stamp 5 seconds
           // after the epoch reads back as 5000, so the last three digits are always 0.
           query_str = "SELECT _id" + ", " + 1000 + "*STRFTIME('%s', " + context.getString(R.string.modified) + ")" + " AS " + "ts1" +
                   " FROM " + context.getString(R.string.gtable) +
                   " WHERE _id = 0;";

           
           try {
               cursor = athelper.getWritableDatabase().rawQuery(query_str, null );
           } catch (Exception e) {
               return -1;
           }
           
           if (cursor != null )
           {
               if  (cursor.moveToFirst()) {
            	   int id_column_index = cursor.getColumnIndex("_id");
                   cursor.getLong(id_column_index);
            	   int stampol_col = cursor.getColumnIndex("ts1");
            	   return_string = cursor.getLong(stampol_col);
            	   cursor.close();
            	   return return_string;
               }
           }
           
           if (null != cursor) {
               cursor.close();
           }
           
           return return_string;
    }


// Returns true if the modified timestamp (in milliseconds) is later than the stored version stamp.

    public static boolean hasStampChanged(Context context, DatabaseHelper athelper)
    {
        String query_str = "";
        boolean return_boolean = false;
        Cursor cursor = null;

        // Subtracts sdplastvup from the modified stamp in milliseconds, so sdplastvup must hold
        // milliseconds, as written through setVersionStamp.
        query_str =  "SELECT " + "( " + 1000 + "*STRFTIME('%s', " + context.getString(R.string.modified) + ") "+
                " - " + context.getString(R.string.sdplastvup) + ")" + " AS " + "ts1" +
                " FROM " + context.getString(R.string.gtable) +
           " WHERE _id = 0;";

        try {
           cursor = athelper.getWritableDatabase().rawQuery(query_str, null );
        } catch (Exception e) {
            // A failing query reports no change, and so does a missing row 0.
            return return_boolean;
        }

            if (cursor != null )
            {
                if  (cursor.moveToFirst()) {
                    int stampol_col = cursor.getColumnIndex("ts1");
                    long diff = cursor.getLong(stampol_col);
                    // Example: modified at 5000 ms against sdplastvup 4000 gives a difference of
                    // 1000, so the result is true. An equal or later sdplastvup gives false.
                    if  (diff > 0) {
                        return_boolean = true;
                    }
                    else {

                        return_boolean = false;
                    }
                }
            }

           if (null != cursor) {
               cursor.close();
           }
        
           return return_boolean;
    }

    public static void setStateFlag(Context context, DatabaseHelper athelper, int state_value)
    { 
    	   String update_str = null;
    	   // state_value is concatenated into the SQL. A value of 1 passes the triggers' WHEN
    	   // check, and any other value suspends stamping.
    	   update_str = "UPDATE " + context.getString(R.string.gtable)  + " SET " + context.getString(R.string.sdpactive) + "=" + state_value +
    	   		" WHERE _id = 0;";
    	   
    	   try {
    	       athelper.getWritableDatabase().execSQL(update_str);
            } catch (Exception e) {
            }
    }



    public static void setVersionStamp(Context context, DatabaseHelper athelper, long stamp_value)
    {
            ContentValues values = new ContentValues();
            String strFilter = "_id = ?";
            String sqlTables = context.getResources().getString(R.string.gtable);

            String[] selectionArgs = { "0" };
            // Storing the current getStampMillis value here makes hasStampChanged return false
            // until the modified stamp moves past it.
            values.put(context.getString((R.string.sdplastvup)), stamp_value);


            try {
                athelper.getWritableDatabase().update(
                        sqlTables,
                        values,  // data
                        strFilter, // where condition
                        selectionArgs);
            } catch (Exception e) {
            }

    }


    /**
     * Stamps the modified column with the current time, as the triggers do on a change.
     */
    public static void refresh(Context context, DatabaseHelper athelper)
    {
        // sdpactive is not checked, so this stamps even while the triggers are suspended, and any
        // error is ignored.
        updateModifiedStamp(context, athelper);
    }

    /**
     * Stamps the flag column with the current time.
     */
    public static void refreshIndex(Context context, DatabaseHelper athelper)
    {
        // sdpflag is declared DATETIME like the other stamps, but the triggers never set it.
        String update_str = "UPDATE " + context.getString(R.string.gtable) + " SET " + context.getString(R.string.sdpflag) + "=datetime('now')" +
                " WHERE _id = 0;";
        try {
            athelper.getWritableDatabase().execSQL(update_str);
        } catch (Exception e) {
        }
    }

}
