/*
 * Edits the text of one stored note record, chosen by the "id" extra, in a dialog-style activity.
 * onCreate picks the theme from the "md" extra, inflates a shared layout and closes with
 * RESULT_CANCELED when no id was passed. On the first onStart, loadComment fills the date label,
 * the reminder label and the edit field from NoteRecords. The OK button runs saveComment, which
 * writes only the edited text back and closes with RESULT_OK.
 */
package gmin.app.reservations.dds.free.history;

import app.dialogs.PopupHelper;

import app.data.DatabaseHelper;
import app.data.TimeFormat;
import app.data.ThemeUtils;
import app.data.NoteRecords;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import gmin.app.reservations.dds.free.R;

import java.util.Calendar;

public class DlgAddHistClosingComment  extends Activity {

    private Activity activity = this;

    /**
     * Created in onCreate only after the id check passes, so it stays null when the activity
     * finishes early; onDestroy relies on that null check.
     */
    DatabaseHelper dbHelper = null;

    Handler handler = null;
    /**
     * -1 means no record was passed; onCreate then cancels before any database access.
     */
    long recordId = -1;
    /**
     * Set after the first load so a stop/start cycle does not overwrite text the user has typed.
     */
    private boolean commentLoaded = false;

    /**
     * Comes from the "md" extra: 0 selects the default theme, any other value the theme stored in
     * preferences.
     */
    int mode = 1;

    private void hideKeyboard() {

        // Only when an EditText has focus:
        if (activity.getCurrentFocus() != null)
            if (activity.getCurrentFocus() instanceof EditText) {

                InputMethodManager inputManager = (InputMethodManager) activity.getApplicationContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        0);
            }

    }

    /**
     * Stores the field's text under the note text column of recordId through NoteRecords.update4,
     * then hides the keyboard and closes; other columns of the record are left as they are.
     */
    private void saveComment(int viewId) {

        ContentValues cv = new ContentValues();

        String today = ((EditText)findViewById(R.id.etText)).getText().toString();

        if (today == null) {
            today = "";
        }

        cv.put(activity.getString(R.string.note_col_txt), today);

        NoteRecords.update4(recordId, cv, activity, dbHelper);

        hideKeyboard();
        // RESULT_OK tells the starting activity that a save happened, while the early exit in
        // onCreate reports RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * If NoteRecords returns no values, the labels and field keep their inflated contents.
     */
    private void loadComment() {

        ContentValues cv = NoteRecords.loadValues(recordId, activity, dbHelper);

        if (cv == null) {
            return;
        }

        Calendar reminderDate = null;

        reminderDate = Calendar.getInstance();
        // The note date column holds epoch milliseconds and is formatted for the date label.
        reminderDate.setTimeInMillis(cv.getAsLong(getString(R.string.note_col_date)));
        ((TextView)findViewById(R.id.tvForDateValue)).setText(TimeFormat.formatDate(activity, reminderDate));

        // reminder text, not the closing comment
        String reminder = cv.getAsString(activity.getString(R.string.msg_col_rtxt));
        // Null and empty reminders both become "", and the label is then hidden rather than shown
        // blank.
        if (reminder == null || reminder.isEmpty())
            reminder = "";

        if (!reminder.isEmpty()) {
            ((TextView)findViewById(R.id.tvReminder)).setText(reminder);
        }
        else {
            ((TextView) findViewById(R.id.tvReminder)).setVisibility(View.GONE);
        }

        // closing comment:
        String txt = cv.getAsString(activity.getString(R.string.note_col_txt));
        ((EditText)findViewById(R.id.etText)).setText(txt);

        hideKeyboard();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        recordId = this.getIntent().getLongExtra("id", -1);

        mode = this.getIntent().getIntExtra("md", 1);

        if (mode == 0)
            ThemeUtils.applyThemeWithDefault(activity);
        else
            ThemeUtils.applyThemeFromPrefs(activity);

        // Must run before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_add_edit_appoint_note);

        new PopupHelper().applyActivityDim(this, ThemeUtils.getThemeMode(this));

        // Finishing inside onCreate skips onStart, so loadComment never runs without a record or a
        // database helper.
        if (recordId == -1) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        dbHelper = new DatabaseHelper(getApplicationContext());
        handler = new Handler();

        // The layout is shared with note editing; the reminder-date picker is hidden here and the
        // field shows at least four lines.
        findViewById(R.id.imgReminderDate).setVisibility(View.GONE);
        ((EditText) findViewById(R.id.etText)).setMinLines(4);

        (findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveComment(v.getId());
            }
        });
    }


    @Override
    protected void onDestroy() {

        // dbHelper is null when onCreate finished early.
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }


    @Override
    protected void onResume() {

        super.onResume();
    }


    @Override
    protected void onStart() {

        super.onStart();

        // Loaded the first time the dialog becomes visible; later starts keep the user's edits.
        if (!commentLoaded) {
            loadComment();
            commentLoaded = true;
        }
    }

}
