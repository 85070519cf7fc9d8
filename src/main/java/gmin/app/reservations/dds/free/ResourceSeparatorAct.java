/*
 * Edits one record through AppointmentDataAccess, where the "sid" extra selects an existing record
 * and the default -1 means a new one. onStart fills the title, description and quantity fields
 * once. acr_btnGo saves and closes with RESULT_OK, acru_btnDel asks for confirmation and deletes
 * through messageCallback, and acr_btnCancel closes with RESULT_CANCELED. The DatabaseHelper
 * opened in onCreate is closed again in onDestroy.
 */
package gmin.app.reservations.dds.free;

import app.data.DatabaseHelper;
import app.data.AppointmentDataAccess;
import app.data.PanelAnimator;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

public class ResourceSeparatorAct extends android.app.Activity {

  private PanelAnimator helper;
  Activity activity = this;
  DatabaseHelper database;
  /**
   * -1 marks a new record; the value is set once, from the intent, in onCreate.
   */
  private long recordId = -1;
  /**
   * Stops onStart from reloading the stored values over the user's edits when the activity comes
   * back into view.
   */
  private boolean recordLoaded = false;

  /**
   * Handles the confirm dialog's answer. Only button_1 acts, and only for an existing record: it
   * deletes the record and closes with RESULT_OK. For a new record nothing happens.
   */
  Handler.Callback messageCallback = new Handler.Callback() {
    public boolean handleMessage(android.os.Message msg) {

      switch (msg.arg1) {
        case R.id.button_1:
          if (recordId != -1) {
            AppointmentDataAccess.deleteRecord(recordId, activity, database);
            setResult(Activity.RESULT_OK);
            finish();
          }
          break;
      }

      return false;
    }
  };

  /** Saves the entry; false, with a notice, when the title is empty and nothing was saved. */
  private boolean saveRecord() {

    ContentValues config = new ContentValues();

    String attrValue = ((EditText) findViewById(R.id.acru_editTextTitle)).getText().toString();
    if (attrValue == null || attrValue.isEmpty()) {
      app.data.ThemeUtils.showProgressDialog(this, getString(R.string.field_is_required));
      return false;
    }
    // Keys come from string resources, and loadRecord reads the values back with the same resource
    // names.
    config.put(getApplicationContext().getResources().getString(R.string.part_t), attrValue.trim());

    attrValue = ((EditText) findViewById(R.id.acru_editTextDesc)).getText().toString();
    if (attrValue == null) {
      attrValue = "";
    }
    config.put(getApplicationContext().getResources().getString(R.string.resource_description), attrValue.trim());

    attrValue = ((EditText) findViewById(R.id.acru_editTextQty)).getText().toString();
    if (attrValue == null) {
      attrValue = "1";
    }
    // A quantity that does not parse, such as "" or "2.5", is left out of the saved values, with
    // no notice shown.
    try {
      config.put(getString(R.string.resource_quantity), Integer.parseInt(attrValue));
    }catch (Exception ignored) {
    }

    if (recordId != -1) {
      AppointmentDataAccess.updateRecord(recordId, config, activity, database);
    }else {

      // Only new records get these two fields, and both are set to 1.
      config.put(getApplicationContext().getResources().getString(R.string.sync_status), 1);
      config.put(getApplicationContext().getResources().getString(R.string.part_e), 1);

      AppointmentDataAccess.insertRecord(config, activity, database);
    }
    return true;
  }

  private void loadRecord() {
    if (recordId != -1) {

      ContentValues config = AppointmentDataAccess.getRecord(recordId, activity, database);
      // A missing or empty result leaves the fields as the layout set them.
      if (config != null && config.size() != 0) {
        String aString = config.getAsString(getString(R.string.part_t));
        ((EditText) findViewById(R.id.acru_editTextTitle)).setText(aString);

        aString = config.getAsString(getString(R.string.resource_description));
        ((EditText) findViewById(R.id.acru_editTextDesc)).setText(aString);

        aString = config.getAsString(getString(R.string.resource_quantity));
        ((EditText) findViewById(R.id.acru_editTextQty)).setText(aString);
      }

    }
  }

  protected void onCreate(final android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    app.data.ThemeUtils.applyThemeWithDefault(this);
    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_resource_separator);

    Intent intent = getIntent();
    recordId = intent.getLongExtra("sid", -1);

    database = new DatabaseHelper(getApplicationContext());

    findViewById(R.id.acr_btnGo).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The screen stays open when saveRecord refuses an empty title.
        if (!saveRecord()) {
          return;
        }
        database.close();
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        finish();
      }
    });

    findViewById(R.id.acru_btnDel).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        app.data.ConfirmDialog.showConfirmDialog(v, "", "", messageCallback, false);
      }
    });

    findViewById(R.id.acru_txtViewDateLabel).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {

      }
    });

    findViewById(R.id.acr_btnCancel).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
      }
    });

    helper = new PanelAnimator();
    helper.setupPanel(activity);

  }

  protected void onResume() {
    super.onResume();
  }

  protected void onPause() {
    super.onPause();
  }

  /**
   * Loading happens here rather than in onCreate, and recordLoaded ensures only the first start
   * fills the fields.
   */
  protected void onStart() {
    super.onStart();
    if (!recordLoaded) {
      loadRecord();
      recordLoaded = true;
    }
  }

  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    database.close();
  }

}
