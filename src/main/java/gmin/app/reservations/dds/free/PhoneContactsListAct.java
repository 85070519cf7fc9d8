/*
 * Imports phone contacts as customers. onCreate requests the contacts permission and calls
 * loadContacts once it is granted. loadContacts builds one SelectableCheckBox per named contact
 * and records the contact id in the box. importChecked walks those boxes, looks up a phone number
 * and e-mail for each ticked one through firstValue, and inserts it through
 * CreateUserActivity.saveCustomer.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.PermissionUtil;
import app.data.ThemeUtils;
import app.widgets.SelectableCheckBox;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;

/**
 * Lists the phone's contacts with a check box each; the import button adds every ticked contact
 * as a new customer (name, phone number and e-mail address) and closes with RESULT_OK.
 */
public class PhoneContactsListAct extends ComponentActivity
{
    private DatabaseHelper dbHelper = null;
    private LinearLayout listContainer = null;
    /**
     * Holds the same boxes that are added to listContainer, in the same order; loadContacts clears
     * both together.
     */
    private final ArrayList<SelectableCheckBox> boxes = new ArrayList<>();

    /** The first value of one data kind of a contact, or "" when it has none. */
    private String firstValue(android.net.Uri uri, String column, String contactColumn, long contactId)
    {
        String value = "";
        // The contact id is passed as a selection argument instead of being pasted into the where
        // clause.
        Cursor c = getContentResolver().query(uri, new String[]{column}, contactColumn + " = ?",
                new String[]{"" + contactId}, null);
        if (c != null)
        {
            // Only the first matching row is read; a contact with several numbers gives whichever
            // row the provider returns first.
            if (c.moveToFirst() && c.getString(0) != null)
                value = c.getString(0);
            // The cursor is closed on every path that opened it.
            c.close();
        }
        return value;
    }

    private void loadContacts()
    {
        // Clearing both the views and the list lets loadContacts run again without duplicating
        // rows.
        listContainer.removeAllViews();
        boxes.clear();

        Cursor c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        if (c == null)
            return;

        if (c.moveToFirst())
        {
            do
            {
                String name = c.getString(1);
                // In a do-while loop, continue jumps to the moveToNext condition, so a nameless
                // contact is skipped and the cursor still advances.
                if (name == null || name.trim().isEmpty())
                    continue;

                // The box keeps the contact's _ID; importChecked later uses it as the CONTACT_ID
                // for the phone and e-mail lookups.
                SelectableCheckBox box = new SelectableCheckBox(this, c.getLong(0));
                box.setText(name);
                box.setTextColor(ThemeUtils.getThemeColor(this, R.attr.itemText));
                boxes.add(box);
                listContainer.addView(box);
            } while (c.moveToNext());
        }
        c.close();
    }

    /** Adds each ticked contact as a customer; the first word of its name is the first name. */
    private void importChecked()
    {
        for (SelectableCheckBox box : boxes)
        {
            if (!box.isChecked())
                continue;

            // The name is split at the first run of whitespace into at most two parts: "First
            // Middle Last" gives name "First" and surname "Middle Last", and a single word gives
            // an empty surname.
            String[] parts = box.getText().toString().trim().split("\\s+", 2);
            ContentValues values = new ContentValues();
            values.put(getString(R.string.cu_key_name), parts[0]);
            values.put(getString(R.string.cu_key_surname), parts.length > 1 ? parts[1] : "");
            values.put(getString(R.string.cu_key_vphone), firstValue(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, box.recordId).trim());
            values.put(getString(R.string.cu_key_vmail), firstValue(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID, box.recordId).trim());

            // Every import is inserted as new with id -1, so importing the same contact twice
            // creates two customers; the returned id is not used.
            CreateUserActivity.saveCustomer(getApplicationContext(), dbHelper, -1, values);
        }
        // RESULT_OK is returned even when no box was ticked.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_phone_contacts);
        ThemeUtils.applyEdgeToEdge(this, R.id.pc_root);

        dbHelper = new DatabaseHelper(getApplicationContext());
        listContainer = (LinearLayout) findViewById(R.id.pc_list);

        findViewById(R.id.pc_import).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                importChecked();
            }
        });
        findViewById(R.id.pc_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Code 5 asks for the contacts permission; while the request is pending the list waits for
        // onRequestPermissionsResult.
        if (!PermissionUtil.requestPermissions(this, new Handler(), 5))
            loadContacts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The list is loaded only when handlePermissionResult returns 0; otherwise the screen
        // stays empty.
        if (0 == PermissionUtil.handlePermissionResult(this, new Handler(), requestCode, permissions, grantResults))
            loadContacts();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closed after super.onDestroy, once no click handler can use the helper.
        dbHelper.close();
    }
}
