package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Polls the row once a second and posts UI work to handler; it never touches views directly.
 */
class ElapsedUpdateLoop implements Runnable {
	
	final Activity activity;
	final DatabaseHelper dbHelper;
	final Handler handler;
	final TextView textView;
	final ImageView imageView;
	final ElapsedTimeView elapsedTimeView;

	//Loops to refresh the displayed time every second
	ElapsedUpdateLoop(final ElapsedTimeView elapsedTimeView, final Activity activity, final DatabaseHelper dbHelper, final Handler handler, final TextView textView, final ImageView imageView) {
		this.elapsedTimeView = elapsedTimeView;
		this.activity = activity;
		this.dbHelper = dbHelper;
		this.handler = handler;
		this.textView = textView;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		Calendar.getInstance();
		//Display thread loop
		while (true) {
			//Shutdown thread if killed
		    if (elapsedTimeView.worker == null) return;
		    if (elapsedTimeView.worker.finished) return;
		
			//update the display
			if (elapsedTimeView.worker.isRunning()) {
				// elapsedTimeView.startTime is used as the row id here.
				ContentValues values = DiscountRecords.loadValues(elapsedTimeView.startTime, activity, dbHelper);
				if (values == null || values.size() == 0) {
					// Sleep before the continue, so a missing row posts hide tasks
					// once a second.
					handler.post(new HideRunnable(this));
					try {Thread.sleep(1000L);} catch (Exception e) {}
					continue;
				}
				handler.post(new ElapsedTextUpdater(this, values));
			} else {
				// While stopped, the loop still wakes every second and reposts the stopped state.
				handler.post(new ApplyStoppedState(this));
			}
		
			//Sleep a second
			try {Thread.sleep(1000L);} catch (Exception e) {}
		}
	}
}
