/*
 * Tests that drive settings, local and Drive backup, Bluetooth sync, the web calendar, purchases
 * and ads, each from a fresh app start. Navigation reuses the static helpers of PeopleJobsTest.
 * Each screen is reached from the main screen's options menu and settings, and children hand back
 * results through PeopleJobsTest.returnResult. Data is checked directly in the database through
 * the app's data-access classes. Background work is awaited with waitFor, so results written by
 * threads are seen before assertions. host runs before each test: it sets up WorkManager, resets
 * the billing client, and reports the device as online.
 */
package gmin.app.reservations.dds.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static gmin.app.reservations.dds.free.PeopleJobsTest.idle;
import static gmin.app.reservations.dds.free.PeopleJobsTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.ads.AdView;
import com.google.api.services.drive.Drive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.bluetooth.transfer.FileTransfer;
import app.bluetooth.transfer.PacketCodec;
import app.data.TimeRangePopup;
import app.data.AdRequestBuilder;
import app.data.AppointmentDataAccess;
import app.data.BackupManager2;
import app.data.BookmarksBackup;
import app.data.ContentRecord;
import app.data.DatabaseHelper;
import app.data.DiscountRecords;
import app.data.PrefStore;
import app.data.ProductExpiry;
import app.data.TimeFormat;
import gmin.app.reservations.dds.free.ntbcp.BgWorkerDrive;
import gmin.app.reservations.dds.free.sync.BTmainActivity;
import gmin.app.reservations.dds.free.sync.SyncAccess;
import gmin.app.reservations.dds.free.thm2.ActThemes2;
import gmin.app.reservations.dds.free.webcal.ActWebCal;

