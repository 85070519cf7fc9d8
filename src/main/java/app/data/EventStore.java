/*
 * Changes rows of the events table named by the dbTable1 resource, either deleting one by _id or
 * setting its status. After each write it has reminder.alarm.AlarmScheduler reschedule all alarms
 * from the database and app.data.AlarmScheduler save a stamp of the current time. Each method
 * opens its own DatabaseHelper from the stored context and closes it when done.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import reminder.alarm.AlarmScheduler;
import gmin.app.reservations.dds.free.R;

public class EventStore {

    Context context;

    public EventStore(Context context, DatabaseHelper dbHelper){
        this.context = context;
    }

    public void deleteRecord( long id) {
        // The id is bound as a string argument for the _id parameter.
        String whereArgs[] = {id+""};
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        String table = context.getResources().getString(R.string.dbTable1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table, "_id = ?", whereArgs);

        AlarmScheduler eventAlarmSchedule = new AlarmScheduler();
        // Alarms are rebuilt after the delete, so the reschedule reads the table without the
        // removed row.
        eventAlarmSchedule.rescheduleAll(context, dbHelper);

        // Fully qualified because the imported AlarmScheduler is the reminder.alarm one.
        app.data.AlarmScheduler todoNotificationService = new app.data.AlarmScheduler();
        todoNotificationService.saveStamp(context, System.currentTimeMillis(), 2);

        dbHelper.close();
    }

    public boolean updateStatus(long id, Integer status) {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        String table = context.getResources().getString(R.string.dbTable1);
        String whereArgs[] = {id + ""};

        ContentValues contentValues = new ContentValues();
        contentValues.put(context.getResources().getString(R.string.dbStatus), status);
        // A done status also sets the notify time column to -1 in the same update.
        if(status.intValue() == context.getResources().getInteger(R.integer.adapter_event_status_done)){
            contentValues.put(context.getResources().getString(R.string.dbNotifyDateTime), -1L);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(table, contentValues, "_id = ?", whereArgs);

        AlarmScheduler eventAlarmSchedule = new AlarmScheduler();
        eventAlarmSchedule.rescheduleAll(context, dbHelper);
        app.data.AlarmScheduler todoNotificationService = new app.data.AlarmScheduler();
        todoNotificationService.saveStamp(context, System.currentTimeMillis(), 2);

        dbHelper.close();

        // Returns true whether or not a row matched.
        return true;
    }
}
