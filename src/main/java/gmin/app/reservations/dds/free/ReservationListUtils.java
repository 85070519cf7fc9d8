/*
 * Manages the search date range and the result lists of two search screens. The start and end of
 * the range are kept in the package-named preferences. One set of public methods belongs to each
 * screen; each passes that screen's header, list and clear-button ids to the shared private
 * methods. fillList loads the matches on the calling thread and builds the rows on the handler;
 * each row's tag holds the reservation id. checked then reads those tags back to count rows or
 * delete reservations, and bindSelectAll ties the header box to every row.
 */
package gmin.app.reservations.dds.free;

import app.appointments.AppointmentBinder;
import app.appointments.AppointmentItem;
import app.data.DatabaseHelper;
import app.data.DiscountRecords;
import app.data.TimeFormat;

import search.SearchMode;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The date range the searches share (kept in the preferences between visits), and the plain
 * result list of the older search screens: one check box per found reservation, a header with
 * a select-all box and the count, and deletion of the checked reservations.
 */
public class ReservationListUtils {

    /**
     * Both keys live in the preferences file named after the package, which SelRsvItems4rptDlg
     * also uses.
     */
    private static final String KEY_START = "srch_range_start";
    private static final String KEY_END = "srch_range_end";

    /** The stored start (isStart) or end of the last search range; today to 30 days on at first. */
    public static long getStoredTimeMillis(Context context, boolean isStart) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // -1 marks an unset value, so a stored -1 would also be treated as unset.
        long stored = prefs.getLong(isStart ? KEY_START : KEY_END, -1);
        if (stored != -1)
            return stored;
        // The defaults cover today at 00:00:00.000 through 30 days later at 23:56:00.000; if today
        // is the 1st, the end falls on the 31st, or on the 1st of the next month in a 30-day
        // month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (isStart) {
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
        } else {
            cal.add(Calendar.DAY_OF_MONTH, 30);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 56);
        }
        return cal.getTimeInMillis();
    }

    public static void saveStoredTimeMillis(Context context, boolean isStart, long millis) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // apply writes to disk in the background; later reads through the same preferences object
        // see the new value at once.
        prefs.edit().putLong(isStart ? KEY_START : KEY_END, millis).apply();
    }

    // ---- SearchResourceReservationAct (ac_resource_search) ----

    /** Runs on the search task's thread: loads the matches, then fills the list on the handler. */
    public static void populateReservationList(long id, SearchMode mode, Handler handler, Activity activity,
                                               DatabaseHelper dbHelper, ContentValues prefs,
                                               Calendar from, Calendar to, String text) {
        // Must run off the UI thread, because fillList loads the items before it posts anything.
        fillList(id, mode, handler, activity, dbHelper, prefs, from, to, text,
                R.id.RelativeLayout_DateRangeTextFilter, R.id.LinearLayout_DateTimeList, R.id.ImageButton_CommandDayView);
    }

    /** Hides a shown result list, shows a hidden one. */
    public static void toggleListVisibility(Activity activity) {
        // The choice depends only on whether the list is visible, and the header and clear button
        // follow the list.
        toggle(activity, R.id.RelativeLayout_DateRangeTextFilter, R.id.LinearLayout_DateTimeList, R.id.ImageButton_CommandDayView);
    }

    /** Counts the checked reservations; with countOnly false they are deleted as well. */
    public static int countCheckedItems(Activity activity, DatabaseHelper dbHelper, boolean countOnly) {
        // Each delete goes through DiscountRecords.deleteAndReschedule; the rows stay in the list
        // afterwards.
        return checked(activity, dbHelper, countOnly, R.id.LinearLayout_DateTimeList);
    }

    public static void bindSelectAllCheckBox(Activity activity) {
        bindSelectAll(activity, R.id.RelativeLayout_DateRangeTextFilter, R.id.LinearLayout_DateTimeList);
    }

    // ---- SearchReservationActivity (activity_search_reservation) ----

    public static void search(long id, SearchMode mode, Handler handler, Activity activity,
                              DatabaseHelper dbHelper, ContentValues prefs,
                              Calendar from, Calendar to, String text) {
        fillList(id, mode, handler, activity, dbHelper, prefs, from, to, text,
                R.id.header_sv, R.id.table_sv, R.id.button_clear);
    }

    /** Hides the result list and its header and empties it. */
    public static void resetView(Activity activity) {
        // Children are removed first, so a later toggle or count finds an empty list.
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.table_sv);
        list.removeAllViews();
        showList(activity, false, R.id.header_sv, R.id.table_sv, R.id.button_clear);
    }

    public static int clearResults(Activity activity, DatabaseHelper dbHelper, boolean countOnly) {
        return checked(activity, dbHelper, countOnly, R.id.table_sv);
    }

    public static void initViews(Activity activity) {
        bindSelectAll(activity, R.id.header_sv, R.id.table_sv);
    }

    // ---- shared ----

    private static void fillList(long id, SearchMode mode, Handler handler, final Activity activity,
                                 DatabaseHelper dbHelper, ContentValues prefs, Calendar from, Calendar to,
                                 String text, final int headerId, final int listId, final int clearId) {
        // The items are loaded here on the caller's thread, before any view is touched.
        final ArrayList<AppointmentItem> items = new AppointmentBinder().loadItems(id, mode, handler, activity,
                dbHelper, prefs, from.getTimeInMillis(), to.getTimeInMillis(), text);

        // All view changes are posted to the handler, so they run on the handler's thread together
        // and in order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout list = (LinearLayout) activity.findViewById(listId);
                list.removeAllViews();
                // One Calendar is reused for every row, since each loop pass sets its time anew.
                Calendar cal = Calendar.getInstance();
                for (AppointmentItem item : items) {
                    cal.setTimeInMillis(item.startTime);
                    CheckBox row = new CheckBox(activity);
                    row.setText(TimeFormat.formatDateTime(activity, cal) + "   " + item.title);
                    // The tag holds the reservation id, which checked casts back to a Long.
                    row.setTag(item.id);
                    list.addView(row);
                }
                View header = activity.findViewById(headerId);
                ((TextView) header.findViewById(R.id.rlu_count)).setText(String.valueOf(items.size()));
                ((CheckBox) header.findViewById(R.id.rlu_select_all)).setChecked(false);
                showList(activity, true, headerId, listId, clearId);
            }
        });
    }

    private static void showList(Activity activity, boolean show, int headerId, int listId, int clearId) {
        // GONE removes the views from layout rather than only hiding them.
        int visibility = show ? View.VISIBLE : View.GONE;
        activity.findViewById(headerId).setVisibility(visibility);
        activity.findViewById(listId).setVisibility(visibility);
        activity.findViewById(clearId).setVisibility(visibility);
    }

    private static void toggle(Activity activity, int headerId, int listId, int clearId) {
        boolean shown = activity.findViewById(listId).getVisibility() == View.VISIBLE;
        showList(activity, !shown, headerId, listId, clearId);
    }

    private static int checked(Activity activity, DatabaseHelper dbHelper, boolean countOnly, int listId) {
        LinearLayout list = (LinearLayout) activity.findViewById(listId);
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children that are not check boxes, and unticked rows, are not counted.
            if (!(row instanceof CheckBox) || !((CheckBox) row).isChecked())
                continue;
            count++;
            if (!countOnly)
                DiscountRecords.deleteAndReschedule((Long) row.getTag(), activity, dbHelper);
        }
        return count;
    }

    private static void bindSelectAll(Activity activity, int headerId, final int listId) {
        final Activity act = activity;
        // The select-all box is looked up inside this screen's header, so each screen binds its
        // own box.
        CheckBox selectAll = (CheckBox) activity.findViewById(headerId).findViewById(R.id.rlu_select_all);
        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The list is looked up again on each change, so the listener always sees the rows
                // present at that moment.
                LinearLayout list = (LinearLayout) act.findViewById(listId);
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (list.getChildAt(i) instanceof CheckBox)
                        ((CheckBox) list.getChildAt(i)).setChecked(isChecked);
                }
            }
        });
    }
}
