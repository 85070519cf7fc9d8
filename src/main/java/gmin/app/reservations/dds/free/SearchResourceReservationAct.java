/*
 * Lets the user pick one service (mode 0) or one group item (mode 1), chosen by the integer extra
 * "m", and lists its reservations between a start date and an end date. A choice from the
 * selection popup arrives in resultCallback, which relabels the selection button and calls
 * startSearch. startSearch replaces any running ReservationSearchTask, which fills the list
 * through ReservationListUtils off the main thread while the list and clear buttons are disabled.
 * The options menu and the date-range header both open DateRangeDialog, whose choiceCallback
 * either collapses the list or writes an HTML report for the selection. The fields dbHelper,
 * prefValues, startDate, endDate and selectedId are shared by all these paths and are set in
 * onCreate.
 */
package gmin.app.reservations.dds.free;

import app.data.ActionPopup;
import app.data.AdRequestBuilder;
import app.data.ConfirmDialog;
import app.data.DateRangeDialog;
import app.data.DatabaseHelper;
import app.data.ThemeUtils;
import app.data.ColorLookup;
import app.data.ProductExpiry;
import app.data.PrefStore;
import app.data.AppointmentDataAccess;
import app.data.ServiceListPopup;
import app.data.TaggedMap;
import app.data.TimeFormat;

import permission.PermissionHelper;

import app.report.HtmlReportExporter;

