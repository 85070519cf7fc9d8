/*
 * Asks for confirmation when reset is pressed. The dialog's reply goes to a ResetCallback, which
 * reads this listener's popup, activity, row id and helper to carry out the reset.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.app.Activity;
import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final TimerPopup timerPopup;
	
	final Activity activity;
	final long rowId;
	final DatabaseHelper dbHelper;

	ResetClickListener(final TimerPopup timerPopup, final Activity activity, final long rowId, final DatabaseHelper dbHelper) {
		this.timerPopup = timerPopup;
		this.activity = activity;
		this.rowId = rowId;
		this.dbHelper = dbHelper;
	}

	@Override
	public void onClick(View v) {
		//Ask for confirmation before resetting the timer
	    ConfirmDialog.showConfirmDialog(timerPopup.contentView.findViewById(R.id.btnReset), "?", "", new ResetCallback(this), false); 
	}
}
