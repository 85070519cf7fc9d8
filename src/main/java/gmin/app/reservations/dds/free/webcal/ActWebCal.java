/*
 * Lets the user set the web-calendar server address, building its single text field and OK button
 * in code. The field starts with the stored address from SrvcWebCal.getServer. When the product is
 * not active, both controls are disabled, a dialog offers the purchase screen and onCreate returns
 * before the OK button gets a listener. Otherwise OK stores the trimmed address under
 * SrvcWebCal.PREF_SERVER, calls AlarmScheduler.startMonitorIfPending and closes with RESULT_OK.
 */
package gmin.app.reservations.dds.free.webcal;

import app.data.AlarmScheduler;
import app.data.ProductExpiry;
import app.data.ThemeUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import gmin.app.reservations.dds.free.PurchaseProdAct;
import gmin.app.reservations.dds.free.R;

/**
 * Web-calendar settings (request 31045 from AppConfigActivity): the server address SrvcWebCal
 * syncs with. Without an active web-calendar product (ProductExpiry.isWebcalActive) the address
 * cannot be edited; the screen says so and offers the purchase screen.
 */
public class ActWebCal extends ComponentActivity {

    EditText serverEdit;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        serverEdit = new EditText(this);
        serverEdit.setSingleLine(true);
        serverEdit.setHint(getString(R.string.set_default_url));
        serverEdit.setText(SrvcWebCal.getServer(this));
        layout.addView(serverEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        layout.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // Default result, so Back and the inactive path both report RESULT_CANCELED; only a save
        // replaces it.
        setResult(RESULT_CANCELED);

        if (!ProductExpiry.isWebcalActive(this)) {
            serverEdit.setEnabled(false);
            saveButton.setEnabled(false);
            ThemeUtils.showConfirmDialog(this, getString(R.string.auth_service_disconnected), null,
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Only arg1 equal to 1 opens PurchaseProdAct; any other value starts
                            // nothing and the controls stay disabled.
                            if (msg.arg1 == 1)
                                startActivity(new Intent(ActWebCal.this, PurchaseProdAct.class));
                            return false;
                        }
                    });
            // Returning here means saveButton never gets a click listener, on top of being
            // disabled.
            return;
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the new address is stored before the scheduler
                // call that follows; an empty field stores an empty string.
                SrvcWebCal.prefs(ActWebCal.this).edit()
                        .putString(SrvcWebCal.PREF_SERVER, serverEdit.getText().toString().trim()).commit();
                // syncs that waited for an address start now
                AlarmScheduler.startMonitorIfPending(ActWebCal.this);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
