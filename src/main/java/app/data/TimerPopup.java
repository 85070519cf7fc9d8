package app.data;

import gmin.app.reservations.dds.free.R;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

// A stop-watch timer in a pop-up window

public class TimerPopup {
	
	/**
	 * Also read by PopupUpdateLoop; a null value tells that loop to exit.
	 */
	PopupWindow popup;
	View contentView;
	TimerThread worker;
	
    /**
     * Carries running and finished flags that the update loop polls once a second; a plain Thread
     * can only be started once.
     */
    class TimerThread extends Thread {
    	
    	boolean finished = false;
    	
    	private boolean running = false;
    	
    	TimerThread(Runnable runnable) {
    		super(runnable);
    	}
    	
    	public boolean isRunning() {
    		return running;
    	}

    	public void setRunning(boolean isRunning) {
    		this.running = isRunning;
    	}
    	
    }
    
    /**
     * Shows the start icon when stopped and the stop icon when running.
     */
    final void setIcon(View contentView, boolean isRunning) {
		if (!isRunning)
		    ((ImageView)contentView.findViewById(R.id.startButton)).setImageResource(ThemeUtils.getThemeResourceId(contentView.getContext(), R.attr.iconTimerButtonStart));
		else
			((ImageView)contentView.findViewById(R.id.startButton)).setImageResource(ThemeUtils.getThemeResourceId(contentView.getContext(), R.attr.iconTimerButtonStop));
    }


	/**
	 * startTime of 0 means stopped; otherwise the time elapsed since startTime is added to
	 * accumulatedTime. For example, 90061000 ms shows as "1 : 1 : 1 : 01".
	 */
	final void updateTime(View contentView, long startTime, long accumulatedTime) {
		if (startTime > 0)
			accumulatedTime += System.currentTimeMillis() - startTime;
		
		String strDaysHrsMinSec = "";
		
		//Format the time string
		int days = (int)(accumulatedTime / 86400000L);
		if (days > 0)
			strDaysHrsMinSec += days + " : ";
		// Hours are shown once any day or hour is present, so a single day with zero hours still
		// shows "1 : 0 : ...".
		if (!strDaysHrsMinSec.isEmpty() || (int)(accumulatedTime / 3600000L) > 0)
			strDaysHrsMinSec += String.format("%d", (int)(accumulatedTime / 3600000L) % 24) + " : ";
		// Minutes are padded with a space rather than a zero, so 65000 ms shows as " 1 : 05".
		strDaysHrsMinSec += String.format("%2d", (int)(accumulatedTime / 60000) % 60);
		strDaysHrsMinSec += " : " + String.format("%02d", (int)(accumulatedTime / 1000) % 60);
		((TextView)contentView.findViewById(R.id.timerRuntime)).setText(strDaysHrsMinSec);
		
		//Gently flash running time
		if (startTime > 0) {
	        Animation anim = AnimationUtils.loadAnimation(contentView.getContext(), R.anim.pulse);
			((TextView)contentView.findViewById(R.id.timerRuntime)).startAnimation(anim);
		} else {
			((TextView)contentView.findViewById(R.id.timerRuntime)).clearAnimation();
		}

		//If over five minutes, don't allow the timer to run and show the limit notice
		if (!ProductExpiry.shouldShowOffer(contentView.getContext()) && startTime > 0 && accumulatedTime > 300000L) {
			contentView.findViewById(R.id.timerRuntime).clearAnimation(); 
			contentView.findViewById(R.id.timerRuntime).setVisibility(View.GONE);
			contentView.findViewById(R.id.timerLimit).setVisibility(View.VISIBLE); 
			contentView.findViewById(R.id.startButton).setAlpha(.7f); 
			contentView.findViewById(R.id.startButton).setEnabled(false);
		} else {
			contentView.findViewById(R.id.timerRuntime).setVisibility(View.VISIBLE); 
			contentView.findViewById(R.id.timerLimit).setVisibility(View.GONE); 
			contentView.findViewById(R.id.startButton).setAlpha(1.0f); 
			contentView.findViewById(R.id.startButton).setEnabled(true);
		}
	}


