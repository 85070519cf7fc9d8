/*
 * Tests that walk the app's screens for customers, resources, staff groups and photo viewing, each
 * starting from a fresh launch. All of them run under Robolectric. Static helpers do the
 * navigation and are also used by SettingsJobsTest. next takes the intent an activity last started
 * and launches it through AppStartTest.start, and returnResult hands a finished child's result
 * back to its parent. idle and waitFor pump the main looper. Screens are checked with allText, a
 * depth-first dump of every TextView's text, and with assertNames, a regex over that dump. Each
 * click that starts a screen needs its own next call, because every started intent is taken from
 * the shadow only once.
 */
package gmin.app.reservations.dds.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.DragEventBuilder;

import app.data.AppointmentDataAccess;
import app.data.ColorLookup;
import app.data.ContentRecord;
import app.data.DatabaseHelper;
import app.data.FileActions;
import gmin.app.reservations.dds.free.timeline.ActTimeLine;
import gmin.app.reservations.dds.free.timeline.ActTimeLineEntryEdit;

/** J7 customers, J8 resources, J9 staff and groups, J24 photo view, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

    /**
     * Runs the main-looper tasks that are already due without moving the clock forward, so delayed
     * posts stay queued.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Lets posted work and background threads run (50 ms of looper time, 30 ms real, per round) until ok holds. */
    static void waitFor(java.util.function.BooleanSupplier ok) throws Exception {
        // At most 200 rounds, which is about 10 s of looper time and 6 s of real time before the
        // final assertion fails.
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives threads outside the looper time to progress, since idleFor only
            // advances the main looper's clock.
            Thread.sleep(30);
        }
        // A last round lets callbacks posted by a thread that has just finished run before the
        // condition is checked for the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue("timed out", ok.getAsBoolean());
    }

    /**
     * Idling first lets click handlers post their startActivity calls. getNextStartedActivity then
     * removes the intent from the queue, so a second call for the same click finds nothing and
     * fails.
     */
    static Activity next(Activity from) throws Exception {
        idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        return AppStartTest.start(i);
    }

    /**
     * The child's own intent is passed as the request, so the parent's shadow can match it to the
     * request code recorded when the child was started. The idle then lets the parent's result
     * handler refresh its views.
     */
    static void returnResult(Activity parent, Activity child) {
        ShadowActivity sc = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), sc.getResultCode(), sc.getResultIntent());
        idle();
    }

    /**
     * Pre-order walk that appends each TextView's text and a newline. Buttons and EditTexts are
     * included because they extend TextView. For a layout showing "Nina" then "Omar" the result is
     * "Nina\nOmar\n".
     */
    static String allText(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(allText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Picks an item of the main screen's menu. */
    static void mainMenu(Activity main, int id) {
        // The item id travels in arg1 and is handed straight to the main screen's callback on the
        // calling thread, without opening the menu UI.
        Message m = new Message();
        m.arg1 = id;
        ((CsAppMl22Activity) main).mainMenuCallback.handleMessage(m);
    }

    /**
     * Fails if the menu item started no screen; otherwise returns the screen it started.
     */
    static Activity menu(Activity main, int id) throws Exception {
        mainMenu(main, id);
        return next(main);
    }

    /** Taps OK in the last ConfirmDialog. */
    static void confirm() {
        // Fails unless a dialog has been shown; the OK button is looked up inside the latest one.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(R.id.button_1).performClick();
        idle();
    }

    /** The content of the last popup window. */
    static View popup() {
        // Reads the most recent popup from the application's shadow; older popups can no longer be
        // reached.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", w);
        return w.getContentView();
    }

    /** Taps a button of the last popup window. */
    static void popupClick(int id) {
        popup().findViewById(id).performClick();
        idle();
    }

    /** The phone's contacts (the device): one person with a phone number. */
    public static class PhoneContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The cursor takes the caller's projection, and each row is filled by position.
         * MatrixCursor.addRow throws if the caller asks for a different number of columns than the
         * row holds (two for contacts, one elsewhere).
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) c.addRow(new Object[]{7L, "Ada Lovelace"});
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) c.addRow(new Object[]{"+44 20 7946"});
            // Matched by prefix because a phone lookup appends the number to the filter URI as an
            // extra path segment.
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) c.addRow(new Object[]{"Ada Lovelace"});
            // her rows in the messaging app: 11 to call, 12 to send a message
            android.content.Context ctx = RuntimeEnvironment.getApplication();
            // The second selection argument is compared with the send-message MIME type built from
            // two string resources. A match yields data row 12 and anything else yields 11, so the
            // id shows which query the app made.
            if (uri.equals(ContactsContract.Data.CONTENT_URI)) c.addRow(new Object[]{a[1].equals(ctx.getString(R.string.android_prefix) + ctx.getString(R.string.android_suffix_send)) ? 12 : 11});
            return c;
        }
        /**
         * Writes are ignored: insert returns null, and delete and update report zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Opens the create form, fills name, surname and phone, and saves. It asserts that the form
     * closes, then delivers its result so the customer list reloads.
     */
    static void addCustomer(Activity customers, String name, String surname) throws Exception {
        customers.findViewById(R.id.faCreateBtn).performClick();
        Activity create = next(customers);
        ((EditText) create.findViewById(R.id.cu_name)).setText(name);
        ((EditText) create.findViewById(R.id.cu_surname)).setText(surname);
        ((EditText) create.findViewById(R.id.cu_phone)).setText("+15550100");
        create.findViewById(R.id.cu_save).performClick();
        assertTrue(create.isFinishing());
        returnResult(customers, create);
    }

    @Test
    public void j7_customers() throws Exception {
        // Registered before the app starts, so every contacts query the import screen makes
        // reaches PhoneContacts.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneContacts());
        Activity main = AppStartTest.startApp();
        Activity customers = menu(main, R.id.btu_options_apdown);
        LinearLayout list = customers.findViewById(R.id.TxtRemindListLayout);
        // The list may already hold customers created on first run, so counts are taken relative
        // to this one.
        int before = list.getChildCount();
        // mistake: saving a customer with no name keeps the form open
        customers.findViewById(R.id.faCreateBtn).performClick();
        Activity empty = next(customers);
        empty.findViewById(R.id.cu_save).performClick();
        assertFalse(empty.isFinishing());
        addCustomer(customers, "Zelda", "Quark");
        addCustomer(customers, "Adam", "Berg");
        // The rejected empty form added no row, so only the two saved customers count.
        assertEquals(before + 2, list.getChildCount());
        // import from the phone's contacts, then find the imported customer with the filter
        customers.findViewById(R.id.imv_phones).performClick();
        Activity phone = next(customers);
        ((CheckBox) ((LinearLayout) phone.findViewById(R.id.pc_list)).getChildAt(0)).setChecked(true);
        phone.findViewById(R.id.pc_import).performClick();
        assertTrue(phone.isFinishing());
        ((EditText) customers.findViewById(R.id.search_loc_suggestions)).setText("lovel");
        // Exactly one row must survive the filter. The row text puts the surname first, then the
        // first name, then the phone number served by the fake provider.
        assertTrue(allText(list), list.getChildCount() == 1 && allText(list).contains("Lovelace Ada  /  +44 20 7946"));
        // with the messaging app installed, its send-message action opens Ada's message row
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = customers.getString(R.string.action_name);
        // Installing a package named by action_name makes the package manager report the messaging
        // app, which the send-message action depends on.
        shadowOf(customers.getPackageManager()).installPackage(app);
        list.getChildAt(0).performClick();
        popupClick(R.id.btn_add_contact);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sendMessageWith).performClick();
        idle();
        Intent chat = shadowOf(customers).getNextStartedActivityForResult().intent;
        // The data string ends in 12, the row PhoneContacts returns only for the send MIME type,
        // which proves the app looked up the send row and not the call row.
        assertEquals(customers.getString(R.string.tel_suffix) + 12, chat.getDataString());
        assertEquals(customers.getString(R.string.android_prefix) + customers.getString(R.string.android_suffix_send), chat.getType());
        // timeline of Zelda: add an entry
        ((EditText) customers.findViewById(R.id.search_loc_suggestions)).setText("zeld");
        // The new filter leaves Zelda as the only row, so row 0 is hers.
        list.getChildAt(0).performClick();
        popupClick(R.id.btn_timeline);
        Activity timeline = next(customers);
        assertTrue(timeline instanceof ActTimeLine);
        timeline.findViewById(R.id.tl_add).performClick();
        Activity entry = next(timeline);
        ((EditText) entry.findViewById(R.id.tle_title)).setText("First visit");
        entry.findViewById(R.id.tle_save).performClick();
        returnResult(timeline, entry);
        assertEquals(1, ((RecyclerView) timeline.findViewById(R.id.tl_list)).getAdapter().getItemCount());
        // edit Zelda, then delete her through the confirm dialog
        list.getChildAt(0).performClick();
        popupClick(R.id.btn_edit);
        Activity edit = next(customers);
        assertEquals("Quark", ((EditText) edit.findViewById(R.id.cu_surname)).getText().toString());
        edit.findViewById(R.id.cu_delete).performClick();
        idle();
        confirm();
        assertTrue(edit.isFinishing());
        returnResult(customers, edit);
        // Ada's import added one row and Zelda's deletion removed one, so the count is before + 3
        // - 1.
        assertEquals(before + 2, list.getChildCount());
        assertFalse(allText(list).contains("Zelda"));
        // the add-reservation screen shows Adam, picked from the list, and Carla, made from its form
        main.findViewById(R.id.main_add_button).performClick();
        Activity add = next(main);
        add.findViewById(R.id.imgViewErrAdd).performClick();
        Activity pick = next(add);
        ((EditText) pick.findViewById(R.id.search_loc_suggestions)).setText("adam");
        ((LinearLayout) pick.findViewById(R.id.TxtRemindListLayout)).getChildAt(0).performClick();
        returnResult(add, pick);
        ((EditText) add.findViewById(R.id.scwAddReservActcustomerdatecodeAutoCompleteTextView2)).setText("Carla");
        add.findViewById(R.id.imgViewErrAdd).performClick();
        Activity cu = next(add);
        ((EditText) cu.findViewById(R.id.cu_phone)).setText("+15550101");
        cu.findViewById(R.id.cu_save).performClick();
        returnResult(add, cu);
        String picked = allText(add.findViewById(R.id.scwAddReservActForListLayout1));
        assertTrue(picked, picked.contains("Adam Berg") && picked.contains("Carla"));
        assertEquals("Bruno", ((TextView) add.findViewById(R.id.scwAddReservActServidorButton)).getText().toString());
        // mass messages: the default group (Bruno, row 1) reaches its first-run customer, Ada, Adam and Carla
        Activity mass = menu(main, R.id.btu_options_ebis);
        idle();
        assertNames(mass.findViewById(R.id.numbers_layout), "Anna", "Bruno");
        ((CheckBox) ((ViewGroup) ((ViewGroup) mass.findViewById(R.id.rows_layout)).getChildAt(1)).getChildAt(0)).setChecked(true);
        // The title shows the number of customers reached, as text.
        assertEquals("4", ((TextView) mass.findViewById(R.id.title_text)).getText().toString());
    }

    /** The stored values of the resource with this name, or null. */
    static ContentValues resource(Activity a, String name) {
        // Linear scan over every stored resource. It compares with name.equals, so a record with
        // no name column just does not match, and the first record with that name wins.
        for (ContentRecord r : AppointmentDataAccess.getAll(a, new DatabaseHelper(a))) {
            if (name.equals(r.getValues().getAsString(a.getString(R.string.res_COLUMN_RESVALUES)))) return r.getValues();
        }
        return null;
    }

    /**
     * Matches on a substring of the row's text, so a longer name containing this one could match
     * first. fail throws, so the return after it is never reached.
     */
    static TableRow row(TableLayout rows, String name) {
        for (int r = 0; r < rows.getChildCount(); r++) {
            if (allText(rows.getChildAt(r)).contains(name)) return (TableRow) rows.getChildAt(r);
        }
        fail("no row " + name);
        return null;
    }

    @Test
    public void j8_resources() throws Exception {
        Activity res = menu(AppStartTest.startApp(), R.id.btu_options_afile);
        TableLayout rows = res.findViewById(R.id.resources_hotels);
        int before = rows.getChildCount();
        // The empty name comes first, so the rejection is checked before any resource exists.
        for (String name : new String[]{"", "Room Z", "Room Y"}) {
            res.findViewById(R.id.resources_add).performClick();
            popupClick(R.id.quick_add_resource);
            Activity ed = next(res);
            ((EditText) ed.findViewById(R.id.reservation_edit_name_tv)).setText(name);
            ed.findViewById(R.id.reservation_edit_save_b).performClick();
            idle();
            // The editor closes exactly when the name is non-empty.
            assertEquals(!name.isEmpty(), ed.isFinishing()); // mistake: no name keeps the editor open
            // Only a closed editor has a result to deliver; the rejected one stays open and
            // unused.
            if (ed.isFinishing()) returnResult(res, ed);
        }
        res.findViewById(R.id.resources_add).performClick();
        popupClick(R.id.quick_add_separator);
        Activity sep = next(res);
        sep.findViewById(R.id.acr_btnGo).performClick();
        idle();
        assertFalse(sep.isFinishing()); // mistake: no title keeps the separator editor open
        ((EditText) sep.findViewById(R.id.acru_editTextTitle)).setText("Floor 2");
        sep.findViewById(R.id.acr_btnGo).performClick();
        returnResult(res, sep);
        // The two rooms and the separator; the rejected attempts added nothing.
        assertEquals(before + 3, rows.getChildCount());
        // switch Room Y off
        ((CheckBox) row(rows, "Room Y").getChildAt(0)).performClick();
        // The checkbox writes the association to the database at once: it is read back without
        // leaving the screen.
        assertEquals(0, (int) resource(res, "Room Y").getAsInteger(res.getString(R.string.res_COLUMN_ASSOCIATION)));
        // give Room Y a colour through the colour picker
        row(rows, "Room Y").performClick();
        Activity ed = next(res);
        ed.findViewById(R.id.reservation_edit_color_iv).performClick();
        popupClick(R.id.reservation_edit_color_menu_change);
        Activity picker = next(ed);
        // Confirms the picker's default colour; after saving, the stored colour must differ from
        // -1.
        picker.findViewById(R.id.btnOK).performClick();
        returnResult(ed, picker);
        ed.findViewById(R.id.reservation_edit_save_b).performClick();
        returnResult(res, ed);
        assertNotEquals(-1, (int) resource(res, "Room Y").getAsInteger(res.getString(R.string.reservation_table_name_color)));
        // the separator row opens the separator editor; delete it there
        row(rows, "Floor 2").performClick();
        Activity sep2 = next(res);
        // A separator row opens its own editor, unlike resource rows.
        assertTrue(sep2 instanceof ResourceSeparatorAct);
        sep2.findViewById(R.id.acru_btnDel).performClick();
        idle();
        confirm();
        returnResult(res, sep2);
        // a resource row opens the resource editor; delete Room Z there
        row(rows, "Room Z").performClick();
        Activity ed2 = next(res);
        assertEquals("Room Z", ((EditText) ed2.findViewById(R.id.reservation_edit_name_tv)).getText().toString());
        ed2.findViewById(R.id.reservation_edit_delete_b).performClick();
        idle();
        confirm();
        returnResult(res, ed2);
        // Three rows were added and two deleted, so before + 3 - 2 remain.
        assertEquals(before + 1, rows.getChildCount());
        assertNull(resource(res, "Room Z"));
        assertNull(resource(res, "Floor 2"));
    }

    /**
     * The button must open UpdateServantActivity. The new name is saved and returned to the
     * parent, which reloads its lists.
     */
    static void rename(Activity parent, View button, String name) throws Exception {
        button.performClick();
        Activity upd = next(parent);
        assertTrue(upd instanceof UpdateServantActivity);
        ((EditText) upd.findViewById(R.id.servantNameEditText)).setText(name);
        upd.findViewById(R.id.createButton).performClick();
        returnResult(parent, upd);
    }

    @Test
    public void j9_staffAndGroups() throws Exception {
        Activity main = AppStartTest.startApp();
        Activity cfg = menu(main, R.id.btu_options_ptins);
        assertEquals("Bruno", ((TextView) cfg.findViewById(R.id.btn_entry_selected)).getText().toString());
        cfg.findViewById(R.id.btn_grps).performClick();
        Activity grps = next(cfg);
        assertTrue(grps instanceof ActGroupMenuItems);
        LinearLayout items = grps.findViewById(R.id.itemsMain);
        LinearLayout staff = grps.findViewById(R.id.servantList); // the staff tabs (ServantTabsFragment)
        int n = items.getChildCount();
        // More than two groups are expected, and the staff tabs list the same number of entries as
        // the groups column.
        assertTrue(n > 2 && staff.getChildCount() == n);
        // rename one group from the groups column and one from the staff tabs
        rename(grps, ((ViewGroup) items.getChildAt(0)).getChildAt(1), "Nina");
        rename(grps, ((ViewGroup) staff.getChildAt(1)).getChildAt(1), "Omar");
        assertNames(items, "Nina", "Omar", "Carla");
        // the staff search lists and shows the renamed group once, under its new name
        Activity byStaff = SearchJobsTest.searchMenu(main, R.id.search_menu_by_group);
        SearchJobsTest.pick(byStaff, "Nina");
        assertEquals("Nina", ((TextView) byStaff.findViewById(R.id.action_id)).getText().toString());
        // switch the third group off
        ((CheckBox) ((ViewGroup) ((LinearLayout) grps.findViewById(R.id.itemNames)).getChildAt(2)).getChildAt(0)).performClick();
        DatabaseHelper db = new DatabaseHelper(grps);
        // Record index 2 of loadRecords is the same group as the third row shown, so its active
        // flag is 0 after the click.
        assertEquals(0, (int) ColorLookup.loadRecords(grps, db).get(2).getValues().getAsInteger(grps.getString(R.string.dbLb_isActive)));
        // order the groups by colour and save
        grps.findViewById(R.id.butActColorsSort).performClick();
        Activity sort = next(grps);
        assertTrue(sort instanceof SetGrpListPositionAct);
        assertNames(sort.getWindow().getDecorView(), "Nina", "Omar", "Carla");
        sort.findViewById(R.id.setButton).performClick();
        sort.findViewById(R.id.saveButton).performClick();
        assertTrue(sort.isFinishing());
        returnResult(grps, sort);
        for (ContentRecord r : ColorLookup.loadRecords(grps, db)) {
            // Saving the sort screen gives every group a non-negative sort position.
            assertTrue(r.getValues().getAsInteger(grps.getString(R.string.columnSort)) >= 0);
        }
        // The count stays at n after the reload, so no group was appended twice.
        assertEquals(n, items.getChildCount());
        // the staff tabs' sort page: drag the first entry onto the third
        String first = staffName(grps, db, 0), second = staffName(grps, db, 1);
        ((TabLayout) grps.findViewById(R.id.tabs)).getTabAt(1).select();
        // A second of looper time lets the tab switch and page setup finish before the sort page's
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup stations = grps.findViewById(R.id.stations);
        assertEquals(n, stations.getChildCount());
        assertNames(stations, "Nina", "Omar", "Carla");
        // Start on row 0, enter row 0 and then row 2, drop on row 2, end on row 0. The order Nina,
        // Omar, Carla becomes Omar, Carla, Nina, so the old second entry is now first.
        drag(stations, 0, DragEvent.ACTION_DRAG_STARTED);
        drag(stations, 0, DragEvent.ACTION_DRAG_ENTERED);
        drag(stations, 2, DragEvent.ACTION_DRAG_ENTERED);
        drag(stations, 2, DragEvent.ACTION_DROP);
        drag(stations, 0, DragEvent.ACTION_DRAG_ENDED);
        assertEquals(second, staffName(grps, db, 0));
        assertEquals(first, staffName(grps, db, 2));
        ((TabLayout) grps.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list tab reloads from the database and shows the new order.
        assertNames(staff, "Omar", "Carla", "Nina");
        // the first row's checkbox now switches Omar off, and no one else
        ((CheckBox) ((ViewGroup) ((LinearLayout) grps.findViewById(R.id.forCheckListL)).getChildAt(0)).getChildAt(0)).performClick();
        for (ContentRecord r : ColorLookup.loadRecords(grps, db)) {
            String name = r.getValues().getAsString(grps.getString(R.string.dbLb_firstNametxt));
            if ("Nina".equals(name) || "Omar".equals(name))
                assertEquals(name, "Nina".equals(name) ? 1 : 0, (int) r.getValues().getAsInteger(grps.getString(R.string.dbLb_isActive)));
        }
        // back from the sort screen, the groups screen restarts before it gets the result: each group shows once
        grps.findViewById(R.id.butActColorsSort).performClick();
        Activity sort2 = next(grps);
        sort2.findViewById(R.id.saveButton).performClick();
        // Stop, restart and start run before the result arrives. Both the restart and the result
        // reload the list, so a list that appended without clearing would show groups twice.
        android.app.Instrumentation ins = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnStop(grps);
        ins.callActivityOnRestart(grps);
        ins.callActivityOnStart(grps);
        returnResult(grps, sort2);
        assertEquals(n, items.getChildCount());
    }

    /** The labels in v begin with these names, each shown once. */
    static void assertNames(View v, String... names) {
        // Leading whitespace, the names joined by whitespace, then at least one whitespace
        // character and anything after. Because allText ends every label with a newline,
        // "Nina\nOmar\nCarla\n" matches Nina, Omar, Carla, but "Ninas" would not match Nina. Names
        // are used as regex text, not quoted.
        String t = allText(v);
        assertTrue(t, t.matches("\\s*" + String.join("\\s+", names) + "\\s[\\s\\S]*"));
    }

    static String staffName(Activity a, DatabaseHelper db, int i) {
        // Index i follows the order in which loadRecords returns the records.
        return ColorLookup.loadRecords(a, db).get(i).getValues().getAsString(a.getString(R.string.dbLb_firstNametxt));
    }

    /** Sends one drag event to the button of row i of the sort page. */
    static void drag(ViewGroup rows, int i, int action) {
        // Clip data and its description go into every event so the drop handler can read them.
        // Each event goes to the row's first child, and each is followed by an idle.
        ClipData clip = ClipData.newPlainText("TDR", "TDR");
        ((ViewGroup) rows.getChildAt(i)).getChildAt(0).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(action).setClipDescription(clip.getDescription()).setClipData(clip).setResult(true).build());
        idle();
    }

    /** No screen of the first commit calls FileActions.showFileDialog: it is called here on the main screen. */
    @Test
    public void j24_photoView() throws Exception {
        Activity main = AppStartTest.startApp();
        File photo = new File(main.getFilesDir(), "photo.jpg");
        // ImageIO runs on the test JVM and writes a real 40 by 30 JPEG for the viewer to decode.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The callback returns false for every message; the test only uses the dialog's open
        // action.
        FileActions.showFileDialog(main, photo, new Handler.Callback() {
            @Override public boolean handleMessage(Message m) { return false; }
        });
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.line_open).performClick();
        Activity view = next(main);
        assertTrue(view instanceof PhotoView2Act);
        assertFalse(view.isFinishing());
        ZoomImageView image = view.findViewById(R.id.photoView2Image);
        // A width of 40 means the viewer shows the file at full size, without scaling it down.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        view.findViewById(R.id.photoView2Close).performClick();
        assertTrue(view.isFinishing());
    }
}
