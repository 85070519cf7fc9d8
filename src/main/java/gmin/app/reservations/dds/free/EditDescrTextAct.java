/*
 * Lets the user edit the two text fields of one stored note and write them back to the database.
 * The caller names the record with "rid", the entry type with "tn", the two column names with
 * "dcn1" and "dcn2", and the title with "tl". onStart loads those columns into the title and
 * detail boxes once, and saveEntry writes the trimmed boxes back under the same names. Loading and
 * saving act only when the entry type equals the notes type string.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.PanelAnimator;
import app.data.ThemeUtils;
import app.data.NoteRecords;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import java.util.Date;

public class EditDescrTextAct extends ComponentActivity {

    /**
     * Id of the record to edit; -1 when the extra is missing, which skips loading and makes saving
     * report RESULT_CANCELED.
     */
    private long recordId;
    private DatabaseHelper dbHelper;
    ComponentActivity activity;
    private PanelAnimator adHelper;
    private String entryType;
    /**
     * Column keys used both to read the loaded ContentValues and to write the update, so load and
     * save touch the same columns.
     */
    private String firstColumn;
    private String secondColumn;
    private boolean entryLoaded = false;

    public EditDescrTextAct() {
        super();
        activity = this;
    }


    /**
     * Builds ContentValues from the trimmed title and detail boxes and passes them to
     * NoteRecords.update4 when the entry type is notes. entryType must be non-null whenever
     * recordId > -1, because equals is called on it. The screen closes on every path.
     */
    private void saveEntry(View view) {

        Intent intent = new Intent();
        if (recordId > -1) {
            // Update the record
            ContentValues contentValues = new ContentValues();
            String tmpString = ((EditText)findViewById(R.id.edTiTex)).getText().toString();
            contentValues.put(firstColumn,tmpString.trim());
            tmpString = ((EditText)findViewById(R.id.edDetTex)).getText().toString();
            contentValues.put(secondColumn,tmpString.trim());

            // Update the note by id:
            if (entryType.equals(getResources().getString(R.string.extractTypeNotes))) {
                NoteRecords.update4(recordId, contentValues, activity, dbHelper);
            }
        } else {

            // No record to update: tell the caller that nothing changed
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }
    
    /**
     * Re-applies edge-to-edge insets on the scroll view after a configuration change, as onCreate
     * does at start.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        int toolBarId = R.id.editnote_scrollview;
        ThemeUtils.applyEdgeToEdge(activity,toolBarId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set theme, hide title
        ThemeUtils.applyThemeWithDefault(activity);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_descr_first);
        
        
        int toolBarId = R.id.editnote_scrollview;
        ThemeUtils.applyEdgeToEdge(activity,toolBarId);


        ((TextView)findViewById(R.id.pgTitle)).setText(getIntent().getStringExtra("tl"));

        // Owned by this activity and closed in onDestroy; it must exist before onStart loads the
        // record.
        dbHelper = new DatabaseHelper(getApplicationContext());

        Intent intent = this.getIntent();
        recordId = intent.getLongExtra("rid", -1);
        entryType = intent.getStringExtra("tn");
        firstColumn = intent.getStringExtra("dcn1");
        secondColumn = intent.getStringExtra("dcn2");

        
        
        // Adds a dashed separator line at the end of the detail box, not at the cursor.
        ImageView oButton = findViewById(R.id.butDescSep);
        oButton.setOnClickListener(new OnClickListener() {
           public void onClick(View view) {

               ((EditText) findViewById(R.id.edDetTex)).append("\n------\n");
           }
        });
        
        ImageView oButton1 = findViewById(R.id.butDateStamp1);
        oButton1.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                // The stamp uses the device's locale date and time formats and is appended to the
                // end of the title box.
                java.text.DateFormat dateFormat = android.text.format.DateFormat
                        .getDateFormat(activity.getApplicationContext());
                java.text.DateFormat timeFormat = android.text.format.DateFormat
                        .getTimeFormat(activity.getApplicationContext());
                ((EditText) findViewById(R.id.edTiTex)).append(" * "
                        + dateFormat.format(new Date()) + "  "
                        + timeFormat.format(new Date()) + " *  ");
            }
        });
        
        // Same stamp, appended to the end of the detail box.
        ImageView oButton2 = findViewById(R.id.butDateStamp2);
        oButton2.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                java.text.DateFormat dateFormat = android.text.format.DateFormat
                        .getDateFormat(activity.getApplicationContext());
                java.text.DateFormat timeFormat = android.text.format.DateFormat
                        .getTimeFormat(activity.getApplicationContext());
                ((EditText) findViewById(R.id.edDetTex)).append(" * "
                        + dateFormat.format(new Date()) + "  "
                        + timeFormat.format(new Date()) + " *  ");
            }
        });
        
        ImageButton oButtonFinal = (ImageButton) findViewById(R.id.butDoEdit);
        oButtonFinal.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                saveEntry(view);
            }
        });
        // Cancel closes without saving and without setting a result.
        ImageButton oButtonFinalCancel = (ImageButton) findViewById(R.id.butCancEdit);
        oButtonFinalCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();

                
            }
        });
        
        
        
        adHelper = new PanelAnimator();
        adHelper.setupPanel(activity);
         
    }

    @Override
    protected void onDestroy() {

        if(dbHelper!=null){
            dbHelper.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
    }

    /**
     * Loading happens in onStart, the first time the screen becomes visible; later starts keep
     * the user's unsaved edits.
     */
    @Override
    protected void onStart() {
        super.onStart(); 

        // entryLoaded is set before the load runs, so a load that yields nothing is not retried on
        // a later onStart.
        if (recordId > -1 && !entryLoaded) {
            entryLoaded = true;
            ContentValues contentValues = null;
            if (entryType.equals(getResources().getString(R.string.extractTypeNotes))){
                contentValues = NoteRecords.loadValues(recordId, activity, dbHelper);
            }
            // If the type is not notes or the load returns null, both boxes stay empty.
            if (contentValues != null) {

                String temp = contentValues.getAsString(firstColumn);
                ((EditText)findViewById(R.id.edTiTex)).setText(temp);
                temp = contentValues.getAsString(secondColumn);
                ((EditText)findViewById(R.id.edDetTex)).setText(temp);
            }
        }
    }
}
