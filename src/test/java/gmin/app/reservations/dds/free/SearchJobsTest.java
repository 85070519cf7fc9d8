/*
 * Drives the search, search-by-resource or staff, report and history flows through the real
 * screens, starting from the main activity and clicking as a user would. mainWithData seeds rooms,
 * a customer and reservations directly through the DAO classes, and the static seeding helpers are
 * also used by ResourcesTest. Search results arrive asynchronously, so search() treats a search as
 * finished when the RecyclerView holds a new adapter object and the screen's search control is
 * enabled again. Helpers from PeopleJobsTest move the main looper along and return the activity
 * that each click started.
 */
package gmin.app.reservations.dds.free;

import static gmin.app.reservations.dds.free.PeopleJobsTest.idle;
import static gmin.app.reservations.dds.free.PeopleJobsTest.next;
import static gmin.app.reservations.dds.free.PeopleJobsTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.AppointmentDataAccess;
import app.data.ColorLookup;
import app.data.DatabaseHelper;
import app.data.DiscountRecords;
import app.data.NoteRecords;
import gmin.app.reservations.dds.free.history.ActEditHistoryEntry;
import gmin.app.reservations.dds.free.history.DlgAddHistClosingComment;
import gmin.app.reservations.dds.free.timeline_rsv.ActTimeLineRsv;
import gmin.app.reservations.dds.free.srch2.SearchResourceRsv_v2;
import gmin.app.reservations.dds.free.srch2.SearchRsv_v2;