	/**
	 * Returns without showing anything if the row has no stored values.
	 */
	public void show(final Activity act, View popupParent,
			final DatabaseHelper dbHelper, Handler handler, final Handler.Callback cb, final long rowId) {
		
		ContentValues values = DiscountRecords.loadValues(rowId, act, dbHelper);
		
		if (values == null || values.size() == 0)
			return;
		
		//Create the popup
	    PopupHelper helper = new PopupHelper();
		helper.createPopup(act, R.layout.timer_popup);
		
		contentView = helper.getContentView();
		popup = helper.getPopupWindow();

		//Set the popup message
		helper.setMessage(act.getString(R.string.label_timer));
		
		//Hide the limit notice
		contentView.findViewById(R.id.timerLimit).setVisibility(View.GONE); 
		
		//Thread that keeps display up to date
		worker = new TimerThread(new PopupUpdateLoop(this, rowId, act, dbHelper, handler));

		//Press start button
		contentView.findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
            	ContentValues values = new ContentValues();
            	long startTime = 0;
            	long accumulatedTime = 0;
            	
            	values = DiscountRecords.loadValues(rowId, act, dbHelper);
            	
            	if (values != null) {
            	    // getAsLong unboxes directly, so these keys must be present in the row.
            	    startTime = values.getAsLong(act.getString(R.string.key_timer_start));
            	    accumulatedTime = values.getAsLong(act.getString(R.string.key_timer_time));
            	}
            	long runTime = accumulatedTime;
        		if (startTime > 0)
        			runTime += System.currentTimeMillis() - startTime;
        		
        		//If over 5 minutes, don't allow the timer to run
        		if (!ProductExpiry.shouldShowOffer(act) && startTime > 0 && runTime > 300000L)
        			return;
		
				//Update the following if running; otherwise, start the timer
				if (worker.isRunning()) {
					//User requests timer stop
					
					try {worker.setRunning(false);} catch (Exception e) {}

					// Only the two timer keys are written back; the other columns are left
					// untouched.
					values.clear();
            		values.put(act.getString(R.string.key_timer_start), 0);
            		// Stop folds the current run into the accumulated time and clears the start
            		// time.
            		values.put(act.getString(R.string.key_timer_time), accumulatedTime + (System.currentTimeMillis() - startTime));
				} else {
					//User requests timer start
					values.put(act.getString(R.string.key_timer_start), System.currentTimeMillis());
					
					//Start the thread that refreshes the display
					try {worker.setRunning(true);} catch (Exception e) {}
					// A thread can be started only once; after a stop, the worker stays alive and
					// only its running flag changes.
					try {
						if (!worker.isAlive())
					        worker.start();
					} catch (Exception e) {}
				}
		
				//Save all the above changes all at once
				DiscountRecords.updateById(rowId, values, act, dbHelper);

				//Show new state
				setIcon(contentView, worker.isRunning());
				updateTime(contentView, values.getAsLong(act.getString(R.string.key_timer_start)), values.getAsLong(act.getString(R.string.key_timer_time)));
			}});
		
		//Press reset
		contentView.findViewById(R.id.btnReset).setOnClickListener(new ResetClickListener(this, act, rowId, dbHelper));
		
		//Preset timer in case time interval starts with timer running
		((TextView)contentView.findViewById(R.id.timerRuntime)).setText("0:00:00 s");
		
		//On dismiss, stop the update thread and notify the caller
		popup.setOnDismissListener(
			new PopupWindow.OnDismissListener() {
	            @Override
	            public void onDismiss() {
	            	try {
	            	    if (worker != null)
	        			    worker.finished = true;
	            	} catch (Exception e) {}
	            	// The caller is always notified on dismiss, even when the worker flag could
	            	// not be set.
	            	new Handler(cb).sendMessage(new Message()); }
	            });
		
		//If the timer is already running, periodically refresh the displayed time, even without button presses
		if (values.getAsLong(act.getString(R.string.key_timer_start)) > 0) {
			try {
		        worker.setRunning(true);
			} catch (Exception e) {}
			try {
			    if (!worker.isAlive())
				    worker.start();
			} catch (Exception e) {}
		}
		
		//Init display state
		setIcon(contentView, worker.isRunning());
		updateTime(contentView, values.getAsLong(act.getString(R.string.key_timer_start)), values.getAsLong(act.getString(R.string.key_timer_time)));

		//Launch the popup
		helper.showPopup(act, popupParent, ThemeUtils.getThemeMode(act));
		
	}

}
