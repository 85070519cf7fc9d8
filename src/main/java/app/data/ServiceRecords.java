/*
 * Exports rows of the gp_table as encoded text entries and imports them back. loadEntries walks
 * every row and keeps those whose key column holds one of the listed attribute names. For each
 * kept row it writes a numbered entry, with the key and main columns Base64-encoded through
 * BackupManager. saveEntries parses such lines back into a ContentValues holding key and main, and
 * updateRecord writes them onto the row with that key. All marker strings come from string
 * resources, so export and import must use the same resources.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import gmin.app.reservations.dds.free.R;

public abstract class ServiceRecords
{

 /* Builds an encoded entry for each row whose key column holds one of the known attribute names. */
 public static ArrayList loadEntries(Context context, DatabaseHelper athelper)

 {
       ArrayList result = new ArrayList();
       String tableName = context.getResources().getString(R.string.gp_table);
       String separator = context.getResources().getString(R.string.shpair);
    	       	
        String[] projection99 = {"*"};
        SQLiteDatabase sqldb = athelper.getWritableDatabase();
	    Cursor cursor = sqldb.query(tableName, projection99, null, null, null, null, null, null);

       String attStartString = context.getResources().getString(R.string.attribute_start);
       String lineEndString = context.getResources().getString(R.string.line_end);
       String valueEndr = context.getResources().getString(R.string.value_end);

       String lineStartString = context.getResources().getString(R.string.pfile_start);
       // Prefix built from the close marker, the separator and the open marker; it is emitted
       // once, ahead of entry 0.
       String lineCloseString = context.getResources().getString(R.string.pfile_close) + separator + context.getResources().getString(R.string.pfile_open);
       String fileFinishedString = context.getResources().getString(R.string.pfile_finished);

      // Thirty names. A row is exported only when its key column equals one of them exactly, case
      // and spacing included.
      String[] attributeNames = {
               context.getResources().getString(R.string.l_rec_total_key),
               context.getResources().getString(R.string.l_rec_main_key),
               context.getResources().getString(R.string.l_rec_main_serial),
               context.getResources().getString(R.string.l_rec_servrec_key),
               context.getResources().getString(R.string.l_rec_secondary),
               context.getResources().getString(R.string.l_rec_secondary_serial),
               context.getResources().getString(R.string.l_rec_third),
               context.getResources().getString(R.string.l_rec_third_serial),
               context.getResources().getString(R.string.l_rec_5),
               context.getResources().getString(R.string.l_rec_5_serial),
               context.getResources().getString(R.string.l_rec_6),
               context.getResources().getString(R.string.l_rec_6_serial),
               context.getResources().getString(R.string.l_rec_7),
               context.getResources().getString(R.string.l_rec_7_serial),
               context.getResources().getString(R.string.l_rec_8),
               context.getResources().getString(R.string.l_rec_8_serial),
               context.getResources().getString(R.string.les_distress),
               context.getResources().getString(R.string.les_distress_serial),
                context.getResources().getString(R.string.les_topaz),
               context.getResources().getString(R.string.les_topaz_serial),
               context.getResources().getString(R.string.les_topazpro),
               context.getResources().getString(R.string.les_topazpro_serial),
                context.getResources().getString(R.string.dnr),
               context.getResources().getString(R.string.dnr_serial),
               context.getResources().getString(R.string.les_sem),
               context.getResources().getString(R.string.les_sem_serial),
                context.getResources().getString(R.string.les_cc),
               context.getResources().getString(R.string.les_cc_serial),
                context.getResources().getString(R.string.pi_clinic),
               context.getResources().getString(R.string.duty_doc)
      };


       String entry;
       if (cursor != null) {
        if  (cursor.moveToFirst()) {
            // Counts exported entries, not rows. Rows whose key matches no name are skipped, so i
            // stays dense from 0 and result.add(i, ...) always appends.
            long i = 0;
	    do {
            int components = 0;
            components = attributeNames.length;
                for (int b = 0; b < components; b++) {
                    String domain = attributeNames[b];
                     // The key column is compared with equals. A matching row produces one entry,
                     // and the break stops checking further names.
                     if (cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_total))).equals(domain) ) {
                            // Entry layout: optional prefix, line start marker, entry number i and
                            // line end. Then come attribute 0 (key column) and attribute 1 (main
                            // column), each as attribute start, attribute number, line end, Base64
                            // value, value end, attribute number again and line end. The finished
                            // marker comes last.
                            entry = lineCloseString + lineStartString + i  + lineEndString;

                            // "" + turns a NULL column into the text "null" before Base64
                            // encoding.
                            entry = entry + attStartString + 0 +
                                    lineEndString  + BackupManager.encodeBase64("" + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_total)))) +
                                    valueEndr + 0 + lineEndString;
                            entry = entry + attStartString + 1 +
                                    lineEndString  + BackupManager.encodeBase64("" + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.l_rec_main)))) +
                                    valueEndr + 1 + lineEndString;
                              entry = entry + fileFinishedString;
                            result.add((int) i, entry);
                            // Emptied so that later entries start directly with the line start
                            // marker.
                            lineCloseString = "";
                            i++;  // increase the counter
                            break;
                        }

                }
	    } while(cursor.moveToNext());

        }

      }
           
        // The cursor is closed, but the writable database obtained from athelper is left open for
        // the caller.
        if (cursor!=null) {
    	    cursor.close();}
   		return result;
  }

       
	     /** Updates the record whose key column matches the key held in values. */

    public static boolean updateRecord(ContentValues values, Activity theWindow, DatabaseHelper athelper) {
          String qEntityTable = theWindow.getResources().getString(R.string.gp_table);
         String qIdField = theWindow.getResources().getString(R.string.l_rec_total) + " = ?";
          // The key in values is both the WHERE argument and one of the values written. With no
          // key in values, "" + null makes the argument the text "null".
          String qIdFields[] = {"" + values.getAsString(theWindow.getResources().getString(R.string.l_rec_total))};

          SQLiteDatabase sqldb = athelper.getWritableDatabase();
         sqldb.update(qEntityTable, values,
                      qIdField, qIdFields);
          // Returns true whatever the update did, even when no row matched.
          return true;
    }



    // ----------------------------------------------------------------------
    // -- saveEntries() --------------------------------------------------------
    // ----------------------------------------------------------------------

    public static void saveEntries(Activity theActivity, DatabaseHelper athelper, String[] theEntries) {

        // One ContentValues collects the key and main columns across all entries, so a later entry
        // for the same attribute replaces an earlier one.
        ContentValues recValue = new ContentValues();

        String attStartString = theActivity.getResources().getString(R.string.attribute_start);
        String lineEndString = theActivity.getResources().getString(R.string.line_end);

        try {
            for (String theEntry : theEntries) {
                         // An entry is recognised only by its prefix of attribute start, attribute
                         // number and line end; other lines are ignored.
                         if (theEntry.startsWith(attStartString + 0 + lineEndString)) {
                        	// Decodes everything after the first ">" up to the end of the entry.
                        	// With no ">", indexOf gives -1 and the whole entry is decoded.
                        	recValue.put(theActivity.getResources().getString(R.string.l_rec_total),
                                    (BackupManager.decodeBase64((theEntry.substring(theEntry.indexOf(">") + 1, theEntry.length())))));

                        	  } else if (theEntry.startsWith(attStartString + 1 + lineEndString)) {
                        				
                        	
                        		  recValue.put(theActivity.getResources().getString(R.string.l_rec_main),
                                    (BackupManager.decodeBase64((theEntry.substring(theEntry.indexOf(">") + 1, theEntry.length())))));


                                }
                            }


        } catch (Exception e) {
           // Any exception, such as a null entries array or one thrown while decoding, discards
           // everything collected, so no row is updated.
           recValue = null;
        }



        // Write the decoded values back to their record
        if (recValue != null) {
            // At most one row is updated per call: the one whose key equals the decoded attribute
            // 0.
            updateRecord(recValue, theActivity, athelper);
        }
    }

    
}
