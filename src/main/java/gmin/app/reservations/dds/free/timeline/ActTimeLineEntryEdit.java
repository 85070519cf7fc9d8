/*
 * Edits one timeline note of a customer, or creates it, and reports the outcome to the screen that
 * started it. onCreate reads the customer and entry ids, loads a stored entry into the two text
 * fields and shows its time, or the current time for a new one. save writes customer id, time,
 * title and text through NoteTable, inserting when entryId is -1 and updating otherwise; delete
 * goes through a confirmation dialog whose callback removes the row. Both end with RESULT_OK and
 * finish, while Cancel ends with RESULT_CANCELED.
 */
package gmin.app.reservations.dds.free.timeline;

import app.data.ConfirmDialog;
import app.data.DatabaseHelper;
import app.data.NoteTable;
import app.data.ThemeUtils;
import app.data.TimeFormat;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import gmin.app.reservations.dds.free.R;

import java.util.Calendar;

/**
 * Adds or edits one timeline entry of the customer "pi": "id" is the entry, -1 for a new one,
 * which gets the current time. Save, and a confirmed delete, close with RESULT_OK.
 */
public class ActTimeLineEntryEdit extends ComponentActivity {

    private DatabaseHelper dbHelper;
    private long customerId = -1;
    private long entryId = -1;
    /**
     * Epoch milliseconds: the stored entry's time, else the moment onCreate ran. Saving writes
     * this value back, so editing an entry never moves it in time.
     */
    private long entryTime;
    private EditText titleEdit;
    private EditText textEdit;

    private void save() {
        // Both fields are trimmed before the check, so whitespace alone counts as empty and is
        // never stored around the words.
        String title = titleEdit.getText().toString().trim();
        String text = textEdit.getText().toString().trim();

        // An entry with neither title nor text is not stored.
        if (title.isEmpty() && text.isEmpty()) {
            // Shows the field_is_required text and returns without writing, leaving the screen
            // open and the result unset.
            ThemeUtils.showProgressDialog(this, getString(R.string.field_is_required));
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(getString(R.string.DB_FIELD_NOTEPAD_TIMELOCATION), customerId);
        cv.put(getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED), entryTime);
        cv.put(getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS), title);
        cv.put(getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT), text);

        // entryId is -1 both for a requested new entry and for a requested id that onCreate could
        // not find, so both cases insert.
        if (entryId == -1)
            NoteTable.insertNote(cv, this, dbHelper);
        else
            NoteTable.updateNote(entryId, cv, this, dbHelper);

        setResult(RESULT_OK);
        finish();
    }

    Handler.Callback onDeleteConfirmed = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Acts only on the dialog's button_1 and only for a stored entry; any other answer
            // leaves the data and the screen as they were.
            if (msg.arg1 == R.id.button_1 && entryId != -1) {
                NoteTable.deleteById(entryId, ActTimeLineEntryEdit.this, dbHelper);
                setResult(RESULT_OK);
                finish();
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_timeline_entry_edit);
        ThemeUtils.applyEdgeToEdge(this, R.id.tle_root);

        dbHelper = new DatabaseHelper(getApplicationContext());
        customerId = getIntent().getLongExtra("pi", -1);
        entryId = getIntent().getLongExtra("id", -1);
        // Default for a new entry; overwritten below when the stored entry is found.
        entryTime = System.currentTimeMillis();

        titleEdit = findViewById(R.id.tle_title);
        textEdit = findViewById(R.id.tle_text);

        if (entryId != -1) {
            ContentValues cv = NoteTable.queryById(entryId, this, dbHelper);
            if (cv == null) {
                // The id names no row, so the screen falls back to a new entry: save inserts and
                // the delete button is hidden further down.
                entryId = -1;
            } else {
                entryTime = cv.getAsLong(getString(R.string.DB_FIELD_NOTEPAD_DATETIMETRIGGERED));
                titleEdit.setText(cv.getAsString(getString(R.string.DB_FIELD_NOTEPAD_EXTRASTRINGS)));
                textEdit.setText(cv.getAsString(getString(R.string.DB_FIELD_NOTEPAD_NOTECONTENT)));
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(entryTime);
        ((TextView) findViewById(R.id.tle_date)).setText(TimeFormat.formatDateTime(this, cal));

        findViewById(R.id.tle_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        findViewById(R.id.tle_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Only a stored entry can be deleted.
        if (entryId == -1)
            findViewById(R.id.tle_delete).setVisibility(View.GONE);
        else
            findViewById(R.id.tle_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.showConfirmDialog(v, "", "", onDeleteConfirmed, false);
                }
            });
    }

    @Override
    protected void onDestroy() {
        if (dbHelper != null)
            dbHelper.close();
        super.onDestroy();
    }
}