import search.SearchMode;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class SearchResourceReservationAct extends Activity {

	private com.google.android.gms.ads.AdView adView;
	/**
	 * Main-thread handler given to each search task and on to
	 * ReservationListUtils.populateReservationList; the task posts its button enabling and
	 * disabling through it.
	 */
	Handler handler = new Handler();

	/**
	 * The latest search, or null; startSearch asks it to cancel before starting another, so an
	 * older search is told to stop before a new one fills the list.
	 */
	ReservationSearchTask searchTask=null;

	PrefStore preferenceStore = null;
	DatabaseHelper dbHelper = null;
	ContentValues prefValues= null;

	/**
	 * Id of the chosen service or group item; -1 means nothing is chosen, which
	 * updateSelectionButton shows as "*" in mode 0.
	 */
	private long selectedId=-1;
	/**
	 * Maps each service _id to two of its columns joined by a space; loadReservationNames replaces
	 * the whole map.
	 */
	private TaggedMap reservationNames = new TaggedMap();

	/**
	 * Search range. onCreate fills both from stored times and the day start and end hour settings,
	 * and DateRangeDialog and the report export receive these same objects.
	 */
	Calendar startDate = null;
	Calendar endDate = null;

	/**
	 * 0 searches by service and 1 by group; the value comes from the "m" extra.
	 */
	int searchMode;

	/**
	 * Receives the id picked in the selection popup as a Long in msg.obj; a null object or an id
	 * of -1 is ignored, otherwise the button is relabeled and the list is searched again.
	 */
	Handler.Callback resultCallback = new Handler.Callback() {
		public boolean handleMessage (Message msg) {
			if (msg.obj==null)
				return false;
			else 
				selectedId = (Long)msg.obj;

			if (selectedId==-1) return false;

			updateSelectionButton ();

			startSearch (SearchResourceReservationAct.this.findViewById(R.id.ImageView_CommandList));

			return true;
		}
	};

	/**
	 * Outer instance kept for the anonymous classes that need it as a Context.
	 */
	Activity activity = this;
	long pendingId;
	  
	/**
	 * Handles the entry chosen in DateRangeDialog, identified by msg.arg1; onActivityResult also
	 * calls it directly to retry the report export.
	 */
	final Handler.Callback choiceCallback =
	new Handler.Callback () {
		public boolean handleMessage (Message msg) {
			switch (msg.arg1) {

			case R.id.textViewAll:
				LinearLayout dateListLL  =
				(LinearLayout)activity.findViewById(R.id.LinearLayout_DateTimeList);

				// Only when the list holds rows does it search again and toggle the list's
				// visibility; an empty list is left alone.
				if (dateListLL.getChildCount()>0)
				{
					findViewById(R.id.ImageView_CommandList).performClick();
					ReservationListUtils.toggleListVisibility (activity);
				}

				break;
			case R.id.textViewAppointments:

				PermissionHelper pr = new PermissionHelper ();

				// Without permission it only asks for it, and no report is written on this call.
				if (!pr.hasPermission (activity))
				{
					pr.requestPermission (activity);
				}

				else if (searchMode==0) {
					// Mode 0 names the report after the button text with spaces turned into
					// underscores, swapping the "*" shown for no selection with the any_caregiver
					// string. The dates follow as four-digit year, two-digit month and two-digit
					// day, so a button reading "Room 2" gives "Room_2-", the start date's eight
					// digits, "-", the end date's eight digits and ".html".
					String serviceName = ((Button)findViewById (R.id.Button_ServiceName)).getText().
						      toString().replace (" ", "_").trim();

					if (serviceName.equals("*"))
						serviceName = activity.getString (R.string.any_caregiver);
					serviceName = serviceName.replace (" ", "_");

					HtmlReportExporter.exportRoomReport (activity, dbHelper, selectedId, startDate, endDate, prefValues.getAsString(getResources().getString(R.string.sp_StoragePath)), 
					serviceName+"-"+String.format (Locale.getDefault(), "%tY%tm%td", startDate, startDate,startDate)+"-"+
								   String.format (Locale.getDefault(), "%tY%tm%td", endDate, endDate,endDate)+".html");

				}

				else  if (searchMode==1) {
	    		   ContentValues values = ColorLookup.loadItem (selectedId, activity, dbHelper);

	    		   // An id with no matching item ends the handler with false and writes no report.
	    		   if (values == null) return false;

				    // Mode 1 builds the same file name pattern from the item's two fields joined
				    // without a space.
				    String serviceName = (values.getAsString (activity.getString(R.string.serviceDaOperareCgn))+
				                             values.getAsString (activity.getString(R.string.oAlleArmacietto)))
				                             .replace (" ", "_");

					HtmlReportExporter.exportStaffReport (activity, dbHelper, selectedId, startDate, endDate, prefValues.getAsString(getResources().getString(R.string.sp_StoragePath)),
					serviceName+"-"+String.format (Locale.getDefault(), "%tY%tm%td", startDate, startDate,startDate)+"-"+
								   String.format (Locale.getDefault(), "%tY%tm%td", endDate, endDate,endDate)+".html");
				}

				break;
			default:
			}
			return true;
		}
	};

	/**
	 * Runs when the confirmation dialog opened by the day-view button reports a choice: button_1
	 * calls countCheckedItems with false and then searches again so the list is rebuilt; any other
	 * button returns false.
	 */
	final Handler.Callback clearCallback =
	new Handler.Callback () {
		public boolean handleMessage (Message msg) {
			switch (msg.arg1) {

			case R.id.button_1:

				ReservationListUtils.countCheckedItems (activity, dbHelper, false);

				startSearch (SearchResourceReservationAct.this.findViewById(R.id.ImageView_CommandList));

				break;
			default:
			return false;
			}
			return true;
		}
	};

	/**
	 * Only the clear-text button acts: it returns an intent with year, month and day set to -1 and
	 * an empty time, then closes the activity.
	 */
	public boolean onClearClick (View view) {
		int viewId=view.getId();

		switch (viewId) {

		case R.id.ImageButton_CommandClearText:

		Intent intent = new Intent();
		intent.putExtra("to_year", -1);
		intent.putExtra("to_month", -1);
		intent.putExtra("to_day", -1);
		intent.putExtra("to_time", "");
		setResult (RESULT_OK, intent);
		finish();

		default:
		break;
		}
		return true;
	}

	/**
	 * Opens the date-range dialog instead of a menu and returns false, so no options menu is
	 * shown.
	 */
	public boolean onCreateOptionsMenu (Menu menu) {

		new DateRangeDialog().showOptionsPopup (activity, choiceCallback, startDate, endDate, false);

	    return false;
	}

	/**
	 * Sets the selection button's text and colors from selectedId and searchMode. Mode 0 with a
	 * service uses its stored background and text colors, or the default drawable with white text
	 * when the background is -1; mode 0 without one shows "*" on the focus drawable. Mode 1 shows
	 * the item's two fields on a drawable chosen from its icon id, and "?" with no item. A
	 * selected id with no record returns before the button is touched.
	 */
	private void updateSelectionButton () {

		String text = "?";

		int resourceId = -1;
		int textColor = Color.WHITE;

		if (searchMode == 0) {
			if (selectedId != -1) {

				ContentValues values = 
						AppointmentDataAccess.loadAppointment (selectedId, SearchResourceReservationAct.this, dbHelper);

				if (values==null) return;

				text = values.getAsString (SearchResourceReservationAct.this.getString (R.string.service_name));
				int a1 = 
					values.getAsInteger (getString (R.string.background));
				int a2 = 
					values.getAsInteger (getString (R.string.text));

				if (a1!=-1) {
					findViewById (R.id.Button_ServiceName). setBackgroundColor (a1);

					Object tg = a2;

					textColor = (Integer)tg;
				}

				else 

					findViewById (R.id.Button_ServiceName).setBackgroundResource (R.drawable.button_default);

				((TextView)findViewById (R.id.Button_ServiceName)).setTextColor (textColor);
			}

			else {
				text = "*";
				resourceId = R.drawable.button_focus;
				((TextView)findViewById (R.id.Button_ServiceName)).setTextColor (Color.WHITE);
			}
		}

		else if (searchMode == 1) {

			if (selectedId!=-1) {

				ContentValues values = ColorLookup.loadItem (selectedId, activity, dbHelper);

				if (values==null) return;

			    text =  values.getAsString (activity.getString (R.string.serviceDaOperareCgn))+
			    values.getAsString (activity.getString(R.string.oAlleArmacietto));

				int iconId = values.getAsInteger (activity.getString(R.string.ic));
				resourceId = 
				ColorLookup.getBackgroundRes (activity, iconId);

				((TextView)findViewById (R.id.Button_ServiceName)).setTextColor (Color.WHITE);
			}
		}

		// resourceId stays -1 in mode 0 with a service, so the background color set above is not
		// overwritten.
		if (resourceId != -1) 

			findViewById (R.id.Button_ServiceName).setBackgroundResource (resourceId);
		((Button)findViewById (R.id.Button_ServiceName)).setText (text);

	}

	/**
	 * Reads every row of the services table into a fresh map and then swaps it in. An empty table
	 * or a null cursor leaves an empty map, and the method returns true in every case.
	 */
	private boolean loadReservationNames () {

		final TaggedMap nameMap = new TaggedMap();
		String tableName = getApplicationContext().getResources().getString(R.string.TableServices);

		String[] columns =	{
				"_id",
				getApplicationContext().getResources().getString(R.string.oAlleArmacietto),
				getApplicationContext().getResources().getString(R.string.serviceDaOperareCgn),
				getApplicationContext().getResources().getString(R.string.telefononumero),
				getApplicationContext().getResources().getString(R.string.group_calendar),
				getApplicationContext().getResources().getString(R.string.ic)
		} ;

		Cursor cursor = dbHelper.getReadableDatabase()
				.query (
						tableName,
						columns,
						null, null, null, null, null,
						null
				);

		if (cursor != null && cursor.moveToFirst())

		{
			Long tagId = new Long (0);

			do {	
				tagId = cursor.getLong(cursor.getColumnIndex("_id"));

				String name =
					    cursor.getString (cursor.getColumnIndex(getApplicationContext().getResources().getString (R.string.serviceDaOperareCgn)));
				name += " "+cursor.getString (cursor.getColumnIndex(getApplicationContext().getResources().getString (R.string.oAlleArmacietto)));
				nameMap.put (tagId, name);
			}
			while (cursor.moveToNext());
		}

		reservationNames = nameMap;
		if (cursor!=null) cursor.close();

		return true;

	}

	/**
	 * Only the list command view starts a search: any previous task is cancelled first, then a
	 * task for the current searchMode is executed.
	 */
	public boolean startSearch (View view) {

		int viewId = view.getId();
		switch (viewId) {

		case R.id.ImageView_CommandList:

			if (searchTask!=null) {
				if (!searchTask.isCancelled())
					searchTask.cancel (true);
			}

			if (searchMode==0) searchTask = 
				new ReservationSearchTask (handler, selectedId, SearchMode.BY_SERVICE);

			else if (searchMode==1) searchTask = 
				new ReservationSearchTask (handler, selectedId, SearchMode.BY_GROUP);

			searchTask.execute();

			return true;
		}
		return true;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 17032) {

			PermissionHelper pr = new PermissionHelper ();
			pr.handleResult (activity, data);

			// permission granted: run the save command again
			if (pr.hasPermission (getApplicationContext())) {
				PrefStore.loadSettings (getApplicationContext());

				// The export is retried by calling choiceCallback directly with the report entry's
				// id in arg1, as if it had been chosen again.
				Message msg = new Message();
				msg.arg1 = R.id.textViewAppointments;
				choiceCallback.handleMessage (msg);
			}
		}
	}

	@Override
	public void onConfigurationChanged (Configuration config) {
		super.onConfigurationChanged (config);

		// A configuration change clicks the list command, so the search runs again and the list is
		// rebuilt.
		findViewById (R.id.ImageView_CommandList).performClick();
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate (savedInstanceState);

		ThemeUtils.applyThemeWithDefault (activity);

		requestWindowFeature (Window.FEATURE_NO_TITLE);
		setContentView (R.layout.ac_resource_search);

		// Ads are loaded and shown only when shouldShowOffer returns false; otherwise the ad view
		// is hidden.
		if (!ProductExpiry.shouldShowOffer (activity)) {

			AdRequestBuilder adBuilder = new AdRequestBuilder();
			
			adView = (com.google.android.gms.ads.AdView) this.findViewById (R.id.adView);
			adView.loadAd (adBuilder.createAdRequest (activity));

		  	findViewById (R.id.adView).
        	    setVisibility (View.VISIBLE);
        }

        else       findViewById (R.id.adView).
        		   setVisibility (View.GONE);

		// Without the "m" extra setup stops here, so settings, the database helper and the button
		// listeners are never created.
		if (!getIntent().hasExtra ("m")) return;

		searchMode = getIntent().getIntExtra ("m", -1);

		preferenceStore =
		new PrefStore (getApplicationContext());
		prefValues = PrefStore.loadSettings (getApplicationContext());

		dbHelper = new DatabaseHelper (getApplicationContext());
		selectedId = -1;
		pendingId = -1;

		((Button)findViewById (R.id.Button_ServiceName)).setOnClickListener (new View.OnClickListener() {
	       public void onClick (View view) {
	    	   if (searchMode==0) {
	    		   ServiceListPopup.showServicePopup (activity, view, dbHelper, SearchResourceReservationAct.this.resultCallback);
	    	   }
	    	   else if (searchMode==1) {
	    		   ActionPopup.showActions (activity, view, dbHelper, SearchResourceReservationAct.this.resultCallback);
	    	   }
	       }
	     });

		((ImageView)findViewById (R.id.ImageView_CommandList)).setOnClickListener (new View.OnClickListener() {
		       public void onClick (View view) {
		    	   startSearch (view);
		       }
		     });


		((RelativeLayout)findViewById (R.id.RelativeLayout_DateRangeTextFilter)).setVisibility (View.GONE);
		((LinearLayout)findViewById (R.id.LinearLayout_DateTimeList)).setVisibility (View.GONE);

		ReservationListUtils.bindSelectAllCheckBox (activity);

		((ImageButton)findViewById (R.id.ImageButton_CommandDayView)).setOnClickListener (new View.OnClickListener() {
			public void onClick (View view) {

			  int checkedCount = ReservationListUtils.countCheckedItems (activity, dbHelper, true);
			  if (checkedCount > 0)
				  ConfirmDialog.showConfirmDialog (view, "?", "", clearCallback, false);
					   
			}
		});

		// The day-view button is wired above but hidden, while the clear-text button is shown.
		findViewById (R.id.ImageButton_CommandDayView).setVisibility (View.GONE);

		findViewById (R.id.ImageButton_CommandClearText).setVisibility (View.VISIBLE);

		((ImageButton)findViewById (R.id.ImageButton_CommandClearText)).setOnClickListener (new View.OnClickListener() {
			public void onClick (View view) {

				onClearClick (view);
			}
		});

    	if (startDate==null) {
    		startDate =Calendar.getInstance();
    	     startDate.setTimeInMillis (ReservationListUtils.getStoredTimeMillis (getApplicationContext(), true));
    	}

    	// The start moves to the configured day start hour at minute 0; the setting must parse as
    	// an integer or Integer.parseInt throws.
    	startDate.set (Calendar.HOUR_OF_DAY, Integer.parseInt (preferenceStore.getSetting (activity.getString (R.string.dayStartHour))));
    	startDate.set (Calendar.MINUTE, 0);
    	startDate.set (Calendar.SECOND,  0);

    	if (endDate==null) {
    		endDate = Calendar.getInstance();
    	     endDate.setTimeInMillis (ReservationListUtils.getStoredTimeMillis (getApplicationContext(), false));
    	}

    	// The end uses the day end hour at minute 56, so an end hour of 18 gives 18:56:00.
    	endDate.set (Calendar.HOUR_OF_DAY, Integer.parseInt (preferenceStore.getSetting (activity.getString (R.string.dayEndHour))));
    	endDate.set (Calendar.MINUTE, 56);
      	endDate.set (Calendar.SECOND,  0);

		((TextView)findViewById (R.id.ButtonTitleText)).setText (TimeFormat.formatDate (activity, startDate)+"  -  "+ TimeFormat.formatDate (activity, endDate));

		findViewById (R.id.Layout_DateRange).setOnClickListener (new View.OnClickListener () {
 	       public void onClick (View view2) {

 	    	   new DateRangeDialog().showOptionsPopup (activity, choiceCallback, startDate, endDate, false);
 	      }});

          loadReservationNames  ();

          updateSelectionButton ();

		  String[] rows = new String[reservationNames.size()];
		  reservationNames.values().toArray (rows);
	}

	@Override
	protected void onDestroy () {

        // Stops the ad and any running search, closes the database helper and sets the same -1
        // result that onClearClick returns.
        if (adView!=null)

		  adView.destroy();

        if (searchTask!=null) {

           if (!searchTask.isCancelled())
		      searchTask.cancel (true);
        }

	    searchTask = null;

		if (dbHelper!=null)
 	    	dbHelper.close();

	 	Intent intent = new Intent();
		intent.putExtra("to_year", -1);
		intent.putExtra("to_month", -1);
		intent.putExtra("to_day", -1);
		intent.putExtra("to_time", "");
		setResult (RESULT_OK, intent);

		super.onDestroy();
	}

	/**
	 * Back first collapses a visible list, running the search again before toggling; only Back
	 * with the list hidden finishes, with RESULT_OK and no data.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {

			if (activity.findViewById (R.id.LinearLayout_DateTimeList).
					getVisibility() == View.VISIBLE) {

				findViewById (R.id.ImageView_CommandList).performClick();
				ReservationListUtils.toggleListVisibility (activity);

				return true;
			}

			setResult (RESULT_OK);
			finish();

			return true;
		  }
		}

	    return super.onKeyDown (keyCode, event);
	}

	@Override
	protected void onPause () {

        if (adView!=null)

		  adView.pause();

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();

        if (adView!=null)

		  adView.resume();
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Both list containers are emptied on each start, so rows from an earlier visit do not
		// remain until a search refills them.
		LinearLayout listLL =
		(LinearLayout)activity.findViewById (R.id.LinearLayout_DateTimeList);
		listLL.removeAllViews();
		
		listLL =(LinearLayout)activity.findViewById (R.id.LinearLayout_TextFilterList);
		listLL.removeAllViews();
	}

	/**
	 * Runs one search off the main thread; its button changes are posted through the activity's
	 * handler so they run on the main thread.
	 */
	class ReservationSearchTask extends AsyncTask <Void, Void, Integer> {

		private long selectedId;
		private Handler handler;

		SearchMode searchMode;
		
	    public ReservationSearchTask (Handler theHandler, long taskId, SearchMode searchMode) {
			this.selectedId = taskId;
			
	  	    this.handler = theHandler;
	  	    this.searchMode = searchMode;
	    }

		/**
		 * Waits 200 ms, then has ReservationListUtils fill the list from the activity's current
		 * selectedId, dates, settings and database helper with an empty filter; the result is
		 * always 0.
		 */
		protected Integer runSearch (Void... params) {

			if (handler==null) return 0;

			try 
			{
		        Thread.sleep (200);
		    } 
			catch (Exception ex) { }
			
			ReservationListUtils.populateReservationList (SearchResourceReservationAct.this.selectedId, 
			searchMode, handler, activity, dbHelper, prefValues, startDate, endDate, "");

			return 0;
		}

		/**
		 * Re-enables the list and clear buttons that onPreExecute disabled.
		 */
		protected void showSearchDone (Integer result) {

			if (handler==null) return;

			handler.post (new Runnable () {
				public void run () {

					findViewById (R.id.ImageView_CommandList).setEnabled (true);
					findViewById (R.id.ImageButton_CommandClearText).setEnabled (true);
				}
			});
		}

		@Override
		protected Integer doInBackground (Void... params) {

			Integer r = runSearch (params);
			return r;
		}

		protected void onPostExecute (Integer result) {
			showSearchDone (result);
		}

	    /**
	     * Disables both buttons so neither can be pressed while the search runs.
	     */
	    protected void onPreExecute() {

			if (handler==null) return;

			handler.post (new Runnable () {
				public void run () {

					findViewById (R.id.ImageView_CommandList).setEnabled (false);
					findViewById (R.id.ImageButton_CommandClearText).setEnabled (false);
				}
			});
	    }
	}
}
