/*
 * Lets the user pick either a service (intent extra "m" = 0) or a group ("m" = 1) plus a date
 * range, then loads the matching appointments on a background AsyncTask into a RecyclerView. A
 * pick from the popups reaches selectionCallback, which stores selectedId, refreshes the action
 * button label and restarts the search. A date picker result updates fromDate or toDate, saves it
 * and restarts the search. menuCallback handles three options: toggling multi-selection, exporting
 * an HTML report and showing an action menu. Deleting the selected rows goes through a confirm
 * dialog and deleteCallback. The task reads the activity's selectedId, date fields, dbHelper and
 * settingsValues directly, and it swaps the adapter field by posting to the handler.
 */
package gmin.app.reservations.dds.free.srch2;

import app.appointments.AppointmentAdapter;
import app.appointments.AppointmentBinder;
import app.appointments.ActionMenu;
import app.data.ActionPopup;
import app.data.AdBanner;
import app.data.DatabaseHelper;
import app.data.AppointmentDataAccess;
import app.data.ColorLookup;
import app.data.ConfirmDialog;
import app.data.DateRangeDialog;
import app.data.DiscountRecords;
import app.data.ProductExpiry;
import app.data.ServiceListPopup;
import app.data.PrefStore;
import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.data.TaggedMap;
import app.report.HtmlReportExporter;

import search.SearchMode;

import permission.PermissionHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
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
import java.util.Locale;

/**
 * Activity that holds the search state: the current mode, selection, date range and database
 * helper, plus the adapter produced by the most recent search.
 */
public class SearchResourceRsv_v2  extends androidx.activity.ComponentActivity {

    private RecyclerView recyclerView;
    /**
     * Stays null until the first search posts its adapter, so every click path checks it before
     * casting it to AppointmentAdapter.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;


    /**
     * One request code serves both the start and end date pickers; the "svi" extra sent with the
     * intent tells onActivityResult which date to update.
     */
    private final int               datePickerRequestCode = 9300;
    /**
     * Created while the activity is constructed on the main thread, so runnables that SearchTask
     * posts here run on the UI thread.
     */
    Handler                         handler               = new Handler();
    SearchTask searchTask            = null;
    PrefStore                   settings              = null;
    DatabaseHelper                   dbHelper              = null;
    private AdView adView;
    ContentValues                   settingsValues        = null;
    /**
     * The value -1 means nothing is chosen. In mode 0 the label then shows "*"; in mode 1 the
     * label is left as it is.
     */
    private long                    selectedId            = -1;
    TaggedMap tags                  = new TaggedMap();
    long                            lastId                = -1;
    /**
     * Both dates stay null until onCreate restores them from stored milliseconds; the date click
     * listeners dereference them, so those listeners rely on onCreate having run that step first.
     */
    Calendar                        fromDate              = null;
    Calendar                        toDate                = null;

    /**
     * Comes from intent extra "m": 0 searches by service and 1 searches by group.
     */
    int                             mode;

