/*
 * Posted by the elapsed-time update loop, this redraws the elapsed-time text on the handler's
 * thread from one row snapshot that the loop loaded.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.content.ContentValues;

class ElapsedTextUpdater implements Runnable {

	final ContentValues values;
	final ElapsedUpdateLoop loop;

	//Updates the displayed time
	ElapsedTextUpdater(final ElapsedUpdateLoop loop, final ContentValues values) {
		this.loop = loop;
		this.values = values;
	}

	@Override
	public void run() {
		// A start value of zero means the timer is stopped, so only the stored accumulated time is
		// shown.
		loop.elapsedTimeView.updateDisplay(loop.activity, loop.textView, values.getAsLong(loop.activity.getString(R.string.key_timer_start)), values.getAsLong(loop.activity.getString(R.string.key_timer_time)));
	}

}
