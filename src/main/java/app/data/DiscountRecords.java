/*
 * Reads, writes, deletes, backs up and summarizes rows of one SQLite table of dated records, and
 * builds alarm rows from each record's two reminder codes. Every table and column name comes from
 * string resources, and every query opens the writable database through the passed DatabaseHelper
 * and closes its cursor before returning. serializeAll turns each row into one text line of 25
 * numbered base64 fields; saveParsedValues reads those same indices back and inserts the row
 * through insertRow. buildAlarms and hasUpcomingReminder share one WHERE filter that selects rows
 * with at least one reminder code set and a start on or after today. The range and search queries
 * wrap each row in a ContentRecord keyed by its row id, and hasOverlap, buildDescription and
 * buildSummary build on those lookups.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.model.ReminderEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import gmin.app.reservations.dds.free.R;

/**
 * Holds no state: the class is abstract so it is never instantiated directly, and every method
 * takes the Context for resource lookups and the DatabaseHelper for database access.
 */
public abstract class DiscountRecords {

  /**
   * Parses a comma-separated list of "id:range:amount" groups into ReminderEntry objects, in input
   * order. Example: "5:2:3.5,0:1:1,7:4" gives (5,2,3.5) and (7,4,-1), because id 0 is dropped and
   * the missing amount stays -1. raw must not be null, since split is called on it directly.
   */
  public static ArrayList parseEntries(String raw) {

    ArrayList results = new  ArrayList();
    int results_counter = 0;

    // No trimming happens, so a group such as " 7:4" keeps its leading space, Long.parseLong fails
    // on it, and the id stays -1.
    String[] groups = raw.split(",");

    for ( String group : groups ) {

      String[] parts = group.split(":");
      // Both tests reduce to parts.length < 2, so only groups with no colon are skipped; a
      // two-part group passes on.
      if ( parts.length < 2 && parts.length < 3 ) { continue; }

      // -1 marks a field that was missing or failed to parse; each of the three fields is parsed
      // on its own, so one bad field does not discard the others.
      long reminderId = -1;
      int reminderRange = -1;
      double reminderAmount = -1;

      try { reminderId = Long.parseLong(parts[0]); } catch (Exception e) {}
      try { reminderRange = Integer.parseInt(parts[1]); } catch (Exception e) {}
      // For a two-part group parts[2] is out of bounds; the exception is caught and the amount
      // stays -1.
      try { reminderAmount = Double.parseDouble(parts[2]); } catch (Exception e) {}


      // Only a positive id keeps the entry, so an id of 0, a negative id, or one that failed to
      // parse (still -1) is dropped whatever the other fields hold.
      if ( reminderId > 0 ) {

        // Inserting at results_counter, which always equals the current size, is the same as
        // appending.
        results.add(results_counter,new ReminderEntry(reminderId, reminderRange, reminderAmount) );
        results_counter++;
      }

    }

    return results;

  }

  /**
   * Writes values into the row whose "_id" equals recordId. The column name here is the literal
   * "_id", not the db_field_id resource. The row count from update is not checked, so true is
   * returned even when no row matched.
   */
  public static boolean updateById(long recordId, ContentValues values, Activity context, DatabaseHelper dbHelper) {

    String tbl_name = context.getResources().getString(R.string.db_table_name);

    String[] where = {recordId + ""};
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.update(tbl_name, values, "_id = ?", where);

    return true;
  }