    /**
     * Alias of this activity so the anonymous listeners and callbacks can pass it to helpers.
     */
    ComponentActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_search_v2);
        ThemeUtils.applyEdgeToEdge(activity, R.id.layout_search_root);

        // The ad banner is shown only when no offer is due; otherwise its container is hidden.
        if(!ProductExpiry.shouldShowOffer(activity)){
            findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
            new AdBanner().showAd(activity, ((LinearLayout)findViewById(R.id.adLayout)));
        }else{
            findViewById(R.id.adLayout).setVisibility(View.GONE);
        }

        // All setup below, including the listeners, dates and settings, depends on the "m" extra;
        // without it the screen shows its layout but nothing is wired up.
        if(getIntent().hasExtra("m")) {
            mode = getIntent().getIntExtra("m", -1);
            settings = new PrefStore(getApplicationContext());
            settingsValues = PrefStore.loadSettings(getApplicationContext());

            dbHelper = new DatabaseHelper(getApplicationContext());

            layoutManager = new LinearLayoutManager(this);

            recyclerView = findViewById(R.id.items);
            recyclerView.setLayoutManager(layoutManager);
            selectedId = -1;
            lastId = -1;

            ((View) findViewById(R.id.day_start)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                    intent.putExtra("svi", R.id.day_start);
                    intent.putExtra("y", fromDate.get(Calendar.YEAR));
                    intent.putExtra("m", fromDate.get(Calendar.MONTH));
                    intent.putExtra("d", fromDate.get(Calendar.DAY_OF_MONTH));

                    startActivityForResult(intent, datePickerRequestCode);
                }
            });

            ((View) findViewById(R.id.day_end)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                    intent.putExtra("svi", R.id.day_end);
                    intent.putExtra("y", toDate.get(Calendar.YEAR));
                    intent.putExtra("m", toDate.get(Calendar.MONTH));
                    intent.putExtra("d", toDate.get(Calendar.DAY_OF_MONTH));

                    startActivityForResult(intent, datePickerRequestCode);
                }
            });

            ((Button)findViewById(R.id.action_id)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both popups report the chosen id through selectionCallback. Any other mode
                    // value does nothing on click.
                    switch (mode) {
                        case 0:
                            ServiceListPopup.showServicePopup(activity, v, dbHelper, selectionCallback);
                            break;
                        case 1:
                            ActionPopup.showActions(activity, v, dbHelper, selectionCallback);
                            break;

                    }
                }
            });

            ((ImageView) findViewById(R.id.start_filter)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearch(v);
                }
            });


            ((ImageButton)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The delete confirmation is offered only when an adapter exists and at least
                    // one row is selected; the confirmation then lands in deleteCallback.
                    if (adapter != null) {
                        if( ((AppointmentAdapter)adapter).getSelectedIds() != null &&
                            ! ((AppointmentAdapter)adapter).getSelectedIds().isEmpty()){

                            ConfirmDialog.showConfirmDialog(v, "?", "", deleteCallback, false);
                        }
                    }
                }
            });



            // Initial button state: OK hidden and cancel visible. The two are swapped whenever
            // selection mode toggles.
            findViewById(R.id.ok_btn).setVisibility(View.GONE);
            findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);

            ((ImageButton)findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClicked(v);
                }
            });

            // The range is restored from stored times, with true for the start and false for the
            // end, so it persists between visits; onActivityResult saves it back the same way.
            if (fromDate == null) {
                fromDate = Calendar.getInstance();
                fromDate.setTimeInMillis(ReservationListUtils.getStoredTimeMillis(getApplicationContext(), true));
            }
            if (toDate == null) {
                toDate = Calendar.getInstance();
                toDate.setTimeInMillis(ReservationListUtils.getStoredTimeMillis(getApplicationContext(), false));
            }


            ((TextView) findViewById(R.id.day_start)).setText(TimeFormat.formatDate(activity, fromDate));
            ((TextView) findViewById(R.id.day_end)).setText(TimeFormat.formatDate(activity, toDate));

            ((View) findViewById(R.id.fr_to_series)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DateRangeDialog().showOptionsPopup(activity, menuCallback, fromDate, toDate, false);
                }
            });



            // Runs with selectedId still -1, so in mode 0 the button starts as "*".
            updateSelectionLabel();

            String array[] = new String[tags.size()];
            tags.values().toArray(array);
        }
    }

    /**
     * Loads the record for selectedId and paints the action button with its name and colours; mode
     * 0 uses the appointment/service record and mode 1 the group record.
     */
    private void updateSelectionLabel(){

        if( mode == 0){
            if( selectedId == -1){
                ((Button)findViewById(R.id.action_id)).setText("*");
            }else {
                ContentValues values = AppointmentDataAccess.loadAppointment(selectedId, activity, dbHelper);
                if (values != null) {
                    String label = values.getAsString(activity.getString(R.string.svc_name));
                    int    bgc   = values.getAsInteger(getString(R.string.svc_color));
                    int    tc    = values.getAsInteger(getString(R.string.svc_text_color));
                    // A background colour of -1 means no colour was stored. For example, bgc = -1
                    // and tc = black gives the rounded default drawable with the text forced to
                    // white.
                    if( bgc == -1){
                        findViewById(R.id.action_id).setBackgroundResource(R.drawable.rect_round_lbl_200);
                        tc = Color.WHITE;
                    }else{
                        findViewById(R.id.action_id).setBackgroundColor(bgc);
                    }
                    ((TextView)findViewById(R.id.action_id)).setTextColor(tc);
                    ((Button)findViewById(R.id.action_id)).setText(label);
                }
            }
        }else if( mode == 1){
            // In group mode, no selection leaves the button untouched.
            if( selectedId == -1){
                return;
            }
            ContentValues values = ColorLookup.loadItem(selectedId, activity, dbHelper);
            if (values != null) {
                // The two name fields are joined with no separator.
                String label = values.getAsString(activity.getString(R.string.grp_trd_nm)) +
                               values.getAsString(activity.getString(R.string.grp_grp_name));

                // -1 means no background resource exists for this group, so the button keeps its
                // previous background.
                int    grpBgc   = ColorLookup.getBackgroundRes(activity, values.getAsInteger(activity.getString(R.string.svc_group_id)));
                ((TextView)findViewById(R.id.action_id)).setTextColor(Color.WHITE);
                if(grpBgc != -1 ) {
                    findViewById(R.id.action_id).setBackgroundResource(grpBgc);
                }
                ((Button)findViewById(R.id.action_id)).setText(label);
            }
        }
    }



    /**
     * Acts only for the cancel button: it returns y, m and d as -1 with an empty "to_time" under
     * RESULT_OK, then closes. It always reports the event as handled.
     */
    public boolean onCancelClicked(View btn){

        if(btn.getId() == R.id.cancel_btn){
            Intent intent = new Intent();
            intent.putExtra("y", -1);
            intent.putExtra("m", -1);
            intent.putExtra("d", -1);
            intent.putExtra("to_time", "");
            setResult(RESULT_OK, intent);
            finish();
        }
        return true;
    }

    /**
     * Receives the id picked in a popup as a Long in msg.obj. A null object or -1 is ignored and
     * returns false; otherwise the label is refreshed and a new search starts at once.
     */
    Handler.Callback selectionCallback = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {

            if( msg.obj == null){
                return false;
            }else{
                selectedId = (Long)msg.obj;
                if( selectedId == -1){
                    return false;
                }
                updateSelectionLabel();
                startSearch((ImageView) findViewById(R.id.start_filter));
                return true;
            }
        }
    };

    /**
     * Runs only when passed the start_filter view, so callers hand in that view. Any running task
     * is cancelled first, and the old task's posted adapter swap checks isCancelled, so a slower
     * earlier search cannot overwrite newer results.
     */
    public boolean startSearch(View btn){

        if(btn.getId() == R.id.start_filter){
            if(searchTask != null && ( ! searchTask.isCancelled())){
                searchTask.cancel(true);
            }

            if( mode == 0){
                searchTask = new SearchTask(handler, selectedId, SearchMode.BY_SERVICE );
            }else if(mode == 1){
                searchTask = new SearchTask(handler, selectedId, SearchMode.BY_GROUP );
            }

            searchTask.execute(new Void[0]);
        }

        return true;
    }

    /**
     * msg.arg1 carries the id of the option chosen in the date range popup or in a re-dispatched
     * message.
     */
    final Handler.Callback menuCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch(msg.arg1){
                // Flips multi-selection on the current list and swaps OK and cancel, so OK
                // (delete) shows only while selecting.
                case R.id.textViewAll:{
                    if( adapter == null ){
                        return true;
                    }
                    ((AppointmentAdapter)adapter).toggleSelectionMode();

                    if( ((AppointmentAdapter)adapter).isSelectionMode()){
                        findViewById(R.id.cancel_btn).setVisibility(View.GONE);
                        findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);
                        findViewById(R.id.ok_btn).setVisibility(View.GONE);
                    }

                } break;
                // Export needs storage permission. If it is missing, permission is requested and
                // nothing is exported; onActivityResult re-sends this case for request code 17032
                // once permission holds.
                case R.id.textViewAppointments:{

                    PermissionHelper permissionHelper = new PermissionHelper();
                    if(!permissionHelper.hasPermission(activity)){
                        permissionHelper.requestPermission(activity);
                        break;
                    }

                    String NAME = "";
                    String name = "";
                    String fname = "";
                    String from = "";
                    String to = "";
                    switch(mode){
                        case 0: // by service

                            // Spaces in the button text become underscores before the "*" check,
                            // and "*" is replaced by the localized "all" string. The file name is
                            // the label, the start date and the end date joined by "-", each date
                            // as eight digits in year-month-day order, ending in ".html".
                            NAME = ((Button)findViewById(R.id.action_id)).getText().toString().replace(" ", "_").trim();
                            name = NAME.equals("*") ? activity.getString(R.string.all) : NAME;
                            name = name.replace(" ", "_");
                            from = (String.format(Locale.getDefault(), "%tY%tm%td",fromDate, fromDate, fromDate));
                            to   = (String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate));

                            fname = name + "-" + from + "-" + to + ".html";
                            HtmlReportExporter.exportRoomReport(activity, dbHelper, selectedId,
                                    fromDate, toDate, settingsValues.getAsString(getResources().getString(R.string.sp_StoragePath)), fname);
                            break;
                        case 1: // by group

                            // The group name is read from the database rather than from the
                            // button. If the record is missing the export is skipped and false is
                            // returned.
                            ContentValues cvt = ColorLookup.loadItem(selectedId, activity, dbHelper);
                            if( cvt == null){
                                return false;
                            }

                            name = ((String)(cvt.getAsString(activity.getString(R.string.grp_trd_nm)))) + (cvt.getAsString(activity.getString(R.string.grp_grp_name)));
                            name = name.replace(" ", "_");
                            from = (String.format(Locale.getDefault(), "%tY%tm%td",fromDate, fromDate, fromDate));
                            to   = (String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate));

                            fname = name + "-" + from + "-" + to + ".html";
                            HtmlReportExporter.exportStaffReport(activity, dbHelper, selectedId,
                                    fromDate, toDate, settingsValues.getAsString(getResources().getString(R.string.sp_StoragePath)), fname);
                            break;
                    }

                } break;
                // Shows an action menu anchored on the range view; choosing its close item reruns
                // the search so the list reflects any changes.
                case R.id.textViewReservations:{

                    ActionMenu.show(activity, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {

                            switch(msg.arg1){
                                case R.id.lay_appointment_listing_item_menu_close:{
                                    startSearch(findViewById(R.id.start_filter));
                                    break;
                                }
                            }
                        return false;
                        }
                    }, "?", findViewById(R.id.fr_to_series));


                } break;
            }

            return true;
        }
    };

    /**
     * button_1 is the confirm choice. Each selected id is passed to deleteAndReschedule, then the
     * search reruns to rebuild the list. Any other button returns false and leaves the data
     * unchanged.
     */
    final Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch(msg.arg1){
                case R.id.button_1: {

                    ArrayList <Long> selectedIds = ((AppointmentAdapter)adapter).getSelectedIds();
                    for(long i : selectedIds){
                        DiscountRecords.deleteAndReschedule(i, activity, dbHelper);
                    }

                    startSearch((ImageView) findViewById(R.id.start_filter));
                    return true;
                }

            }
            return false;
        }
    };

    /**
     * Back first leaves selection mode and restores the cancel button; only a back press outside
     * selection mode finishes the activity with RESULT_OK.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if(keyCode == KeyEvent.KEYCODE_BACK) {

            if(adapter != null && ((AppointmentAdapter)adapter).isSelectionMode()){

                ((AppointmentAdapter)adapter).toggleSelectionMode();
                findViewById(R.id.ok_btn).setVisibility(View.GONE);
                findViewById(R.id.cancel_btn).setVisibility(View.VISIBLE);

                return true;

            }else {
                setResult(Activity.RESULT_OK);
                finish();
            }
            return true;
        }



        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored entirely.
        if( resultCode == Activity.RESULT_OK){

            // After the permission flow, a granted permission triggers the storage path migration
            // and then re-runs the export by feeding a message straight into menuCallback.
            if(requestCode == 17032){
                PermissionHelper permissionHelper = new PermissionHelper();
                permissionHelper.handleResult(activity, data);
                if(permissionHelper.hasPermission(getApplicationContext())){
                    PrefStore.migrateStoragePath(getApplicationContext());

                    Message message = new Message();
                    message.arg1 = R.id.textViewAppointments;
                    menuCallback.handleMessage(message);
                    return ;
                }
            }

            // A date result is applied only when all four extras (svi, y, m, d) are present.
            if ( (requestCode == datePickerRequestCode   ) &&  data.hasExtra("svi")  &&  data.hasExtra("y")  &&
                 data.hasExtra("m")                        &&  data.hasExtra("d")){

                // Any svi other than the start view is treated as the end date.
                if (data.getIntExtra("svi", 0)      ==   R.id.day_start){

                    fromDate.set(Calendar.YEAR,             data.getExtras().getInt("y"));
                    fromDate.set(Calendar.MONTH,            data.getExtras().getInt("m"));
                    fromDate.set(Calendar.DAY_OF_MONTH,     data.getExtras().getInt("d"));

                    // The start is moved to 00:00:00 so the whole first day is included; the
                    // millisecond field is left as it was.
                    fromDate.set(Calendar.HOUR_OF_DAY,      0);
                    fromDate.set(Calendar.MINUTE,           0);
                    fromDate.set(Calendar.SECOND,           0);

                    ReservationListUtils.saveStoredTimeMillis(getApplicationContext(), true, fromDate.getTimeInMillis());
                }else{
                    toDate.set(Calendar.YEAR,               data.getExtras().getInt("y"));
                    toDate.set(Calendar.MONTH,              data.getExtras().getInt("m"));
                    toDate.set(Calendar.DAY_OF_MONTH,       data.getExtras().getInt("d"));

                    // The end is set to 23:56:00 on the chosen day, and the new end time is saved
                    // for later visits.
                    toDate.set(Calendar.HOUR_OF_DAY,        23);
                    toDate.set(Calendar.MINUTE,             56);
                    toDate.set(Calendar.SECOND,             0);

                    ReservationListUtils.saveStoredTimeMillis(getApplicationContext(), false, toDate.getTimeInMillis());
                }


                ((TextView) findViewById(R.id.day_start)).setText(TimeFormat.formatDate(activity, fromDate));
                ((TextView) findViewById(R.id.day_end)).setText( TimeFormat.formatDate(activity, toDate));
                // Both labels are refreshed even though only one date changed, and then the search
                // reruns over the new range.
                startSearch((ImageView) findViewById(R.id.start_filter));
            }

            // A result for request code 8940 simply reruns the search.
            if( (requestCode == 8940   ) ) {
                startSearch((ImageView) findViewById(R.id.start_filter));
            }
        }
    }

    /**
     * After a configuration change the insets are applied again, and clicking start_filter fires
     * its listener, which reruns the search.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdge(activity, R.id.layout_search_root);
        findViewById(R.id.start_filter).performClick();
    }

    /**
     * The menu key opens the date range popup instead of an options menu; returning false keeps
     * the system menu from showing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new DateRangeDialog().showOptionsPopup(activity, menuCallback, fromDate, toDate, false);
        return false;
    }

    /**
     * Stops the ad, cancels any running search and closes the database helper. It also sets the
     * same "-1 / empty to_time" result that the cancel button returns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // Cancelling here stops a pending adapter swap from touching the list after teardown,
        // because the posted runnable checks isCancelled.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        searchTask = null;
        if (dbHelper != null) {
            dbHelper.close();
        }
        Intent intent = new Intent();
        intent.putExtra("y", -1);
        intent.putExtra("m", -1);
        intent.putExtra("d", -1);
        intent.putExtra("to_time", "");
        setResult(RESULT_OK, intent);
    }

    /**
     * The ad view is paused before the activity pauses, and resumed after it resumes, only when
     * one is present.
     */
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

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Raw AsyncTask. onPreExecute disables the search and cancel buttons, doInBackground runs
     * search, and onPostExecute re-enables both buttons.
     */
    class SearchTask extends AsyncTask {

        private Handler handler     = null;
        private long    id          = -1;
        SearchMode      mode        = null;

        /**
         * The id is stored, but search queries the activity's selectedId together with this task's
         * SearchMode field, which shadows the activity's int mode.
         */
        public SearchTask(Handler handler, long groupId, SearchMode mode) {

            this.id         = groupId;
            this.handler    = handler;
            this.mode       = mode;
        }

        /**
         * The button updates are posted to the handler rather than applied directly.
         */
        @Override
        protected void onPreExecute() {
            if(handler == null){
                return ;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ImageView)activity.findViewById(R.id.start_filter)).setEnabled(false);
                    ((ImageButton)activity.findViewById(R.id.cancel_btn)).setEnabled(false);
                }
            });
        }

        /**
         * Returns 0 when the handler is missing or after posting the new adapter.
         */
        protected Integer search(Void... params) {
            if(handler == null){
                return 0;
            }

            try{
                // A cancel(true) that arrives during this pause interrupts the sleep; the
                // exception is swallowed and loading continues.
                Thread.sleep(200);
            }catch (Exception e){

            }

            // Loads appointments between the start and end times in milliseconds for the selected
            // service or group.
            AppointmentBinder binder = new AppointmentBinder();
            ArrayList<ContentValues> list = binder.loadItems(selectedId, mode, handler, activity, dbHelper, settingsValues,
                                                             fromDate.getTimeInMillis(), toDate.getTimeInMillis(), "");
            // The new adapter is built on the background thread; the adapter field and the
            // RecyclerView are updated only when the posted runnable runs on the handler's thread,
            // and not at all if this task was cancelled by then.
            final AppointmentAdapter newAdapter = new AppointmentAdapter(SearchResourceRsv_v2.this, dbHelper, list, "");


            if (newAdapter == null) {
                return 1;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }
                    adapter = newAdapter;
                    recyclerView.setAdapter(adapter);
                }
            });

            return 0;
        }

        /**
         * Bridges the raw AsyncTask signature to the typed search method.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return search((Void[])params);
        }

        /**
         * AsyncTask calls this only for tasks that were not cancelled. A replaced task therefore
         * leaves the buttons disabled, and the newer task re-enables them when it finishes.
         */
        @Override
        protected void onPostExecute(Object result) {
            onSearchFinished((Integer)result);
        }

        /**
         * Re-enables the search and cancel buttons through the handler; it does nothing if the
         * handler is null.
         */
        protected void onSearchFinished(Integer result) {

            if(handler == null){
                return ;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((ImageView)activity.findViewById(R.id.start_filter)).setEnabled(true);
                    ((ImageButton)activity.findViewById(R.id.cancel_btn)).setEnabled(true);
                }
            });
        }
    }
}
