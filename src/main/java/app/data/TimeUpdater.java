/*
 * Posted by the popup's update loop, this redraws the popup's elapsed time on the handler's thread
 * from the row snapshot that the loop loaded.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.content.ContentValues;

class TimeUpdater implements Runnable {

	final ContentValues values;
	final PopupUpdateLoop loop;

	//Updates the displayed time
	TimeUpdater(final PopupUpdateLoop loop, final ContentValues values) {
		this.loop = loop;
		this.values = values;
	}

	@Override
	public void run() {
		loop.timerPopup.updateTime(loop.timerPopup.contentView, values.getAsLong(loop.activity.getString(R.string.key_timer_start)), values.getAsLong(loop.activity.getString(R.string.key_timer_time)));
	}

}
