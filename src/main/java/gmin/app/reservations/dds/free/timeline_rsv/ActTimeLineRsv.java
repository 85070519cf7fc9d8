/*
 * Shows the notes whose time falls inside one range as a timeline list. onCreate stores the range
 * bounds, sets a from-to title only when both bounds were passed, and then loadEntries queries
 * NoteRecords and installs a fresh TimelineAdapter. Returning from request 9301 repeats
 * loadEntries with the same bounds; the DatabaseHelper serves those loads and is closed in
 * onDestroy.
 */
package gmin.app.reservations.dds.free.timeline_rsv;

import app.data.DatabaseHelper;
import app.data.NoteRecords;
import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.timeline2.TimeSpan;
import app.timeline2.TimelineAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A reservation's history: the notes (NoteRecords) whose time falls between the "st" and "en"
 * extras (epoch ms; without them, all notes), newest first, as a TimelineAdapter list. The edit
 * button of an expanded entry opens ActEditHistoryEntry (request 9301); the list reloads when it
 * returns.
 */
public class ActTimeLineRsv extends ComponentActivity {

    private DatabaseHelper dbHelper;
    private RecyclerView list;
    private long start;
    private long end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_timeline_rsv);
        ThemeUtils.applyEdgeToEdge(this, R.id.timelineRsvRoot);

        dbHelper = new DatabaseHelper(getApplicationContext());
        // The defaults 0 and Long.MAX_VALUE cover every epoch-ms time, so missing extras select
        // all notes.
        start = getIntent().getLongExtra("st", 0);
        end = getIntent().getLongExtra("en", Long.MAX_VALUE);

        // With only one of the two extras present the range is still applied, but the layout's
        // title is left unchanged.
        if (getIntent().hasExtra("st") && getIntent().hasExtra("en")) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(start);
            String range = TimeFormat.formatDate(this, cal) + "  -  ";
            cal.setTimeInMillis(end);
            ((TextView) findViewById(R.id.timelineRsvTitle)).setText(range + TimeFormat.formatDate(this, cal));
        }

        list = findViewById(R.id.timelineRsvList);
        list.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.timelineRsvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives the default
                // RESULT_CANCELED.
                finish();
            }
        });

        loadEntries();
    }

    private void loadEntries() {
        ArrayList<TimeSpan> spans = NoteRecords.findInRange(this, dbHelper, start, end);
        // A new adapter per load, so each return from the editor shows freshly queried spans.
        list.setAdapter(new TimelineAdapter(this, dbHelper, spans));
        findViewById(R.id.timelineRsvEmpty).setVisibility(spans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads, including a cancelled edit.
        if (requestCode == 9301)
            loadEntries();
    }

    @Override
    protected void onDestroy() {
        if (dbHelper != null)
            dbHelper.close();
        super.onDestroy();
    }
}