/**
 * J17 settings, J18 local backup, J19 Drive auto-backup, J20 Bluetooth sync, J21 web calendar,
 * J22 purchase and J23 ads and consent, each from the app's start (AppStartTest.startApp) and
 * against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The application context, set anew before each test by host.
     */
    Application ctx;

    @Before
    public void host() {
        ctx = RuntimeEnvironment.getApplication();
        // Sets WorkManager up through TasksJobsTest's helper; j19 queries WorkManager for enqueued
        // work.
        TasksJobsTest.synchronousWorkManager(ctx);
        com.android.billingclient.api.a_2.resetForTests();
        // the device is online
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /**
     * Depth-first and pre-order, returning the first EditText found, or null when the tree has
     * none.
     */
    static android.widget.EditText firstEditText(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    static Activity settings(Activity main) throws Exception {
        Activity cfg = PeopleJobsTest.menu(main, R.id.btu_options_ptins);
        assertTrue(cfg instanceof AppConfigActivity);
        return cfg;
    }

    /** Opens the purchase screen from settings and waits for the product list. */
    static Activity purchaseScreen(Activity cfg) throws Exception {
        cfg.findViewById(R.id.txtPurchase).performClick();
        Activity buy = PeopleJobsTest.next(cfg);
        assertTrue(buy instanceof PurchaseProdAct);
        // One row is expected per product key, and the list is filled asynchronously, so the test
        // waits for that count.
        int products = new ProductExpiry().getAllKeys().size();
        LinearLayout list = buy.findViewById(R.id.acr_linClProducts);
        waitFor(() -> list.getChildCount() == products);
        assertEquals(products, list.getChildCount());
        return buy;
    }

    @Test
    public void j22_purchase() throws Exception {
        Activity buy = purchaseScreen(settings(AppStartTest.startApp()));
        String list = PeopleJobsTest.allText(buy.findViewById(R.id.acr_linClProducts));
        // unpaid: every product is offered with its price, none shows an expiry
        assertFalse(list, list.contains(buy.getString(R.string.purchase_expiration)));
        assertFalse(ProductExpiry.isNtbcpActive(buy));
        // the test's own purchase, as the Play Store reports it, is honoured
        com.android.billingclient.api.a_2.addTestPurchase(ProductExpiry.getNtbcp181Key(), System.currentTimeMillis());
        waitFor(() -> ProductExpiry.isNtbcpActive(buy));
        assertTrue(ProductExpiry.isNtbcpActive(buy));
    }

    @Test
    public void j21_webcal_stops_at_purchase_check() throws Exception {
        Activity cfg = settings(AppStartTest.startApp());
        cfg.findViewById(R.id.txtServer1).performClick();
        Activity wc = PeopleJobsTest.next(cfg);
        assertTrue(wc instanceof ActWebCal);
        assertFalse(ProductExpiry.isWebcalActive(wc));
        // Until the product is active, the web calendar's first input stays disabled and a dialog
        // is shown.
        assertFalse(firstEditText(wc.findViewById(android.R.id.content)).isEnabled());
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /** Answers the time picker that a working-hours button opens with the given hour. */
    static void pickHour(Activity cfg, int button, int hour) {
        cfg.findViewById(button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(cfg).getNextStartedActivityForResult();
        assertEquals(TimePickerDlgAct.class.getName(), picker.intent.getComponent().getClassName());
        // The picker's result carries the hour, minute 0 and, under svi, the id of the button that
        // asked, so settings know which of its two hours to set.
        shadowOf(cfg).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("h", hour).putExtra("m", 0).putExtra("svi", button));
        idle();
    }

    static ArrayList<View> dateButtons(Activity main) {
        ArrayList<View> all = new ArrayList<>();
        // Collects every DateButton under the main screen's decor view, in tree order.
        GridJobsTest.find(main.getWindow().getDecorView(), views.DateButton.class, all);
        return all;
    }

    @Test
    public void j17_settings_change_what_the_app_does() throws Exception {
        Activity main = AppStartTest.startApp();
        Activity cfg = settings(main);
        // working hours 9 to 12, and the app title typed in the input popup
        pickHour(cfg, R.id.btnStartHour, 9);
        pickHour(cfg, R.id.btnEndHour, 12);
        cfg.findViewById(R.id.txtTitle).performClick();
        View input = PeopleJobsTest.popup();
        ((android.widget.EditText) input.findViewById(R.id.text_inputfield_editor)).setText("Studio Nine");
        input.findViewById(R.id.inputfield_button).performClick();
        idle();
        // the default reminder range (first range icon): 1 hour
        cfg.findViewById(R.id.btnTimeRange).performClick();
        // The orange item sets the default range, which a new reservation later shows as range 4.
        PeopleJobsTest.popupClick(R.id.gmPrioMenuOrange);
        // a ringtone from the picker
        cfg.findViewById(R.id.btn_ringtone).performClick();
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Registers the tone's media info so MediaPlayer can load the URI when settings read its
        // title.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(ctx, tone), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(cfg).receiveResult(shadowOf(cfg).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // Kept so that reopened settings can be compared with the title shown before saving.
        String toneTitle = ((Button) cfg.findViewById(R.id.btn_ringtone)).getText().toString();
        cfg.findViewById(R.id.btn_save).performClick();
        assertTrue(cfg.isFinishing());
        PeopleJobsTest.returnResult(main, cfg);
        // stored as the tone the alarm plays
        assertEquals(tone.toString(), PrefStore.loadSettings(ctx).getAsString(ctx.getString(R.string.p_tone_uri2)));

        // a new reservation starts with that reminder range
        main.findViewById(R.id.main_add_button).performClick();
        Activity add = PeopleJobsTest.next(main);
        assertEquals(TimeRangePopup.rangeLabel(ctx, 4), ((android.widget.TextView) add.findViewById(R.id.scwAddReservActMainPrioritiesspinnerTextButt)).getText().toString());

        // today's hour grid runs from 9:00 to 12:00
        waitFor(() -> !dateButtons(main).isEmpty());
        dateButtons(main).get(0).performClick();
        // Hours 9 to 12 give three slots, 9:00, 10:00 and 11:00, so the first button shows 9:00 in
        // the app's time format.
        waitFor(() -> dateButtons(main).size() == 3);
        assertEquals(3, dateButtons(main).size());
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 0);
        assertEquals(TimeFormat.formatTime(ctx, nine), ((Button) dateButtons(main).get(0)).getText().toString());

        // settings show the title; choosing Dark restarts the main screen in the Dark theme
        cfg = settings(main);
        assertEquals("Studio Nine", ((android.widget.TextView) cfg.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(toneTitle, ((Button) cfg.findViewById(R.id.btn_ringtone)).getText().toString());
        cfg.findViewById(R.id.btn_appearence).performClick();
        Activity themes = PeopleJobsTest.next(cfg);
        assertTrue(themes instanceof ActThemes2);
        for (View v : themes.getWindow().getDecorView().getTouchables())
            if ("theme2".contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())) v.performClick();
        assertTrue(themes.isFinishing());
        PeopleJobsTest.returnResult(cfg, themes);
        // A second of looper time lets the theme change restart settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(cfg.isFinishing());
        // (settings restarted with an equal intent, so Robolectric lost the request code: return it directly)
        ((CsAppMl22Activity) main).onActivityResult(ctx.getResources().getInteger(R.integer.req_code_settings), shadowOf(cfg).getResultCode(), null);
        assertTrue(main.isFinishing());
        Activity restarted = PeopleJobsTest.next(main);
        assertTrue(restarted instanceof CsAppMl22Activity);
        // The restarted main screen was created with the Dark theme resource.
        assertEquals(R.style.Theme_App_Dark, (int) shadowOf(restarted).callGetThemeResId());
        // the working-hours time picker opens in the Dark theme too
        cfg = settings(restarted);
        cfg.findViewById(R.id.btnStartHour).performClick();
        assertEquals(R.style.Theme_App_Dark, (int) shadowOf(PeopleJobsTest.next(cfg)).callGetThemeResId());
    }

    /** The customers' names as the customer table holds them. */
    static String customers(Context c) {
        StringBuilder sb = new StringBuilder();
        // Appends each customer record's values, one per line.
        for (ContentRecord r : BookmarksBackup.loadProfiles(-9999, c, new DatabaseHelper(c))) sb.append(r.getValues()).append('\n');
        return sb.toString();
    }

    /** The reservations' customer names and the resources' names, as their tables hold them. */
    static String reservationsAndResources(Context c) {
        StringBuilder sb = new StringBuilder();
        // Reservations in the USED state between the two GridJobsTest.at times, one customer name
        // per line, followed by every resource name.
        for (Object r : DiscountRecords.queryRangeList(c, new DatabaseHelper(c), c.getResources().getInteger(R.integer.USED), GridJobsTest.at(0, 0), GridJobsTest.at(3, 0)))
            sb.append(((ContentRecord) r).getValues().getAsString(c.getString(R.string.customer))).append('\n');
        for (ContentRecord r : AppointmentDataAccess.getAll(c, new DatabaseHelper(c))) sb.append(r.getValues().getAsString(c.getString(R.string.res_COLUMN_RESVALUES))).append('\n');
        return sb.toString();
    }

    @Test
    public void j18_local_backup_and_restore() throws Exception {
        Activity main = AppStartTest.startApp();
        Activity cust = PeopleJobsTest.menu(main, R.id.btu_options_apdown);
        PeopleJobsTest.addCustomer(cust, "Backup", "Person");
        // Borrows GridJobsTest's fields to insert a room and a reservation for the new customer,
        // keyed by the first profile's timestamp.
        GridJobsTest data = new GridJobsTest();
        data.db = new DatabaseHelper(main);
        android.content.ContentValues room = new android.content.ContentValues();
        room.put(main.getString(R.string.res_COLUMN_RESVALUES), "Room B");
        data.room = AppointmentDataAccess.insert(room, main, data.db);
        data.reservation(main, GridJobsTest.at(1, 10), BookmarksBackup.loadProfiles(-9999, main, data.db).get(0).getTimestamp(), "Backup Person");
        String before = reservationsAndResources(ctx);
        assertTrue(before, before.contains("Backup Person") && before.contains("Room B"));

        // backup: the folder is granted through the picker, then the backup runs
        Activity cfg = settings(main);
        cfg.findViewById(R.id.btn_file).performClick();
        ShadowActivity.IntentForResult folderPick = shadowOf(cfg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, folderPick.intent.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ABackups");
        shadowOf(cfg).receiveResult(folderPick.intent, Activity.RESULT_OK, new Intent().setData(tree));
        View progress = cfg.findViewById(R.id.progress_layout);
        // The folder path is read from the setting that the folder grant just stored.
        String folder = PrefStore.getSettingFor(ctx, ctx.getString(R.string.sp_StoragePath));
        // The backup runs in the background, so the test waits until the progress view is hidden
        // and an archive exists.
        waitFor(() -> progress.getVisibility() == View.GONE && archive(folder) != null);
        File archive = archive(folder);
        assertNotNull("no backup in " + folder, archive);
        // the result popup names the archive; its share (after the backup's own) sends the archive itself
        View result = PeopleJobsTest.popup();
        assertEquals(archive.getName(), ((android.widget.TextView) result.findViewById(R.id.txt_backup_path)).getText().toString());
        while (shadowOf(cfg).getNextStartedActivity() != null) ;
        result.findViewById(R.id.btn_share).performClick();
        // The share intent is wrapped in a chooser's EXTRA_INTENT; its stream must read back byte
        // for byte as the archive.
        Intent share = shadowOf(cfg).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(java.nio.file.Files.readAllBytes(archive.toPath()),
                ctx.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes());

        // the data is lost
        BookmarksBackup.deleteAll(ctx, data.db);
        DiscountRecords.deleteAll(main, data.db);
        AppointmentDataAccess.deleteAll(ctx, data.db);
        assertFalse(customers(ctx).contains("Person"));
        // All three tables are empty, so the dump is the empty string.
        assertEquals("", reservationsAndResources(ctx));

        // restore: the archive is picked
        cfg.findViewById(R.id.btn_file_bkp).performClick();
        ShadowActivity.IntentForResult filePick = shadowOf(cfg).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, filePick.intent.getAction());
        shadowOf(cfg).receiveResult(filePick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archive)));
        // A successful restore closes settings from a background thread, so the test waits for
        // finishing.
        waitFor(cfg::isFinishing);
        assertTrue(cfg.isFinishing());
        assertTrue(customers(ctx).contains("Person"));
        // Reservations and resources read back exactly as before the loss.
        assertEquals(before, reservationsAndResources(ctx));
    }

    static File archive(String folder) {
        File[] files = new File(folder).listFiles();
        // listFiles gives null for a missing folder, and then the method returns null. With
        // several archives, any one of them may be returned, since listing order is unspecified.
        if (files != null) for (File f : files) if (f.getName().startsWith("bcp-") && f.getName().endsWith(".bcp")) return f;
        return null;
    }

    @Test
    public void j19_drive_backup() throws Exception {
        File drive = new File(ctx.getCacheDir(), "drive");
        System.setProperty("drive.standin.dir", drive.getAbsolutePath());
        Activity main = AppStartTest.startApp();
        Activity cfg = settings(main);
        CheckBox toggle = cfg.findViewById(R.id.btn_notif);
        // unpaid: the toggle stops at the product check
        toggle.setChecked(true);
        idle();
        // With no active product, the toggle turns itself back off.
        assertFalse(toggle.isChecked());

        // the test's purchase, through the purchase screen
        Activity buy = purchaseScreen(cfg);
        com.android.billingclient.api.a_2.addTestPurchase(ProductExpiry.getNtbcp181Key(), System.currentTimeMillis());
        waitFor(() -> ProductExpiry.isNtbcpActive(buy));

        // sign-in gives the local test account, and the toggle stays on
        toggle.setChecked(true);
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(cfg).getNextStartedActivityForResult();
        assertNotNull(signIn);
        shadowOf(cfg).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        idle();
        // After sign-in the ntbcp flag is stored in the package's shared preferences.
        assertTrue(cfg.getSharedPreferences(cfg.getPackageName(), 0).getBoolean("ntbcp", false));

        // data changed, then leaving the main screen schedules the Drive backup
        Activity cust = PeopleJobsTest.menu(main, R.id.btu_options_apdown);
        PeopleJobsTest.addCustomer(cust, "Drive", "Person");
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        List<WorkInfo> work = WorkManager.getInstance(ctx).getWorkInfosByTag(BgWorkerDrive.class.getName()).get();
        // Exactly one work request is tagged with the worker's class name.
        assertEquals(1, work.size());

        // the worker runs the chain to the end, so the file is on Drive when it returns
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, new SynchronousExecutor(),
                new WorkManagerTaskExecutor(new SynchronousExecutor()), WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker.Result result = new BgWorkerDrive(ctx, params).doWork();
        assertEquals(ListenableWorker.Result.success(), result);
        Drive client = new Drive.Builder(null, null, null).build();
        List<com.google.api.services.drive.model.File> files = client.files().list()
                .setQ("mimeType='application/x-binary' and trashed=false").execute().getFiles();
        // Exactly one non-trashed binary file was uploaded.
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().startsWith("bcp-"));
        // the uploaded file reads back as the local backup archive
        File local = archive(PrefStore.getSettingFor(ctx, ctx.getString(R.string.sp_StoragePath)));
        assertArrayEquals(java.nio.file.Files.readAllBytes(local.toPath()), java.nio.file.Files.readAllBytes(client.dataFile(files.get(0).getId()).toPath()));
    }

    static byte[] read(DataInputStream in) throws Exception {
        // A frame is a 4-byte big-endian length followed by that many bytes; readFully blocks
        // until all of them arrive.
        byte[] p = new byte[in.readInt()];
        in.readFully(p);
        return p;
    }

    static void write(DataOutputStream out, byte[] p) throws Exception {
        // The counterpart of read. The flush makes the frame available to the other side at once.
        out.writeInt(p.length);
        out.write(p);
        out.flush();
    }

    static byte[] cmd(int c, long v) {
        // A 9-byte packet whose command byte and long value are placed by PacketCodec.
        byte[] b = new byte[9];
        PacketCodec.setCommand((byte) c, b);
        PacketCodec.longToBytes(v, b);
        return b;
    }

    @Test
    public void j20_bluetooth_sync() throws Exception {
        Activity main = AppStartTest.startApp();
        Activity cust = PeopleJobsTest.menu(main, R.id.btu_options_apdown);
        PeopleJobsTest.addCustomer(cust, "Sync", "Person");
        DatabaseHelper db = new DatabaseHelper(ctx);
        // the peer's side is fed from the app's own export; then the data here is lost
        File peerDir = new File(ctx.getCacheDir(), "peer");
        peerDir.mkdirs();
        // The export feeds the peer side; the customers are deleted afterwards, so a successful
        // import must bring them back.
        String export = BackupManager2.exportBackup(peerDir.getAbsolutePath(), main, db);
        BookmarksBackup.deleteAll(ctx, db);
        assertFalse(customers(ctx).contains("Person"));

        BluetoothAdapter adapter = ctx.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        Activity cfg = settings(main);
        cfg.findViewById(R.id.btn_sync).performClick();
        BTmainActivity bt = (BTmainActivity) PeopleJobsTest.next(cfg);
        bt.findViewById(R.id.scan_for_connections).performClick();
        idle();
        // the peer connects
        BluetoothSocket socket = shadowOf(SyncAccess.serverSocket(bt)).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        waitFor(() -> SyncAccess.connected(bt));
        // The feeder supplies what the app reads, and the sink collects what it writes.
        DataOutputStream peerOut = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        DataInputStream peerIn = new DataInputStream(shadowOf(socket).getOutputStreamSink());

        // this side asks for the peer's data
        bt.findViewById(R.id.start_transmission).performClick();
        idle();
        // The app opens with command 2, the peer answers 3, then sends the file header, which the
        // app acknowledges with 7.
        assertEquals(2, PacketCodec.getCommand(read(peerIn)));
        write(peerOut, cmd(3, 0));
        FileTransfer file = new FileTransfer();
        // openForRead returns 1 when the export file opened.
        assertEquals(1, file.openForRead(export));
        write(peerOut, file.buildHeaderPacket());
        assertEquals(7, PacketCodec.getCommand(read(peerIn)));
        byte[] chunk;
        // readNextChunk returns null after the last chunk, and every chunk is acknowledged with
        // command 7.
        while ((chunk = file.readNextChunk()) != null) {
            write(peerOut, chunk);
            assertEquals(7, PacketCodec.getCommand(read(peerIn)));
        }
        // imported here, confirmed with command 9; the peer ends with 11
        assertEquals(9, PacketCodec.getCommand(read(peerIn)));
        assertTrue(customers(ctx).contains("Person"));
        write(peerOut, cmd(11, 0));
        waitFor(bt::isFinishing);
        assertTrue(bt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bt).getResultCode());
        // leaving the screen ends SyncThread and closes the socket
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(bt);
        // Waits until no live thread is a SyncThread.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof gmin.app.reservations.dds.free.sync.SyncThread));
        assertFalse(socket.isConnected());
    }

    @Test
    public void j23_ads_and_consent() throws Exception {
        // a fresh unpaid install: consent is not asked, and the add screen shows no ad
        Activity fresh = AppStartTest.startApp();
        fresh.findViewById(R.id.main_add_button).performClick();
        // On a fresh unpaid install the add screen hides its ad layout.
        assertEquals(View.GONE, PeopleJobsTest.next(fresh).findViewById(R.id.AdViewLayout).getVisibility());
        // an offer was shown before and ads have started (the app reads these times; no code here writes them)
        android.content.SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName(), 0);
        prefs.edit().putLong(ctx.getString(R.string.shared_prefs_last_offer_show_time), 1)
                .putLong(ctx.getString(R.string.shared_prefs_ad_start_time), 1).commit();
        // Consent is not yet given before the second start.
        assertFalse(new AdRequestBuilder().hasAdConsent(ctx));
        // the start screen asks for consent, the form (stand-in) is accepted, then the main screen opens
        Activity main = AppStartTest.startApp();
        assertTrue(main instanceof CsAppMl22Activity);
        assertTrue(new AdRequestBuilder().hasAdConsent(ctx));
        // the banner is loaded; remote config stored its campaign values
        LinearLayout banner = main.findViewById(R.id.main_ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A loaded banner's AdView holds one child view.
        assertEquals(1, ((AdView) banner.getChildAt(0)).getChildCount());
        waitFor(() -> prefs.contains(ctx.getString(R.string.val_start)));
        assertTrue(prefs.contains(ctx.getString(R.string.val_start)));
        // leaving the main screen shows the interstitial first; closing the ad closes the screen
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back does not finish the screen while the interstitial dialog is showing.
        assertFalse(main.isFinishing());
        android.app.Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad);
        ad.dismiss();
        // Dismissing the ad lets the pending finish run within a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
    }
}
