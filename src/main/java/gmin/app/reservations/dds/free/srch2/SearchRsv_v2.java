/*
 * Searches stored reservations either for one user picked from a names view or for free text,
 * always within a start and end date, and lists the matches in a RecyclerView. onCreate loads
 * id-to-name pairs into nameMap, wires the date fields, buttons and autocomplete, and restores the
 * stored dates; onStart then runs the first search from whatever the input box holds. Every search
 * entry point (search button, autocomplete edit, date pick result, popup menu, post-delete
 * refresh) cancels the current SearchTask and starts a new one. That task reads startDate,
 * endDate, dbHelper and userValues off the UI thread and posts the new adapter back through the
 * shared handler. The popup callback also toggles multi-select for deletion and exports an HTML
 * report once storage permission is held.
 */
package gmin.app.reservations.dds.free.srch2;

import app.data.DatabaseHelper;
import app.data.TaggedMap;
import app.data.ProductExpiry;
import app.data.DateRangeDialog;
import app.data.TimeFormat;
import app.data.ThemeUtils;
import app.data.FilterableListAdapter;
import app.data.PrefStore;
import app.data.DiscountRecords;
import app.data.AdBanner;
import app.data.ConfirmDialog;
import search.SearchMode;
import permission.PermissionHelper;
import app.report.HtmlReportExporter;
import app.appointments.AppointmentBinder;
import app.appointments.AppointmentAdapter;
import app.appointments.ActionMenu;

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
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.dds.free.DatePickerAct;
import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.ReservationListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SearchRsv_v2 extends ComponentActivity {
    private AdView adView;
    private RecyclerView resultsView;
    private RecyclerView.Adapter resultsAdapter;
    private RecyclerView.LayoutManager resultsLayoutManager;
    /**
     * Created while the activity is constructed on the main thread, so runnables that SearchTask
     * posts here run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Only the latest task is kept; each new search cancels this one before replacing it, so at
     * most one result set is installed.
     */
    SearchTask searchTask = null;
    PrefStore settings = null;
    DatabaseHelper dbHelper = null;
    ContentValues userValues = null;
    /**
     * Maps row _id to "last first" display text; typed text is resolved to a user id by exact
     * match against these values after trimming.
     */
    private TaggedMap nameMap = new TaggedMap();
    /**
     * Only -1 is assigned in this class, so a lookup that leaves id equal to this value means no
     * name matched.
     */
    long selectedId = -1;
    long requestedId = -1; // user id requested from outside with intent
    /**
     * One request code serves both date fields; the "svi" extra sent with the picker says which
     * field the returned date belongs to.
     */
    private final int datePickerRequest = 9300;
    /**
     * Both dates are created in onCreate, changed in place by date pick results, and read by
     * SearchTask on its worker thread and by the report filename code.
     */
    Calendar startDate = null;
    Calendar endDate = null;
    ComponentActivity activity = this;
    /**
     * Chosen by the "md" intent extra; MODE_TEXT looks up a user by name, MODE_RANGE searches free
     * text within the dates and skips name lookup.
     */
    public static int MODE_TEXT = 0; //search for text (user name)
    public static int MODE_RANGE = MODE_TEXT + 1; //search for date interval
    /**
     * Static, so the value set by the most recent onCreate is what every instance of this activity
     * sees.
     */
    private static int mode;
    /**
     * Filled only in text mode when names exist, and handed to the autocomplete adapter together
     * with nameMap.
     */
    private static String[] suggestions;
    private static ArrayAdapter suggestionAdapter;
    AutoCompleteTextView searchInput;


    /**
     * load id and names from view
     */
    private boolean loadNameMap(){
        TaggedMap idNamesMap = new TaggedMap();
        // The view name and both column names come from string resources, so the query follows
        // whatever those resources name.
        String viewName = getApplicationContext().getResources().getString(R.string.v_nms);
        String[] fieldNames = {"_id", getApplicationContext().getResources().getString(R.string.f_first),
                getApplicationContext().getResources().getString(R.string.f_last)};

        // Open/create database
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No selection or ordering, so every row of the view is read.
        Cursor cursor = db.query(viewName, fieldNames, null, null, null, null, null, null);
        // Cleared first so a reload cannot keep users that are no longer in the view.
        nameMap.clear();
        nameMap.setTimestamp(selectedId);
        if (cursor != null && cursor.moveToFirst()) {
            Long id = new Long(0L);
            do {
                // The value is last name, a space, then first name; first "Ann" with last "Lee"
                // gives "Lee Ann", which is the text a user must type or pick to match.
                nameMap.put(cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.f_last))) + " " +
                                cursor.getString(cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.f_first))));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        // Returns true whether or not rows were found; onCreate ignores the result.
        return true;
    }

    /**
     * user cancelled the search
     */
    public boolean onCancelClicked(View view) {
        // Ignores any other view; the result carries -1 for y, m and d and an empty to_time, the
        // same payload onDestroy sets.
        if (view.getId() == R.id.usi_exit) {
            Intent intent = new Intent();
            intent.putExtra("y", -1);
            intent.putExtra("m", -1);
            intent.putExtra("d", -1);
            intent.putExtra("to_time", "");
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
        return true;
    }
    /**
     * handle search request
     */
    public boolean onSearchClicked(View view) {
        // onStart, onConfigurationChanged, date results and the delete flow all pass the search
        // view so they reach the code below.
        if (view.getId() == R.id.usi_search) {
            String searchString = searchInput.getText().toString();
            // An empty box means no search at all, which is why the first onStart does nothing
            // until text is present.
            if (searchString == null || searchString.isEmpty())
                return true;
            searchString = searchString.trim(); // remove leading and trailing spaces
            // Starts at selectedId, so if no name matches the id stays equal to it and no user
            // search starts.
            long id = selectedId;
            if (mode == MODE_TEXT) {
                // First exact match in the map's iteration order wins, so two users with identical
                // display text resolve to one id.
                for (Map.Entry<Long, String> entry : nameMap.entrySet())
                    if (searchString.equals(entry.getValue().trim())) {
                        id = entry.getKey();
                        break;
                    }
            }
            // do nothing if the username was not found or the user was not changed
            if (id != selectedId || mode == MODE_RANGE) {
                // cancel(true) also interrupts the worker thread; the cancelled task's posted
                // runnable checks isCancelled and skips installing its adapter.
                if (searchTask != null && !searchTask.isCancelled()) // stop previously running search task
                    searchTask.cancel(true);
                searchTask = null;
                if (mode == MODE_TEXT)
                    searchTask = new SearchTask(handler, id, SearchMode.BY_USER);
                else {
                    // Re-reads the box untrimmed, so the free-text query keeps any surrounding
                    // spaces.
                    String text = searchInput.getText().toString();
                    if (text == null || text.isEmpty())
                        return true;
                    searchTask = new SearchTask(handler, text, SearchMode.BY_TEXT);
                }
                searchTask.execute();
            }
        }
        return true;
    } /* onSearchClicked() */

    /**
     * Receives the item id chosen in the DateRangeDialog popup in msg.arg1; onActivityResult also
     * calls it directly to retry a report export.
     */
    final Handler.Callback searchMenuCallback =  new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch(msg.arg1){
                // Any of these three items reruns a BY_TEXT search with the current box text,
                // whatever the current mode is.
                case R.id.checkBoxShowCal:
                case R.id.rid_date1:
                case R.id.rid_date2:
                    String text = searchInput.getText().toString();
                    // Returning false when the box is blank or spaces only tells the caller
                    // nothing was handled.
                    if (text == null || text.trim().isEmpty())
                        return false;
                    if (searchTask != null && !searchTask.isCancelled()) { // stop previously running search task
                        searchTask.cancel(true);
                    }
                    searchTask = null;
                    searchTask = new SearchRsv_v2.SearchTask(handler, text, SearchMode.BY_TEXT);
                    searchTask.execute();
                    break;
                // Toggles multi-select on the current results and swaps the exit button for the
                // delete button; onKeyDown undoes the same pair when back is pressed.
                case R.id.textViewAll:
                    if (resultsAdapter != null) {
                        final AppointmentAdapter adapter = (AppointmentAdapter) resultsAdapter;
                        adapter.toggleSelectionMode();
                        if (adapter.isSelectionMode()) {
                            findViewById(R.id.usi_exit).setVisibility(View.GONE);
                            findViewById(R.id.usi_delete_selected).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.usi_exit).setVisibility(View.VISIBLE);
                            findViewById(R.id.usi_delete_selected).setVisibility(View.GONE);
                        }
                    }
                    break;
                case R.id.textViewAppointments:
                    // collect user given data for report
                    String userName = searchInput.getText().toString().trim();
                    // Same name-to-id resolution as onSearchClicked, so a report is produced for
                    // the same user a search would use.
                    long id = selectedId;
                    if (mode == MODE_TEXT) {
                        for (Iterator<Map.Entry<Long, String>> itr = nameMap.entrySet().iterator(); itr.hasNext();) {
                            Map.Entry<Long, String> entry = itr.next();
                            if (userName.equals(entry.getValue().trim())) {
                                id = entry.getKey();
                                break;
                            }
                        }
                    }
                    // skip if the user name is not found,
                    // but run regardless of name if searching range of dates
                    if (id == selectedId && mode != MODE_RANGE)
                        break;

                    // check permission before saving report
                    final PermissionHelper permissionHelper = new PermissionHelper();
                    // Without permission a request is made and nothing is exported; request code
                    // 17032 in onActivityResult sends this message again once permission is held.
                    if (!permissionHelper.hasPermission(activity))
                        permissionHelper.requestPermission(activity);
                    else {
                        String title;
                        String filename;
                        String currentName = searchInput.getText().toString();
                        currentName = (currentName == null ? "" : currentName).trim();
                        if (mode == MODE_TEXT) {
                                // Spaces become underscores and each date is written with
                                // %tY%tm%td as four-digit year, two-digit month and two-digit day,
                                // so "Lee Ann" gives "Lee_Ann-<start>-<end>.html".
                                filename = currentName.replace(" ", "_") +
                                        "-" + String.format(Locale.getDefault(), "%tY%tm%td", startDate, startDate, startDate) +
                                        "-" + String.format(Locale.getDefault(), "%tY%tm%td", endDate, endDate, endDate) +
                                        ".html";
                        } else  {
                            // Range mode has no user name for the file, so the dat_digest string
                            // is the prefix instead.
                            title = getString(R.string.dat_digest);
                            filename = title +
                                    "-" + String.format(Locale.getDefault(), "%tY%tm%td", startDate, startDate, startDate) +
                                    "-" + String.format(Locale.getDefault(), "%tY%tm%td", endDate, endDate, endDate) +
                                    ".html";
                        }
                        // attempt to save report
                        HtmlReportExporter.exportReport(activity, dbHelper,id,
                                startDate, endDate,
                                userValues.getAsString(getResources().getString(R.string.sp_StoragePath)),
                                filename, currentName, mode);
                    }
                    break;
                case R.id.textViewReservations:
                    // The callback reruns the search when the menu reports its close item, so
                    // results reflect whatever the menu changed.
                    ActionMenu.show(activity, new Handler.Callback() {
                                @Override public boolean handleMessage(Message msg) {
                                    if (msg.arg1 == R.id.lay_appointment_listing_item_menu_close)
                                        onSearchClicked(findViewById(R.id.usi_search));
                                    return false;
                                }
                            },
                            "?",
                            findViewById(R.id.rec_menu));
                    break;
                default:
            }
            return true;
        }
    };

    /**
     * return data from picked date, permission request or list refresh
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or permission screen returns another code and leaves dates and
        // results untouched.
        if (resultCode == RESULT_OK) {
            // storage permission result
            if (requestCode == 17032) {
                PermissionHelper permissionHelper = new PermissionHelper();
                permissionHelper.handleResult(activity, data);
                if (permissionHelper.hasPermission(getApplicationContext())) {
                    // Runs only after permission is confirmed, then replays the report request
                    // with a message whose arg1 is the report item.
                    PrefStore.migrateStoragePath(getApplicationContext());
                    Message msg = new Message();
                    msg.arg1 = R.id.textViewAppointments;
                    searchMenuCallback.handleMessage(msg);
                }
            } else {
            // All four extras must be present; a result missing any of them is ignored for dates.
            if (requestCode == datePickerRequest
                    &&
                    data.hasExtra("svi") &&
                    data.hasExtra("y") &&
                    data.hasExtra("m") &&
                    data.hasExtra("d") ) {
                // The usi_date1 id marks the start date; any other svi value is applied to the end
                // date.
                if (data.getIntExtra("svi", 0) == R.id.usi_date1) {
                    startDate.set(Calendar.YEAR, data.getExtras().getInt("y"));
                    startDate.set(Calendar.MONTH, data.getExtras().getInt("m"));
                    startDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("d"));
                    // The start is moved to 00:00:00 so the whole first day is inside the range.
                    startDate.set(Calendar.HOUR_OF_DAY, 0);
                    startDate.set(Calendar.MINUTE, 0);
                    startDate.set(Calendar.SECOND, 0);
                    // Persisted so the next onCreate restores this start date from storage.
                    ReservationListUtils.saveStoredTimeMillis(getApplicationContext(), true, startDate.getTimeInMillis());
                } else {
                    endDate.set(Calendar.YEAR, data.getExtras().getInt("y"));
                    endDate.set(Calendar.MONTH, data.getExtras().getInt("m"));
                    endDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("d"));
                    // The end is set to 23:56:00 of the picked day, so earlier times that day fall
                    // inside the range.
                    endDate.set(Calendar.HOUR_OF_DAY, 23);
                    endDate.set(Calendar.MINUTE, 56);
                    endDate.set(Calendar.SECOND, 0);
                    ReservationListUtils.saveStoredTimeMillis(getApplicationContext(), false, endDate.getTimeInMillis());
                }
                //update dates to search and display
                ((TextView)findViewById(R.id.usi_date1)).setText(TimeFormat.formatDate(activity, startDate));
                ((TextView)findViewById(R.id.usi_date2)).setText(TimeFormat.formatDate(activity, endDate));
                /**
                 * search again with same user and new dates
                 */
                if (mode == MODE_TEXT) {
                    String userName = (searchInput.getText()).toString();
                    userName = userName.trim();
                    for (Iterator<Map.Entry<Long, String>> it = nameMap.entrySet().iterator(); it.hasNext();) {
                        Map.Entry<Long, String> entry = it.next();
                        if (userName.equals(entry.getValue().trim())) {
                            onSearchClicked(findViewById(R.id.usi_search));
                            break;
                        }
                    }
                } else if ( mode == MODE_RANGE ) {
                    onSearchClicked(findViewById(R.id.usi_search));
                }
            }
            // Request code 8940 reruns the current search without touching the dates.
            if (requestCode == 8940) {
                    onSearchClicked(findViewById(R.id.usi_search));
                }
            }
        }
    }
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are reapplied for the new configuration, then performClick goes through the
        // search button's listener to refresh results.
        ThemeUtils.applyEdgeToEdge(activity, R.id.scrollView);
        findViewById(R.id.usi_search).performClick();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeUtils.applyThemeWithDefault(activity);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.res_refresh);
        ThemeUtils.applyEdgeToEdge(activity, R.id.scrollView);
        // The ad container is shown only when shouldShowOffer returns false, otherwise it is
        // hidden.
        if (!ProductExpiry.shouldShowOffer(activity)) {
            findViewById(R.id.adContainer).setVisibility(View.VISIBLE);
            (new AdBanner()).showAd(activity, (LinearLayout) findViewById(R.id.adContainer));
        } else
            findViewById(R.id.adContainer).setVisibility(View.GONE);
        if (getIntent() != null ) {
            // "cid" names a user whose reservations should load on open; -1 means none.
            requestedId = getIntent().getLongExtra("cid", -1);
        }
        if (getIntent() != null ) {
            // Missing "md" falls back to text mode.
            mode = getIntent().getIntExtra("md", SearchRsv_v2.MODE_TEXT);
        }
        settings = new PrefStore(getApplicationContext());
        // userValues holds settings read later by SearchTask and by the report export storage
        // path.
        userValues = PrefStore.loadSettings(getApplicationContext());
        // Create a helper object to create, open, and/or manage a database
        dbHelper = new DatabaseHelper(getApplicationContext());
        resultsLayoutManager = new LinearLayoutManager(this);
        resultsView = (RecyclerView) findViewById(R.id.rcv_result_set);
        resultsView.setLayoutManager(resultsLayoutManager);
        searchInput = (AutoCompleteTextView) findViewById(R.id.usi_text);
        if (mode == MODE_TEXT) {
            searchInput.setHint(getApplicationContext().getResources().getString(R.string.mrh_user));
        } else {
            searchInput.setHint(getApplicationContext().getResources().getString(R.string.mrh_rsv));
        }
        selectedId = -1;
        // The listener reads startDate only when clicked, after the assignments further down have
        // run, and sends the current day so the picker opens on it.
        findViewById(R.id.usi_date1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickerDateIntent = new Intent(getApplicationContext(), DatePickerAct.class);
                pickerDateIntent.putExtra("svi", R.id.usi_date1);
                pickerDateIntent.putExtra("y", startDate.get(Calendar.YEAR));
                pickerDateIntent.putExtra("m", startDate.get(Calendar.MONTH));
                pickerDateIntent.putExtra("d", startDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(pickerDateIntent, datePickerRequest);
            }
        });

        findViewById(R.id.usi_date2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickerDateIntent = new Intent(getApplicationContext(), DatePickerAct.class);
                pickerDateIntent.putExtra("svi", R.id.usi_date2);
                pickerDateIntent.putExtra("y", endDate.get(Calendar.YEAR));
                pickerDateIntent.putExtra("m", endDate.get(Calendar.MONTH));
                pickerDateIntent.putExtra("d", endDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(pickerDateIntent, datePickerRequest);
            }
        });

        ((ImageView)findViewById(R.id.usi_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClicked(v);
            }
        });

        ((ImageButton)findViewById(R.id.usi_delete_selected)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (resultsAdapter != null &&
                    (((AppointmentAdapter) resultsAdapter).getSelectedIds() != null) &&
                    (!((AppointmentAdapter) resultsAdapter).getSelectedIds().isEmpty()) ) {
                    ConfirmDialog.showConfirmDialog(view, "?", "", resultsMenuCallback, false);
                }
            }
        });
        // Starts outside selection mode: exit visible, delete hidden.
        findViewById(R.id.usi_delete_selected).setVisibility(View.GONE);
        findViewById(R.id.usi_exit).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(R.id.usi_exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClicked(view);
            }
        });
        //set start and end dates from stored values
        if (startDate == null) {
            startDate = Calendar.getInstance();
            startDate.setTimeInMillis(ReservationListUtils.getStoredTimeMillis(getApplicationContext(), true));
        }
        if (endDate == null) {
            endDate = Calendar.getInstance();
            endDate.setTimeInMillis(ReservationListUtils.getStoredTimeMillis(getApplicationContext(), false));
        }
        //update dates to  display set or default
        ((TextView)findViewById(R.id.usi_date1)).setText(TimeFormat.formatDate(activity, startDate));
        ((TextView)findViewById(R.id.usi_date2)).setText(TimeFormat.formatDate(activity, endDate));
        // Opens the same popup as the options menu; the last argument tells it whether range mode
        // is active.
        findViewById(R.id.rec_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateRangeDialog dlg = new DateRangeDialog();
                dlg.showOptionsPopup(activity, searchMenuCallback, startDate, endDate, mode == MODE_RANGE);
            }
        });
        // populate nameMap
        loadNameMap();
        // create suggestions if mode is search for text and users exist
        if (mode == MODE_TEXT && !nameMap.isEmpty()) {
            int i = 0;
            suggestions = new String[nameMap.size()];
            for(String name: nameMap.values()) {
                suggestions[i++] = name.trim();
            }
            searchInput = (AutoCompleteTextView) findViewById(R.id.usi_text);
            suggestionAdapter = new FilterableListAdapter(SearchRsv_v2.this, android.R.layout.simple_dropdown_item_1line,
                    suggestions, nameMap);
            searchInput.setAdapter(suggestionAdapter);
            searchInput.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                // Any edit that makes the trimmed text equal a known name starts a BY_USER search
                // directly; typing "Lee An" finds nothing, the final "n" giving "Lee Ann" triggers
                // the search.
                public void afterTextChanged(Editable s) {
                    boolean isValidSuggestion = false;
                    String user = ((searchInput.getText()).toString()).trim(); // no left-right spaces
                    long userId = 0;
                    for (Map.Entry<Long, String> entry : nameMap.entrySet()) {
                        if (user.equals(entry.getValue().trim())) {
                            userId = entry.getKey();
                            isValidSuggestion = true;
                            break;
                        }
                    }
                    // Hides the keyboard once a complete name is recognised, then replaces any
                    // running task.
                    if (isValidSuggestion) { // do nothing if the user was not changed
                        ThemeUtils.hideKeyboard(activity, searchInput);
                        if (searchTask != null && !searchTask.isCancelled()) // stop previously running search task
                            searchTask.cancel(true);
                        searchTask = null;
                        searchTask = new SearchTask(handler, userId, SearchMode.BY_USER);
                        searchTask.execute();
                    }
                }
            });
        }
        // load reservations of the same user
        if (requestedId != -1) {
            for (Iterator<Map.Entry<Long, String >> it = nameMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, String> entry = it.next();
                // The map key is unboxed here, so the comparison is numeric.
                if (entry.getKey() == requestedId) {
                    searchInput.setText(entry.getValue());
                    break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the date popup instead of an options menu; returning false keeps Android from
        // displaying a menu.
        new DateRangeDialog().showOptionsPopup(activity, searchMenuCallback, startDate, endDate, mode == MODE_RANGE);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
        // Cancelling makes any still-pending result runnable return without touching the views.
        if (searchTask != null && !searchTask.isCancelled())
            searchTask.cancel(true);
        searchTask = null;
        // Closes the helper only after the task is cancelled, since the task uses dbHelper.
        if (dbHelper != null) dbHelper.close(); // Close the database
        // Sets the same empty date result as the exit button.
        Intent intent = new Intent();
        intent.putExtra("y", -1);
        intent.putExtra("m", -1);
        intent.putExtra("d", -1);
        intent.putExtra("to_time", "");
        this.setResult(RESULT_OK, intent);
        return;
    }

    /**
     * manage exit/back keys, while in selection mode
     *
     * @param key
     * @param event
     * @return true when key is backpressed
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                // Back first leaves selection mode and restores the exit button; only a second
                // press closes the activity.
                if (resultsAdapter != null && ((AppointmentAdapter)resultsAdapter).isSelectionMode()) {
                    ((AppointmentAdapter)resultsAdapter).toggleSelectionMode();
                    findViewById(R.id.usi_delete_selected).setVisibility(View.GONE);
                    findViewById(R.id.usi_exit).setVisibility(View.VISIBLE);
                    return true;
                }
                // Finishes with RESULT_OK and no data intent.
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onKeyDown(key, event);
        }
    }
    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reruns the search each time the activity becomes visible, so results refresh after
        // returning from other screens; an empty box does nothing.
        onSearchClicked(findViewById(R.id.usi_search));
    }
    private final Handler.Callback resultsMenuCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch(msg.arg1) {
                // The confirm dialog's button_1 deletes every selected reservation through
                // DiscountRecords, then refreshes the list with a new search.
                case R.id.button_1:
                    ArrayList<Long> selectedIds = ((AppointmentAdapter)resultsAdapter).getSelectedIds();
                    for (long id: selectedIds) {
                        DiscountRecords.deleteAndReschedule(id, activity, dbHelper);
                    }
                    onSearchClicked((ImageView)findViewById(R.id.usi_search));
                    return true;
                default:
                    // Other dialog buttons are left unhandled.
                    return false;
            }
        }
    };
    /**
     * task to carry on search to keep u i responsive during long list of search results
     */
    class SearchTask extends AsyncTask<Void, Void, Integer> {
        private long id;
        private Handler handler;
        private String query = "";
        /**
         * This field hides the activity's static mode inside the task; it holds the SearchMode
         * given to the constructor.
         */
        SearchMode mode;
        /**
         * User search: query stays empty and the id selects the user.
         */
        public SearchTask(Handler handler, long id, SearchMode mode) {
            this.id = id; this.handler = handler; this.mode = mode;
        }
        /**
         * Text search: id is -1 and the query carries the text.
         */
        public SearchTask(Handler handler, String query, SearchMode mode) {
            this.id = -1; this.query = query; this.handler = handler; this.mode = mode;
        }
        @Override
        protected void onPreExecute(){ }

        /**
         * Runs on the worker thread via doInBackground; all view changes are posted to the handler
         * rather than made here.
         */
        protected Integer queryInBackground(Void... voids) {
            // With no handler nothing is searched and 0 is returned; showResults also returns
            // early in that case.
            if (handler == null)
                return 0;
            // Search and exit are disabled while loading; showResults re-enables them, but
            // AsyncTask does not call onPostExecute for a cancelled task, so the replacing task
            // re-enables them.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ImageView)activity.findViewById(R.id.usi_search)).setEnabled(false);
                    ((ImageButton)activity.findViewById(R.id.usi_exit)).setEnabled(false);
                    ThemeUtils.hideKeyboard(activity, searchInput);
                }
            });
            // short pause before searching
            try { Thread.sleep(200);
            } catch (Exception e) {}
            AppointmentBinder binder = new AppointmentBinder();
            // The date range is read as millis from the activity's shared Calendars; id is -1 for
            // text searches and query is empty for user searches.
            ArrayList resultsBean = binder.loadItems(id, mode, handler, activity, dbHelper, userValues,
                    startDate.getTimeInMillis(), endDate.getTimeInMillis(), query);
            // The new adapter is built on this thread; the adapter field and the view are updated
            // only in the posted runnable, and not at all if this task was cancelled by then.
            final AppointmentAdapter newAdapter = new AppointmentAdapter(SearchRsv_v2.this,
                    dbHelper, resultsBean, query);
            if (newAdapter == null) {
                return 1;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    resultsAdapter = newAdapter;
                    resultsView.setAdapter(resultsAdapter);
                }
            });
            // 0 is returned on success and passed to onPostExecute.
            return 0;
        }
        protected void showResults(Integer rc) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ImageView)activity.findViewById(R.id.usi_search)).setEnabled(true);
                    ((ImageButton)activity.findViewById(R.id.usi_exit)).setEnabled(true);
                }
            });
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            // Delegates so the search body can be called by name; the worker thread runs it.
            return queryInBackground(voids);
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread only for a task that was not cancelled.
            showResults(result);
        }
    } /* SearchTask() */

} /* SearchRsv_v2 */
