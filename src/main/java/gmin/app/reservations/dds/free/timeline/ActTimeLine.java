/*
 * Lists the timeline notes of one customer and narrows them as the search text changes.
 * loadEntries is the single refresh path: it queries NoteTable with the trimmed search text, turns
 * each record into a TimeLineItem, builds a fresh adapter and toggles the empty view. onCreate
 * reads the customer id, sets the title and widgets, then loads once; every keystroke and every
 * return from request 9301 load again. The DatabaseHelper opened in onCreate serves all queries
 * and is closed in onDestroy.
 */
package gmin.app.reservations.dds.free.timeline;

import app.data.BookmarksBackup;
import app.data.ContentRecord;
import app.data.DatabaseHelper;
import app.data.NoteTable;
import app.data.ThemeUtils;
import app.timeline.TimeLineAdapter;
import app.timeline.TimeLineItem;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;

/**
 * A customer's history: the timeline entries of the customer whose id comes as "pi", listed by
 * TimeLineAdapter and filtered by the search text. The add button and an entry's edit button open
 * ActTimeLineEntryEdit (request 9301); the list reloads when it returns.
 */
public class ActTimeLine extends ComponentActivity {

    private DatabaseHelper dbHelper;
    private RecyclerView list;
    private TimeLineAdapter adapter;
    private EditText searchField;
    private long customerId = -1;

    private void loadEntries() {
        // Trimmed, so spaces typed before or after the words are not part of the search; the same
        // string later goes to the adapter.
        String search = searchField.getText().toString().trim();
        ArrayList<ContentRecord> records = NoteTable.searchNotes(this, dbHelper, customerId, 0, 0, search);

        ArrayList<TimeLineItem> items = new ArrayList<>();
        for (ContentRecord r : records) {
            // A missing trigger time becomes 0 instead of failing on unboxing; the title comes
            // from the extra-strings column and the body from the note-content column.
            Long time = r.getValues().getAsLong(getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED));
            items.add(new TimeLineItem(r.getTimestamp(), time == null ? 0 : time,
                    r.getValues().getAsString(getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS)),
                    r.getValues().getAsString(getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT))));
        }

        // A new adapter replaces the old one on every load, so no item state carries over between
        // searches.
        adapter = new TimeLineAdapter(this, dbHelper, items, customerId);
        adapter.setSearchText(search);
        list.setAdapter(adapter);
        // The empty view shows only when the query returned nothing, including when the search
        // text matches no entry.
        findViewById(R.id.tl_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_timeline);
        ThemeUtils.applyEdgeToEdge(this, R.id.tl_root);

        dbHelper = new DatabaseHelper(getApplicationContext());
        // -1 when the extra is missing; that value is then passed unchanged to every query and to
        // the editor.
        customerId = getIntent().getLongExtra("pi", -1);

        ((TextView) findViewById(R.id.tl_title)).setText(BookmarksBackup.getNamePart(this, dbHelper, customerId, 2));

        list = findViewById(R.id.tl_list);
        list.setLayoutManager(new LinearLayoutManager(this));

        searchField = findViewById(R.id.tl_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reloads on every character change, so each keystroke runs a database query.
                loadEntries();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        findViewById(R.id.tl_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActTimeLine.this, ActTimeLineEntryEdit.class);
                intent.putExtra("pi", customerId);
                // -1 asks the editor for a new entry of this customer.
                intent.putExtra("id", -1L);
                startActivityForResult(intent, 9301);
            }
        });

        findViewById(R.id.tl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        loadEntries();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the result code, so a cancelled edit also refreshes the list.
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