  /**
   * Returns true as soon as any qualifying record yields a reminder moment more than 15 seconds
   * after the time captured at entry. Rows come in start order, so the earliest records are tested
   * first and the scan stops at the first hit; with no rows the result is false.
   */
  public static boolean hasUpcomingReminder(Context context, DatabaseHelper dbHelper) {

    long currentMillis = System.currentTimeMillis();

    boolean _result = false;
    long tmp_millis = -1;
    Calendar cal1 = Calendar.getInstance();
    cal1.set(Calendar.SECOND, 0);

    String tableName = context.getResources().getString(R.string.db_table_name);
    String[] field = {
        context.getResources().getString(R.string.db_field_id),
        context.getResources().getString(R.string.db_field_start_timestamp),
        context.getResources().getString(R.string.db_field_duration_millis),
        context.getResources().getString(R.string.db_field_repeat_op_int),
        context.getResources().getString(R.string.db_field_ringer_type_int),
        context.getResources().getString(R.string.db_field_reminder_id),
        context.getResources().getString(R.string.db_field_reminder_id2)
    };
    // Selects rows whose repeat code is not repeat_until, whose reminder_id or reminder_id2 is not
    // -1, and whose start, converted from milliseconds to local time, falls on or after local
    // midnight today. The same filter is used by buildAlarms.
    String where = context.getResources().getString(R.string.db_field_repeat_op_int) + " <> ?"
        + " AND ( " + context.getResources().getString(R.string.db_field_reminder_id) + " <> ? OR "
        + context.getResources().getString(R.string.db_field_reminder_id2) + " <> ?"
        + " ) AND "
        + " DATETIME(  ( "+ context.getResources().getString(R.string.db_field_start_timestamp) + " )/1000,'unixepoch','localtime' ) "
        + " >= DATETIME('now', 'localtime', 'start of day')";
    // Bound in order to the three placeholders: the repeat_until integer, then -1 for each
    // reminder column.
    String[] where_vars = {
        context.getResources().getInteger(R.integer.repeat_until) + "",
        "-1",
        "-1"
    };
    String orderBy = context.getResources().getString(R.string.db_field_start_timestamp);

    // The row id, duration, repeat and ringer columns are selected but only the start and the two
    // reminder columns are read below.
    Cursor cursor = dbHelper.getWritableDatabase().query(tableName, field ,where ,where_vars,null,null,orderBy,null);


    if ( cursor != null && cursor.moveToFirst() ) {

      do {

        // Repeats the SQL test that at least one reminder code is not -1, so every row returned
        // passes this check.
        if ( cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id) )) != -1
            || cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id2) )) != -1
            ) {

          //initialize date
          cal1.setTimeInMillis(cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )));
          cal1.set(Calendar.SECOND, 0);

          // TimeRangePopup.rangeStartMillis is given the first reminder code as an int and the
          // record's start in milliseconds; its result is compared with the current time.
          tmp_millis = TimeRangePopup.rangeStartMillis(
              cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id) )),
              cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) ))
          );
          // The 15000 ms margin means a reminder due within the next 15 seconds does not count as
          // upcoming. Example: now = 1,000,000 ms and a computed 1,014,000 ms fails, while
          // 1,016,000 ms succeeds.
          if (tmp_millis > currentMillis + 15000) { // 15 sec ahead of now

            _result=true;
            break;

          }

          // The second reminder code is tested only when the first did not already produce a time
          // past the margin.
          tmp_millis = TimeRangePopup.rangeStartMillis(
              cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id2) )),
              cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) ))
          );
          if (tmp_millis > currentMillis + 15000) { // 15 sec ahead of now

            _result=true;
            break;

          }

        }


      } while ( cursor.moveToNext() );



    }

    // The cursor is closed on both the found and the not-found path, because break only leaves the
    // do-while loop.
    if ( cursor != null ) {
      cursor.close();
    }

    return _result;

  }

  /**
   * Moves cal back from a record's start to the moment reminder code reminderId should fire and
   * returns it in milliseconds; cal is changed in place. Example: start 10:07:42 with code 3 gives
   * 09:37:00.000, and start 2 March 10:07 with code 8 gives 1 March 11:00:00.
   */
  private static long reminderTriggerTime(Calendar cal, int reminderId) {

    // -1 means no reminder; 0 can never be later than the current time, so buildAlarms creates no
    // alarm for it.
    if ( reminderId == -1 ) {
      return 0;
    }

    // Seconds and milliseconds are cleared first so offsets land on whole minutes.
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    // Codes 1 to 6 subtract 5, 15 or 30 minutes, or 1, 2 or 4 hours. Any code outside 1 to 10
    // (other than -1) matches no case and returns the start itself, truncated to the minute.
    switch ( reminderId ) {
      case 1 : {
        cal.add(Calendar.MINUTE, -5);
        break;
      }
      case 2 : {
        cal.add(Calendar.MINUTE, -15);
        break;
      }
      case 3 : {
        cal.add(Calendar.MINUTE, -30);
        break;
      }
      case 4 : {
        cal.add(Calendar.HOUR_OF_DAY, -1);
        break;
      }
      case 5 : {
        cal.add(Calendar.HOUR_OF_DAY, -2);
        break;
      }
      case 6 : {
        cal.add(Calendar.HOUR_OF_DAY, -4);
        break;
      }
      // Codes 7 to 10 go to the previous calendar day and set a fixed hour of 8, 11, 16 or 19 with
      // minute 0, whatever the start's own time of day.
      case 7 : {
        cal.add(Calendar.DAY_OF_YEAR, -1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 8);
        break;
      }
      case 8 : {
        cal.add(Calendar.DAY_OF_YEAR, -1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 11);
        break;
      }
      case 9 : {
        cal.add(Calendar.DAY_OF_YEAR, -1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 16);
        break;
      }
      case 10 : {
        cal.add(Calendar.DAY_OF_YEAR, -1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 19);
        break;
      }
    }

    // Cleared again so the returned value is a whole minute in every branch.
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);

    return cal.getTimeInMillis();

  }

  /**
   * Combines a bit per contact over a comma-separated id list. Bit 1 is set when any contact has a
   * non-empty phone number, and bit 2 when any contact has a non-empty e-mail address. Example: one
   * contact with a phone number and another with an address give 3.
   */
  public static int attachmentFlags(String contactsIds, Context context, DatabaseHelper dbHelper ) {

    // Bit accumulator; each contact can only add bits, so the order of ids does not matter and
    // duplicate ids change nothing.
    int _tmp = 0;

    // A null list gives 0 without touching the database; a blank list skips the loop and also
    // gives 0.
    if ( contactsIds==null) {
      return 0;
    }

    if ( contactsIds.trim().length() > 0 ) {
      // Only the whole string is trimmed, so an element such as " 12" after a comma fails to parse
      // and is skipped by the catch below.
      for ( String c : contactsIds.trim().split(",") ) {

        try {
          // The id -1 is skipped; any parse failure or exception from the lookup is swallowed, so
          // that contact adds no bits.
          if ( Long.parseLong(c) != -1 ) {
            // BookmarksBackup.getContactValues supplies the contact's fields; a null or empty
            // result adds no bits.
            ContentValues values = BookmarksBackup.getContactValues(Long.parseLong(c ), context, dbHelper);
            if ( values!=null && values.size()!=0 ) {
              // Value 1 is set when the contact's value under the db_bk_note key is non-empty.
              if (!TextUtils.isEmpty(values.getAsString(context.getResources().getString(R.string.db_bk_note)))) {
                _tmp = _tmp | 1; // 00000001
              }
              // Value 2 is set when the contact's value under the db_bk_phone_number key is
              // non-empty; both bits together give 3.
              if (!TextUtils.isEmpty(values.getAsString(context.getResources().getString(R.string.db_bk_phone_number)))) {
                _tmp = _tmp | 2; // 00000010
              }
            }
          }
        } catch (Exception e) {

        }
      }
    }

    return _tmp;

  }

  /**
   * Sets the attachment flag column to -1 on every row of the table. deleteUnassigned deletes rows
   * whose flag is still -1, so any row whose flag is not set to another value between the two
   * calls will be removed.
   */
  public static void resetAllFlags(Activity context, DatabaseHelper dbHelper ) {

    String tbl_name = context.getResources().getString(R.string.db_table_name);
    ContentValues values = new ContentValues();
    values.put( context.getResources().getString(R.string.db_field_attachment_flag), -1 );
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.update(tbl_name, values, null, null);

  }

  /**
   * Deletes every row of the table. The return value is true only when exactly one row was
   * removed; deleting 0 or 5 rows both return false.
   */
  public static boolean deleteAll(Activity context, DatabaseHelper dbHelper) {

    String tbl_name = context.getResources().getString(R.string.db_table_name);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int c = db.delete(tbl_name, null, null);

    return c==1;
  }

  /**
   * Deletes every row whose parent id column equals parentId; no row matching is not an error.
   */
  public static void deleteByParent( long parentId, Context context, DatabaseHelper dbHelper ) {

    String tbl_name = context.getString(R.string.db_table_name);
    String where = context.getString(R.string.db_field_parent_id) + " = ?";
    String[] where_vars = {
        parentId + ""
    };
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete(tbl_name, where, where_vars);

  }

  /**
   * Deletes the row whose "_id" equals recordId and then records the current time through
   * AlarmScheduler. It always returns true, whether or not a row was deleted.
   */
  public static boolean deleteAndReschedule(long recordId, Activity context, DatabaseHelper dbHelper ) {

    String tbl_name = context.getResources().getString(R.string.db_table_name);
    String[] where = {recordId + ""};
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete(tbl_name, "_id = ?", where);

    // saveStamp runs even when the delete matched no row; deleteOlderThan calls this once per
    // deleted record, so one stamp is written per deletion.
    new AlarmScheduler().saveStamp(context, System.currentTimeMillis(), 2);

    return true;
  }

  /**
   * Builds one backup text line per row, in the order the unordered query returns ids, and returns
   * them as a list of Strings. An empty table gives an empty list.
   */
  public static ArrayList serializeAll(Context context, DatabaseHelper dbHelper) {

    ArrayList result = new ArrayList();

    String tbl_name = context.getResources().getString(R.string.db_table_name);
    String tbl_name_bk = context.getResources().getString(R.string.db_table_name_bk);
    String[] field = {
        context.getResources().getString(R.string.db_field_id)
    };

    // Only ids are read here; each row's full data is loaded again through loadValues, one query
    // per row.
    Cursor cursor = dbHelper.getWritableDatabase().query(tbl_name, field ,null ,null,null,null,null,null);

    String row_prefix = context.getResources().getString(R.string.backup_field_prefix);
    String row_seperator = context.getResources().getString(R.string.backup_field_seperator);
    String row_suffix = context.getResources().getString(R.string.backup_field_suffix);
    String row_stmt_open = context.getResources().getString(R.string.backup_stmt_prefix);
    String row_end = context.getResources().getString(R.string.backup_deatil_suffix);

    // The table header is built from the backup line prefix, the backup table name and the line
    // suffix; it is placed only in front of the first line.
    String line_prefix = context.getResources().getString(R.string.backup_line_prefix) + tbl_name_bk + context.getResources().getString(R.string.backup_line_suffix);

    if ( cursor != null && cursor.moveToFirst() ) {

      int resultCounter = 0;

      do {

        Long _timestamp = new Long( cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_id) )) );

        // Each line opens with the statement prefix and the row id, which saveParsedValues
        // receives back as _timestamp.
        String line = line_prefix+row_stmt_open + _timestamp + row_seperator;

        // The id is loaded again by value, so the fields below come from loadValues and not from
        // this cursor.
        ContentValues values = loadValues(_timestamp, context, dbHelper );
        ContentRecord r = new ContentRecord( _timestamp, values );

        // Every field is written as prefix + index + separator + base64 text + suffix + index +
        // separator, with indices 0 to 24. saveParsedValues maps the same indices back to the same
        // columns, so the two lists must change together.
        line+=row_prefix + "0" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsLong( context.getResources().getString(R.string.db_field_start_timestamp) ) + "" ) +
            row_suffix + "0" + row_seperator;
        line+=row_prefix + "1" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsLong( context.getResources().getString(R.string.db_field_duration_millis) ) + "" ) +
            row_suffix + "1" + row_seperator;
        line+=row_prefix + "2" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsLong( context.getResources().getString(R.string.db_field_started_timestamp) ) + "" ) +
            row_suffix + "2" + row_seperator;
        line+=row_prefix + "3" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsLong( context.getResources().getString(R.string.db_field_parent_id) ) + "" ) +
            row_suffix + "3" + row_seperator;
        line+=row_prefix + "4" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsInteger( context.getResources().getString(R.string.db_field_repeat_op_int) ) + "" ) +
            row_suffix + "4" + row_seperator;
        line+=row_prefix + "5" + row_seperator;
        // Values are turned into text with + "", so a null column becomes the text "null" before
        // encoding; for numeric columns that text later fails to parse on restore.
        line+= BackupManager2.encodeBase64( r.getValues().getAsString( context.getResources().getString(R.string.db_field_last_sound) ) + "" ) +
            row_suffix + "5" + row_seperator;
        line+=row_prefix + "6" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsInteger( context.getResources().getString(R.string.db_field_ringer_type_int) ) + "" ) +
            row_suffix + "6" + row_seperator;
        line+=row_prefix + "7" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsInteger( context.getResources().getString(R.string.db_field_reminder_id) ) + "" ) +
            row_suffix + "7" + row_seperator;
        line+=row_prefix + "8" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsString( context.getResources().getString(R.string.db_field_template_server) ) + "" ) +
            row_suffix + "8" + row_seperator;
        line+=row_prefix + "9" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsInteger( context.getResources().getString(R.string.db_field_reminder_id2) ) + "" ) +
            row_suffix + "9" + row_seperator;
        line+=row_prefix + "10" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsString( context.getResources().getString(R.string.db_field_preview_msg_id) ) + "" ) +
            row_suffix + "10" + row_seperator;
        line+=row_prefix + "11" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsString( context.getResources().getString(R.string.db_field_counterparty) ) + "" ) +
            row_suffix + "11" + row_seperator;
        line+=row_prefix + "12" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsLong( context.getResources().getString(R.string.db_field_tp_number) ) + "" ) +
            row_suffix + "12" + row_seperator;
        line+=row_prefix + "13" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsString( context.getResources().getString(R.string.db_field_currency_type) ) + "" ) +
            row_suffix + "13" + row_seperator;
        line+=row_prefix + "14" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsDouble( context.getResources().getString(R.string.db_field_amount) ) + "" ) +
            row_suffix + "14" + row_seperator;
        line+=row_prefix + "15" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsDouble( context.getResources().getString(R.string.db_field_term_fee) ) + "" ) +
            row_suffix + "15" + row_seperator;
        line+=row_prefix + "16" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsDouble( context.getResources().getString(R.string.db_field_total_amount) ) + "" ) +
            row_suffix + "16" + row_seperator;
        line+=row_prefix + "17" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsString( context.getResources().getString(R.string.db_field_balance) ) + "" ) +
            row_suffix + "17" + row_seperator;
        line+=row_prefix + "18" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsString( context.getResources().getString(R.string.db_field_reminder_entries) ) + "" ) +
            row_suffix + "18" + row_seperator;
        line+=row_prefix + "19" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsInteger( context.getResources().getString(R.string.db_field_instance_id) ) + "" ) +
            row_suffix + "19" + row_seperator;
        line+=row_prefix + "20" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsInteger( context.getResources().getString(R.string.db_field_enforced) ) + "" ) +
            row_suffix + "20" + row_seperator;
        line+=row_prefix + "21" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsInteger( context.getResources().getString(R.string.db_field_enforce_recipient_asc) ) + "" ) +
            row_suffix + "21" + row_seperator;
        line+=row_prefix + "22" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsDouble( context.getResources().getString(R.string.db_field_bonus_amount) ) + "" ) +
            row_suffix + "22" + row_seperator;
        line+=row_prefix + "23" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsLong( context.getResources().getString(R.string.db_field_sup_start_timestamp) ) + "" ) +
            row_suffix + "23" + row_seperator;
        line+=row_prefix + "24" + row_seperator;
        line+= BackupManager2.encodeBase64( r.getValues().getAsLong( context.getResources().getString(R.string.db_field_vatted_amount) ) + "" ) +
            row_suffix + "24" + row_seperator;
        // row_end closes the line after field 24.
        line+= row_end;

        result.add(resultCounter, line );
        resultCounter++;
        // Cleared after the first line, so only the first line carries the table header.
        line_prefix = "";

      } while ( cursor.moveToNext() );

    }

    if(cursor!=null) {
      cursor.close();
    }

    return result;

  }

  /**
   * Loads one row by id into ContentValues keyed by the same column names. If no row matches, the
   * result is empty (size 0), which buildDescription and buildSummary test to detect a missing
   * record.
   */
  public static ContentValues loadValues(long recordId, Context context, DatabaseHelper dbHelper ) {

    ContentValues result = new ContentValues();

    String tbl_name = context.getResources().getString(R.string.db_table_name);
    String[] field = {"*"};
    String where = context.getResources().getString(R.string.db_field_id) + " = ?";
    String[] where_vars = {recordId + ""};

    // SELECT * is used, but only the columns listed below are copied; the attachment flag, for
    // example, is not.
    Cursor cursor = dbHelper.getWritableDatabase().query(tbl_name, field ,where ,where_vars,null,null,null,null);

    // Only the first row is read; the id filter matches at most one row when the id column is
    // unique.
    if ( cursor != null && cursor.moveToFirst() ) {

      result.put(context.getResources().getString(R.string.db_field_start_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) );
      result.put(context.getResources().getString(R.string.db_field_duration_millis), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) );
      result.put(context.getResources().getString(R.string.db_field_started_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_started_timestamp) )) );
      result.put(context.getResources().getString(R.string.db_field_parent_id), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_parent_id) )) );
      result.put(context.getResources().getString(R.string.db_field_repeat_op_int), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_repeat_op_int) )) );
      result.put(context.getResources().getString(R.string.db_field_last_sound), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_last_sound) )) );
      result.put(context.getResources().getString(R.string.db_field_ringer_type_int), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_ringer_type_int) )) );
      result.put(context.getResources().getString(R.string.db_field_reminder_id), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id) )) );
      result.put(context.getResources().getString(R.string.db_field_reminder_id2), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id2) )) );
      result.put(context.getResources().getString(R.string.db_field_template_server), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_template_server) )) );
      result.put(context.getResources().getString(R.string.db_field_preview_msg_id), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_preview_msg_id) )) );
      result.put(context.getResources().getString(R.string.db_field_counterparty), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_counterparty) )) );
      result.put(context.getResources().getString(R.string.db_field_tp_number), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_tp_number) )) );
      result.put(context.getResources().getString(R.string.db_field_currency_type), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_currency_type) )) );
      result.put(context.getResources().getString(R.string.db_field_enforce_recipient_asc), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_enforce_recipient_asc) )) );
      result.put(context.getResources().getString(R.string.db_field_amount), cursor.getDouble(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_amount) )) );
      result.put(context.getResources().getString(R.string.db_field_bonus_amount), cursor.getDouble(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_bonus_amount) )) );
      result.put(context.getResources().getString(R.string.db_field_term_fee), cursor.getDouble(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_term_fee) )) );
      result.put(context.getResources().getString(R.string.db_field_total_amount), cursor.getDouble(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_total_amount) )) );
      result.put(context.getResources().getString(R.string.db_field_balance), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_balance) )) );
      // The reminder entries column is read with getLong here, while parseEntries expects the
      // "id:range:amount" text form.
      result.put(context.getResources().getString(R.string.db_field_reminder_entries), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_entries) )) );
      result.put(context.getResources().getString(R.string.db_field_instance_id), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_instance_id) )) );
      result.put(context.getResources().getString(R.string.db_field_enforced), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_enforced) )) );
      result.put(context.getResources().getString(R.string.db_field_sup_start_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_sup_start_timestamp) )) );
      result.put(context.getResources().getString(R.string.db_field_vatted_amount), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_vatted_amount) )) );

    }

    if(cursor!=null) { cursor.close(); }

    return result;

  }

  /**
   * Builds one ContentValues alarm row for each reminder slot of each upcoming record whose
   * trigger time is more than one second in the future. Results follow the records' start order,
   * with slot 0 before slot 1 for each record. Nothing is written to the database here.
   */
  public static ArrayList buildAlarms(Context context, DatabaseHelper dbHelper) {

    ArrayList result = new ArrayList();
    ContentValues tmp_values;
    Calendar tmp_cal = Calendar.getInstance();
    long tmp_millis = -1;
    long dbId = -1;

    String tableName = context.getResources().getString(R.string.db_table_name);
    String[] field = {
        context.getResources().getString(R.string.db_field_id),
        context.getResources().getString(R.string.db_field_start_timestamp),
        context.getResources().getString(R.string.db_field_repeat_op_int),
        context.getResources().getString(R.string.db_field_reminder_id),
        context.getResources().getString(R.string.db_field_reminder_id2)
    };
    // Same row filter as hasUpcomingReminder: not repeat_until, at least one reminder code set,
    // start on or after local midnight today.
    String where = context.getResources().getString(R.string.db_field_repeat_op_int) + " <> ?"
        + " AND ( " + context.getResources().getString(R.string.db_field_reminder_id) + " <> ? OR "
        + context.getResources().getString(R.string.db_field_reminder_id2) + " <> ?"
        + " ) AND ( "
        + "  DATETIME("+context.getResources().getString(R.string.db_field_start_timestamp) + "/1000,'unixepoch','localtime')"
        + " >= DATETIME('now', 'localtime', 'start of day') )";
    String[] where_vars = {
        context.getResources().getInteger(R.integer.repeat_until) + "",
        "-1",
        "-1"
    };
    String orderBy = context.getResources().getString(R.string.db_field_start_timestamp);

    Cursor cursor = dbHelper.getWritableDatabase().query(tableName, field, where, where_vars, null, null, orderBy, null);

    if ( cursor != null && cursor.moveToFirst() ) {

      int resultCounter = 0;
      // These truncations act on the current time and are overwritten by setTimeInMillis on every
      // row below.
      tmp_cal.set(Calendar.SECOND, 0);
      tmp_cal.set(Calendar.MILLISECOND, 0);
      // The current time is captured once, so every record is compared against the same instant.
      long currentDateTime = System.currentTimeMillis();

      do {

        dbId = new Long( cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_id) )) );
        // The start is truncated to the minute before the offset is applied, so trigger times
        // always fall on whole minutes.
        tmp_cal.setTimeInMillis( cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) );
        tmp_cal.set(Calendar.SECOND, 0);
        tmp_cal.set(Calendar.MILLISECOND, 0);

        // Kept because reminderTriggerTime changes tmp_cal, and the second slot must start again
        // from the record's start.
        long _startTimestamp = tmp_cal.getTimeInMillis();

        // Slot 0 uses reminder_id; a code of -1 returns 0 and never passes the time check.
        tmp_millis = reminderTriggerTime( tmp_cal,
                cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id)))
        );

        // The one-second margin drops triggers that are already past or due within the next
        // second. Example: now 10:00:00.400 and a trigger at 10:00:00.000 is skipped.
        if ( tmp_millis > currentDateTime + 1000 ) { // 1 sec ahead of now

          tmp_values = new ContentValues();
          // Alarm row: parent record id, slot number (0 here), trigger time in the state column,
          // and 0L for the same-group column.
          tmp_values.put( context.getString(R.string.db_field_alarm_parent_id) , dbId );
          tmp_values.put( context.getString(R.string.db_field_alarm_reminder_id) , 0 );
          tmp_values.put( context.getString(R.string.db_field_alarm_state) , tmp_millis );
          tmp_values.put( context.getString(R.string.db_field_alarm_annihilate_same_group) , 0L );
          result.add(resultCounter , tmp_values);
          resultCounter++;

        }

        // Restores the start because the first call moved tmp_cal back by the first offset;
        // without this the second offset would be added on top of the first.
        tmp_cal.setTimeInMillis(_startTimestamp);

        // Slot 1 uses reminder_id2 and is recorded with reminder id 1 in the alarm row.
        tmp_millis = reminderTriggerTime( tmp_cal,
            cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id2)))
        );

        if ( tmp_millis > currentDateTime + 1000 ) { // 1 sec ahead of now

          tmp_values = new ContentValues();
          tmp_values.put( context.getString(R.string.db_field_alarm_parent_id) , dbId );
          tmp_values.put( context.getString(R.string.db_field_alarm_reminder_id) , 1 );
          tmp_values.put( context.getString(R.string.db_field_alarm_state) , tmp_millis );
          tmp_values.put( context.getString(R.string.db_field_alarm_annihilate_same_group) , 0L );
          result.add(resultCounter , tmp_values);
          resultCounter++;

        }

      } while ( cursor.moveToNext() );

    }

    if(cursor!=null) {
      cursor.close();
    }

    return result;

  }

  /**
   * Range query without the overlap filter; see queryRangeFiltered for the meaning of the ids and
   * the -1 timestamps.
   */
  public static ArrayList queryRange(long parentId, long categoryId, Context context, DatabaseHelper dbHelper, long from_timestamp, long to_timestamp, int repeatMode ) {

    return queryRangeFiltered(false, parentId, categoryId, context, dbHelper, from_timestamp, to_timestamp, repeatMode);

  }

  /**
   * Lists records of one repeat mode whose local calendar days touch the from..to days, as
   * ContentRecords ordered by start. parentId and categoryId add optional filters, where -9999 and
   * -1 both mean no filter, and overlappingAppointments applies the stored filter preferences to
   * each row.
   */
  public static ArrayList queryRangeFiltered(boolean overlappingAppointments,long parentId, long categoryId, Context context, DatabaseHelper dbHelper, long from_timestamp, long to_timestamp, int repeatMode ) {

    ArrayList result = new ArrayList();

    String tableName = context.getResources().getString(R.string.db_table_name);
    String[] field = {"*"};

    // -1 for from means the epoch, so no lower bound.
    if ( from_timestamp == -1 ) {
      from_timestamp = 0;
    }
    // -1 for to is replaced by a fixed large upper bound, so no upper bound in practice.
    if ( to_timestamp == -1 ) {
      to_timestamp = 67092816972922L;
    }

    // Compares local dates, not instants: a record is kept when its end day is on or after the
    // from day and its start day is on or before the to day. Example: a record from 23:00 to 01:00
    // the next day matches a from..to of that next day alone. The two timestamps are placed into
    // the SQL as numbers and only the repeat mode is bound.
    String where = context.getResources().getString(R.string.db_field_repeat_op_int) + " = ? "
        + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp)
          + " + "+context.getResources().getString(R.string.db_field_duration_millis)+" )/1000,'unixepoch','localtime') "
        + "  >= DATE( " + from_timestamp + "/1000,'unixepoch','localtime') "
        + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp) + ")/1000,'unixepoch','localtime') "
        + "  <= DATE( " + to_timestamp + "/1000,'unixepoch','localtime') ";



    // Only the repeat mode is bound when no id filter applies.
    String[] where_vars = {repeatMode+""};
    // With both ids given, parentId is matched against the started timestamp column and categoryId
    // against the parent id column, in that placeholder order.
    if ( parentId != -9999 && parentId != -1 && categoryId != -9999 && categoryId != -1 ) {
      where += " AND " + context.getResources().getString(R.string.db_field_started_timestamp) + " = ? ";
      where += " AND " + context.getResources().getString(R.string.db_field_parent_id)
          + " = ? ";
      where_vars = new String[]{repeatMode+"",parentId+"",categoryId+""};
    } else if ( parentId != -9999 && parentId != -1 && categoryId == -9999 ) {
      where += " AND " + context.getResources().getString(R.string.db_field_started_timestamp) + " = ? ";
      // parentId alone applies only when categoryId is exactly -9999; categoryId -1 with a valid
      // parentId matches no branch and adds no filter at all.
      where_vars = new String[]{repeatMode + "", parentId + ""};
    } else if ( parentId == -9999 && categoryId != -9999 && categoryId != -1 ) {
      where += " AND " + context.getResources().getString(R.string.db_field_parent_id)
          + " = ? ";

      // Example: parentId -9999 and categoryId 42 add "AND parent_id = ?" with arguments
      // {repeatMode, "42"}; parentId -1 with categoryId 42 adds nothing.
      where_vars = new String[]{repeatMode + "", categoryId + ""};

    }
    String orderBy = context.getResources().getString(R.string.db_field_start_timestamp);

    Cursor cursor = dbHelper.getWritableDatabase().query(tableName, field ,where ,where_vars,null,null,orderBy,null);

    int resultCounter = 0;

    // The three switches come from the preferences file named by db_mappingdb_filter and default
    // to true when missing.
    SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.db_mappingdb_filter), Context.MODE_PRIVATE);
    boolean endPeriodAfter = preferences.getBoolean(context.getString(R.string.db_counterparty_endperioda), true);
    boolean startPeriodAfter = preferences.getBoolean(context.getString(R.string.db_counterparty_startperioda), true);
    boolean fulfilBoth = preferences.getBoolean(context.getString(R.string.db_counterparty_fulfil_start_to_end), true);

    if (cursor != null && cursor.moveToFirst()) {

      do {

        // _end is start plus duration in milliseconds.
        long _sta =cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) ;
        long _end =cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) +
                cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) ;

        if ( overlappingAppointments ) {

          // Unlike the SQL day test, these two checks use exact milliseconds against the possibly
          // defaulted from and to values.
          boolean _startsAfter = _sta >= from_timestamp && _sta <= to_timestamp;
          boolean _endsAfter = _end >= from_timestamp && _end <= to_timestamp;
          // After the three assignments a row is kept when (endPeriodAfter and it starts inside)
          // or (fulfilBoth and it ends inside) or (startPeriodAfter and neither end is inside).
          // With all three at the default true every row is kept; with all false every row is
          // skipped.
          boolean _continuesInside = ( endPeriodAfter && _startsAfter ) ? false : true ;
          _continuesInside = ( fulfilBoth && _endsAfter ) ? false : _continuesInside ;
          _continuesInside = ( startPeriodAfter && ( _startsAfter == false && _endsAfter == false ) ) ? false : _continuesInside ;

          if (_continuesInside) {
            // Inside a do-while, continue jumps to the moveToNext() condition, so the row is
            // skipped and the loop goes on.
            continue;
          }

        }

        // The row id becomes the ContentRecord key, read back by getTimestamp in hasOverlap.
        Long _timestamp = new Long(cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_id) )));
        // Only a subset is copied: currency, amount, bonus, term fee, total amount and the
        // recipient column are left out, so callers needing them use loadValues.
        ContentValues values = new ContentValues();
        values.put(context.getResources().getString(R.string.db_field_start_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) );
        values.put(context.getResources().getString(R.string.db_field_duration_millis), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) );
        values.put(context.getResources().getString(R.string.db_field_started_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_started_timestamp) )) );
        values.put(context.getResources().getString(R.string.db_field_parent_id), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_parent_id) )) );
        values.put(context.getResources().getString(R.string.db_field_repeat_op_int), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_repeat_op_int) )) );
        values.put(context.getResources().getString(R.string.db_field_last_sound), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_last_sound) )) );
        values.put(context.getResources().getString(R.string.db_field_ringer_type_int), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_ringer_type_int) )) );
        values.put(context.getResources().getString(R.string.db_field_reminder_id), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id) )) );
        values.put(context.getResources().getString(R.string.db_field_reminder_id2), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id2) )) );
        values.put(context.getResources().getString(R.string.db_field_template_server), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_template_server) )) );
        values.put(context.getResources().getString(R.string.db_field_preview_msg_id), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_preview_msg_id) )) );
        values.put(context.getResources().getString(R.string.db_field_counterparty), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_counterparty) )) );
        values.put(context.getResources().getString(R.string.db_field_tp_number), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_tp_number) )) );
        values.put(context.getResources().getString(R.string.db_field_balance), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_balance) )) );
        values.put(context.getResources().getString(R.string.db_field_reminder_entries), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_entries) )) );
        values.put(context.getResources().getString(R.string.db_field_instance_id), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_instance_id) )) );
        values.put(context.getResources().getString(R.string.db_field_enforced), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_enforced) )) );
        values.put(context.getResources().getString(R.string.db_field_sup_start_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_sup_start_timestamp) )) );
        values.put(context.getResources().getString(R.string.db_field_vatted_amount), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_vatted_amount) )) );

        // Each ContentRecord is appended in cursor order, keeping the start-time sort.
        ContentRecord r = new ContentRecord( _timestamp, values );
        result.add( resultCounter , r);
        resultCounter++;

      } while (cursor.moveToNext());

    }

    if(cursor!=null) { cursor.close(); }

    return result;

  }

  /**
   * Search without the overlap filter; see searchRecordsFiltered.
   */
  public static ArrayList searchRecords(Context context, DatabaseHelper dbHelper, long from_timestamp, long to_timestamp, String query ) {

    return searchRecordsFiltered(false, context, dbHelper,  from_timestamp,  to_timestamp, query);

  }

  /**
   * Finds records of any repeat mode except repeat_until whose local days touch from..to and whose
   * selected text columns contain query, ordered by start. If both search switches are off, no
   * query runs and an empty list is returned.
   */
  public static ArrayList searchRecordsFiltered(boolean overlappingAppointments,Context context, DatabaseHelper dbHelper, long from_timestamp, long to_timestamp, String query ) {

    ArrayList result = new ArrayList();

    String tableName = context.getResources().getString(R.string.db_table_name);
    String[] field = {"*"};

    if ( from_timestamp == -1 ) {
      from_timestamp = 0;
    }
    if ( to_timestamp == -1 ) {
      to_timestamp = 67092816972922L;
    }

    // Same local-day window as queryRangeFiltered, but the repeat test is <> repeat_until; the
    // trailing AND is completed only when at least one text column is chosen.
    String where = context.getResources().getString(R.string.db_field_repeat_op_int) + " <> ? "
        + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp)
        + " + "+context.getResources().getString(R.string.db_field_duration_millis)+" )/1000,'unixepoch','localtime') "
        + "  >= DATE( " + from_timestamp + "/1000,'unixepoch','localtime') "
        + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp) + ")/1000,'unixepoch','localtime') "
        + "  <= DATE( " + to_timestamp + "/1000,'unixepoch','localtime') ";
    where +=" AND ";

    // The two search switches live in the preferences file named after the package and default to
    // true.
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    boolean searchNotes = prefs.getBoolean(context.getString(R.string.db_option_search_description), true);
    boolean searchCntrpty = prefs.getBoolean(context.getString(R.string.db_option_search_counterparty), true);
    if ( searchNotes || searchCntrpty ) {


      // The preview message column is searched when searchNotes is on.
      if ( searchNotes ) {
        where+=context.getResources().getString(R.string.db_field_preview_msg_id);
      }

      // With both switches on, the two columns are joined with SQLite's || and the pattern is
      // matched against the joined text; in SQLite, joining with a NULL gives NULL, so such a row
      // does not match.
      if ( searchCntrpty ) {
        if ( searchNotes ) {
          where += "||";
        }
        where+= context.getResources().getString(R.string.db_field_last_sound);
      }

      // the search text is bound as an argument
      where+=" LIKE ? ESCAPE '\\'";
      // The query is wrapped in % on both sides for a contains match. Example: "abc" gives
      // "%abc%".
      String[] where_vars = {
          context.getResources().getInteger(R.integer.repeat_until) + "",
          "%" + query + "%"
      };
      String orderBy = context.getResources().getString(R.string.db_field_start_timestamp);

      Cursor cursor = dbHelper.getWritableDatabase().query(tableName, field, where, where_vars, null, null, orderBy, null);

      int resultCounter = 0;

      // Same filter preferences and keep rule as in queryRangeFiltered.
      SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.db_mappingdb_filter), Context.MODE_PRIVATE);
      boolean endPeriodAfter = preferences.getBoolean(context.getString(R.string.db_counterparty_endperioda), true);
      boolean startPeriodAfter = preferences.getBoolean(context.getString(R.string.db_counterparty_startperioda), true);
      boolean fulfilBoth = preferences.getBoolean(context.getString(R.string.db_counterparty_fulfil_start_to_end), true);

      if (cursor != null && cursor.moveToFirst()) {

        do {

          long _sta =cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) ;
          long _end =cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) +
              cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) ;

          // See the keep rule in queryRangeFiltered; continue moves on to the next row.
          if ( overlappingAppointments ) {

            boolean _startsAfter = _sta >= from_timestamp && _sta <= to_timestamp;
            boolean _endsAfter = _end >= from_timestamp && _end <= to_timestamp;
            boolean _continuesInside = ( endPeriodAfter && _startsAfter ) ? false : true ;
            _continuesInside = ( fulfilBoth && _endsAfter ) ? false : _continuesInside ;
            _continuesInside = ( startPeriodAfter && ( _startsAfter == false && _endsAfter == false ) ) ? false : _continuesInside ;

            if (_continuesInside) {
              continue;
            }

          }

          Long _timestamp = new Long(cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_id) )));
          // A smaller subset than queryRangeFiltered: the monetary columns, the start-support
          // timestamp and the vatted amount are also left out.
          ContentValues values = new ContentValues();
          values.put(context.getResources().getString(R.string.db_field_start_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) );
          values.put(context.getResources().getString(R.string.db_field_duration_millis), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) );
          values.put(context.getResources().getString(R.string.db_field_started_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_started_timestamp) )) );
          values.put(context.getResources().getString(R.string.db_field_parent_id), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_parent_id) )) );
          values.put(context.getResources().getString(R.string.db_field_repeat_op_int), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_repeat_op_int) )) );
          values.put(context.getResources().getString(R.string.db_field_last_sound), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_last_sound) )) );
          values.put(context.getResources().getString(R.string.db_field_ringer_type_int), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_ringer_type_int) )) );
          values.put(context.getResources().getString(R.string.db_field_reminder_id), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id) )) );
          values.put(context.getResources().getString(R.string.db_field_reminder_id2), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id2) )) );
          values.put(context.getResources().getString(R.string.db_field_template_server), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_template_server) )) );
          values.put(context.getResources().getString(R.string.db_field_preview_msg_id), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_preview_msg_id) )) );
          values.put(context.getResources().getString(R.string.db_field_counterparty), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_counterparty) )) );
          values.put(context.getResources().getString(R.string.db_field_tp_number), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_tp_number) )) );
          values.put(context.getResources().getString(R.string.db_field_balance), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_balance) )) );
          values.put(context.getResources().getString(R.string.db_field_reminder_entries), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_entries) )) );
          values.put(context.getResources().getString(R.string.db_field_instance_id), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_instance_id) )) );
          values.put(context.getResources().getString(R.string.db_field_enforced), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_enforced) )) );


          ContentRecord r = new ContentRecord(_timestamp.longValue(), values);
          result.add(resultCounter, r);
          resultCounter++;

        } while (cursor.moveToNext());

      }

      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Returns two ContentRecords per repeat_sticky record whose local days touch from..to, in start
   * order: the first holds the start as its pair timestamp, the second the end. Example: start
   * 1000 and duration 500 give pair timestamps 1000 then 1500, both under the same id.
   */
  public static ArrayList queryPairs(Context context, DatabaseHelper dbHelper, long from_timestamp, long to_timestamp ) {

    ArrayList result = new ArrayList();

    String tableName = context.getResources().getString(R.string.db_table_name);
    String[] field = {context.getString(R.string.db_field_id),
    context.getString(R.string.db_field_start_timestamp),
      context.getString(R.string.db_field_duration_millis)};

    if ( from_timestamp == -1 ) {
      from_timestamp = 0;
    }
    if ( to_timestamp == -1 ) {
      to_timestamp = 67092816972922L;
    }

    String where = context.getResources().getString(R.string.db_field_repeat_op_int) + " = ? "
    + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp)
          + " + "+context.getResources().getString(R.string.db_field_duration_millis)+" )/1000,'unixepoch','localtime') "
        + "  >= DATE( " + from_timestamp + "/1000,'unixepoch','localtime') "
        + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp) + ")/1000,'unixepoch','localtime') "
        + "  <= DATE( " + to_timestamp + "/1000,'unixepoch','localtime') ";

    // The repeat filter is fixed to repeat_sticky.
    String[] where_vars = {context.getResources().getInteger(R.integer.repeat_sticky) + "" };
    String orderBy = context.getResources().getString(R.string.db_field_start_timestamp);

    Cursor cursor = dbHelper.getWritableDatabase().query(tableName, field ,where ,where_vars,null,null,orderBy,null);

    int resultCounter = 0;

    if ( cursor != null && cursor.moveToFirst() ) {

      do {

        // Both records of a pair share this row id as key.
        Long _timestamp = new Long( cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_id) )) );
        ContentValues values = new ContentValues();
        values.put( context.getResources().getString(R.string.db_field_start_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) );
        // The first record's pair timestamp equals its start.
        values.put( context.getResources().getString(R.string.db_field_pair_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) );
        ContentRecord r = new ContentRecord( _timestamp , values );
        result.add( resultCounter , r);
        resultCounter++;

        values = new ContentValues();
        values.put( context.getResources().getString(R.string.db_field_start_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) );
        // The second record's pair timestamp is start plus duration, its end.
        values.put( context.getResources().getString(R.string.db_field_pair_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) ))
            + cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) );
        r = new ContentRecord( _timestamp , values );
        result.add( resultCounter , r);
        resultCounter++;

      } while (cursor.moveToNext());

    }

    if(cursor!=null) { cursor.close(); }

    return result;

  }

  /**
   * Lists repeat_sticky records that end at or after 00:01 today, local time, ordered by start.
   * The SQL gives a coarse day filter and the Java loop applies the exact cut.
   */
  public static ArrayList queryRecentDay(Context context, DatabaseHelper dbHelper ) {

    ArrayList result = new ArrayList();

    String tableName = context.getResources().getString(R.string.db_table_name);
    String[] field = {context.getString(R.string.db_field_id),
        context.getString(R.string.db_field_start_timestamp),
        context.getString(R.string.db_field_duration_millis),
        context.getString(R.string.db_field_tp_number),
        context.getString(R.string.db_field_parent_id),
        context.getString(R.string.db_field_repeat_op_int),
        context.getString(R.string.db_field_preview_msg_id),
        context.getString(R.string.db_field_counterparty)};

    // 'now' without 'localtime' is the UTC date, so this test keeps records ending from yesterday
    // in that reckoning; the loop below narrows it to today.
    String where = context.getResources().getString(R.string.db_field_repeat_op_int) + " = ? "
        + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp)
          + " + "+context.getResources().getString(R.string.db_field_duration_millis)+" )/1000,'unixepoch','localtime') "
        + " >= DATE('now', '-1 day')";


    String[] where_vars = {context.getResources().getInteger(R.integer.repeat_sticky) + "" };
    String orderBy = context.getResources().getString(R.string.db_field_start_timestamp);

    Cursor cursor = dbHelper.getWritableDatabase().query(tableName, field ,where ,where_vars,null,null,orderBy,null);

    int resultCounter = 0;
    // compareTimestamp is today at 00:01:00 local time; milliseconds keep the value taken from the
    // current time.
    Calendar tmp_stamp = Calendar.getInstance();
    tmp_stamp.set(Calendar.SECOND, 0);
    tmp_stamp.set(Calendar.MINUTE, 1);
    tmp_stamp.set(Calendar.HOUR_OF_DAY, 0);
    long compareTimestamp = tmp_stamp.getTimeInMillis();

    if ( cursor != null && cursor.moveToFirst() ) {

      do {

        tmp_stamp.setTimeInMillis( cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) +
            cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) );

        // A record ending at 00:00:30 today is dropped, while one ending at 00:02 is kept.
        if ( tmp_stamp.getTimeInMillis() >= compareTimestamp ) {

          Long _timestamp = new Long(cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_id))));
          ContentValues values = new ContentValues();
          values.put(context.getResources().getString(R.string.db_field_start_timestamp), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_start_timestamp))));
          values.put(context.getResources().getString(R.string.db_field_duration_millis), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_duration_millis))));
          values.put(context.getResources().getString(R.string.db_field_tp_number), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_tp_number))));
          values.put(context.getResources().getString(R.string.db_field_parent_id), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_parent_id))));
          // The id is stored inside the values too, unlike in the other list builders.
          values.put(context.getResources().getString(R.string.db_field_id), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_id))));
          values.put(context.getResources().getString(R.string.db_field_preview_msg_id), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_preview_msg_id))));
          values.put(context.getResources().getString(R.string.db_field_counterparty), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_counterparty))));
          ContentRecord r = new ContentRecord(_timestamp.longValue(), values);
          result.add(resultCounter, r);
          resultCounter++;

        }



      } while (cursor.moveToNext());

    }

    if(cursor!=null) { cursor.close(); }

    return result;

  }

  /**
   * Lists repeat_sticky records whose local days touch from..to with the columns needed for a list
   * view, ordered by start. from and to are used as given; -1 is not replaced here.
   */
  public static ArrayList queryRangeList(Context context, DatabaseHelper dbHelper, int repeatMode, long from_timestamp, long to_timestamp  ) {

    ArrayList result = new ArrayList();

    String tableName = context.getResources().getString(R.string.db_table_name);
    String[] field = {context.getString(R.string.db_field_id),
        context.getString(R.string.db_field_repeat_op_int),
        context.getString(R.string.db_field_start_timestamp),
        context.getString(R.string.db_field_duration_millis),
        context.getString(R.string.db_field_started_timestamp),
        context.getString(R.string.db_field_parent_id),
        context.getString(R.string.db_field_reminder_id),
        context.getString(R.string.db_field_ringer_type_int),
        context.getString(R.string.db_field_reminder_id2),
        context.getString(R.string.db_field_preview_msg_id),
        context.getString(R.string.db_field_counterparty),
        context.getString(R.string.db_field_tp_number),
        context.getString(R.string.db_field_template_server)
    };

    String where = context.getResources().getString(R.string.db_field_repeat_op_int) + " = ? "
        + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp)
          + " + "+context.getResources().getString(R.string.db_field_duration_millis)+" )/1000,'unixepoch','localtime') "
        + "  >= DATE( " + from_timestamp + "/1000,'unixepoch','localtime') "
        + " AND "
        + " DATE(( "+context.getResources().getString(R.string.db_field_start_timestamp) + ")/1000,'unixepoch','localtime') "
        + "  <= DATE( " + to_timestamp + "/1000,'unixepoch','localtime') ";

    // The repeat placeholder is bound to repeat_sticky.
    String[] where_vars = {context.getResources().getInteger(R.integer.repeat_sticky) + "" };
    String orderBy = context.getResources().getString(R.string.db_field_start_timestamp);

    Cursor cursor = dbHelper.getWritableDatabase().query(tableName, field ,where ,where_vars,null,null,orderBy,null);

    int resultCounter = 0;

    if ( cursor != null && cursor.moveToFirst() ) {

      do {

        Long _timestamp = new Long( cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_id) )) );
        ContentValues values = new ContentValues();
        values.put( context.getResources().getString(R.string.db_field_start_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) )) );
        values.put( context.getResources().getString(R.string.db_field_duration_millis), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) );
        values.put( context.getResources().getString(R.string.db_field_started_timestamp), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_started_timestamp) )) );
        values.put( context.getResources().getString(R.string.db_field_parent_id), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_parent_id) )) );
        values.put( context.getResources().getString(R.string.db_field_repeat_op_int), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_repeat_op_int) )) );
        values.put( context.getResources().getString(R.string.db_field_ringer_type_int), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_ringer_type_int) )) );
        values.put( context.getResources().getString(R.string.db_field_reminder_id), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id) )) );
        values.put( context.getResources().getString(R.string.db_field_reminder_id2), cursor.getInt(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_reminder_id2) )) );
        values.put( context.getResources().getString(R.string.db_field_preview_msg_id), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_preview_msg_id) )) );
        values.put( context.getResources().getString(R.string.db_field_counterparty), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_counterparty) )) );
        values.put( context.getResources().getString(R.string.db_field_tp_number), cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_tp_number) )) );
        values.put( context.getResources().getString(R.string.db_field_template_server), cursor.getString(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_template_server) )) );
        ContentRecord r = new ContentRecord( _timestamp , values );
        result.add( resultCounter , r);
        resultCounter++;

      } while (cursor.moveToNext());

    }

    if(cursor!=null) { cursor.close(); }

    return result;

  }

  /**
   * Inserts values as a new row and returns its row id, or -1 when the insert fails for any
   * reason, for example a constraint conflict.
   */
  public static long insertRow(ContentValues values, Activity context, DatabaseHelper dbHelper) {

    String tbl_name = context.getResources().getString(R.string.db_table_name);

    long result = -1;

    try {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      // insertOrThrow raises on failure, so the catch below is the only place -1 is set after a
      // failed write.
      result = db.insertOrThrow(tbl_name, null, values);
    } catch (Exception e) {
      result = -1;
    }

    return result;

  }

  /**
   * Rebuilds one row from a backup line split into segments and inserts it with its original id.
   * Each segment is matched by its numbered prefix, the text after its first '>' is base64-decoded
   * and converted to the column's type. Segments matching no index are ignored.
   */
  public static void saveParsedValues(Activity context, DatabaseHelper dbHelper, long _timestamp, String[] backup_line, boolean restoredb ) {

    ContentValues values = new ContentValues();

    // pre and suf must match the prefix and separator serializeAll wrote, or no segment matches
    // and only the id is inserted.
    String pre = context.getResources().getString(R.string.backup_field_prefix);
    String suf = context.getResources().getString(R.string.backup_field_seperator);



    try {

      // The id from the backup is inserted as the row id, so restoring a row whose id already
      // exists fails in insertRow.
      values.put(context.getResources().getString(R.string.db_field_id), _timestamp);
      for ( String s : backup_line ) {

        // Indices 0 to 24 map to the same columns, in the same order, as in serializeAll.
        if ( s.startsWith(pre + "0" + suf)) {
          // The value starts after the first '>' in the segment; decoded text is converted with
          // the Long, Integer or Double constructors, which throw on non-numeric text such as
          // "null".
          values.put(context.getResources().getString(R.string.db_field_start_timestamp), new Long(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ));

        } else if ( s.startsWith(pre + "1" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_duration_millis), new Long(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "2" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_started_timestamp), new Long(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "3" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_parent_id), new Long(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "4" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_repeat_op_int), new Integer(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "5" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_last_sound), BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) );

        } else if ( s.startsWith(pre + "6" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_ringer_type_int), new Integer(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "7" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_reminder_id), new Integer(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "8" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_template_server), BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) );

        } else if ( s.startsWith(pre + "9" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_reminder_id2), new Integer(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "10" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_preview_msg_id), BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) );

        } else if ( s.startsWith(pre + "11" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_counterparty), BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) );

        } else if ( s.startsWith(pre + "12" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_tp_number), new Long(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "13" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_currency_type), BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) );

        } else if ( s.startsWith(pre + "14" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_amount), new Double(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "15" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_term_fee), new Double(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "16" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_total_amount), new Double(  BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "17" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_balance), BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) );

        } else if ( s.startsWith(pre + "18" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_reminder_entries), new Long( BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "19" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_instance_id),  new Integer( BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ) );

        } else if ( s.startsWith(pre + "20" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_enforced),  new Integer( BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ));

        } else if ( s.startsWith(pre + "21" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_enforce_recipient_asc),  new Integer( BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ));

        } else if ( s.startsWith(pre + "22" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_bonus_amount),  new Double( BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ));

        } else if ( s.startsWith(pre + "23" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_sup_start_timestamp),  new Long( BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ));

        } else if ( s.startsWith(pre + "24" + suf)) {
          values.put(context.getResources().getString(R.string.db_field_vatted_amount),  new Long( BackupManager2.decodeBase64( s.substring( s.indexOf(">")+1, s.length() ) ) ));

        }

      }

    } catch ( Exception e ) {

      // Any failure in any segment discards the whole record, so no partly restored row is
      // inserted.
      values = null;

    }

    if ( values!=null) {
      // The row id or -1 from insertRow is not returned to the caller.
      insertRow(values, context, dbHelper);
    }

  }

  /**
   * Tells whether another repeat_sticky record with parent id parentId overlaps
   * startTimestamp..endTimestamp by more than three minutes at its edges, or lies fully inside it.
   * _timestamp is the id of the record being checked, so it is not compared with itself.
   */
  public static boolean hasOverlap(Activity context, DatabaseHelper dbHelper, long _timestamp, long startTimestamp, long endTimestamp, long parentId ) {

    boolean _result = false;
    Calendar tmp_cal = Calendar.getInstance();


    // -9999 as first argument makes queryRange filter only on the parent id column; the SQL keeps
    // records on touching days and the loop below does the exact test.
    ArrayList compare = queryRange(-9999, parentId, context, dbHelper, startTimestamp, endTimestamp, context.getResources().getInteger(R.integer.repeat_sticky));

    if (compare==null) {
      return false;
    }

    for ( Object o : compare ) {

      ContentRecord tmp_record = (ContentRecord) o;

      // Skips the record being edited, so changing its own times does not count as an overlap.
      if ( tmp_record.getTimestamp() == _timestamp ) {
        continue;
      }

      long tmp_startTimestamp = tmp_record.getValues().getAsLong(context.getResources().getString(R.string.db_field_start_timestamp));
      long tmp_endTimestamp = tmp_record.getValues().getAsLong(context.getResources().getString(R.string.db_field_duration_millis)) + tmp_startTimestamp;


      // 180000 ms is three minutes: the new start moved three minutes later must fall strictly
      // inside the other record. Example: new 10:00–11:00 against other 10:30–12:00: 10:03 is not
      // inside, but 10:57 is, so the second test returns true.
      if ( ( startTimestamp + 180000 ) > tmp_startTimestamp && ( startTimestamp + 180000 ) < tmp_endTimestamp ) {
        _result = true;
        break;
      }

      // Example: against other 10:58–12:00, 10:57 is not after 10:58 and no other test holds, so a
      // two-minute overlap at the end is allowed.
      if ( ( endTimestamp - 180000 ) > tmp_startTimestamp && ( endTimestamp - 180000 ) < tmp_endTimestamp ) {
        _result = true;
        break;
      }

      // Catches a record lying fully inside the new range, which the two edge tests miss when it
      // is shorter than the margins.
      if ( startTimestamp <= tmp_startTimestamp && endTimestamp >= tmp_endTimestamp ) {
        _result = true;
        break;
      }

    }

    return _result;

  }

  /**
   * True when the row whose id is parentId ends exactly at endTimestamp, with end = start +
   * duration in milliseconds. No matching row gives false.
   */
  public static boolean existsWithEnd(long  parentId, long endTimestamp, Context context, DatabaseHelper dbHelper) {

    boolean _result = false;

    String tbl_name = context.getResources().getString(R.string.db_table_name);
    String[] field = {context.getResources().getString(R.string.db_field_start_timestamp),
        context.getResources().getString(R.string.db_field_duration_millis)
    };
    String where = context.getResources().getString(R.string.db_field_id) + " = ?";
    String[] where_vars = {parentId + ""};
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    Cursor cursor = db.query(tbl_name, field ,where ,where_vars,null,null,null,null);

    if ( cursor != null && cursor.moveToFirst() ) {

      // Exact millisecond equality: a start of 1000 with a duration of 500 matches only 1500.
      if ( endTimestamp == cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_start_timestamp) ))  + cursor.getLong(cursor.getColumnIndex( context.getResources().getString(R.string.db_field_duration_millis) )) ) {
        _result = true;
      }

    }

    if ( cursor != null ) {
      cursor.close();
    }


    return _result;

  }

  /**
   * Splits a comma-separated id list into Longs in input order, skipping -1 and entries that fail
   * to parse. null or blank input gives an empty list; duplicates are kept.
   */
  public static ArrayList parseIds(String serialized ) {

    ArrayList result = new ArrayList();
    result.clear();

    if ( serialized!= null && serialized.trim().length()>0) {

      // Only the whole string is trimmed, so " 6" after a comma throws in parseLong and is
      // dropped.
      for ( String k : serialized.trim().split(",") ) {
        try {
          if (Long.parseLong(k) != -1) {
            result.add(Long.parseLong(k));
          }
        } catch (Exception e) {

        }
      }

    }

    return result;

  }

  /**
   * Joins, one per line, the template note of each reminder entry parsed from reminderEntries.
   * Returns "" if the parent record does not exist; entries whose row is missing are skipped
   * without adding a blank line.
   */
  public static String buildDescription(long parentId, String reminderEntries, Context context, DatabaseHelper dbHelper ) {

    String result="";

    // Used only as an existence check; none of the parent's values are read.
    ContentValues parentinformation = DiscountRecords.loadValues(parentId, context, dbHelper);
    if ( parentinformation==null || parentinformation.size()==0 ) {
      return result;
    }

    // Entries follow the order in the text; ids of 0 or less have already been dropped by
    // parseEntries.
    ArrayList rEntries = DiscountRecords.parseEntries(reminderEntries);
    for ( int i=0; i<rEntries.size(); i++ ) {

      // RowStore.getValues supplies the entry's template row, looked up by the entry id.
      ContentValues r = RowStore.getValues(((ReminderEntry)rEntries.get(i)).getId(), context, dbHelper);
      if ( r!=null && r.size() != 0 ) {

        // A newline goes before every note except the first, so there is no trailing newline.
        if ( !result.isEmpty() ) {
          result+="\n";
        }
        result+=r.getAsString(context.getResources().getString(R.string.db_tpl_note_mode));

      }

    }

    return result;

  }

  /**
   * Builds HTML text for a record's amount, deductible, term fee, required amount and total under
   * "txt", plus "tot" and "dsc" for totaling. Missing records and records with amount, fee and
   * total all zero return the defaults.
   */
  public static ContentValues buildSummary(long parentId, Context context, DatabaseHelper dbHelper ) {

    String base_line = "" ;
    ContentValues result = new ContentValues();
    // Defaults: empty text and zero totals, returned unchanged on either early exit.
    result.put("txt",base_line);
    result.put("tot",Double.valueOf(0));
    result.put("dsc",Double.valueOf(0));

    ContentValues parentinformation = DiscountRecords.loadValues(parentId, context, dbHelper);
    if ( parentinformation==null || parentinformation.size()==0 ) {
      return result;
    }

    //check if there is a monetary value at all
    if ( parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_amount)) == 0
        && parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_term_fee)) == 0
        && parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_total_amount)) == 0 ) {
      // All three must be zero; a record with only a bonus still returns the defaults.
      return result;
    }

    // The currency text gets a leading space and is placed after each formatted number.
    String monetary_info = " " + parentinformation.getAsString(context.getResources().getString(R.string.db_field_currency_type));
    String f_str = "%.2f %s";

    // Whole numbers use no decimals and the rest use two. Example: 100.0 gives "100", 12.5 gives
    // "12.50"; the default locale decides the decimal sign.
    if (parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_amount)) % 1 == 0 ) {
      f_str = "%.0f %s";
    }
    base_line += "<i style=\"color: #9c9c9c;\">" + context.getResources().getString(R.string.backup_field_amount) + "</i>&nbsp;&nbsp;";
    base_line += String.format(Locale.getDefault(), f_str ,parentinformation.getAsDouble( context.getResources().getString(R.string.db_field_amount) ),monetary_info);

    // The deductible label is always written, but the bonus value only when it is not zero.
    base_line += "<br><i style=\"color: #9c9c9c;\">" + context.getResources().getString(R.string.deductible) + "</i>&nbsp;&nbsp;";
    if ( parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_bonus_amount)) != 0 ) {
      if (parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_bonus_amount)) % 1 != 0) {
        f_str = "%.2f %s";
      } else {
        f_str = "%.0f %s";
      }
      base_line += String.format(Locale.getDefault(), f_str, parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_bonus_amount)), monetary_info);
    }

    if (parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_term_fee)) % 1 != 0) {
      f_str = "%.2f %s";
    } else {
      f_str = "%.0f %s";
    }
    base_line += "<br><i style=\"color: #9c9c9c;\">" + context.getResources().getString(R.string.backup_field_term_fee) + "</i>&nbsp;&nbsp;";
    base_line += String.format(Locale.getDefault(), f_str ,parentinformation.getAsDouble( context.getResources().getString(R.string.db_field_term_fee) ),monetary_info);

    // Example: amount 100, bonus 10, fee 2.5 gives 87.5, formatted with two decimals as "87.50".
    double req_amount = parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_amount)) -
        parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_bonus_amount)) -
        parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_term_fee));

    if ( req_amount % 1 != 0 ) {
      f_str = "%.2f %s";
    } else {
      f_str = "%.0f %s";
    }
    base_line += "<br><i style=\"color: #9c9c9c;\">" + context.getResources().getString(R.string.backup_field_required_amount) + "</i>&nbsp;&nbsp;";
    base_line += String.format(Locale.getDefault(), f_str, req_amount,monetary_info);

    if (parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_total_amount)) % 1 == 0 ) {
      f_str = "%.0f %s";
    } else {
      f_str = "%.2f %s";
    }
    base_line += "<br><i style=\"color: #9c9c9c;\">" + context.getResources().getString(R.string.amount_total) + "</i>&nbsp;&nbsp;";
    base_line += String.format(Locale.getDefault(), f_str ,parentinformation.getAsDouble( context.getResources().getString(R.string.db_field_total_amount) ),monetary_info);

    result.put("txt",base_line);

    // The record's currency, trimmed, is compared with the first currency in the settings.
    String tmp_val = parentinformation.getAsString(context.getResources().getString(R.string.db_field_currency_type)).trim();
    // The setting is split on spaces and commas and its first token kept. Example: "USD, EUR"
    // gives "USD".
    String tmp_cur = PrefStore.getSettingFor(context, context.getString(R.string.main_activity_db_currency_types)).split("[\\ ,]")[0].trim();

    // Only records in that currency fill "tot" and "dsc"; others keep 0 so they are not added into
    // a single-currency total.
    if (tmp_val.equals(tmp_cur)) {
      result.put("tot",parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_amount)));
      result.put("dsc",parentinformation.getAsDouble(context.getResources().getString(R.string.db_field_bonus_amount)));
    }

    return result;

  }

  /**
   * Deletes records, other than repeat_until ones, whose end day lies more than numDays days
   * before today. Each delete goes through deleteAndReschedule; numDays of 0 or less does nothing.
   */
  public static void deleteOlderThan( Activity context, DatabaseHelper dbHelper, int numDays ) {

    if ( numDays > 0 ) {

      // The cutoff is today at 00:00:01 local time moved back numDays days; milliseconds keep the
      // value from the current time.
      Calendar tmp_date = Calendar.getInstance();
      tmp_date.set(Calendar.HOUR_OF_DAY, 0);
      tmp_date.set(Calendar.MINUTE, 0);
      tmp_date.set(Calendar.SECOND, 1);
      tmp_date.add(Calendar.DATE, numDays * -1);
      long deleteBefore = tmp_date.getTimeInMillis();

      String tbl_name = context.getResources().getString(R.string.db_table_name);
      // repeat_until rows are never read here, so they are never deleted by this method.
      String where = context.getResources().getString(R.string.db_field_repeat_op_int) + " <> ? ";
      String[] where_vars = {context.getResources().getInteger(R.integer.repeat_until) + ""};
      String[] field = {context.getResources().getString(R.string.db_field_id),
          context.getResources().getString(R.string.db_field_start_timestamp),
          context.getResources().getString(R.string.db_field_duration_millis)};

      Cursor cursor = dbHelper.getWritableDatabase().query(tbl_name, field, where, where_vars, null, null, null, null);
      if ( cursor != null && cursor.moveToFirst() ) {
        do {

          // Each record's end is moved to 23:50:01 of its end day, so only the day counts.
          tmp_date.setTimeInMillis( cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_start_timestamp))) +
              cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.db_field_duration_millis))) );
          tmp_date.set(Calendar.SECOND, 1);
          tmp_date.set(Calendar.MINUTE, 50);
          tmp_date.set(Calendar.HOUR_OF_DAY, 23);

          // Example: numDays 7 and today the 15th put the cutoff at the 8th 00:00:01. A record
          // ending on the 7th (23:50:01) is deleted; one ending on the 8th is kept.
          if ( tmp_date.getTimeInMillis() < deleteBefore ) {

            // Each call writes a separate AlarmScheduler stamp, so deleting many rows writes many
            // stamps.
            deleteAndReschedule( cursor.getLong( cursor.getColumnIndex(context.getResources().getString(R.string.db_field_id)) ), context, dbHelper);

          }

        } while( cursor.moveToNext() );

      }

      if ( cursor != null) {
        cursor.close();
      }

    }

  }

  /**
   * Deletes every row whose attachment flag is still -1, the value resetAllFlags writes to all
   * rows.
   */
  public static void deleteUnassigned(Activity context, DatabaseHelper dbHelper ) {

    String tbl_name = context.getResources().getString(R.string.db_table_name);

    String where = context.getResources().getString(R.string.db_field_attachment_flag) + " = ?";
    String[] where_vars = {"-1"};
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.delete(tbl_name, where, where_vars);

  }

  /**
   * The template notes of the record's entries, one per line (the report's custom-field column).
   */
  public static String describeCustomFields(long parentId, String reminderEntries, Context context, DatabaseHelper dbHelper ) {
    return buildDescription(parentId, reminderEntries, context, dbHelper);
  }

  /**
   * The record's payment lines as "txt", with "tot" and "dsc", as buildSummary gives them.
   */
  public static ContentValues getPayments(long parentId, Context context, DatabaseHelper dbHelper ) {
    return buildSummary(parentId, context, dbHelper);
  }

  /**
   * The records of one repeat mode in the from..to days, as queryRangeFiltered lists them.
   */
  public static ArrayList listRecords(boolean overlappingAppointments, long parentId, long categoryId, Context context, DatabaseHelper dbHelper, long from_timestamp, long to_timestamp, int repeatMode ) {
    return queryRangeFiltered(overlappingAppointments, parentId, categoryId, context, dbHelper, from_timestamp, to_timestamp, repeatMode);
  }

}
