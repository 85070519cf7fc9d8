package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.view.View;

/**
 * Runs on the worker thread; all view changes are posted to handler.
 */
class PopupUpdateLoop implements Runnable {

	final TimerPopup timerPopup;
	final Handler handler;
	final Activity activity;
	final DatabaseHelper dbHelper;
	final long rowId;

	//Loops to refresh the displayed time every second
	PopupUpdateLoop(final TimerPopup timerPopup, final long rowId, final Activity activity, final DatabaseHelper dbHelper, final Handler handler) {
		this.timerPopup = timerPopup;
		this.rowId = rowId;
		this.activity = activity;
		this.dbHelper = dbHelper;
		this.handler = handler;
	}

	@Override
	public void run() {
		//Display thread loop
		while (true) {
			//Shutdown thread if killed or the popup is gone
		    if (timerPopup.worker == null) return;
		    if (timerPopup.worker.finished) return;
		    if (timerPopup.popup == null) return;
		    // Ends the thread once the popup content is no longer visible.
		    if (timerPopup.contentView.getVisibility() != View.VISIBLE)
		        return;
		
		    //If the timer is not running, no display updates needed
			if (timerPopup.worker.isRunning()) {
						
				//update the display
				ContentValues values = DiscountRecords.loadValues(rowId, activity, dbHelper);
				if (values == null || values.size() == 0) {
					try {Thread.sleep(1000L);} catch (Exception e) {}
					continue;
				}
				handler.post(new TimeUpdater(this, values));
			}

			//Sleep a second
			try {Thread.sleep(1000L);} catch (Exception e) {}
		}
	}
}
