/*
 * Posted by the update loop when it finds no row for the timer, this hides the elapsed-time text.
 */
package app.data;

import android.view.View;

class HideRunnable implements Runnable {

	final ElapsedUpdateLoop loop;

	//Hides the displayed time immediately
	HideRunnable(final ElapsedUpdateLoop loop) {
		this.loop = loop;
	}

	@Override
	public void run() {
		loop.textView.setVisibility(View.GONE);
	}

}
