/*
 * Handles a tap on one date-header column. It flips the stored view-type setting between the hour
 * grid (0) and the day grid (1), passes the column's date to the activity, then after 50 ms on the
 * handler runs a DateButtonRefreshRunnable that redraws from this listener's fields.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.PrefStore;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import java.util.HashMap;

class DateButtonClickListener implements View.OnClickListener {
    final int mode;
    final PrefStore settings;
    final Activity activity;
    final int year;
    final int month;
    final int day;
    final Handler handler;
    final DatabaseHelper dbHelper;
    final HashMap slotMap;

    DateButtonClickListener(int mode, PrefStore settings, Activity activity,
                            int year, int month, int day, Handler handler,
                            DatabaseHelper dbHelper, HashMap slotMap) {
        this.mode = mode;
        this.settings = settings;
        this.activity = activity;
        this.year = year;
        this.month = month;
        this.day = day;
        this.handler = handler;
        this.dbHelper = dbHelper;
        this.slotMap = slotMap;
    }

    @Override
    public void onClick(final View view) {
        // toggle between the hour grid and the day grid
        if (mode == 1) {
            // Mode 1 means the tap came from the day grid, so the view switches to hours for that
            // day; mode 0 switches back to days. Any other mode only redraws.
            settings.setSetting(activity.getString(2131820662), "0");
            ((CsAppMl22Activity) (activity)).setSelectedDate(year, month, day);
        } else if (mode == 0) {
            settings.setSetting(activity.getString(2131820662), "1");
            ((CsAppMl22Activity) (activity)).setSelectedDate(year, month, day);
        }
        handler.postDelayed(new DateButtonRefreshRunnable(this), 50);
    }
}
