package gmin.app.reservations.dds.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static gmin.app.reservations.dds.free.PeopleJobsTest.*;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.AppointmentDataAccess;
import app.data.ColorLookup;
import app.data.ContentRecord;
import app.data.DatabaseHelper;
import app.data.DiscountRecords;
import views.AppointmentBlock;

/** J2 day grid, J3 details, J4 add, J5 edit/delete/park/copy/move, J6 contact: from the app's start on data made here. */
@RunWith(RobolectricTestRunner.class)
public class GridJobsTest {

    DatabaseHelper db;
    long room, anna, r1, r2, r3;   // r1 today 9:00 (Anna), r2 today 12:00 (Ben), r3 tomorrow 10:00 (Anna)

    static long at(int dayOffset, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    long reservation(Activity a, long start, long customer, String name) {
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.appointmentATS), start);
        v.put(a.getString(R.string.duration), 3600000L);
        v.put(a.getString(R.string.serviceId), room);
        v.put(a.getString(R.string.userServices), "" + customer);
        v.put(a.getString(R.string.suggId), ColorLookup.getSelected(a, db).getAsLong("_id"));
        v.put(a.getString(R.string.customer), name);
        return DiscountRecords.insertRow(v, a, db);
    }

    long customer(Activity a, String name, String phone, String mail) {
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.cu_key_name), name);
        v.put(a.getString(R.string.cu_key_surname), "Test");
        v.put(a.getString(R.string.cu_key_vphone), phone);
        v.put(a.getString(R.string.cu_key_vmail), mail);
        return CreateUserActivity.saveCustomer(a, db, -1, v);
    }

    /** Starts the app, makes one resource, two customers and three reservations on two days, and reopens the grid. */
    Activity mainWithData() throws Exception {
        Activity first = AppStartTest.startApp();
        db = new DatabaseHelper(first);
        ContentValues res = new ContentValues();
        res.put(first.getString(R.string.res_COLUMN_RESVALUES), "Room T");
        res.put(first.getString(R.string.res_COLUMN_RESVALUES2), "Window side");
        res.put(first.getString(R.string.res_COLUMN_ASSOCIATION), 1);
        room = AppointmentDataAccess.insert(res, first, db);
        anna = customer(first, "Anna", "+15550001", "anna@example.com");
        long ben = customer(first, "Ben", "+15550002", "ben@example.com");
        r1 = reservation(first, at(0, 9), anna, "Anna");
        r2 = reservation(first, at(0, 12), ben, "Ben");
        r3 = reservation(first, at(1, 10), anna, "Anna");
        Activity main = AppStartTest.start(new Intent(first, CsAppMl22Activity.class));
        waitFor(() -> block(main, r1) != null);
        return main;
    }

    static void find(View v, Class<?> cls, ArrayList<View> out) {
        if (cls.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), cls, out);
    }

    static AppointmentBlock block(Activity main, long id) {
        ArrayList<View> all = new ArrayList<>();
        find(main.getWindow().getDecorView(), AppointmentBlock.class, all);
        for (View v : all) if (((AppointmentBlock) v).appointmentId == id) return (AppointmentBlock) v;
        return null;
    }

    /** Long-presses a reservation block and taps an item of its menu. */
    static void blockMenu(Activity main, long id, int item) throws Exception {
        block(main, id).performLongClick();
        idle();
        popupClick(item);
    }

    ContentValues row(Activity a, long id) { return DiscountRecords.loadValues(id, a, db); }

    long start(Activity a, long id) { return row(a, id).getAsLong(a.getString(R.string.appointmentATS)); }

    @Test
    public void j2_dayGrid() throws Exception {
        Activity main = mainWithData();
        assertNotNull(block(main, r2));
        waitFor(() -> block(main, r3) != null);   // the day grid shows both days
        ArrayList<View> buttons = new ArrayList<>();
        find(main.getWindow().getDecorView(), views.ServiceButton.class, buttons);
        boolean roomShown = false;
        for (View b : buttons) roomShown |= ((views.ServiceButton) b).serviceId == room;
        assertTrue("resource button", roomShown);
        // today's date button switches to today's hour grid
        ArrayList<View> dates = new ArrayList<>();
        find(main.getWindow().getDecorView(), views.DateButton.class, dates);
        dates.get(0).performClick();
        waitFor(() -> block(main, r3) == null && block(main, r1) != null);
        assertNull(block(main, r3));
        assertNotNull(block(main, r2));
        // next day shows tomorrow's reservation and not today's
        main.findViewById(R.id.main_next_button).performClick();
        waitFor(() -> block(main, r3) != null && block(main, r1) == null);
        assertNotNull(block(main, r3));
        assertNull(block(main, r1));
        main.findViewById(R.id.main_prev_button).performClick();
        waitFor(() -> block(main, r1) != null);
        assertNotNull(block(main, r1));
        // the grid and the date header scroll together
        main.findViewById(R.id.main_grid_hscroll).scrollTo(120, 0);
        assertTrue(main.findViewById(R.id.main_grid_hscroll).getScrollX() > 0);
        assertEquals(main.findViewById(R.id.main_grid_hscroll).getScrollX(), main.findViewById(R.id.horizontal_scrollview_capt).getScrollX());
        // zoom (menu 373) changes the stored scale
        float before = main.getSharedPreferences(main.getPackageName(), 0).getFloat(main.getString(R.string.pref_zoom_factor), 1);
        AppointmentBlock unzoomed = block(main, r1);
        mainMenu(main, R.id.btu_options_eport);
        waitFor(() -> block(main, r1) != null && block(main, r1) != unzoomed);
        assertNotEquals(before, main.getSharedPreferences(main.getPackageName(), 0).getFloat(main.getString(R.string.pref_zoom_factor), 1), 0.001f);
        // the main menu's labels name what each item opens
        String[][] opens = {{"Resources", "ResourcesListAct"}, {"Customers", "CustomersActivity"}, {"Mass message", "MassMessageActivity2"},
                {"Monthly report", "SelRsvItems4rptDlg"}, {"Settings", "AppConfigActivity"}, {"Tasks", "ToDoTasksActivity"}};
        for (String[] o : opens) {
            main.findViewById(R.id.main_menu_button).performClick();
            ArrayList<View> item = new ArrayList<>();
            popup().findViewsWithText(item, o[0], View.FIND_VIEWS_WITH_TEXT);
            item.get(0).performClick();
            idle();
            assertTrue(o[0], shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("." + o[1]));
        }
        // date button opens the date picker
        main.findViewById(R.id.main_date_button).performClick();
        assertTrue(next(main) instanceof DatePickerAct);
    }

    @Test
    public void j3_details() throws Exception {
        Activity main = mainWithData();
        block(main, r2).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layer_manager).getVisibility());
        assertTrue(allText(main.findViewById(R.id.layer_manager)), allText(main.findViewById(R.id.layer_manager)).contains("Ben"));
        ArrayList<View> buttons = new ArrayList<>();
        find(main.getWindow().getDecorView(), views.ServiceButton.class, buttons);
        for (View b : buttons) if (((views.ServiceButton) b).serviceId == room) b.performClick();
        idle();
        assertTrue(allText(main.findViewById(R.id.layer_manager)).contains("Room T"));
        // back hides the panel
        main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        waitFor(() -> main.findViewById(R.id.layer_manager).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.layer_manager).getVisibility());
        // a parked reservation shows its details too
        blockMenu(main, r1, R.id.block_menu_park);
        ArrayList<View> parked = new ArrayList<>();
        waitFor(() -> { parked.clear(); find(main.findViewById(R.id.cached_reservations_row), views.CachedAppointmentButton.class, parked); return parked.size() > 0; });
        parked.get(0).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layer_manager).getVisibility());
        assertTrue(allText(main.findViewById(R.id.layer_manager)).contains("Anna"));
    }

    @Test
    public void j4_addReservation() throws Exception {
        Activity main = mainWithData();
        Calendar c = Calendar.getInstance();
        // mistake: a new reservation on the slot Anna already has is not saved
        ((CsAppMl22Activity) main).showSlotMenuPopup(main.findViewById(R.id.main_grid_layout), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 9, 0, room, "Room T");
        popupClick(R.id.slot_menu_new_button);
        Activity clash = next(main);
        assertTrue(clash instanceof AddReservationActivity);
        clash.findViewById(R.id.scwAddReservActconfirmImgButt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));   // the save runs 20 ms after the tap
        assertFalse(clash.isFinishing());
        clash.finish();

        c.add(Calendar.DAY_OF_MONTH, 3);   // a new reservation lasts a day: three days on the room is free
        ((CsAppMl22Activity) main).showSlotMenuPopup(main.findViewById(R.id.main_grid_layout), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 9, 0, room, "Room T");
        popupClick(R.id.slot_menu_new_button);
        Activity add = next(main);
        ((EditText) add.findViewById(R.id.scwAddReservActcustomerdatecodeAutoCompleteTextView2)).setText("Carla");
        add.findViewById(R.id.imgViewErrAdd).performClick();
        Activity cu = next(add);
        assertTrue(cu instanceof CreateUserActivity);
        ((EditText) cu.findViewById(R.id.cu_name)).setText("Carla");
        cu.findViewById(R.id.cu_save).performClick();
        returnResult(add, cu);
        // persons: the picker's cancel closes it; then add Anna in the picker
        add.findViewById(R.id.imgViewErrAdd).performLongClick();
        Activity cancelled = next(add);
        cancelled.findViewById(R.id.img_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        add.findViewById(R.id.imgViewErrAdd).performLongClick();
        Activity persons = next(add);
        assertTrue(persons instanceof SelPersonsAct);
        ArrayList<View> boxes = new ArrayList<>();
        waitFor(() -> { boxes.clear(); find(persons.findViewById(R.id.weekList), app.widgets.SelectableCheckBox.class, boxes); return boxes.size() > 2; });
        for (View b : boxes) if (((app.widgets.SelectableCheckBox) b).recordId == anna) ((android.widget.CheckBox) b).setChecked(true);
        persons.findViewById(R.id.img_ok).performClick();
        returnResult(add, persons);
        add.findViewById(R.id.scwAddReservActconfirmImgButt).performClick();
        waitFor(add::isFinishing);
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), add.isFinishing());
        ArrayList<ContentRecord> list = DiscountRecords.queryRangeList(main, db, 1, at(3, 0), at(3, 23));
        ContentValues added = null;
        for (ContentRecord r : list) if (r.getValues().getAsLong(main.getString(R.string.appointmentATS)) / 60000 == at(3, 9) / 60000) added = row(main, r.getTimestamp());
        assertNotNull("saved on day 3 at 9:00", added);
        assertEquals(room, (long) added.getAsLong(main.getString(R.string.serviceId)));
        assertTrue(DiscountRecords.parseIds(added.getAsString(main.getString(R.string.userServices))).contains(anna));
    }

    @Test
    public void j5_editDeleteParkCopyMove() throws Exception {
        Activity main = mainWithData();
        // edit opens the editor on the reservation
        blockMenu(main, r1, R.id.block_menu_edit);
        Activity edit = next(main);
        assertEquals(r1, edit.getIntent().getLongExtra("appointment_db_id", -1));
        edit.findViewById(R.id.scwAddReservActconfirmImgButt).performClick();
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
        assertEquals(at(0, 9) / 60000, start(main, r1) / 60000);
        // copy: the copy waits in the parked row
        LinearLayout parkedRow = main.findViewById(R.id.cached_reservations_row);
        int parkedBefore = parkedRow.getChildCount();
        blockMenu(main, r1, R.id.block_menu_duplicate);
        waitFor(() -> parkedRow.getChildCount() == parkedBefore + 1 && block(main, r2) != null);
        assertEquals(parkedBefore + 1, parkedRow.getChildCount());
        // park: r2 goes to the parked row
        blockMenu(main, r2, R.id.block_menu_park);
        waitFor(() -> parkedRow.getChildCount() == parkedBefore + 2 && block(main, r2) == null && block(main, r1) != null);
        assertNull(block(main, r2));
        assertEquals(parkedBefore + 2, parkedRow.getChildCount());
        ArrayList<View> parked = new ArrayList<>();
        find(parkedRow, views.CachedAppointmentButton.class, parked);
        for (View b : parked) if (((views.CachedAppointmentButton) b).appointmentId == r2) b.performClick();
        idle();
        // move the parked reservation to tomorrow; the day grid keeps its time (the "Move" button carries the copy_button id)
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DAY_OF_MONTH, 1);
        ((CsAppMl22Activity) main).showSlotMenuPopup(main.findViewById(R.id.main_grid_layout), t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH), 15, 0, room, "Room T");
        popupClick(R.id.slot_menu_copy_button);
        waitFor(() -> block(main, r2) != null);
        assertEquals(at(1, 12) / 60000, start(main, r2) / 60000);
        assertNotNull(block(main, r2));
        // delete r1 after confirming
        blockMenu(main, r1, R.id.block_menu_delete);
        confirm();
        assertEquals(0, row(main, r1).size());
    }

    @Test
    public void j6_contactCustomer() throws Exception {
        Activity main = mainWithData();
        blockMenu(main, r2, R.id.block_menu_notice_button);   // forward the reservation by mail
        View list = popup();
        assertTrue(allText(list), allText(list).contains("Ben"));
        LinearLayout rows = list.findViewById(R.id.value_line_linearlayout);
        for (int i = 0; i < rows.getChildCount(); i++) if (rows.getChildAt(i) instanceof LinearLayout) rows.getChildAt(i).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertFalse(mail.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
        assertArrayEquals(new String[]{"ben@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Ben has a phone and no note: SMS and call reach his number
        blockMenu(main, r2, R.id.block_menu_sms_button);
        ((LinearLayout) popup().findViewById(R.id.value_line_linearlayout)).getChildAt(1).performClick();   // the row under the top line
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:+15550002", sms.getDataString());
        assertFalse(sms.getStringExtra("sms_body").isEmpty());
        android.content.ComponentName dialer = new android.content.ComponentName("dialer", "dialer.Dial");   // the device's dialer
        android.content.IntentFilter dial = new android.content.IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        blockMenu(main, r2, R.id.getDialButton);
        ((LinearLayout) popup().findViewById(R.id.value_line_linearlayout)).getChildAt(1).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+15550002", call.getDataString());
    }
}
