/*
 * Drives three end-to-end scenarios under Robolectric, each starting from the launched main
 * screen. The first creates, edits and deletes a to-do task and checks its reminder alarm. The
 * second fires reservation and task reminders through the shadow AlarmManager, re-arms them after
 * a boot broadcast and stops the alarm tone. The third sends an SMS reminder and mass messages
 * built from a template. Before each test, host swaps in a synchronous WorkManager and marks the
 * app as exempt from battery optimisation. reminderAlarmAt finds alarms by exact trigger time and
 * receiver class, and fireAt waits in real time for that moment, so each reminder test waits up to
 * about 70 seconds.
 */
package gmin.app.reservations.dds.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static gmin.app.reservations.dds.free.PeopleJobsTest.idle;
import static gmin.app.reservations.dds.free.PeopleJobsTest.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.List;

import app.data.AlarmStore;
import app.data.BookmarksBackup;
import app.data.ColorLookup;
import app.data.ContentRecord;
import app.data.DatabaseHelper;
import app.data.DiscountRecords;
import app.data.TimeFormat;
import gmin.app.reservations.dds.free.msgtpl.ActMsgTemplates;
import gmin.app.reservations.dds.free.rmd.AlarmAudioService;
import gmin.app.reservations.dds.free.rmd.ReminderReceiver2;
import gmin.app.reservations.dds.free.tdl.CreateTaskActivity;
import gmin.app.reservations.dds.free.tdl.ToDoTasksActivity;
import reminder.alarm.AlarmScheduler;

/** J14 tasks, J15 reminders, J16 messages, each from the app's start (AppStartTest.startApp). */
@RunWith(RobolectricTestRunner.class)
public class TasksJobsTest {

    /**
     * Set again in host before every test; it supplies the system services whose shadows hold the
     * notifications, alarms and started services checked below.
     */
    Application ctx;

    /** WorkManager as its startup provider sets it up, with synchronous executors (as work-testing does). */
    static void synchronousWorkManager(Application ctx) {
        // Both the work executor and the task executor run each command on the calling thread, so
        // enqueued work has run before the enqueuing call returns.
        Configuration cfg = new Configuration.Builder().setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build();
        // setDelegate makes WorkManager's instance lookup return this test instance, so it has to
        // happen before any screen or receiver asks for WorkManager, which is why host calls it
        // first.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(ctx, cfg, new WorkManagerTaskExecutor(cfg.getTaskExecutor())));
    }

    @Before
    public void host() {
        ctx = RuntimeEnvironment.getApplication();
        synchronousWorkManager(ctx);
        // the user has exempted the app from battery optimisation, as the task screen asks
        shadowOf(ctx.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(ctx.getPackageName(), true);
    }

    /** Holder of the task row showing text, bound through the list's own adapter. */
    static RecyclerView.ViewHolder taskRow(RecyclerView list, String text) {
        // A fresh holder is created and bound for each position instead of reading attached
        // children, so this works even if the list was never laid out.
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; i < a.getItemCount(); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            // Returns the first row whose text contains the search text, so a shorter text also
            // matches a longer row; j14 therefore searches for the edited text in full.
            if (PeopleJobsTest.allText(h.itemView).contains(text)) return h;
        }
        // Null when no row matches, which the callers assert against.
        return null;
    }

    /** The first whole minute at least 8 s ahead: reminders fire on whole minutes. */
    static long nextMinute() {
        // Integer division drops the seconds and millis: at 10:15:53, dividing by 60000 gives the
        // 10:15 minute, and adding one gives 10:16:00.
        long fire = (System.currentTimeMillis() / 60000 + 1) * 60000;
        // With under 8 s left, as at 10:15:55, it moves on to 10:17:00, leaving time to schedule
        // before the alarm; the result is always 8 to 68 s ahead.
        return fire - System.currentTimeMillis() < 8000 ? fire + 60000 : fire;
    }

    /**
     * All notifications posted so far, in posting order; j15 takes the new ones as a tail sublist.
     */
    List<Notification> notifications() { return shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications(); }

