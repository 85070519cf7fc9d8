/*
 * Draws one day's appointment blocks on a background thread through an AsyncTask. The constructor
 * stores the activity, database helper, settings, handler, slot map and date. doInBackground then
 * passes them all to ReservationGridBuilder.drawDayAppointments, which reaches the views through
 * the handler.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.PrefStore;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.HashMap;

/**
 * Draws the day's appointment blocks off the UI thread. ReservationGridBuilder.drawDayAppointments
 * posts every view change to the handler, so the grid is updated on the UI thread.
 */
class DateButtonsTask extends AsyncTask<Void, Void, Void> {
    final Activity activity;
    final DatabaseHelper dbHelper;
    final PrefStore settings;
    final Handler handler;
    final HashMap slotMap;
    final int year;
    final int month;
    final int day;

    DateButtonsTask(int taskType, Activity activity, DatabaseHelper dbHelper, PrefStore settings, Handler handler,
                    HashMap slotMap, int year, int month, int day) {
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.settings = settings;
        this.handler = handler;
        this.slotMap = slotMap;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A task cancelled before it starts running draws nothing.
        if (isCancelled()) {
            return null;
        }
        // This call runs on the AsyncTask worker thread, so any database reads made during drawing
        // stay off the UI thread.
        ReservationGridBuilder.drawDayAppointments(activity, dbHelper, settings, handler, slotMap, year, month, day);
        return null;
    }
}
