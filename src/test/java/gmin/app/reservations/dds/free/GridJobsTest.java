package gmin.app.reservations.dds.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static gmin.app.reservations.dds.free.PeopleJobsTest.*;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    long room, anna, ben, r1, r2, r3;   // r1 today 9:00 (Anna), r2 today 12:00 (Ben), r3 tomorrow 10:00 (Anna)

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
        ben = customer(first, "Ben", "+15550002", "ben@example.com");
        r1 = reservation(first, at(0, 9), anna, "Anna");
        r2 = reservation(first, at(0, 12), ben, "Ben");
        r3 = reservation(first, at(1, 10), anna, "Anna");
        Activity main = AppStartTest.start(new Intent(first, CsAppMl22Activity.class));
        waitFor(() -> block(main, r1) != null);
        return main;
    }

    interface Cond { boolean ok(); }

    static void waitFor(Cond c) throws Exception {
        for (int i = 0; i < 100 && !c.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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

    static View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", w);
        return w.getContentView();
    }

    /** Long-presses a reservation block and taps an item of its menu. */
    static void blockMenu(Activity main, long id, int item) throws Exception {
        block(main, id).performLongClick();
        idle();
        popup().findViewById(item).performClick();
        idle();
    }

    ContentValues row(Activity a, long id) { return DiscountRecords.loadValues(id, a, db); }

    long start(Activity a, long id) { return row(a, id).getAsLong(a.getString(R.string.appointmentATS)); }

    @Test
    public void j2_dayGrid() throws Exception {
        Activity main = mainWithData();
        assertNotNull(block(main, r2));
        assertNotNull(block(main, r3));   // the day grid shows both days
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
        // zoom (menu 373) changes the stored scale
        float before = main.getSharedPreferences(main.getPackageName(), 0).getFloat(main.getString(2131820974), 1);
        Message m = new Message();
        m.arg1 = R.id.btu_options_eport;
        ((CsAppMl22Activity) main).mainMenuCallback.handleMessage(m);
        waitFor(() -> block(main, r1) != null);
        assertNotEquals(before, main.getSharedPreferences(main.getPackageName(), 0).getFloat(main.getString(2131820974), 1), 0.001f);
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
    }

    @Test
    public void j4_addReservation() throws Exception {
        Activity main = mainWithData();
        Calendar c = Calendar.getInstance();
        // mistake: a new reservation on the slot Anna already has is not saved
        ((CsAppMl22Activity) main).showSlotMenuPopup(main.findViewById(R.id.main_grid_layout), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 9, 0, room, "Room T");
        popup().findViewById(R.id.slot_menu_new_button).performClick();
        Activity clash = next(main);
        assertTrue(clash instanceof AddReservationActivity);
        clash.findViewById(R.id.scwAddReservActconfirmImgButt).performClick();
        waitFor(() -> false);
        assertFalse(clash.isFinishing());
        clash.finish();

        ((CsAppMl22Activity) main).showSlotMenuPopup(main.findViewById(R.id.main_grid_layout), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 15, 0, room, "Room T");
        popup().findViewById(R.id.slot_menu_new_button).performClick();
        Activity add = next(main);
        ((EditText) add.findViewById(R.id.scwAddReservActcustomerdatecodeAutoCompleteTextView2)).setText("Carla");
        add.findViewById(R.id.imgViewErrAdd).performClick();
        Activity cu = next(add);
        assertTrue(cu instanceof CreateUserActivity);
        ((EditText) cu.findViewById(R.id.cu_name)).setText("Carla");
        cu.findViewById(R.id.cu_save).performClick();
        returnResult(add, cu);
        add.findViewById(R.id.scwAddReservActconfirmImgButt).performClick();
        waitFor(add::isFinishing);
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), add.isFinishing());
        ArrayList<ContentRecord> list = DiscountRecords.queryRangeList(main, db, 1, at(0, 0), at(0, 23));
        boolean found = false;
        for (ContentRecord r : list) found |= r.getValues().getAsLong(main.getString(R.string.appointmentATS)) == at(0, 15);
        assertTrue("saved at 15:00", found);
    }

    @Test
    public void j5_editDeleteParkCopyMove() throws Exception {
        Activity main = mainWithData();
        // edit opens the editor on the reservation
        blockMenu(main, r1, R.id.block_menu_edit);
        Activity edit = next(main);
        assertEquals(r1, edit.getIntent().getLongExtra("appointment_db_id", -1));
        // copy
        int before = DiscountRecords.queryRangeList(main, db, 1, at(-1, 0), at(2, 0)).size();
        blockMenu(main, r1, R.id.block_menu_duplicate);
        // park: r2 goes to the parked row
        blockMenu(main, r2, R.id.block_menu_park);
        waitFor(() -> ((LinearLayout) main.findViewById(R.id.cached_reservations_row)).getChildCount() > 0);
        assertNull(block(main, r2));
        // move the parked reservation to tomorrow; the day grid keeps its time (the "Move" button carries the copy_button id)
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DAY_OF_MONTH, 1);
        ((CsAppMl22Activity) main).showSlotMenuPopup(main.findViewById(R.id.main_grid_layout), t.get(Calendar.YEAR), t.get(Calendar.MONTH), t.get(Calendar.DAY_OF_MONTH), 15, 0, room, "Room T");
        popup().findViewById(R.id.slot_menu_copy_button).performClick();
        idle();
        assertEquals(at(1, 12) / 1000, start(main, r2) / 1000);
        // delete r1 after confirming
        blockMenu(main, r1, R.id.block_menu_delete);
        confirm();
        assertTrue(row(main, r1).size() == 0);
        assertTrue(DiscountRecords.queryRangeList(main, db, 1, at(-1, 0), at(2, 0)).size() >= before);
    }

    @Test
    public void j6_contactCustomer() throws Exception {
        Activity main = mainWithData();
        blockMenu(main, r2, 2131296849);   // forward by mail
        View list = popup();
        assertTrue(allText(list), allText(list).contains("ben@example.com") || allText(list).contains("Ben"));
    }
}
