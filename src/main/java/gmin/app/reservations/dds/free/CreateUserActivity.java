/*
 * Edits one customer row in the record table through five text fields. onCreate reads the id from
 * the intent, then either loads the row or prefills a new one. The save button trims the fields,
 * requires a name or surname, writes through the static saveCustomer and returns the id. Cancel
 * returns the current id with RESULT_CANCELED. For a stored customer, delete asks for confirmation
 * through onDeleteConfirmed. The DatabaseHelper is opened in onCreate and closed in onDestroy, so
 * every call in between uses the same helper.
 */
package gmin.app.reservations.dds.free;

import app.data.BookmarksBackup;
import app.data.ColorLookup;
import app.data.ConfirmDialog;
import app.data.DatabaseHelper;
import app.data.ThemeUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import androidx.activity.ComponentActivity;

/**
 * Creates or edits one customer. "user_db_id" is the record id, -1 for a new customer, which may
 * get a name under the R.string.title key. Saving returns the id as "user_db_id" with RESULT_OK;
 * a confirmed delete returns -1.
 */
public class CreateUserActivity extends ComponentActivity
{
    private DatabaseHelper dbHelper = null;
    /**
     * Holds -1 for a new customer; loadCustomer also sets it to -1 when the stored row is gone.
     */
    private long userId = -1;

    EditText nameEdit, surnameEdit, phoneEdit, mailEdit, noteEdit;

    /**
     * Inserts the values as a new customer when id is -1, else updates that customer. Returns the
     * customer's id, or -1 when the insert failed.
     */
    static long saveCustomer(Context context, DatabaseHelper db, long id, ContentValues values)
    {
        // Callers pass a ContentValues without the category column; it is added here only for a
        // new customer.
        String table = context.getString(R.string.record_table);
        if (id == -1)
        {
            // A new customer gets the _id of the category ColorLookup reports as selected; an
            // update leaves the stored category as it is.
            values.put(context.getString(R.string.l_rec_cat_id), ColorLookup.getSelected(context, db).getAsLong("_id"));
            // insert returns -1 on failure, and that -1 flows through to the caller unchanged.
            id = db.getWritableDatabase().insert(table, null, values);
        }
        else
            db.getWritableDatabase().update(table, values, "_id = ?", new String[]{"" + id});

        // BookmarksBackup.syncEntry runs after every successful insert or update, but not after a
        // failed insert.
        if (id != -1)
            BookmarksBackup.syncEntry(id, context, db);
        return id;
    }

    private void loadCustomer()
    {
        // Reads the customer through BookmarksBackup rather than a direct query; a null result
        // means no such row.
        ContentValues cv = BookmarksBackup.getCustomer(userId, this, dbHelper);
        // An id that no longer exists is treated as a new customer.
        if (cv == null)
        {
            userId = -1;
            return;
        }
        nameEdit.setText(cv.getAsString(getString(R.string.cu_key_name)));
        surnameEdit.setText(cv.getAsString(getString(R.string.cu_key_surname)));
        phoneEdit.setText(cv.getAsString(getString(R.string.cu_key_vphone)));
        mailEdit.setText(cv.getAsString(getString(R.string.cu_key_vmail)));
        // The note field is stored under the column keyed by R.string.l_rec_laptop_serial;
        // saveAndFinish writes it back under the same key.
        noteEdit.setText(cv.getAsString(getString(R.string.l_rec_laptop_serial)));
    }

    private void saveAndFinish()
    {
        // Trimming makes a name of only spaces count as empty in the check below.
        String name = nameEdit.getText().toString().trim();
        String surname = surnameEdit.getText().toString().trim();

        // A customer needs a name or a surname; without both nothing is written.
        if (name.isEmpty() && surname.isEmpty())
        {
            ThemeUtils.showProgressDialog(this, getString(R.string.field_is_required));
            return;
        }

        ContentValues values = new ContentValues();
        values.put(getString(R.string.cu_key_name), name);
        values.put(getString(R.string.cu_key_surname), surname);
        values.put(getString(R.string.cu_key_vphone), phoneEdit.getText().toString().trim());
        values.put(getString(R.string.cu_key_vmail), mailEdit.getText().toString().trim());
        values.put(getString(R.string.l_rec_laptop_serial), noteEdit.getText().toString().trim());

        // The application context is passed so saveCustomer only resolves strings and does not
        // depend on this activity.
        long id = saveCustomer(getApplicationContext(), dbHelper, userId, values);
        // When the insert fails the screen stays open and no result is set, so the user can try
        // again.
        if (id == -1)
            return;

        Intent intent = new Intent();
        intent.putExtra("user_db_id", id);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles the reply of the delete confirmation dialog; only the button_1 reply deletes.
     */
    Handler.Callback onDeleteConfirmed = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // The userId check keeps a new, unsaved customer from issuing a delete.
            if (msg.arg1 == R.id.button_1 && userId != -1)
            {
                dbHelper.getWritableDatabase().delete(getString(R.string.record_table), "_id = ?", new String[]{"" + userId});
                Intent intent = new Intent();
                // The -1L literal stores a long extra, which the caller must read with
                // getLongExtra; an int extra would not be returned by getLongExtra, which would
                // give its default instead.
                intent.putExtra("user_db_id", -1L);
                setResult(RESULT_OK, intent);
                finish();
            }
            // Returning false reports the message as not handled.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(this);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_create_user);
        ThemeUtils.applyEdgeToEdge(this, R.id.cu_root);

        // The helper uses the application context so it does not hold on to this activity.
        dbHelper = new DatabaseHelper(getApplicationContext());

        nameEdit = (EditText) findViewById(R.id.cu_name);
        surnameEdit = (EditText) findViewById(R.id.cu_surname);
        phoneEdit = (EditText) findViewById(R.id.cu_phone);
        mailEdit = (EditText) findViewById(R.id.cu_mail);
        noteEdit = (EditText) findViewById(R.id.cu_note);

        // A missing extra also gives -1, so a plain launch opens an empty new customer.
        userId = getIntent().getLongExtra("user_db_id", -1);
        if (userId != -1)
            loadCustomer();
        else if (getIntent().hasExtra(getString(R.string.title)))
            surnameEdit.setText(getIntent().getStringExtra(getString(R.string.title)));

        findViewById(R.id.cu_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveAndFinish();
            }
        });

        findViewById(R.id.cu_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // A new customer cancels with -1; an existing one returns its own id.
                intent.putExtra("user_db_id", userId);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // Only a stored customer can be deleted.
        if (userId == -1)
            findViewById(R.id.cu_delete).setVisibility(View.GONE);
        else
            findViewById(R.id.cu_delete).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ConfirmDialog.showConfirmDialog(v, "", "", onDeleteConfirmed, false);
                }
            });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closed last, after super.onDestroy, so no field of this screen uses the helper any more.
        dbHelper.close();
    }
}