/** J10 search, J11 search by resource or staff, J12 reports, J13 reservation history, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    static void layout(View v) {
        // A fixed 1080 by 4000 pixel size makes a RecyclerView lay out and bind its rows; without
        // it, getChildAt finds no row views.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** Runs a search and waits for the new result list. */
    static RecyclerView.Adapter search(Activity a, int listId, Runnable start) throws Exception {
        RecyclerView rv = a.findViewById(listId);
        // The current adapter is kept so the wait below can tell a finished search, which installs
        // a new adapter instance, from the list already shown. A search that kept the same adapter
        // would time out here.
        RecyclerView.Adapter before = rv.getAdapter();
        start.run();
        waitFor(() -> rv.getAdapter() != before);
        // The text search screen (rcv_result_set) re-enables usi_search, while the by-resource and
        // by-staff screens re-enable start_filter. Waiting on the right control ensures the search
        // has fully finished before rows are counted.
        waitFor(() -> a.findViewById(listId == R.id.rcv_result_set ? R.id.usi_search : R.id.start_filter).isEnabled());
        layout(rv);
        return rv.getAdapter();
    }

    /**
     * Saves a customer through the same static method CreateUserActivity uses, passing -1 as its
     * id argument. The returned value is what callers use as the customer id.
     */
    static long customer(Activity a, String first, String last) {
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.cu_key_name), first);
        v.put(a.getString(R.string.cu_key_surname), last);
        return CreateUserActivity.saveCustomer(a, new DatabaseHelper(a), -1, v);
    }

    /**
     * Inserts a reservation at 10:00 on the day dayOffset days from today, lasting 3600000 ms,
     * which is one hour. Seconds and milliseconds keep the current time. The customer id is stored
     * as text in the sservice column and the staff id in the stype column.
     */
    static long reservation(Activity a, long resource, long customer, long staff, int dayOffset, String notes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.app_sqlite_events_datetime_active), c.getTimeInMillis());
        v.put(a.getString(R.string.app_sqlite_events_datetime_length), 3600000L);
        v.put(a.getString(R.string.app_sqlite_events_suser), resource);
        v.put(a.getString(R.string.app_sqlite_events_sservice), "" + customer);
        v.put(a.getString(R.string.app_sqlite_events_stype), staff);
        v.put(a.getString(R.string.app_sqlite_events_notes), notes);
        long id = DiscountRecords.insertRow(v, a, new DatabaseHelper(a));
        // A zero or negative id means the insert failed, so the test stops here instead of later
        // with a confusing count.
        assertTrue(id > 0);
        return id;
    }

    /**
     * Set by mainWithData and read by tests that check which customer id a screen receives.
     */
    long cust;

    static long room(Activity a, String name) {
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.res_COLUMN_RESVALUES), name);
        v.put(a.getString(R.string.res_COLUMN_ASSOCIATION), 1);
        // Returns the new resource's row id; the association column is always set to 1 here.
        return AppointmentDataAccess.insert(v, a, new DatabaseHelper(a));
    }

    /** Starts the app and makes two rooms, a customer and two of her reservations (today, tomorrow) in one room. */
    Activity mainWithData() throws Exception {
        Activity main = AppStartTest.startApp();
        long room = room(main, "Room S");
        room(main, "Room E");
        cust = customer(main, "Quinn", "Vexley");
        // The staff id is whichever record ColorLookup.getSelected returns. Only the first
        // reservation gets it, while the second gets -1, so j11 expects Room S exactly once for
        // that staff member.
        long staff = ColorLookup.getSelected(main, new DatabaseHelper(main)).getAsLong("_id");
        reservation(main, room, cust, staff, 0, "zebra plan one");
        reservation(main, room, cust, -1, 1, "zebra plan two");
        return main;
    }

    static Activity searchMenu(Activity main, int item) throws Exception {
        // Opens the main options menu, taps item in the popup it shows, and returns the activity
        // that tap started.
        PeopleJobsTest.mainMenu(main, R.id.btu_options_iport);
        idle();
        PeopleJobsTest.popupClick(item);
        return next(main);
    }

    @Test
    public void j10_searchReservations() throws Exception {
        Activity main = mainWithData();

        // by text in the date range
        Activity s = searchMenu(main, R.id.search_menu_text);
        assertTrue(s instanceof SearchRsv_v2);
        ((EditText) s.findViewById(R.id.usi_text)).setText("zebra");
        // Both seeded reservations have "zebra" in their notes, so two rows are expected.
        RecyclerView.Adapter found = search(s, R.id.rcv_result_set, () -> s.findViewById(R.id.usi_search).performClick());
        assertEquals(2, found.getItemCount());
        ((EditText) s.findViewById(R.id.usi_text)).setText("no-such-words");
        // No notes match, yet a new adapter is still installed, so search() returns an empty list
        // instead of timing out.
        assertEquals(0, search(s, R.id.rcv_result_set, () -> s.findViewById(R.id.usi_search).performClick()).getItemCount());
        // mistake: an empty field starts no search
        ((EditText) s.findViewById(R.id.usi_text)).setText("");
        // The adapter is captured before the click because an empty field installs no new adapter,
        // so search() would wait forever.
        RecyclerView.Adapter kept = ((RecyclerView) s.findViewById(R.id.rcv_result_set)).getAdapter();
        s.findViewById(R.id.usi_search).performClick();
        // The pause and idle give any background search time to finish, so assertSame shows that
        // nothing replaced the adapter.
        Thread.sleep(300);
        idle();
        assertSame(kept, ((RecyclerView) s.findViewById(R.id.rcv_result_set)).getAdapter());

        // options popup -> multi-select, delete one found reservation
        ((EditText) s.findViewById(R.id.usi_text)).setText("zebra");
        // Searching again brings back both rows before multi-select starts.
        search(s, R.id.rcv_result_set, () -> s.findViewById(R.id.usi_search).performClick());
        s.findViewById(R.id.rec_menu).performClick();
        idle();
        // The textViewAll entry switches the list into multi-select, which the visible delete
        // button then confirms.
        PeopleJobsTest.popupClick(R.id.textViewAll);
        assertEquals(View.VISIBLE, s.findViewById(R.id.usi_delete_selected).getVisibility());
        RecyclerView rv = s.findViewById(R.id.rcv_result_set);
        // Layout is redone after the mode change so the row views exist for getChildAt(0).
        layout(rv);
        rv.getChildAt(0).findViewById(R.id.lay_appointment_listing_row_select).performClick();
        s.findViewById(R.id.usi_delete_selected).performClick();
        idle();
        // Deletion waits for confirmation, so confirm is passed as the action that starts the
        // reload. Two found rows minus one deleted leaves one.
        RecyclerView.Adapter after = search(s, R.id.rcv_result_set, PeopleJobsTest::confirm);
        assertEquals(1, after.getItemCount());

        // open the found reservation
        rv.getChildAt(0).findViewById(R.id.lay_appointment_listing_row_header).performClick();
        // Tapping the header expands the row, and the layout after it creates the action buttons
        // that the next line clicks.
        idle();
        layout(rv);
        rv.getChildAt(0).findViewById(R.id.lay_appointment_details_listing_item_actions1).performClick();
        // The reservation screen is not started here; only the recorded intent is read, and its
        // appointment_db_id must be a real, positive row id.
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(AddReservationActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getLongExtra("appointment_db_id", -1) > 0);

        // by customer, from the customers list
        Activity customers = PeopleJobsTest.menu(main, R.id.btu_options_apdown);
        ((EditText) customers.findViewById(R.id.search_loc_suggestions)).setText("vexley");
        // Typing in the suggestion field filters the customers list, and idle lets the filtered
        // rows be added.
        idle();
        ((LinearLayout) customers.findViewById(R.id.TxtRemindListLayout)).getChildAt(0).performClick();
        idle();
        // Tapping the only matching row shows a popup, and its btn_srs entry starts the search by
        // customer.
        PeopleJobsTest.popupClick(R.id.btn_srs);
        Activity byCustomer = next(customers);
        // The screen must receive the seeded customer's id as cid.
        assertEquals(cust, byCustomer.getIntent().getLongExtra("cid", -1));
        RecyclerView rv2 = byCustomer.findViewById(R.id.rcv_result_set);
        // One of her two reservations was deleted above, so the list is expected to settle at one
        // row.
        waitFor(() -> rv2.getAdapter() != null && rv2.getAdapter().getItemCount() == 1);
    }

    /**
     * Depth-first search for the first TextView, including Buttons, whose whole text equals text.
     * Returns null if no view matches.
     */
    static View withText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Opens the picker of the search-by screen and taps the entry labelled text. */
    static RecyclerView.Adapter pick(Activity s, String text) throws Exception {
        s.findViewById(R.id.action_id).performClick();
        idle();
        View item = withText(PeopleJobsTest.popup(), text);
        assertNotNull("no " + text, item);
        // The label text may sit in a non-clickable child, so its parent row is clicked in that
        // case.
        View target = item.isClickable() ? item : (View) item.getParent();
        // Both the by-resource and by-staff screens show their results in R.id.items.
        return search(s, R.id.items, target::performClick);
    }

    static int count(String text, String part) {
        // Counts non-overlapping occurrences of part. Splitting with limit -1 keeps trailing empty
        // pieces, so "aXbX" split on "X" gives three pieces, which means two matches. Quote makes
        // part a literal, not a regex.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void j11_searchByResourceAndStaff() throws Exception {
        Activity main = mainWithData();
        Activity byRoom = searchMenu(main, R.id.search_menu_by_resource);
        assertTrue(byRoom instanceof SearchResourceRsv_v2);
        // Both reservations are in Room S and none are in Room E; the picked name also replaces
        // the button's text.
        assertEquals(2, pick(byRoom, "Room S").getItemCount());
        assertEquals("Room S", ((android.widget.Button) byRoom.findViewById(R.id.action_id)).getText().toString());
        assertEquals(0, pick(byRoom, "Room E").getItemCount());

        Activity byStaff = searchMenu(main, R.id.search_menu_by_group);
        ContentValues st = ColorLookup.getSelected(main, new DatabaseHelper(main));
        // The staff entry's label is the title followed directly by the name, with no separator,
        // so it is built the same way here.
        pick(byStaff, st.getAsString(main.getString(R.string.key_button_title)) + st.getAsString(main.getString(R.string.key_button_name)));
        String shown = PeopleJobsTest.allText(byStaff.findViewById(R.id.items));
        // Only the first reservation has this staff id, while the second has -1, so Room S appears
        // once in the listed text.
        assertEquals(shown, 1, count(shown, "Room S"));
    }

    /**
     * Checks that the intent targets ActHtmlViewer, then turns its fp extra, a file URI, back into
     * a path and reads that file as UTF-8.
     */
    static String read(Intent viewer) throws Exception {
        assertEquals(ActHtmlViewer.class.getName(), viewer.getComponent().getClassName());
        return new String(java.nio.file.Files.readAllBytes(new java.io.File(Uri.parse(viewer.getStringExtra("fp")).getPath()).toPath()), "UTF-8");
    }

    @Test
    public void j12_reports() throws Exception {
        Activity main = mainWithData();
        Activity s = searchMenu(main, R.id.search_menu_text);
        ((EditText) s.findViewById(R.id.usi_text)).setText("zebra");
        search(s, R.id.rcv_result_set, () -> s.findViewById(R.id.usi_search).performClick());
        s.findViewById(R.id.rec_menu).performClick();
        idle();
        // The textViewAppointments entry exports the rows currently found.
        PeopleJobsTest.popupClick(R.id.textViewAppointments);
        // the first export asks for the storage folder, then runs
        Intent ask = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        // Answering the folder picker with a tree URI lets the export run. The next started
        // activity is then the viewer with the report file.
        shadowOf(s).receiveResult(ask, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AReports")));
        idle();
        Intent show = shadowOf(s).getNextStartedActivity();
        String html = read(show);
        // Both found reservations are in Room S, so the report names it twice.
        assertTrue(html, html.contains("zebra") && count(html, "Room S") == 2);

        // the viewer shows the file and shares it through the FileProvider
        Activity viewer = AppStartTest.start(show);
        // idleFor runs posts delayed by up to 300 ms, which a plain idle would leave queued, so
        // the WebView has loaded before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        String path = Uri.parse(show.getStringExtra("fp")).getPath();
        assertEquals(path, ((android.widget.TextView) viewer.findViewById(R.id.txViewActHtmlViewerFileName)).getText().toString());
        assertEquals("file:///" + path, shadowOf((android.webkit.WebView) viewer.findViewById(R.id.webViewActHtmlViewer)).getLastLoadedUrl());
        viewer.findViewById(R.id.butActHtmlViewerShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the prefix is compared, so the shared URI must use the app's "<package>.provider"
        // content authority instead of a file URI.
        assertEquals("content://" + viewer.getPackageName() + ".provider", send.getData().toString().substring(0, ("content://" + viewer.getPackageName() + ".provider").length()));
        viewer.findViewById(R.id.butActHtmlViewerPrint).performClick();
        // Print is clicked and the looper idled, but no outcome of printing is asserted.
        idle();

        // monthly report of the shown day (menu 374); a two-day booking's bar names its staff
        ContentValues staff = ColorLookup.getSelected(main, new DatabaseHelper(main)), twoDays = new ContentValues();
        // 2 * 86400000 ms is 48 hours.
        twoDays.put(main.getString(R.string.app_sqlite_events_datetime_length), 2 * 86400000L);
        // A new Room L reservation today with the selected staff id is inserted, then its length
        // is changed to two days.
        DiscountRecords.updateById(reservation(main, room(main, "Room L"), cust, staff.getAsLong("_id"), 0, "long"), twoDays, main, new DatabaseHelper(main));
        Activity rpt = PeopleJobsTest.menu(main, R.id.btu_options_eptt);
        rpt.findViewById(R.id.rptItemsOk).performClick();
        String monthly = read(shadowOf(rpt).getNextStartedActivity());
        // The staff member's first name must appear as the text closing a div, that is
        // "\">Name</div>", which is how the bar names its staff.
        assertTrue(monthly, monthly.contains("Room S") && monthly.contains("\">" + staff.getAsString(main.getString(R.string.Item_FIRST_NAME)) + "</div>"));
    }

    /**
     * Inserts a history note from 10:00 to 11:00 on the day dayOffset days from today, with times
     * from GridJobsTest.at. Returns the insert result, which the test uses as the note's id.
     */
    static long note(Activity a, int dayOffset, String title, String remarks) {
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.col_start), GridJobsTest.at(dayOffset, 10));
        v.put(a.getString(R.string.col_dateend), GridJobsTest.at(dayOffset, 11));
        v.put(a.getString(R.string.col_title), title);
        v.put(a.getString(R.string.col_remarks), remarks);
        return NoteRecords.insert(v, a, new DatabaseHelper(a));
    }

    @Test
    public void j13_reservationHistory() throws Exception {
        Activity main = mainWithData();
        long first = note(main, 0, "Check-in", "Keys handed over");
        note(main, 1, "Check-out", "Room left clean");
        // The range runs from midnight today to midnight two days on, which covers both notes.
        Activity tl = AppStartTest.start(new Intent(main, ActTimeLineRsv.class)
                .putExtra("st", GridJobsTest.at(0, 0)).putExtra("en", GridJobsTest.at(2, 0)));
        RecyclerView list = tl.findViewById(R.id.timelineRsvList);
        assertEquals(2, list.getAdapter().getItemCount());
        layout(list);
        // newest first: the check-out; expand the check-in and edit it
        String shown = PeopleJobsTest.allText(list);
        // The list is newest first, so the check-out remarks must come before the check-in
        // remarks.
        assertTrue(shown, shown.indexOf("Room left clean") < shown.indexOf("Keys handed over"));
        // Child 1 is the older check-in entry; expanding it and laying out again creates its edit
        // button.
        list.getChildAt(1).findViewById(R.id.timeline2_item_expand_button).performClick();
        idle();
        layout(list);
        list.getChildAt(1).findViewById(R.id.timeline2_item_edit_button).performClick();
        Activity edit = next(tl);
        assertTrue(edit instanceof ActEditHistoryEntry);
        assertEquals("Check-in", ((EditText) edit.findViewById(R.id.edTiTex)).getText().toString());
        ((EditText) edit.findViewById(R.id.edTiTex)).setText("Late check-in ");
        // The typed title ends with a space, and the saved title checked below has none, so saving
        // trims it.
        edit.findViewById(R.id.butDoEdit).performClick();
        assertTrue(edit.isFinishing());
        // Hands the finished edit screen's result back to the timeline screen before the stored
        // title is read.
        PeopleJobsTest.returnResult(tl, edit);
        assertEquals("Late check-in", NoteRecords.loadValues(first, main, new DatabaseHelper(main)).getAsString(main.getString(R.string.col_title)));

        // closing comment of the entry
        Activity close = AppStartTest.start(new Intent(tl, DlgAddHistClosingComment.class).putExtra("id", first));
        ((EditText) close.findViewById(R.id.etText)).setText("Paid in cash");
        // The closing comment is stored in the note's note_col_txt column, not in its title or
        // remarks.
        close.findViewById(R.id.btnOk).performClick();
        assertTrue(close.isFinishing());
        assertEquals("Paid in cash", NoteRecords.loadValues(first, main, new DatabaseHelper(main)).getAsString(main.getString(R.string.note_col_txt)));

        // a range with no history
        Activity none = AppStartTest.start(new Intent(main, ActTimeLineRsv.class)
                .putExtra("st", GridJobsTest.at(5, 0)).putExtra("en", GridJobsTest.at(6, 0)));
        // Days 5 to 6 hold no notes, so the empty view must be shown.
        assertEquals(View.VISIBLE, none.findViewById(R.id.timelineRsvEmpty).getVisibility());
    }
}
