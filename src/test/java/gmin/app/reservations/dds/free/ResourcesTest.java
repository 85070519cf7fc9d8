/*
 * Checks two things against a started app. First, each data-access call listed in the first test
 * runs on the freshly created database without throwing. Second, every activity the manifest
 * declares can be launched and ends up with a content view. Both tests collect every failure into
 * a list instead of stopping at the first, then assert once, so the message names all of them. The
 * second test depends on extras(), which builds one Bundle per activity class name and writes the
 * files that some of those extras point to.
 */
package gmin.app.reservations.dds.free;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.*;

/** The schema createTables builds holds what the DAOs query; every declared screen opens with its layout. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void schemaHoldsWhatTheDaosQuery() throws Exception {
        // startApp runs first so the app has created its database before any DAO call below
        // touches it.
        Activity a = AppStartTest.startApp();
        DatabaseHelper db = new DatabaseHelper(a);
        // Each call is wrapped as a Callable so one that throws does not stop the rest. Void calls
        // are wrapped to return 0, and the last entry asserts inside its lambda, so a -1 stamp is
        // recorded as a failure like any exception.
        List<Callable<Object>> reads = List.of(
            () -> DiscountRecords.hasUpcomingReminder(a, db),
            () -> NoteRecords.findInRange(a, db, 0, Long.MAX_VALUE),
            () -> NoteTable.searchNotes(a, db, 0, 1, 2, "x"),
            () -> AlarmStore.getUpcomingAlarms(a, db),
            () -> ItemStore.getAllItems(0, a, db),
            () -> RowStore.getAllItems(a, db),
            () -> ServiceRecords.loadEntries(a, db),
            () -> ScheduleDao.findById(0, a, db),
            () -> ReportDao.findById(0, a, db),
            () -> TimedEntryTable.queryEntries(a, db, 0),
            () -> ReservationQueries.loadAllRows(a),
            () -> RecordQueries.getRecordValues(a, 0),
            () -> new ReservationValuesReader(a, db).loadRecord(0),
            () -> BookmarksBackup.loadProfiles(0, a, db),
            () -> ColorLookup.getSelected(a, db),
            () -> AppointmentDataAccess.getAll(a, db),
            () -> { DescriptionStore.deleteUnassigned(a, db); return 0; },
            () -> { assertNotEquals("stamp query failed", -1, WidgetUpdater.getStampMillis(a, db)); return 0; });
        List<String> failed = new ArrayList<>();
        // The index in the failure message is the entry's position in reads, so reordering that
        // list changes which number names which call.
        for (int i = 0; i < reads.size(); i++) {
            try {
                reads.get(i).call();
            } catch (Throwable e) {
                // Catching Throwable rather than Exception also records AssertionError from the
                // last entry and linkage errors from missing tables or classes.
                failed.add("#" + i + ": " + e);
            }
        }
        // The joined message lists every failure, one per line, and is only shown when the list is
        // non-empty.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }

    /**
     * Builds a Bundle from alternating key and value arguments; for example, b("y", 2, "m", 0)
     * stores ints y=2 and m=0. Keys must be Strings at even positions, and an odd-length argument
     * list throws on the missing last value. Any value that is not an Integer, Long, Boolean or
     * String is cast to String[] and stored as a string array list, so other types throw
     * ClassCastException.
     */
    static Bundle b(Object... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i]; Object v = kv[i + 1];
            if (v instanceof Integer) b.putInt(k, (Integer) v);
            else if (v instanceof Long) b.putLong(k, (Long) v);
            else if (v instanceof Boolean) b.putBoolean(k, (Boolean) v);
            else if (v instanceof String) b.putString(k, (String) v);
            else b.putStringArrayList(k, new ArrayList<>(List.of((String[]) v)));
        }
        return b;
    }

    /** The extras the app's callers pass to each screen (a minimal set); [no caller] marks screens nothing in the app starts. */
    static Map<String, Bundle> extras(Activity a) throws Exception {
        // Today's date is used for the date extras; Calendar.MONTH is zero-based and is passed on
        // unchanged.
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.YEAR), mo = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
        // A real customer row is created so the screens given its id find an existing record.
        long cust = SearchJobsTest.customer(a, "Ann", "Lee");
        // Both files must exist on disk because the HTML viewer and photo screens are handed their
        // paths in fp and ifp.
        File html = new File(a.getCacheDir(), "r.html"), photo = new File(a.getFilesDir(), "p.jpg");
        Files.write(html.toPath(), "<html><body>report</body></html>".getBytes("UTF-8"));
        // Writes a 40 by 30 pixel JPEG through ImageIO so the photo screen has a decodable image
        // at that path.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Keys are fully qualified class names because everyScreenOpensWithItsLayout looks them up
        // by ActivityInfo.name.
        String p = "gmin.app.reservations.dds.free.";
        Map<String, Bundle> m = new HashMap<>();
        m.put(p + "AddReservationActivity", b("year", y, "month", mo, "day", d, "hour", 10, "mins", 0));
        m.put(p + "DatePickerAct", b("svi", R.id.scwAddReservActdateStartButton, "y", y, "m", mo, "d", d));
        m.put(p + "TimePickerDlgAct", b("h", 10, "m", 0, "mg", 5, "svi", R.id.scwAddReservActStartTimeButton, "tt", ""));
        m.put(p + "CreateUserActivity", b("user_db_id", cust));
        m.put(p + "UpdateServantActivity", b("servant_id", -1L));
        m.put(p + "SelPersonsAct", b("idss", ""));
        m.put(p + "ServiceSelectAct_dds", b("svi", "", "dr", 3600000L, "adc", 1, "chc", 0));
        m.put(p + "ServiceEditAct_dds", b("id", -1L));
        m.put(p + "ResourceEditAct_dds", b("sid", -1L, "igs", false));
        m.put(p + "ResourceSeparatorAct", b("sid", -1L, "igs", true));
        // This screen lives in another package, so it is keyed by its own full name instead of
        // with the prefix p.
        m.put("gmin.app.lib.modcsappcommon.ColorPickerActCL", b("thx", 0));
        m.put(p + "EditMessageTemplatesAct", b("md", 0));
        m.put(p + "ActHtmlViewer", b("fp", Uri.fromFile(html).toString()));
        m.put(p + "PhotoView2Act", b("ifp", photo.getPath()));
        m.put(p + "history.ActEditHistoryEntry", b("id", 1L));
        m.put(p + "srch2.SearchRsv_v2", b("cid", cust));
        m.put(p + "srch2.SearchResourceRsv_v2", b("m", 0));
        m.put(p + "rpt.SelRsvItems4rptDlg", b("y", y, "m", mo, "d", d));
        m.put(p + "timeline.ActTimeLine", b("pi", cust));
        m.put(p + "timeline.ActTimeLineEntryEdit", b("pi", cust, "id", -1L));
        m.put(p + "tdl.CreateTaskActivity", b("td", -1L));
        m.put(p + "SearchTextAct", b("tx", ""));                                  // [no caller]
        m.put(p + "history.DlgAddHistClosingComment", b("id", 1L));               // [no caller]
        m.put(p + "rmd.ReminderAlertAct", b("fy", y, "fm", mo, "fd", d, "dta", new String[]{"10:00"}, "ita", new String[]{"Reminder"})); // [no caller]
        return m;
    }

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        Activity main = AppStartTest.startApp();
        Map<String, Bundle> extras = extras(main);
        List<String> failed = new ArrayList<>();
        // Walks every activity the package declares; an activity with no entry in extras is
        // started with an intent that carries no extras.
        for (ActivityInfo ai : main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Intent i = new Intent().setClassName(main, ai.name);
            if (extras.containsKey(ai.name)) i.putExtras(extras.get(ai.name));
            try {
                Activity s = AppStartTest.start(i);
                // android.R.id.content is the frame that setContentView fills, so a null frame or
                // one with zero children means no layout was set.
                ViewGroup content = s.findViewById(android.R.id.content);
                if (content == null || content.getChildCount() == 0) failed.add(ai.name + ": no content view");
            } catch (Throwable e) {
                // The first stack frame from a class in a gmin or app package is appended so the
                // failing line in app code is shown instead of a framework frame. It is null when
                // no such frame exists.
                failed.add(ai.name + ": " + e + " at " + Arrays.stream(e.getStackTrace())
                        .filter(f -> f.getClassName().matches("(gmin|app)\\..*")).findFirst().orElse(null));
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