    ShadowAlarmManager alarms() { return shadowOf(ctx.getSystemService(AlarmManager.class)); }

    /**
     * Both the exact trigger time and the ReminderReceiver2 component must match, so other alarms
     * at that time are ignored; null when none matches, which lets tests assert that an alarm was
     * removed.
     */
    ShadowAlarmManager.ScheduledAlarm reminderAlarmAt(long time) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // getSavedIntent gives the intent the PendingIntent was built from; alarms whose
            // intent has no component are skipped by the null check.
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (a.triggerAtTime == time && i.getComponent() != null && i.getComponent().getClassName().equals(ReminderReceiver2.class.getName())) return a;
        }
        return null;
    }

    /** Waits for the alarm's time and lets AlarmManager fire it. */
    void fireAt(long time) throws Exception {
        // The alarm is looked up before the wait, so a missing alarm fails at once instead of
        // after sleeping.
        ShadowAlarmManager.ScheduledAlarm a = reminderAlarmAt(time);
        assertNotNull("no reminder alarm at " + time, a);
        while (System.currentTimeMillis() < time + 500) Thread.sleep(200);
        alarms().fireAlarm(a);
        idle();
        idle();
    }

    @Test
    public void j14_tasks() throws Exception {
        Activity main = AppStartTest.startApp();
        Activity tasks = PeopleJobsTest.menu(main, R.id.btu_options_sfile);
        assertTrue(tasks instanceof ToDoTasksActivity);
        RecyclerView list = tasks.findViewById(R.id.tdl_list);
        // The count before adding is kept because the app's start may already hold tasks; later
        // checks are relative to it.
        int before = list.getAdapter().getItemCount();

        tasks.findViewById(R.id.tdl_btn_add).performClick();
        Activity create = PeopleJobsTest.next(tasks);
        assertTrue(create instanceof CreateTaskActivity);
        // mistake: no purpose
        create.findViewById(R.id.btnSave).performClick();
        idle();
        // Saving without a purpose must leave the screen open.
        assertFalse(create.isFinishing());
        ((EditText) create.findViewById(R.id.editText_task_create_purpose)).setText("Order towels");
        // due tomorrow (the date picker's answer)
        create.findViewById(R.id.btnFullDatePicker_task_create).performClick();
        // The date button starts DatePickerAct; the test answers it with a result instead of
        // driving the picker.
        Intent picker = shadowOf(create).getNextStartedActivity();
        assertEquals(DatePickerAct.class.getName(), picker.getComponent().getClassName());
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 1);
        // The reply carries the pressed button's id under svi, then year, zero-based month as
        // Calendar gives it, and day of month for tomorrow.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("svi", R.id.btnFullDatePicker_task_create)
                .putExtra("y", due.get(Calendar.YEAR)).putExtra("m", due.get(Calendar.MONTH)).putExtra("d", due.get(Calendar.DAY_OF_MONTH)));
        // back from another picker: the screen restarts and keeps the chosen day
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(create);
        // Stop, restart and start replay returning from another screen; the stored-day check below
        // fails if the restart loses the chosen date.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(create);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStart(create);
        // reminder 5 minutes before, from the priority popup
        create.findViewById(R.id.btnGenericDialogPriority_task_create).performClick();
        idle();
        PeopleJobsTest.popupClick(R.id.gmPrioMenuVerde);
        // The info text must read rangeLabel of index 1, the choice that the alarm check below
        // expects 5 minutes before the due time.
        assertEquals(app.data.TimeRangePopup.rangeLabel(create, 1), ((TextView) create.findViewById(R.id.textview_task_create_priority_info)).getText().toString());
        create.findViewById(R.id.btnSave).performClick();
        assertTrue(create.isFinishing());
        // Hands the finished editor's result back to the list, which then shows one more row.
        PeopleJobsTest.returnResult(tasks, create);
        assertEquals(before + 1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = taskRow(list, "Order towels");
        assertNotNull(row);
        // its reminder is set in AlarmManager
        long taskId = -1;
        // The row whose values mention the purpose gives its timestamp field as the task id, which
        // the editor later receives as the td extra; it stays -1 if nothing matches.
        for (Object o : AlarmStore.loadAllEntries(tasks, new DatabaseHelper(tasks))) {
            if (((ContentRecord) o).getValues().toString().contains("Order towels")) taskId = ((ContentRecord) o).getTimestamp();
        }
        long dueTime = AlarmStore.getValuesById(taskId, tasks, new DatabaseHelper(tasks)).getAsLong(tasks.getString(R.string.db_column_time_ts));
        // Expected alarm: the due time cut to its whole minute, minus 5 minutes; a due time of
        // 09:42:17.3 gives an alarm at 09:37:00.
        long remindAt = dueTime / 60000 * 60000 - 5 * 60000;
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(dueTime);
        // Only the day of year is compared, since the test does not fix the stored time of day.
        assertEquals(due.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
        assertNotNull(reminderAlarmAt(remindAt));

        // edit
        row.itemView.performClick();
        Activity edit = PeopleJobsTest.next(tasks);
        assertEquals(taskId, edit.getIntent().getLongExtra("td", 0));
        EditText purpose = edit.findViewById(R.id.editText_task_create_purpose);
        assertEquals("Order towels", purpose.getText().toString());
        purpose.setText("Order towels and soap");
        edit.findViewById(R.id.btnSave).performClick();
        assertTrue(edit.isFinishing());
        PeopleJobsTest.returnResult(tasks, edit);
        // An unchanged count shows the save updated the row instead of adding one.
        assertEquals(before + 1, list.getAdapter().getItemCount());
        row = taskRow(list, "Order towels and soap");
        assertNotNull(row);

        // delete through the confirm dialog; the reminder goes too
        row.itemView.performClick();
        Activity del = PeopleJobsTest.next(tasks);
        del.findViewById(R.id.btnDelete).performClick();
        idle();
        // confirm answers the delete dialog; the editor finishes only after it.
        PeopleJobsTest.confirm();
        assertTrue(del.isFinishing());
        PeopleJobsTest.returnResult(tasks, del);
        assertEquals(before, list.getAdapter().getItemCount());
        // Deleting the task also removed its reminder alarm.
        assertNull(reminderAlarmAt(remindAt));
    }

    @Test
    public void j15_reminders() throws Exception {
        Activity main = AppStartTest.startApp();
        DatabaseHelper db = new DatabaseHelper(main);
        // One fire time serves both records, so a single alarm delivery must produce both
        // notifications.
        long fire = nextMinute();
        // a reservation and a task, each with a reminder 5 minutes before
        ContentValues r = new ContentValues();
        // The start is 5 minutes after fire, so a reminder 5 minutes before lands exactly on fire.
        r.put(main.getString(R.string.db_field_start_timestamp), fire + 5 * 60000);
        r.put(main.getString(R.string.db_field_duration_millis), 3600000);
        r.put(main.getString(R.string.db_field_repeat_op_int), main.getResources().getInteger(R.integer.USED));
        r.put(main.getString(R.string.db_field_reminder_id), 1);
        // The staff column takes the selected staff row's _id; that member's name is later
        // expected at the end of the reservation's title.
        r.put(main.getString(R.string.c_event_column_color_id), ColorLookup.getSelected(main, db).getAsLong("_id"));
        // insertRow must return a positive id.
        assertTrue(DiscountRecords.insertRow(r, main, db) > 0);
        ContentValues t = new ContentValues();
        t.put(main.getString(R.string.dbhCommonColDueTime), fire + 5 * 60000);
        t.put(main.getString(R.string.dbhTaskColPriority), 1);
        t.put(main.getString(R.string.dbhCommonColNotes), "Water plants");
        AlarmStore.insertRow(t, main, db);
        // Called directly because the rows were written straight to the database, not through the
        // screens.
        new AlarmScheduler().rescheduleAll(main, db);
        assertNotNull(reminderAlarmAt(fire));

        // a reboot loses the alarms; BootCompleteReceiver sets them again
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) ctx.getSystemService(AlarmManager.class).cancel(a.operation);
        // Every scheduled alarm was cancelled just above, as a reboot would leave AlarmManager, so
        // no reminder alarm may remain.
        assertNull(reminderAlarmAt(fire));
        // The broadcast is limited to the app's package; the reminder alarm must be back after it.
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(ctx.getPackageName()));
        idle();
        assertNotNull(reminderAlarmAt(fire));

        // Counted first, so only notifications from this firing are examined.
        int shown = notifications().size();
        fireAt(fire);
        List<Notification> fresh = notifications().subList(shown, notifications().size());
        // Exactly two: one for the reservation and one for the task.
        assertEquals(2, fresh.size());
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(fire + 5 * 60000);
        String titles = "";
        // Each title is followed by a line break, which lets the next checks require the staff
        // name to end the reservation's title.
        for (Notification x : fresh) titles += shadowOf(x).getContentTitle() + "\n";
        assertTrue(titles, titles.contains("Water plants"));
        assertTrue(titles, titles.contains(TimeFormat.formatDateTime(ctx, start) + "  Bruno\n"));   // its staff member, by name

        // the tone plays until the reminder is dismissed
        assertTrue(ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false));
        // The alen preference is on while the tone plays; the last start of AlarmAudioService is
        // kept.
        Intent toneStart = null;
        for (Intent s : shadowOf(ctx).getAllStartedServices()) if (AlarmAudioService.class.getName().equals(s.getComponent().getClassName())) toneStart = s;
        assertNotNull(toneStart);
        // Builds the service from the intent the app sent, creates it and delivers one start
        // command.
        AlarmAudioService tone = Robolectric.buildService(AlarmAudioService.class, toneStart).create().startCommand(0, 1).get();
        // While the tone plays, a wake lock is held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Sending the first notification's delete intent acts as the user dismissing it.
        fresh.get(0).deleteIntent.send();
        idle();
        // The default true makes a missing key fail, so alen must be stored as false.
        assertFalse(ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", true));
        // A stop request for the tone service is recorded as well.
        assertEquals(AlarmAudioService.class.getName(), shadowOf(ctx).getNextStoppedService().getComponent().getClassName());
        // the tone loop ends within one tone delay and the service stops itself
        waitFor(() -> shadowOf(tone).isStoppedBySelf());
        // Asserted after waitFor, so the test also fails if the wait ended without the service
        // stopping itself.
        assertTrue(shadowOf(tone).isStoppedBySelf());
        // Stopping also releases the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void j16_messages() throws Exception {
        Activity main = AppStartTest.startApp();
        // the template, through settings
        Activity cfg = PeopleJobsTest.menu(main, R.id.btu_options_ptins);
        cfg.findViewById(R.id.btn_templates).performClick();
        Activity tpl = PeopleJobsTest.next(cfg);
        assertTrue(tpl instanceof ActMsgTemplates);
        idle();
        LinearLayout rows = tpl.findViewById(R.id.msg_tpl_items);
        // The template list shows five rows; the second one is edited.
        assertEquals(5, rows.getChildCount());
        rows.getChildAt(1).performClick();
        Activity edit = PeopleJobsTest.next(tpl);
        assertTrue(edit instanceof EditMessageTemplatesAct);
        ((EditText) edit.findViewById(R.id.edit_message_template_text)).setText("Hello #NAME# #NUM#, see you on #DATE#.");
        // The template uses #NAME#, #NUM# and #DATE#; the expected SMS text further down shows how
        // they are filled.
        edit.findViewById(R.id.butDoEdit).performClick();
        assertTrue(edit.isFinishing());

        // the companion SMS app is installed and may send
        PackageInfo sms = new PackageInfo();
        // The package name comes from the app's own resources, so the installed package is the one
        // the app looks for.
        sms.packageName = ctx.getString(R.string.c_app_pkg_sms);
        sms.applicationInfo = new ApplicationInfo();
        sms.applicationInfo.packageName = sms.packageName;
        sms.requestedPermissions = new String[]{Manifest.permission.SEND_SMS};
        // The requested SEND_SMS permission is marked as granted for that package.
        sms.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(ctx.getPackageManager()).installPackage(sms);
        // Both service components named in the app's resources are registered for the package, so
        // the app can resolve them.
        shadowOf(ctx.getPackageManager()).addServiceIfNotPresent(new ComponentName(sms.packageName, ctx.getString(R.string.c_app_sms_lib_pkg_sms)));
        shadowOf(ctx.getPackageManager()).addServiceIfNotPresent(new ComponentName(sms.packageName, ctx.getString(R.string.c_app_sms_lib_pkg_sms_svc)));

        // a reservation of Laura Berger with an SMS reminder 5 minutes before
        DatabaseHelper db = new DatabaseHelper(main);
        long laura = -1;
        // Profiles are scanned for the surname; the matching record's timestamp is the customer id
        // stored on the reservation, and it stays -1 if none matches.
        for (ContentRecord c : BookmarksBackup.loadProfiles(-9999, main, db)) {
            if (c.getValues().toString().contains("Berger")) laura = c.getTimestamp();
        }
        long fire = nextMinute();
        ContentValues r = new ContentValues();
        r.put(main.getString(R.string.db_field_start_timestamp), fire + 5 * 60000);
        r.put(main.getString(R.string.db_field_duration_millis), 3600000);
        r.put(main.getString(R.string.db_field_repeat_op_int), main.getResources().getInteger(R.integer.USED));
        // reminder_id2 is set here instead of j15's reminder_id, giving this reservation the SMS
        // reminder.
        r.put(main.getString(R.string.db_field_reminder_id2), 1);
        // The customer id is stored as a string.
        r.put(main.getString(R.string.db_field_preview_msg_id), "" + laura);
        // on a resource whose id no staff row has, with a staff member
        long room = SearchJobsTest.room(main, "Room M"), staff = ColorLookup.getSelected(main, db).getAsLong("_id");
        while (ColorLookup.loadBackgrounds(main, db).containsKey(room)) room = SearchJobsTest.room(main, "Room M");
        // The loop above redraws the room until its id is not a key of loadBackgrounds, so no
        // staff row shares the resource id.
        r.put(main.getString(R.string.service_id), room);
        r.put(main.getString(R.string.InfoR_ITEM_ID), staff);
        assertTrue(DiscountRecords.insertRow(r, main, db) > 0);
        new AlarmScheduler().rescheduleAll(main, db);
        // Cleared so the search below sees only services started by this reminder.
        shadowOf(ctx).clearStartedServices();
        fireAt(fire);
        Intent handed = null;
        for (Intent s : shadowOf(ctx).getAllStartedServices()) {
            // The last service started in the SMS package is kept.
            if (s.getComponent() != null && s.getComponent().getPackageName().equals(sms.packageName)) handed = s;
        }
        assertNotNull("nothing handed to the SMS app", handed);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(fire + 5 * 60000);
        // Messages and phones are string array lists; comparing their string forms also requires
        // exactly one entry each.
        assertEquals("[Hello Laura Berger, see you on " + TimeFormat.formatDateTime(ctx, start) + ".]", "" + handed.getStringArrayListExtra("messages"));
        assertEquals("[+41601601601]", "" + handed.getStringArrayListExtra("phones"));

        // mass message (menu 372) to the customers of two staff members
        Activity mass = PeopleJobsTest.menu(main, R.id.btu_options_ebis);
        assertTrue(mass instanceof MassMessageActivity2);
        idle();
        // The mass message screen opens with the saved template, placeholders still unfilled.
        assertEquals("Hello #NAME# #NUM#, see you on #DATE#.", ((EditText) mass.findViewById(R.id.sms_text)).getText().toString());
        // mistake: nobody chosen
        mass.findViewById(R.id.text_button).performClick();
        idle();
        // With nobody ticked, sending starts no activity.
        assertNull(shadowOf(mass).getNextStartedActivity());
        // Each row of rows_layout holds its checkbox as the first child; ticking the first two
        // rows picks two staff members.
        LinearLayout checks = mass.findViewById(R.id.rows_layout);
        ((android.widget.CheckBox) ((LinearLayout) checks.getChildAt(0)).getChildAt(0)).setChecked(true);
        ((android.widget.CheckBox) ((LinearLayout) checks.getChildAt(1)).getChildAt(0)).setChecked(true);
        // The title shows how many rows are ticked.
        assertEquals("2", ((TextView) mass.findViewById(R.id.title_text)).getText().toString());
        mass.findViewById(R.id.text_button).performClick();
        Intent sent = shadowOf(mass).getNextStartedActivity();
        assertNotNull(sent);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The SENDTO data lists the chosen numbers separated by commas, two here.
        assertEquals(2, sent.getData().getSchemeSpecificPart().split(",").length);
        // The body goes out with its placeholders unreplaced.
        assertEquals("Hello #NAME# #NUM#, see you on #DATE#.", sent.getStringExtra("sms_body"));
        // the rows are tall enough for their names
        LinearLayout row = (LinearLayout) ((LinearLayout) mass.findViewById(R.id.numbers_layout)).getChildAt(0);
        // Each row's layout height must fit at least one line of its name text.
        assertTrue(row.getLayoutParams().height >= ((TextView) row.getChildAt(1)).getLineHeight());

        // by reservation, through the action popup: the customers of Laura Berger's reservation
        mass.findViewById(R.id.button_actions).performClick();
        // The positive choice switches the list to reservations.
        PeopleJobsTest.popupClick(R.id.button_choice_positive);
        idle();
        LinearLayout names = mass.findViewById(R.id.numbers_layout);
        // Scans the name list from the end for the row naming the customer in parentheses; the
        // same index is then used in rows_layout, so both lists must share their order.
        int i = names.getChildCount() - 1;
        while (i >= 0 && !PeopleJobsTest.allText(names.getChildAt(i)).contains("( Laura Berger )")) i--;
        ((android.widget.CheckBox) ((LinearLayout) checks.getChildAt(i)).getChildAt(0)).setChecked(true);
        mass.findViewById(R.id.text_button).performClick();
        // Only that one customer's number is sent.
        assertEquals("+41601601601", shadowOf(mass).getNextStartedActivity().getData().getSchemeSpecificPart());

        // Nora's reservation beside it, with the same staff member
        ContentValues nora = new ContentValues();
        nora.put(main.getString(R.string.cu_key_name), "Nora");
        nora.put(main.getString(R.string.cu_key_vphone), "+41609609609");
        // The reused values keep the start, room and staff; only the customer changes to the newly
        // saved one.
        r.put(main.getString(R.string.db_field_preview_msg_id), "" + CreateUserActivity.saveCustomer(main, db, -1, nora));
        // The SMS reminder key is dropped for this second reservation.
        r.remove(main.getString(R.string.db_field_reminder_id2));
        assertTrue(DiscountRecords.insertRow(r, main, db) > 0);
        // sent view: ticking the staff member picks the customers of that staff member's reservations
        mass.findViewById(R.id.button_actions).performClick();
        // The negative choice opens the sent view.
        PeopleJobsTest.popupClick(R.id.button_choice_negative);
        idle();
        // The empty loop advances i to the row whose ReservationCheckBox reports the staff id.
        for (i = 0; ((ReservationCheckBox) ((LinearLayout) checks.getChildAt(i)).getChildAt(0)).getReservationId() != staff; i++) ;
        ((android.widget.CheckBox) ((LinearLayout) checks.getChildAt(i)).getChildAt(0)).setChecked(true);
        mass.findViewById(R.id.text_button).performClick();
        // contains rather than equals, because the staff member's other reservation adds another
        // number.
        assertTrue(shadowOf(mass).getNextStartedActivity().getData().getSchemeSpecificPart().contains("+41609609609"));
    }
}
