package app.data;

import gmin.app.reservations.dds.free.R;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

// A views that displays elapsed time intermixed with other views

public class ElapsedTimeView {

    ElapsedThread worker;
    long startTime;
    boolean showPlaceholder;

	/**
	 * The startTime argument is used as the row id for loading values, not as a timestamp.
	 */
	public ElapsedTimeView(final Activity act, final DatabaseHelper dbHelper, final Handler handler, final ImageView imageView, final TextView textView, final long startTime, final boolean showPlaceholder) {
		
		this.startTime = startTime;
		this.showPlaceholder = showPlaceholder;
		ContentValues values = DiscountRecords.loadValues(startTime, act, dbHelper);
		
		if (values == null || values.size() == 0)
			return;
				
		//Create the worker thread and show the current state
		startWorker(act, dbHelper, handler, imageView, textView);
		// refresh loads the row again and may start the worker.
		refresh(act, dbHelper, handler, imageView, textView, this.startTime, this.showPlaceholder);

	}
	
	//Initializes the timer
	private void startWorker(final Activity act, final DatabaseHelper dbHelper, final Handler handler, final ImageView imageView, final TextView textView) {
		
		//Thread that refreshes the display and reloads time
		worker = new ElapsedThread(new ElapsedUpdateLoop(this, act, dbHelper, handler, textView, imageView));
		
	}
	
	//Sets the color and icon to indicate timer state
	final void applyState(final Activity act, final ImageView imageView, final TextView textView, final boolean isRunning) {
		// When there is no icon view, neither the icon nor the text color is changed.
		if (imageView == null) 
			return;

		if (!isRunning) {
			textView.setTextColor(ThemeUtils.getThemeColor(act, R.attr.timerTextStopped));
			imageView.setImageResource(R.drawable.ic_av_play_circle_outline_light_green_500_48dp);  
		} else {
			textView.setTextColor(ThemeUtils.getThemeColor(act, R.attr.timerTextRunning) );
			imageView.setImageResource(R.drawable.ic_av_pause_circle_outline_light_green_500_48dp);
		}

	}

	//Updates the elapsed time displayed
	final void updateDisplay(final Activity act, final TextView textView, long startTime, long accumulatedTime) {
		if (startTime > 0)
			accumulatedTime += System.currentTimeMillis() - startTime;
		String strDaysHrsMinSec = "";
		
		//Format the time string
		int days = (int)(accumulatedTime / 86400000L);
		if (days > 0)
			strDaysHrsMinSec += days + " : ";
		if (!strDaysHrsMinSec.isEmpty() || (int)(accumulatedTime / 3600000L) > 0)
			strDaysHrsMinSec += String.format("%d", (int)(accumulatedTime / 3600000L) % 24) + " : ";
		strDaysHrsMinSec += String.format("%2d", (int)(accumulatedTime / 60000) % 60);
		strDaysHrsMinSec += " : " + String.format("%02d", (int)(accumulatedTime / 1000) % 60);
		
		// A timer that was never started shows the placeholder or is hidden.
		if (startTime == 0 && accumulatedTime == 0) {
		    //Show empty string
			if (showPlaceholder) {
				textView.setText("- : -");
				textView.setVisibility(View.VISIBLE);
			} else
			    textView.setVisibility(View.GONE);
		} else {
    		textView.setText(strDaysHrsMinSec);
        	textView.setVisibility(View.VISIBLE);
		}
        
        //Gently flash running time
		if (startTime > 0) {
	        Animation anim = AnimationUtils.loadAnimation(act, R.anim.pulse);
			textView.startAnimation(anim);
		} else {
			textView.clearAnimation();
		}

		//If over five minutes, stop flashing and show the expired message
		if (!ProductExpiry.shouldShowOffer(act) && startTime > 0 && accumulatedTime > 300000L) {
			textView.clearAnimation(); 
			textView.setText(act.getString(R.string.timer_expired));
		} 
	}
	
	//Kills the timer
	public void stop() {
		// The thread is set to finished and interrupted so a sleeping loop exits promptly.
		if (worker != null && worker.isAlive()) {
			worker.setFinished(true);
			worker.interrupt();
			worker = null;
		}
	}
	
	//Refreshes the timer after a pause
	public void refresh(final Activity act, final DatabaseHelper dbHelper, final Handler handler, final ImageView imageView, final TextView textView, final long startTime, final boolean showPlaceholder) {
		
		this.startTime = startTime;
		this.showPlaceholder = showPlaceholder;
		
		// startTime is the row id here, as in the constructor.
		ContentValues values = DiscountRecords.loadValues(startTime, act, dbHelper);
		
		if (values == null || values.size() == 0)
			return;
		
		//Show the current time
		updateDisplay(act, textView, values.getAsLong(act.getString(R.string.key_timer_start)), values.getAsLong(act.getString(R.string.key_timer_time)));

		//Create a worker thread if it doesn't exist
		if (worker == null)
			startWorker(act, dbHelper, handler, imageView, textView);

		//If the timer is running, make sure the thread starts again
		if (values.getAsLong(act.getString(R.string.key_timer_start)) > 0) {
		    // Starting an already-started thread throws, so the error is swallowed and the flag
		    // alone resumes updates.
		    worker.setRunning(true);
		    try {
		        worker.start();
		    } catch (Exception e) {}

		} else {
			worker.setRunning(false);
		}

		//Update the start/stop icon to the current timer state
		applyState(act, imageView, textView, worker.isRunning());
    
	}


	// The row id the timer shows; -1 leaves it showing nothing on the next refresh.
	public void setAppointmentId(long appointmentId) {
		this.startTime = appointmentId;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

    /**
     * Carries the flags that ElapsedUpdateLoop polls; setting finished ends the loop.
     */
    class ElapsedThread extends Thread {
    	
    	boolean finished = false;
    	
    	private boolean running = false;
    	
    	ElapsedThread(Runnable runnable) {
    		super(runnable);
    	}
    	
    	public boolean isRunning() {
    		return running;
    	}
    	
    	public void setFinished(boolean finished) {
    		this.finished = finished;
    	}

    	public void setRunning(boolean isRunning) {
    		this.running = isRunning;
    	}
    	
    }

}
