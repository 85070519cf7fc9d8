/*
 * Edits one saved message template, chosen by the "md" extra, and stores it through PrefStore. The
 * type number picks both the screen title and the preference key: 0 preference_templates_wa, 1
 * preference_templates_sms, 2 preference_templates_agency, 3 preference_templates_tlg and 4
 * preference_templates_vbr. onCreate loads the current value into the text box, wires buttons that
 * insert placeholder text at the cursor, and wires OK to save and Cancel to leave. Without an "md"
 * extra it stops after showing the layout, so none of those buttons are wired.
 */
package gmin.app.reservations.dds.free;

import app.data.PanelAnimator;
import app.data.ThemeUtils;
import app.data.PrefStore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

public class EditMessageTemplatesAct extends ComponentActivity {

    private PrefStore templateStore;
    ComponentActivity activity;
    private PanelAnimator adHelper;
    /**
     * Template number from the "md" extra, 0 to 4, or -1 when missing. It selects the title, the
     * preference key and which placeholder buttons respond.
     */
    private int templateType;

    public EditMessageTemplatesAct() {
        super();
        activity = this;
    }
    
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-applies edge-to-edge insets on the scroll view after a configuration change, as
        // onCreate does at start.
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
        setContentView(R.layout.edit_message_templates);


        int toolBarId = R.id.editnote_scrollview;
        ThemeUtils.applyEdgeToEdge(activity,toolBarId);


        
 
        Intent intentMenu = getIntent();
        templateType  = intentMenu.getIntExtra("md", -1);
        // Returning here leaves templateStore null and every button without a listener, so the
        // screen shows only the layout.
        if (templateType == -1)
            return; //no template type given
        
        // Created before the listeners and the load below, which all go through it.
        templateStore = new PrefStore(activity);

