/*
 * Shows all stored tasks in a RecyclerView and keeps that list in step with edits made elsewhere.
 * onCreate opens the DatabaseHelper, wires the adapter and buttons, then calls loadTasks, which
 * rebuilds the tasks list from AlarmStore rows and tells the adapter to redraw. Every edit goes
 * through openTask, which starts CreateTaskActivity for REQUEST_TASK; onActivityResult reloads
 * only when that request ends with RESULT_OK. The export button reads the same tasks list, so it
 * reports what was last loaded. The helper opened in onCreate is closed in onDestroy.
 */
package gmin.app.reservations.dds.free.tdl;

import app.data.AlarmStore;
import app.data.ContentRecord;
import app.data.DatabaseHelper;
import app.data.ThemeUtils;
import app.report.HtmlReportExporter;
import app.tasks.ui.TaskAppointmentAdapter;
import app.tasks.ui.TaskItem;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;

/**
 * The task list (main menu 377): every task of the alarm table, soonest first. The add button and
 * a tap on a task open CreateTaskActivity ("td" -1 for a new task, else the task's id); the list is
 * reloaded when it returns. The export button writes the task report.
 */
public class ToDoTasksActivity extends ComponentActivity {

    /**
     * Request code 37007 (1000 * 37 + 7); onActivityResult reloads only for this code, so results
     * of other requests leave the list alone.
     */
    private static final int REQUEST_TASK = 1000 * 37 + 7;

    private ComponentActivity context = this;
    DatabaseHelper dbHelper = null;
    /**
     * Final and handed to the adapter in onCreate, so loadTasks clears and refills this same
     * object rather than replacing it.
     */
    final ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
    TaskAppointmentAdapter adapter = null;

    /** Task order: by time (0) or by room (1); the list is kept in time order, ascending. */
    static final int nSort_ROOMS = 0;
    static final int nSort_ASC = 1;

    /**
     * The order named in the task report's header: the room column or the time column.
     */
    public static String describeFilter(int nSort_ROOMS, Activity activity) {
        // The parameter, not the field of the same name, decides: 1 picks lblTaskRoom, and any
        // other value, for example 0, picks colHdr_When.
        return activity.getString(nSort_ROOMS == 1 ? R.string.lblTaskRoom : R.string.colHdr_When);
    }

    /**
     * Falls back to def when the key is absent or holds null, so a missing column never fails on
     * unboxing.
     */
    private static long asLong(ContentValues cv, String key, long def) {
        Long v = cv.getAsLong(key);
        return v == null ? def : v;
    }

    private void loadTasks() {
        tasks.clear();
        // Each entry is cast to ContentRecord, so an entry of another type throws
        // ClassCastException; the list keeps the order loadAllEntries returns.
        for (Object entry : AlarmStore.loadAllEntries(context, dbHelper)) {
            ContentRecord record = (ContentRecord) entry;
            ContentValues cv = record.getValues();
            String text = cv.getAsString(getString(R.string.dbhCommonColNotes));
            // A missing due time or priority becomes -1 and missing notes an empty string; the
            // done flag is true only for a stored 1, so 0, a missing value or any other number
            // reads as not done.
            tasks.add(new TaskItem(
                    record.getTimestamp(),
                    asLong(cv, getString(R.string.dbhCommonColDueTime), -1L),
                    (int) asLong(cv, getString(R.string.dbhTaskColPriority), -1L),
                    text == null ? "" : text,
                    asLong(cv, getString(R.string.dbhTaskColCompleted), 0L) == 1L));
        }
        // Needed because the list was changed outside the adapter; without it the view keeps
        // showing the old rows.
        adapter.notifyDataSetChanged();
    }

    private void openTask(long taskId) {
        Intent intent = new Intent(context, CreateTaskActivity.class);
        // -1 asks for a new task; any other value names the task to edit.
        intent.putExtra("td", taskId);
        startActivityForResult(intent, REQUEST_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_todo_tasks);
        ThemeUtils.applyEdgeToEdge(context, R.id.tdl_root);

        dbHelper = new DatabaseHelper(getApplicationContext());

        adapter = new TaskAppointmentAdapter(context, tasks, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The adapter's message carries the tapped task's id in obj, which must be a Long
                // or the cast throws.
                openTask((Long) msg.obj);
                return true;
            }
        });
        RecyclerView list = findViewById(R.id.tdl_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        findViewById(R.id.tdl_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTask(-1L);
            }
        });

        findViewById(R.id.tdl_btn_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exports the in-memory list, so the report matches the last load rather than a
                // fresh database read.
                HtmlReportExporter.exportTaskReport(tasks, 0, nSort_ROOMS, nSort_ASC, Long.MAX_VALUE, context, dbHelper);
            }
        });

        findViewById(R.id.tdl_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands RESULT_OK with an empty Intent back to whoever started this screen.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        });

        // Runs last, after the adapter exists, because loadTasks calls notifyDataSetChanged on it.
        loadTasks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TASK && resultCode == Activity.RESULT_OK) {
            loadTasks();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdge(context, R.id.tdl_root);
    }

    @Override
    protected void onDestroy() {
        // Null if onCreate stopped before creating the helper; it is closed before
        // super.onDestroy.
        if (dbHelper != null) {
            dbHelper.close();
        }
        super.onDestroy();
    }
}
