/*
 * Lets the user find reservations over a date range, either by picking a "lastname roomno" label
 * or by free text, and can export what it finds to an HTML report. onCreate loads settings, the
 * database helper and the date range, builds the id-to-label map from the reservations table, and
 * wires the buttons. onStart then clears the result containers and triggers a search. Every search
 * runs in a SearchTask, which disables the buttons on the main thread, calls
 * ReservationListUtils.search in the background and re-enables the buttons afterwards. Before a
 * new task starts, any running task is cancelled. searchCallback receives messages from the date
 * dialog and from the permission result, and can start a text search or an export.
 */
package gmin.app.reservations.dds.free;

import app.data.ConfirmDialog;
import app.data.AdRequestBuilder;
import app.data.DatabaseHelper;
import app.data.DateRangeDialog;
import app.data.FilterableListAdapter;
import app.data.ProductExpiry;
import app.data.PrefStore;
import app.data.TaggedMap;
import app.data.ThemeUtils;
import app.data.TimeFormat;

import permission.PermissionHelper;

import search.SearchMode;

import app.report.HtmlReportExporter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class SearchReservationActivity extends Activity {


	/**
	 * Static, so the labels persist across instances; they are rebuilt in onCreate only in ID mode
	 * when the name map is not empty.
	 */
	private static String[] labels;
	private static ArrayAdapter adapter;

	/**
	 * Created with the activity, so Runnables posted to it by SearchTask run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the current search; every path that starts a search first cancels the previous one if
	 * it is still running.
	 */
	SearchTask searchTask = null;

	/**
	 * The mode comes from the "md" intent extra, whose default of 0 selects MODE_ID.
	 */
	public static int MODE_SEARCH = 1;
	public static int MODE_ID = 0;

	/**
	 * Static, but onCreate overwrites it from the intent, so each launch sets its own mode.
	 */
	private static int searchMode = MODE_ID;

	PrefStore settings = null;
	DatabaseHelper dbHelper = null;
	/**
	 * Loaded once in onCreate; the export reads the storage path from it.
	 */
	ContentValues prefs = null;

	/**
	 * Maps a reservation _id to its "lastname roomno" label, filled by loadNameMap.
	 */
	private TaggedMap taggedMap = new TaggedMap();
	/**
	 * Reset to -1 in onCreate; a label that matches no entry leaves the searched id equal to this
	 * value, which means there is nothing new to search.
	 */
	long currentId = -1;
	/**
	 * Taken from the "cid" extra; when it is not -1, onCreate puts the matching label into the
	 * input field.
	 */
	long requestedId = -1;
	Calendar fromDate = null;
	Calendar toDate  = null;

	AutoCompleteTextView searchInput ;

	/**
	 * Lets the anonymous listeners and callbacks refer to the outer activity.
	 */
	Activity activity = this;

    @Override
    protected void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }

		if ((searchTask != null) && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		searchTask = null;

		if(dbHelper != null)
			dbHelper.close();

		// Same result extras as onCancelClicked: -1 for year, month and day, and an empty time.
		Intent intent = new Intent();
		intent.putExtra("to_year"  , -1);
		intent.putExtra("to_month" , -1);
		intent.putExtra("to_day"   , -1);
		intent.putExtra("to_time"   , "");
		setResult(Activity.RESULT_OK, intent);

		super.onDestroy();
    }

	/** Load names map **/
	private boolean loadNameMap() {
		new TaggedMap();
		// Table and column names come from string resources, so the query follows whatever those
		// resources name.
		String tableRef = getApplicationContext().getResources().getString(R.string.gmin_table_name_res);
		String[] columns = { "_id",
				getApplicationContext().getResources().getString(R.string.gmin_table_res_roomno),
				getApplicationContext().getResources().getString(R.string.gmin_table_res_lastname)};
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor c = db.query(tableRef, columns	, null,
				null, null, null, null, null);

		// The map is cleared first, so a reload never keeps stale rows; the timestamp is set to
		// currentId.
		taggedMap.clear();
		taggedMap.setTimestamp(currentId);

		// An empty table or a null cursor leaves the map empty, and the method still returns true.
		if( (c != null) && c.moveToFirst()) {
			long id = new Long(0);
			do {
				id = c.getLong(c.getColumnIndex("_id"));
				// For example, a row with _id 7, last name "Smith" and room "12" becomes 7 →
				// "Smith 12".
				taggedMap.put(id,
						c.getString(c.getColumnIndex(getApplicationContext().getResources().
								getString(R.string.gmin_table_res_lastname))) +
								" " +
								c.getString(c.getColumnIndex(getApplicationContext().getResources().
												getString(R.string.gmin_table_res_roomno)))
				);
			} while (c.moveToNext());
		}
		if(c != null)
			c.close();
		return true;
	}

	/**
	 * Acts only for the cancel button; it returns true for any view.
	 */
	public boolean onCancelClicked(View v) {
		if(v.getId() == R.id.button_cancel) {
			Intent intent = new Intent();
			intent.putExtra("to_year"  , -1);
			intent.putExtra("to_month" , -1);
			intent.putExtra("to_day"   , -1);
			intent.putExtra("to_time"   , "");
			setResult(Activity.RESULT_OK, intent);
			this.finish();
		}

		return true;
	}

	/**
	 * Ignores clicks from views other than the search image and returns early on empty input.
	 */
	public boolean onSearchClicked(View v) {
		if (v.getId() != R.id.search) {
			return true;
		}

		// Identify selected user name
		String selectedId = searchInput.getText().toString();
		if((selectedId == null) || selectedId.isEmpty())
			return true;

		// Identify selected user name with ID.
		selectedId = selectedId.trim();

		long searchId = currentId;
		// In ID mode the trimmed input must equal a trimmed label exactly: " Smith 12 " matches
		// "Smith 12" and gives searchId 7, while a partial text matches nothing.
		if (searchMode == MODE_ID) {
			for (Map.Entry entry : taggedMap.entrySet()) {
				if (selectedId.equals(((String)entry.getValue()).trim())) {
					searchId = (long) ((Long) entry.getKey());
					break;
				}
			}
		}

		// Nothing new to search for
		if((searchId == currentId) && (searchMode != MODE_SEARCH)) {
			return true;
		}

		if ((searchTask != null) && !searchTask.isCancelled()) {
			searchTask.cancel(true);
		}
		searchTask = null;

		if (searchMode == MODE_ID) {
			searchTask = new SearchTask(handler, searchId, SearchMode.BY_USER);
		}
		else {
			// The text is passed untrimmed, unlike the label match above.
			String text = searchInput.getText().toString();
			if ((text == null) || text.isEmpty()) {
				return true;
			}
			searchTask = new SearchTask(handler, text, SearchMode.BY_TEXT);
		}

		searchTask.execute();

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After request 17032 returns OK, the helper records the result; if permission is now
		// held, the storage path is migrated and the export message is replayed synchronously.
		if (requestCode == 17032 && resultCode == RESULT_OK) {
			PermissionHelper helper = new PermissionHelper();
			helper.handleResult(activity, data);

			if(helper.hasPermission(this.getApplicationContext())) {
				PrefStore.migrateStoragePath(getApplicationContext());
				Message msg = new Message();
				msg.arg1 = R.id.textViewAppointments;
				searchCallback.handleMessage(msg);
			}
		}
	}

	/**
	 * Clicking search re-runs onSearchClicked through the listener set in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// pressing the search Button
		findViewById(R.id.search).performClick();
	}

	/**
	 * Called from the clear-confirmation dialog; it reacts only to button_1, then clears the
	 * results with false and repeats the search.
	 */
	final Handler.Callback clearCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.arg1 != R.id.button_1)
				return false;

			ReservationListUtils.clearResults(activity, dbHelper, false);

			// repeat the search
			onSearchClicked((ImageView) findViewById(R.id.search));

			return true;
		}
	};

	final Handler.Callback searchCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch(msg.arg1) {
				// These three messages start a text search on non-blank input whatever the mode
				// is; blank input returns false.
				case R.id.checkBoxShowCal:
				case R.id.search_ok:
				case R.id.imageViewRestablish:
					String text = searchInput.getText().toString();
					if((text == null) || text.trim().isEmpty())
						return false;

					if ((searchTask != null) && !searchTask.isCancelled()) {
						searchTask.cancel(true);
					}

					searchTask = new SearchTask(handler, text, SearchMode.BY_TEXT);
					searchTask.execute();
					break;

				// When result rows exist, this goes back to the search view the same way the back
				// key does.
				case R.id.textViewAll : {
					LinearLayout container = (LinearLayout) activity.findViewById(R.id.table_sv);
					if(container.getChildCount() > 0) {
						findViewById(R.id.search).performClick();
						ReservationListUtils.resetView(activity);
					}
					return true;
				}
				case R.id.textViewAppointments : {

					// Uses the same exact trimmed-label match as onSearchClicked to find the
					// reservation id.
					String roomno = searchInput.getText().toString().trim();
					long reservationID = currentId;
					if(searchMode == MODE_ID) {
						for (Map.Entry entry : taggedMap.entrySet()) {
							if (roomno.equals(((String)entry.getValue()).trim())) {
								reservationID = (long) ((Long) entry.getKey());
								break;
							}
						}
					}

					// Same rule as onSearchClicked: export only for a newly matched id or in text
					// mode.
					if((reservationID != currentId) || (searchMode == MODE_SEARCH)) {

						String quote = (searchInput.getText().toString()==null)?("") : searchInput.getText().toString();
						quote = quote.trim();

						String fileName;
						// %tY%tm%td writes year, two-digit month and day with no separators, so
						// "Smith 12" gives Smith_12-<from>-<to>.html; text mode uses the app name
						// instead of the label.
						if(searchMode == MODE_ID) {
							fileName = roomno.replace(" ", "_") +
									"-" +
									String.format(Locale.getDefault(),"%tY%tm%td",fromDate, fromDate, fromDate) +
									"-" +
									String.format(Locale.getDefault(),"%tY%tm%td",toDate, toDate, toDate) +
									".html";
						}
						else {
							fileName =  getString(R.string.app_name_free) +
									"-" +
									String.format(Locale.getDefault(),"%tY%tm%td",fromDate, fromDate, fromDate) +
									"-" +
									String.format(Locale.getDefault(),"%tY%tm%td",toDate, toDate, toDate) +
									".html";
						}

						PermissionHelper permissionHelper = new PermissionHelper();
						// Without permission nothing is exported now; onActivityResult replays
						// this message once permission is granted.
						if (!permissionHelper.hasPermission(activity)) {
							permissionHelper.requestPermission(activity);
						}
						else {
							HtmlReportExporter.exportReport(
									activity,
									dbHelper,
									reservationID,
									(Calendar)fromDate,
									(Calendar)toDate,
									prefs.getAsString(getResources().getString(R.string.sp_StoragePath)),
									fileName,
									quote,
									searchMode);
						}
					}

					break;
				}
			}
			return true;
		}
	};

	private AdView adView;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Apply theme
		ThemeUtils.applyThemeWithDefault(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_reservation);

		// The ad is loaded and shown only when no offer is due; otherwise its view is hidden.
		if (!ProductExpiry.shouldShowOffer(activity)) {
			AdRequestBuilder adRequestBuilder = new AdRequestBuilder();

			adView = (AdView)findViewById(R.id.adViewCom);
			adView.loadAd(adRequestBuilder.createAdRequest(activity));
			findViewById(R.id.adViewCom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.adViewCom).setVisibility(View.GONE);
		}

		if (getIntent() != null)
			requestedId = getIntent().getLongExtra("cid", -1);
		if (getIntent() != null)
			searchMode = getIntent().getIntExtra("md", 0);

		settings = new PrefStore(getApplicationContext());
		prefs = PrefStore.loadSettings(getApplicationContext());
		dbHelper = new DatabaseHelper(getApplicationContext());
		searchInput = (AutoCompleteTextView) findViewById(R.id.inputes);

		if(searchMode ==  MODE_ID)
			searchInput.setHint(getApplicationContext().getResources().getString(R.string.set_search_roomno));
		else
			searchInput.setHint(getApplicationContext().getResources().getString(R.string.set_search_text));

		currentId = -1;
		( (ImageView) findViewById(R.id.search) ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSearchClicked(view);
			}
		});

		( (RelativeLayout) findViewById(R.id.header_sv)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.table_sv)).setVisibility(View.GONE);

		// Clear button
		ReservationListUtils.initViews(activity);

		( (ImageButton) findViewById(R.id.button_clear)).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Called with true, clearResults returns a count, and the confirmation is
						// shown only if that count is positive.
						int cnt = ReservationListUtils.clearResults(activity, dbHelper, true);

						if(cnt > 0) {
							ConfirmDialog.showConfirmDialog(view, "?", "", clearCallback, false);
						}
					}
				});
		// The clear button starts hidden, while the cancel button is shown.
		findViewById(R.id.button_clear).setVisibility(View.GONE);

		findViewById(R.id.button_cancel).setVisibility(View.VISIBLE);
		( (ImageButton) findViewById(R.id.button_cancel)).
				setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onCancelClicked(view);
					}
				});

		// From/To Dates show settings
		if(fromDate == null) {
			// fromDate takes its day from stored milliseconds and its hour from the check-out
			// setting; Integer.parseInt throws if that setting is not an integer.
			fromDate = Calendar.getInstance();
			fromDate.setTimeInMillis(ReservationListUtils.getStoredTimeMillis(getApplicationContext(), true));
		}
		fromDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(settings.getSetting(activity.getString(R.string.set_checkoutTime))));
		fromDate.set(Calendar.MINUTE, 0);
		fromDate.set(Calendar.SECOND, 0);

		if(toDate   == null) {
			toDate = Calendar.getInstance();
			toDate.setTimeInMillis(ReservationListUtils.getStoredTimeMillis(getApplicationContext(), false));
		}
		// toDate takes its hour from the check-in setting, with minute 56 and second 0.
		toDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(settings.getSetting(activity.getString(R.string.set_checkinTime))));
		toDate.set(Calendar.MINUTE, 56);
		toDate.set(Calendar.SECOND, 0);

		TextView dateDisplay = (TextView)this.findViewById(R.id.datebo);
		dateDisplay.setText(TimeFormat.formatDate(activity,fromDate) + "  -  " + TimeFormat.formatDate(activity,toDate));

		// Set date
		final View view = (View) findViewById(R.id.buttonDates);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DateRangeDialog dialog = new DateRangeDialog();
				// The dialog reports back through searchCallback; the last argument tells it
				// whether text mode is active.
				dialog.showOptionsPopup(activity, searchCallback, fromDate, toDate, (searchMode==MODE_SEARCH));
			}
		});

		// fill the auto-complete list
		loadNameMap();
		if (searchMode ==  MODE_ID && !taggedMap.isEmpty()) {
			labels = new String[taggedMap.size()];
			// Starting at -1 with pre-increment puts the first label at index 0.
			int index = -1;
			for (String label : taggedMap.values()) {
				labels[++index] = label.trim();
			}

			searchInput = (AutoCompleteTextView) findViewById(R.id.inputes);
			// The adapter also receives the map, so filtering can use the ids behind the labels.
			adapter = new FilterableListAdapter(this, android.R.layout.simple_dropdown_item_1line, labels, taggedMap);
			searchInput.setAdapter(adapter);
			searchInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					// An exact label, whether typed or picked from the dropdown, starts a by-user
					// search at once and hides the keyboard.
					String selected = searchInput.getText().toString().trim();

					for (Map.Entry entry : taggedMap.entrySet()) {
						if (selected.equals(((String)entry.getValue()).trim())) {
							ThemeUtils.hideKeyboard(activity, searchInput);
							if ((searchTask != null) && !searchTask.isCancelled()) {
								searchTask.cancel(true);
							}
							searchTask = null;
							searchTask = new SearchTask(handler, (long) ((Long) entry.getKey()), SearchMode.BY_USER);
							searchTask.execute();
							return;
						}
					}
				}
			});
		}

		// Search required roomno when asked to
		if(requestedId != -1) {
			// Setting the label fires the TextWatcher above, which starts the search, but only
			// when ID mode built that watcher.
			for (Map.Entry entry : taggedMap.entrySet()) {
				if ((long) ((Long) entry.getKey()) == requestedId) {
					searchInput.setText((String) entry.getValue());
					break;
				}
			}
		}
    }

	/**
	 * Shows the date dialog instead of a menu; returning false keeps any menu from appearing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		(new DateRangeDialog()).showOptionsPopup(activity, searchCallback, fromDate,toDate, (searchMode==MODE_SEARCH));
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		// results shown: go back to the search instead of leaving
		if (activity.findViewById(R.id.table_sv).getVisibility() == View.VISIBLE) {
			findViewById(R.id.search).performClick();
			ReservationListUtils.resetView(activity);
			return true;
		}

		setResult(Activity.RESULT_OK);
		finish();
		return true;
	}

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

	/**
	 * Both result containers are emptied before the search runs; with empty input onSearchClicked
	 * returns early and nothing is shown.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LinearLayout container = (LinearLayout) activity.findViewById(R.id.table_sv);
		container.removeAllViews();

        container = (LinearLayout) activity.findViewById(R.id.search_results);
        container.removeAllViews();

		// run the search
		onSearchClicked(findViewById(R.id.search));

	}

	class SearchTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Each constructor sets either the id or the text; the other field keeps -1 or "".
		 */
		private long   searchId  = -1;
		private String searchText = "";
		private Handler handler;
		SearchMode mode;

		public SearchTask(Handler handler, long id, SearchMode mode) {
			this.searchId  = id;
			this.handler = handler;
			this.mode = mode;
		}

		public SearchTask(Handler handler, String text, SearchMode mode) {
			this.searchText = text;
			this.handler = handler;
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
		}

		protected Integer doInBackground(Void... args) {
			if(handler == null)
				return 0;

			// Views may only be touched on the UI thread, so the disabling is posted to the
			// handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					((ImageView) activity.findViewById(R.id.search)).setEnabled(false);;
					(( ImageButton ) activity.findViewById(R.id.button_cancel)).setEnabled(false);
					ThemeUtils.hideKeyboard(activity, searchInput);
				}}
			);

			// Pauses for 200 ms before searching; an interruption from cancel(true) is ignored
			// here.
			try {Thread.sleep(200);} catch (Exception e) {}


			try {
				// Any exception thrown by the search is dropped, and the task still returns 0.
				ReservationListUtils.search(searchId, mode, handler, activity, dbHelper, prefs, fromDate, toDate, searchText);
			} catch (Exception e) {
			}

			return 0;
		}

		/**
		 * AsyncTask skips this method for a cancelled task, so the buttons are then re-enabled
		 * only when the replacing task finishes.
		 */
		protected void onPostExecute(Integer id) {
			if(handler == null)
				return;

			handler.post(new Runnable() {
				@Override
				public void run() {
					((ImageView) activity.findViewById(R.id.search)).setEnabled(true);;
					(( ImageButton ) activity.findViewById(R.id.button_cancel)).setEnabled(true);
				}
			});
		}
	}


}