        ImageButton oButtonFinalOK = (ImageButton) findViewById(R.id.butDoEdit);
        oButtonFinalOK.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {

                
                // Saves only when the untrimmed text is non-empty, so a box of spaces passes the
                // check and is stored as an empty string after trim. An empty box leaves the
                // screen open with no result set.
                if (((EditText) findViewById(R.id.edit_message_template_text)).getText().toString() != null
                        && ! ((EditText) findViewById(R.id.edit_message_template_text)).getText().toString()
                                .isEmpty()) {
                    // RESULT_OK is set before the type check, so a type outside 0 to 4 gets OK set
                    // but nothing stored, and the screen stays open.
                    setResult(Activity.RESULT_OK);
                    if (templateType == 2) {
                        templateStore.setSetting(activity.getString(R.string.preference_templates_agency),
                                ((EditText) findViewById(R.id.edit_message_template_text)).getText().toString().trim());
                        finish();
                    } else if (templateType == 0) {
                        templateStore.setSetting(activity.getString(R.string.preference_templates_wa),
                                ((EditText) findViewById(R.id.edit_message_template_text)).getText().toString().trim());
                        finish();
                    } else if (templateType == 1) {
                        templateStore.setSetting(activity.getString(R.string.preference_templates_sms),
                                ((EditText) findViewById(R.id.edit_message_template_text)).getText().toString().trim());
                        finish();
                    } else if (templateType == 3) {
                        templateStore.setSetting(activity.getString(R.string.preference_templates_tlg),
                                ((EditText) findViewById(R.id.edit_message_template_text)).getText().toString().trim());
                        finish();
                    } else if (templateType == 4) {
                        templateStore.setSetting(activity.getString(R.string.preference_templates_vbr),
                                ((EditText) findViewById(R.id.edit_message_template_text)).getText().toString().trim());
                        finish();
                    }
                }
                
            }
        });
        // Cancel reports RESULT_CANCELED and leaves the stored template unchanged.
        ImageButton oButtonFinalCancel = (ImageButton) findViewById(R.id.butCancEdit);
        oButtonFinalCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();


            }
        });

        // Title chosen by type; any other value keeps the layout's own title text.
        if (templateType == 2) {
            ((TextView)findViewById(R.id.pgTitle)).setText(activity.getString(R.string.personalContactDescription));
        }  else if (templateType == 1) {
            ((TextView)findViewById(R.id.pgTitle)).setText(activity.getString(R.string.businessContactDescription));
        }  else if (templateType == 3) {
            ((TextView)findViewById(R.id.pgTitle)).setText(activity.getString(R.string.accountantContactDescription));
        }  else if (templateType == 4) {
            ((TextView)findViewById(R.id.pgTitle)).setText(activity.getString(R.string.interestingContactDescription));
        }  else if (templateType == 0) {
            ((TextView)findViewById(R.id.pgTitle)).setText(activity.getString(R.string.policeContactDescription));
            ((TableRow) findViewById(R.id.templates_deposit_no_table_row)).setVisibility(View.GONE);
            ((TableRow) findViewById(R.id.templates_deposit_amount_table_row)).setVisibility(View.GONE);
            ((TableRow) findViewById(R.id.templates_previous_appointment_table_row)).setVisibility(View.GONE);

        }

        // Each placeholder button inserts its string, padded with one space on each side, at the
        // start of the current selection. Any selected text is kept, and the insertion lands
        // before it.
        Button butAddClilname = (Button)findViewById(R.id.butAdvancedSendMailAddCliLname);
        butAddClilname.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Editable currText = ((EditText) findViewById(R.id.edit_message_template_text)).getText();
                currText.insert(((EditText) findViewById(R.id.edit_message_template_text)).getSelectionStart(),
                        " " + activity.getString(R.string.accounting_general_client_lastname_template)
                                + " ");
            }
        });
        
        Button butAddCompDepos = (Button) findViewById(R.id.butAdvancedSendMailAddDepDeposit);
        butAddCompDepos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Editable currText = ((EditText) findViewById(R.id.edit_message_template_text)).getText();
                currText.insert(((EditText)findViewById(R.id.edit_message_template_text)).getSelectionStart(),
                        " " + activity.getString(R.string.complex_data_deposit_text) + " ");
                
            }
            
        });

        // The three appointment placeholder buttons get listeners only for types other than 0; for
        // type 0, tapping them does nothing.
        if (templateType != 0) {
            Button butAddAppoDate = (Button) findViewById(R.id.butAdvancedSendMailAddAppointmentDateTime);
            butAddAppoDate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Editable currText = ((EditText) findViewById(R.id.edit_message_template_text)).getText();
                    currText.insert(((EditText) findViewById(R.id.edit_message_template_text)).getSelectionStart(),
                            " " + activity.getString(R.string.mail_temlate_appointment_date_time) + " ");
                }

            });

            Button butAddAppoDay = (Button) findViewById(R.id.advanced_send_mail_add_appo_day);
            butAddAppoDay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Editable currText = ((EditText) findViewById(R.id.edit_message_template_text)).getText();
                    currText.insert(((EditText) findViewById(R.id.edit_message_template_text)).getSelectionStart(),
                            " " + activity.getString(R.string.mail_tempalte_appointment_day_day) + " ");
                }

            });

            Button butAddAppoTime = (Button) findViewById(R.id.butAdvancedSendMailAddAppointmentTime);
            butAddAppoTime.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Editable currText = ((EditText) findViewById(R.id.edit_message_template_text)).getText();
                    currText.insert(((EditText) findViewById(R.id.edit_message_template_text)).getSelectionStart(),
                            " " + activity.getString(R.string.mail_tempalte_appointment_time_hour_day) + " ");
                }

            });
        }

        Button butAddBusiName = (Button)findViewById(R.id.butAdvancedSendMailAddBizname);
        butAddBusiName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Editable currText = ((EditText) findViewById(R.id.edit_message_template_text)).getText();
                currText.insert(((EditText) findViewById(R.id.edit_message_template_text)).getSelectionStart(),
                        " " + activity.getString(R.string.mail_template_business_name)
                                + " ");
                
                
            }
        });


        // Starts empty, so a type outside 0 to 4 shows an empty box. The key mapping below must
        // match the OK handler's, so a saved template reappears on the next visit.
        String currentTemplateValue = "";
        if (templateType == 2) {
            currentTemplateValue = templateStore.getSetting(activity.getString(R.string.preference_templates_agency));
        }  else if (templateType == 1) {
            currentTemplateValue = templateStore.getSetting(activity.getString(R.string.preference_templates_sms));
        }  else if (templateType == 3) {
            currentTemplateValue = templateStore.getSetting(activity.getString(R.string.preference_templates_tlg));
        }  else if (templateType == 4) {
            currentTemplateValue = templateStore.getSetting(activity.getString(R.string.preference_templates_vbr));
        }  else if (templateType == 0) {
            currentTemplateValue = templateStore.getSetting(activity.getString(R.string.preference_templates_wa));
        }

        ((EditText) findViewById(R.id.edit_message_template_text)).setText(currentTemplateValue);

        adHelper = new PanelAnimator();
        adHelper.setupPanel(activity);
    }

    @Override
    protected void onDestroy() {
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
        
    }
    
    

}
