/*
 * Form for adding or editing one servant row. The id comes from the servant_id extra, with -1
 * meaning a new row, and the name and detail fields are filled from the database once. The create
 * button inserts or updates those two columns and returns the row id as servant_db_id. Cancel
 * returns the id unchanged with RESULT_CANCELED.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.ThemeUtils;
import app.dialogs.PopupHelper;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.activity.ComponentActivity;

public class UpdateServantActivity extends ComponentActivity {

    /**
     * -1 stands for a row not yet in the table; after an insert it holds the new row id.
     */
    long servantId = -1;
    private EditText nameInput = null, detailInput = null;
    /**
     * Static and set in onCreate; loadServant and onButtonClick both read it, so both rely on
     * onCreate having run first.
     */
    static String tableName;
    private Dialog progressDialog = null;
    private boolean servantLoaded = false;

    /**
     * Reads the row with the given _id and copies its name and detail into the inputs; when no row
     * matches, the fields keep their laid-out contents. The cursor and the helper are closed on
     * both paths.
     */
    private void loadServant(long id) {
        SQLiteOpenHelper dbH = new DatabaseHelper(getApplicationContext());
        SQLiteDatabase rdb = dbH.getReadableDatabase();
        String[] tableColumns = new String[]{"_id", getString(R.string.SERVANT_NAME), getString(R.string.SERVANT_PHONE),
                getString(R.string.SERVANT_DETAIL), getString(R.string.RECORD_STATUS), getString(R.string.SERVANT_COLOR)};

        String whereStatement = "_id = ?";
        String[] whereArgs = new String[1];
        // The id is bound as a string argument, not pasted into the where clause.
        whereArgs[0] = id + "";
        Cursor reservationsCursor = rdb.query(tableName, tableColumns, whereStatement, whereArgs, null, null, null, null);

        if (reservationsCursor != null) if (reservationsCursor.moveToFirst()) {
            nameInput.setText(reservationsCursor.getString(reservationsCursor.getColumnIndex(getString(R.string.SERVANT_NAME))));
            detailInput.setText(reservationsCursor.getString(reservationsCursor.getColumnIndex(getString(R.string.SERVANT_DETAIL))));
        }
        if (reservationsCursor != null) reservationsCursor.close();
        dbH.close();
    }

    public boolean onButtonClick(View v) {

        Intent returnIntent = new Intent();
        if (v.getId() == R.id.createButton) {
            SQLiteOpenHelper dbH = new DatabaseHelper(getApplicationContext());
            SQLiteDatabase wdb = dbH.getWritableDatabase();
            
            ContentValues updatedServantValues = new ContentValues();
            updatedServantValues.clear();
            // Values are trimmed, so surrounding spaces never reach the table.
            updatedServantValues.put(getString(R.string.SERVANT_NAME), nameInput.getText().toString().trim());
            updatedServantValues.put(getString(R.string.SERVANT_DETAIL), detailInput.getText().toString().trim());
            
            String whereStatement = "_id = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = servantId + "";
            // Id -1 adds a new row, with the first palette colour.
            if (servantId == -1) {
                updatedServantValues.put(getString(R.string.columnColor), getResources().getInteger(R.integer.label_palette_1));
                // insert returns the new row id, or -1 if the insert failed, and that value is
                // what goes back to the caller.
                servantId = wdb.insert(tableName, null, updatedServantValues);
            } else
            wdb.update(tableName, updatedServantValues, whereStatement, whereArgs);
            
            dbH.close();
            returnIntent.putExtra("servant_db_id", servantId);
            setResult(RESULT_OK, returnIntent);
            finish();
        }


        if (v.getId() == R.id.cancelButton) {
            returnIntent.putExtra("servant_db_id", servantId);
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }

        // Always reports the click as handled, whichever button it was.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyThemeFromPrefs(this);
        // The untitled window has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.s2);
        new PopupHelper().applyActivityDim(this, ThemeUtils.getThemeMode(this));
        if (getIntent() != null) if (getIntent().hasExtra("servant_id")) servantId = getIntent().getLongExtra("servant_id", -1);
        nameInput = (EditText) findViewById(R.id.servantNameEditText);
        detailInput = (EditText) findViewById(R.id.servantDetailEditText);
        // Set before onStart, which loads the row from this table.
        tableName = getString(R.string.APPOINTMENT_SERVANT_TABLE);

        // Both buttons route to onButtonClick, which tells them apart by view id.
        findViewById(R.id.createButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("servant_db_id", servantId);
        setResult(RESULT_CANCELED, returnIntent);
        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    protected void onStart() {  // loads the servant data
        super.onStart();
        // onStart also runs each time the activity comes back to the front; the flag limits the
        // load to the first time, so returning does not overwrite text the user has typed.
        if (!servantLoaded) {
            loadServant(servantId);
            servantLoaded = true;
        }
    }
}
