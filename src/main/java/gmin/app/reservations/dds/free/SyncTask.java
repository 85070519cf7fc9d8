/*
 * Runs one drawing job on a background thread. Mode 3 passes the stored activity, database helper,
 * state, handler, map and three ints to ReservationGridBuilder.drawDayAppointments, and any
 * exception it throws is dropped. The result is always 1, and onPostExecute passes it to an empty
 * onResult.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.PrefStore;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.HashMap;

class SyncTask extends AsyncTask<Void, Void, Integer> {
    int mode;
    /**
     * These are static, so each new task overwrites them for every instance, and a running task
     * reads whatever the latest constructor stored.
     */
    static Activity activity;
    static DatabaseHelper dbHelper;
    static PrefStore syncState;
    static Handler handler;
    static HashMap params;
    int sourceId, targetId, flags;

    public SyncTask(int mode, Activity a, DatabaseHelper db, PrefStore s, Handler h, HashMap p, int l, int r, int i) {
        this.mode = mode;
        activity = a;
        syncState = s;
        dbHelper = db;
        handler = h;
        params = p;
        sourceId = l;
        targetId = r;
        flags = i;
    }

    protected Integer runTask(Void... params) {
        switch (mode) {
            case 3: try {
                // SyncTask.params names the static map, since the bare name here is the varargs
                // parameter.
                ReservationGridBuilder.drawDayAppointments(activity, dbHelper, syncState, handler, SyncTask.params, sourceId, targetId, flags);
            } catch (Exception e) {
            }
            break;
        }
        return 1;
    }

    @Override
    protected void onPreExecute() {}

    protected void onResult(Integer result) {
    }

	@Override
	protected Integer doInBackground(Void... arg0) {
		return runTask(arg0);
	}

    @Override
    protected void onPostExecute(Integer result) {
        onResult(result);
    }
}
