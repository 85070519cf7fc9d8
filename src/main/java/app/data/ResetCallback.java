/*
 * Handles the reply to the reset confirmation. On the button_1 reply it stops the popup's timer,
 * zeroes the row's start and accumulated times, and redraws the icon and the time.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

class ResetCallback implements Handler.Callback {

	final ResetClickListener clickListener;
	
	ResetCallback(ResetClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
	    if (msg.arg1 == R.id.button_1) {
		    // Clearing the running flag first stops the popup loop from posting updates from the
		    // old row.
		    try {clickListener.timerPopup.worker.setRunning(false);} catch (Exception e) {}
		    ContentValues newValues = new ContentValues();
		    newValues.put(clickListener.activity.getString(R.string.key_timer_start), Integer.valueOf(0));
		    newValues.put(clickListener.activity.getString(R.string.key_timer_time), Integer.valueOf(0));
		    DiscountRecords.updateById(clickListener.rowId, newValues, clickListener.activity, clickListener.dbHelper);
    	    clickListener.timerPopup.setIcon(clickListener.timerPopup.contentView, clickListener.timerPopup.worker.isRunning());
		    clickListener.timerPopup.updateTime(clickListener.timerPopup.contentView, 0, 0);
	    }
	    // Returns false in every case, so the Handler's own handleMessage still runs after this.
	    return false;
	}

}
