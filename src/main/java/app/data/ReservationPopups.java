/*
 * Shows a popup listing the contacts linked to one reservation and lets the user act on them:
 * dial, open a contact dialog or the timeline, or send an SMS or email whose text comes from a
 * message template. showActionPopup is the entry point. It loads the reservation, calls
 * applyRecordDate to fill the static formattedDate, and builds one row per contact, with
 * checkboxes when several contacts can be messaged. The private helpers run later, from the OK
 * button and the row listeners. They walk the checkbox rows still held by the popup view to count
 * the checked entries, join their fields, and fill the template in buildMessageBody.
 */
package app.data;

import app.dialogs.PopupHelper;
import app.widgets.SelectableCheckBox;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.timeline.ActTimeLine;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds only static members, so no instance is ever created; every popup keeps its state in the
 * views and anonymous listeners that showActionPopup creates.
 */
public abstract class ReservationPopups {

    /**
     * Formatted date and time of the reservation whose popup was opened last. applyRecordDate
     * writes it and buildMessageBody reads it; because it is static, opening another popup
     * replaces the value for every popup still open.
     */
    static private String formattedDate="";


    /**
     * returns the chosen field (3: address, 4: phone) of all checked entries, comma separated
     */
    static private String collectCheckedFields(final View pv, final Activity context, DatabaseHelper databaseHelper, int fieldNr){
        // Joined result; it stays empty when nothing is checked or fieldNr is neither 3 nor 4.
        String records="";
        String fieldTitle="";
        //  iterate over all checkedBoxes:
        for (int rwCntr = 0; rwCntr < ((LinearLayout)  pv.findViewById(R.id.value_line_linearlayout)).getChildCount();rwCntr++)  {           // for each row
            if (((LinearLayout) pv.findViewById(R.id.value_line_linearlayout)).getChildAt(rwCntr) instanceof LinearLayout) {

                LinearLayout tmpLl = (LinearLayout) ((LinearLayout) pv.findViewById(R.id.value_line_linearlayout)).getChildAt(rwCntr);
                for  (int colCntr = 0; colCntr < tmpLl.getChildCount();colCntr++) {
                    // Inside a row, the icon and text children are skipped; only the checkbox
                    // carries the contact's record ID.
                    if (tmpLl.getChildAt(colCntr) instanceof SelectableCheckBox) {
                        SelectableCheckBox tmpCb = (SelectableCheckBox) tmpLl.getChildAt(colCntr);
                        if(tmpCb.isChecked()) {
                            long localRecordId=tmpCb.recordId;
                            // A checked entry whose bookmark no longer loads is ignored entirely,
                            // so it adds no comma either.
                            ContentValues values = BookmarksBackup.getBookmarkValues(localRecordId,context,databaseHelper);
                            if(values!=null){
                                // fieldNr follows actionVariant: 3 (email) picks the address
                                // column and 4 (SMS) the phone column; any other value leaves
                                // fieldTitle empty, so nothing is appended.
                                if(fieldNr==3)
                                    fieldTitle=context.getString(R.string.databaseColumnContactAddress);
                                else if(fieldNr == 4)
                                    fieldTitle=context.getString(R.string.databaseColumnContactPhone);

                                if(!fieldTitle.trim().isEmpty()) {
                                    // A comma goes only between entries: two checked contacts with
                                    // values A and B give "A,B", with no spaces.
                                    if(records.length()>0)
                                        records+=",";
                                    records+=values.getAsString(fieldTitle);
                                }
                            }
                        }
                    }
                }
            }
        }
        return records;
    }




    /**
     * returns the labels of all checked entries, comma separated
     */
    static private String collectCheckedSummaries(final View pv, final Context context, DatabaseHelper databaseHelper,int fieldNr) {
        // Unlike collectCheckedFields, the entries are joined with ", " so the result reads as
        // text inside a message.
        String messageText = "";
        //  iterate over all checkedBoxes:
        for (int rowCounter = 0; rowCounter < ((LinearLayout) pv.findViewById(R.id.value_line_linearlayout)).getChildCount(); rowCounter++) {           // for each row
            if (((LinearLayout) pv.findViewById(R.id.value_line_linearlayout)).getChildAt(rowCounter) instanceof LinearLayout) {

                LinearLayout tmpLl = (LinearLayout) ((LinearLayout) pv.findViewById(R.id.value_line_linearlayout)).getChildAt(rowCounter);
                for (int colCounter = 0; colCounter < tmpLl.getChildCount(); colCounter++) {
                    if (tmpLl.getChildAt(colCounter) instanceof SelectableCheckBox) {
                        SelectableCheckBox tmpCb = (SelectableCheckBox) tmpLl.getChildAt(colCounter);
                        if (tmpCb.isChecked()) {
                            long localRecordId = tmpCb.recordId;
                            // The bookmark values serve only as an existence check; the text
                            // itself comes from getBookmarkLabel, with fieldNr passed through
                            // unchanged.
                            ContentValues values = BookmarksBackup.getBookmarkValues(localRecordId, context, databaseHelper);
                            if (values != null) {
                                if (messageText.length() > 0)
                                    messageText += ", ";
                                messageText += BookmarksBackup.getBookmarkLabel(context, databaseHelper,tmpCb.recordId,fieldNr);
                            }
                        }
                    }
                }
            }
        }
        return messageText;
    }



    // count, how many items are selected
    static private int countCheckedItems(final View pv, final Activity context, DatabaseHelper databaseHelper) {
        // Counts only checked entries whose bookmark still loads; the OK handler sends nothing
        // when this is 0.
        int nbrOfCheckedItems = 0;

        //  iterate over all checkedBoxes:
        for (int rwCntr = 0; rwCntr < ((LinearLayout) pv.findViewById(R.id.value_line_linearlayout)).getChildCount(); rwCntr++) {           // for each row
            if (((LinearLayout) pv.findViewById(R.id.value_line_linearlayout)).getChildAt(rwCntr) instanceof LinearLayout) {

                LinearLayout tmpLl = (LinearLayout) ((LinearLayout) pv.findViewById(R.id.value_line_linearlayout)).getChildAt(rwCntr);
                for (int colCntr = 0; colCntr < tmpLl.getChildCount(); colCntr++) {
                    if (tmpLl.getChildAt(colCntr) instanceof SelectableCheckBox) {
                        SelectableCheckBox tmpCb = (SelectableCheckBox) tmpLl.getChildAt(colCntr);
                        if (tmpCb.isChecked()) {
                            long localRecordId = tmpCb.recordId;
                            ContentValues values = BookmarksBackup.getBookmarkValues(localRecordId, context, databaseHelper);
                            if (values != null)
                                nbrOfCheckedItems++;
                        }
                    }
                }
            }
        }
        return nbrOfCheckedItems;
    }



    // builds the message text from the custom message template
    static private String buildMessageBody(View pv, Context context,ArrayList multipleRecordId,ContentValues rowValues,DatabaseHelper dbHelper){
        // get message from preferences
        String messageBody = PrefStore.getSettingFor(context,context.getString(R.string.pref_key_customMessageText));
        // replace the text by text form resources, used as placeholders
        messageBody=messageBody.replace(context.getString(R.string.customMessageText_placeholder_date),formattedDate);
        // The date placeholder just above uses the static formattedDate, so applyRecordDate must
        // already have run for this reservation; the duration comes from the reservation's
        // duration column, formatted by TimeFormat.
        messageBody=messageBody.replace(context.getString(R.string.customMessageText_placeholder_duration),TimeFormat.formatDuration(context,rowValues.getAsInteger(context.getString(R.string.databaseColumnReservationDuration))));
        // get values for the appointment-id
        ContentValues appointmentValues = AppointmentDataAccess.getAppointmentValues(rowValues.getAsLong(context.getString(R.string.databaseColumnApptmntsId)), context,dbHelper);
        // The place placeholder is replaced only when the linked appointment is found; otherwise
        // its placeholder text stays in the message.
        if(appointmentValues!=null && appointmentValues.size()>0){
            messageBody=messageBody.replace(context.getString(R.string.customMessageText_placeholder_place),appointmentValues.getAsString(context.getString(R.string.databaseTitleAppointments)));
        }
        // Both names default to "" so that their placeholders vanish instead of staying literally
        // in the text.
        String contactLastName="";
        String contactFirstname="";
        // With one contact the popup builds no checkboxes, so the names are read straight from the
        // ID list instead of from checked rows.
        if(multipleRecordId.size()==1) {  // only one contact in the list ?
            long localRecordId = (Long) multipleRecordId.get(0);
            ContentValues values=BookmarksBackup.getBookmarkValues(localRecordId,context,dbHelper);
            if(values!=null && values.size()>0){
                contactFirstname=values.getAsString(context.getString(R.string.databaseColumnContactFirstName));
                contactLastName=values.getAsString(context.getString(R.string.databaseColumnContactLastName));
                // String.replace throws NullPointerException on a null replacement, so missing
                // name columns become "".
                if(contactFirstname==null) contactFirstname="";
                if(contactLastName==null) contactLastName="";
            }
        }
        else if (messageBody.contains(context.getString(R.string.customMessageText_placeholder_prename))) {        // if a placeholder for the prename is included...
            // With several contacts, the joined labels (field 2) of the checked rows fill the
            // first-name placeholder. Because this is an else-if chain, a template with both
            // placeholders gets the list only in the first name: with contacts A and B checked,
            // "first last" becomes "A, B " and the last-name placeholder becomes "".
            contactFirstname=collectCheckedSummaries(pv,context,dbHelper,2);
        }
        else if (messageBody.contains(context.getString(R.string.customMessageText_placeholder_name))) {        // same for the last-name
            contactLastName = collectCheckedSummaries(pv,context,dbHelper,2);
        }

        messageBody=messageBody.replace(context.getString(R.string.customMessageText_placeholder_prename),contactFirstname);
        messageBody=messageBody.replace(context.getString(R.string.customMessageText_placeholder_name),contactLastName);
        // The company name comes from the settings rather than from the reservation.
        messageBody=messageBody.replace(context.getString(R.string.customMessageText_placeholder_company),PrefStore.getSettingFor(context,context.getString(R.string.pref_key_companyName)));

        return messageBody;
    }


    /**
     * Loads the reservation's timestamp (milliseconds) into the given calendar, formats it, and
     * stores the text in the shared formattedDate for later template filling.
     */
    static private void applyRecordDate(Context context, ContentValues rowValues,Calendar todaysCalendar){
        todaysCalendar.set(Calendar.SECOND,0);    // clear seconds
        todaysCalendar.setTimeInMillis(rowValues.getAsLong(context.getString(R.string.databaseColumnReservationDateTime)));
        formattedDate = TimeFormat.formatDateTime(context,todaysCalendar);
    }

    /**
     * optionsMode 1 makes each contact row a single tap action chosen by layoutId (dial, contact
     * dialog or timeline); optionsMode 2 sends a message. actionVariant selects email (3), SMS (4)
     * or contact collection (5); recordId is the reservation, and layoutAnchorView positions the
     * popup.
     */
    static public void showActionPopup(final Activity activity,final DatabaseHelper databaseHelper,final PrefStore settings, final int optionsMode, final int actionVariant, final long recordId, final Handler.Callback handlerCallback,int layoutId, View layoutAnchorView) {
        PopupHelper popupHelper = new PopupHelper();

        // The inflated layout supplies the row container, the radio group, the heading line and
        // the OK button used below.
        popupHelper.createPopup(activity, R.layout.popup_contact_list);
        final View popupView = popupHelper.getContentView();
        final PopupWindow popupWindow = popupHelper.getPopupWindow();

        LinearLayout popupLinearLayout = (LinearLayout) popupView.findViewById(R.id.value_line_linearlayout);      // holds all phone-numbers and names (rows of...)
        // Clears any rows in the inflated layout so that only the contacts built below appear.
        popupLinearLayout.removeAllViews();


        TextView textView;
        // The reservation row; if it cannot be loaded the method returns before the popup is
        // shown.
        final ContentValues rowValues = DiscountRecords.loadValues(recordId, activity, databaseHelper);

        if (rowValues == null)
            return;

        Calendar todaysCalendar = Calendar.getInstance();
        // This must run before any listener can call buildMessageBody, which reads the date it
        // stores.
        applyRecordDate(activity, rowValues,todaysCalendar);


        //  set the popup-Header-text

        if (optionsMode == 1 &&  actionVariant != 5){      // phone or sms or mms
            popupHelper.setMessage(activity.getString(R.string.TimeLineEntry_ContactType_UseNumber));
            popupView.findViewById(R.id.popup_ok_cancel).setVisibility(View.GONE);                                        // OK and Cancel must not be shown for phone-functions
            popupView.findViewById(R.id.popup_h_line_with_top_margin).setBackgroundResource(R.drawable.heading_line_background);    // the line below the heading
        }
        else if (actionVariant == 3) {  // email
            popupHelper.setMessage(activity.getString(R.string.TimeLineEntry_ForwardVia));
            ((ImageView) popupView.findViewById(R.id.popupHeaderImage)).setImageResource(R.drawable.icon_forward_reservation);
            popupView.findViewById(R.id.popupHeaderImage).setVisibility(View.VISIBLE);
        }
        else if (actionVariant == 4) { // sms
            popupHelper.setMessage(activity.getString(R.string.preference_summary_customMessageText_SMS));
            ((ImageView) popupView.findViewById(R.id.popupHeaderImage)).setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.icon_sendmessage));
            popupView.findViewById(R.id.popupHeaderImage).setVisibility(View.VISIBLE);

        }
        else if (actionVariant == 5){        // collect contacts
            popupHelper.setMessage(activity.getString(R.string.contactService_contacts2bookmarksTitle));
            popupView.findViewById(R.id.popup_ok_cancel).setVisibility(View.GONE);                                       // OK and Cancel must not be shown for phone-functions
            popupView.findViewById(R.id.popup_h_line_with_top_margin).setBackgroundResource(R.drawable.heading_line_background);    // the line below the heading
        }

        // create the list of selectable elements
        ArrayList multipleRecordId = DiscountRecords.parseIds(rowValues.getAsString(activity.getString(R.string.databaseColumnContactList)));

        // Reused for each contact's bookmark values inside the loop.
        ContentValues values=new ContentValues();


        LinearLayout.LayoutParams parmsImageView;
        LinearLayout.LayoutParams parmsIcon;
        LinearLayout.LayoutParams parmsTextView;
        LinearLayout.LayoutParams parmsCheckBox;


        parmsImageView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parmsImageView.gravity = Gravity.CENTER_VERTICAL;
        parmsImageView.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.popup_row_vertical_margin);
        parmsImageView.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.popup_row_vertical_margin);

        // The icon is square, 1.3 times the popup icon size, with a left margin and a right margin
        // before the text.
        parmsIcon = new LinearLayout.LayoutParams((int) (activity.getResources().getDimensionPixelSize(R.dimen.popup_icon_size) * 1.3), (int) (activity.getResources().getDimensionPixelSize(R.dimen.popup_icon_size) * 1.3));
        parmsIcon.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.popup_icon_left_margin), 0, activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0);
        parmsIcon.gravity = Gravity.CENTER_VERTICAL;

        parmsTextView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parmsTextView.setMargins(0, activity.getResources().getDimensionPixelSize(R.dimen.tiny_margin), activity.getResources().getDimensionPixelSize(R.dimen.tiny_margin), activity.getResources().getDimensionPixelSize(R.dimen.tiny_margin));
        parmsTextView.gravity = Gravity.CENTER_VERTICAL;

        parmsCheckBox = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parmsCheckBox.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0, activity.getResources().getDimensionPixelSize(R.dimen.tiny_margin), 0);
        parmsCheckBox.gravity = Gravity.CENTER_VERTICAL;


        // line
        LinearLayout.LayoutParams parmsLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.select_box_line_width));
        // The tall top margin keeps the upper line away from the heading.
        parmsLine.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.regular_margin), activity.getResources().getDimensionPixelSize(R.dimen.long_height_of_popup_item), activity.getResources().getDimensionPixelSize(R.dimen.regular_margin), 0);
        LinearLayout.LayoutParams parmsLineBelowSelectAll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.select_box_line_width));
        parmsLineBelowSelectAll.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.regular_margin), 0, activity.getResources().getDimensionPixelSize(R.dimen.regular_margin), 0);

        // Colour of all separator lines; in multi-select mode the literal 0x112233 is used
        // instead.
        int halfColor=  activity.getColor(R.color.popup_line_color);
        if(optionsMode == 2 && multipleRecordId.size()>1){
            halfColor=0x112233;
        }

        // The theme's radio-button drawable is used for the checkboxes, so the items look like
        // radio buttons.
        int radioButtonSrc =  ThemeUtils.getThemeResourceId(activity, R.attr.popup_radio_button_drawable);   // for selectable items

            ((RadioGroup) popupView.findViewById(R.id.radio_button_group)).removeAllViews();                    // clear the inherited radio group

        ((LinearLayout) popupView.findViewById(R.id.value_line_linearlayout)).removeAllViews();

        // upper line:
        Button btnLine = new Button(activity);
        btnLine.setBackgroundColor(halfColor);
        // Added first, so this line sits above the "all" row and every contact row.
        popupLinearLayout.addView(btnLine, parmsLine);


        // "all items" - will check/un-check all other checkBoxes
        if(optionsMode==2 && multipleRecordId.size()>1) {
            // The ID -1 marks this box as matching no bookmark.
            SelectableCheckBox cb = new SelectableCheckBox(activity,-1);                       // -1, because we have no real recordId
            cb.setButtonDrawable(radioButtonSrc);
            cb.setChecked(false);
            cb.setSingleLine();
            cb.setText("");
            cb.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0, 3 * activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
            // Sets every enabled checkbox, this one included, to the new state; this box already
            // holds that state, so setChecked on it fires nothing. Each contact box that changes
            // runs its own listener, which updates the OK button.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //  iterate over all checkedBoxes and set the enabled ones
                    for (int rwCntr = 0; rwCntr < ((LinearLayout) popupView.findViewById(R.id.value_line_linearlayout)).getChildCount(); rwCntr++) {           // for each row
                        if (((LinearLayout) popupView.findViewById(R.id.value_line_linearlayout)).getChildAt(rwCntr) instanceof LinearLayout) {

                            LinearLayout tmpLl = (LinearLayout) ((LinearLayout) popupView.findViewById(R.id.value_line_linearlayout)).getChildAt(rwCntr);
                            for (int colCntr = 0; colCntr < tmpLl.getChildCount(); colCntr++) {
                                if (tmpLl.getChildAt(colCntr) instanceof SelectableCheckBox) {
                                    SelectableCheckBox cb = (SelectableCheckBox) tmpLl.getChildAt(colCntr);
                                    // Disabled entries (no address for email, no phone for SMS)
                                    // are never checked, even by "all".
                                    if (cb.isEnabled())
                                        cb.setChecked(isChecked);
                                }
                            }
                        }
                    }
                }
            });
            // add the "all"-CheckBox
            LinearLayout ll = new LinearLayout(activity);
            ll.setBackgroundResource(R.drawable.label_background);
            ll.setLayoutParams(parmsImageView);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setClickable(true);

            // This text view gets no text, so the "all" row shows only its checkbox.
            textView = new TextView(activity);

            ThemeUtils.setTextViewAppearance(activity,textView,R.style.TextAppearance_Text_Dialog_Horizontal_Radiogroup);
            ll.addView(cb, parmsCheckBox);

            ll.addView(textView, parmsTextView);

            popupLinearLayout.addView(ll,parmsImageView);                    // add the "all" row

            // add the line below the "all" element
            Button btnLine4SelectAllLabel=new Button(activity);
            btnLine4SelectAllLabel.setBackgroundColor(halfColor);// background color
            popupLinearLayout.addView(btnLine4SelectAllLabel,parmsLineBelowSelectAll);
        }


        // Builds one row plus one separator per contact; a contact whose bookmark does not load is
        // skipped before anything is added, so it leaves no empty row or extra line.
        for (Object recordIdObject : multipleRecordId) {
            long currentRecordId = (Long) recordIdObject;

            LinearLayout ll = new LinearLayout(activity);
            ll.setBackgroundResource(R.drawable.label_background);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setClickable(true);
            values = BookmarksBackup.getBookmarkValues(currentRecordId, activity, databaseHelper);

            if (values == null) continue;

            // Captured in a final variable for use by the click listeners below.
            final String reservationePhoneNumber = values.getAsString(activity.getString(R.string.databaseColumnContactPhone));
            // if we have a first name, we can add the last name:
            String completeName = values.getAsString(activity.getString(R.string.databaseColumnContactFirstName));
            if (completeName == null) completeName = "";
            // The last name is appended only after a first name: first "A" and last "B" give "A
            // B", while an empty first name leaves the row text blank.
            if (!completeName.isEmpty()) {
                completeName += " " + values.getAsString(activity.getString(R.string.databaseColumnContactLastName));
            }

            // Bit 0 is set when a phone number exists and bit 1 when an address exists: phone only
            // gives 1, address only gives 2, both give 3.
            int phoneExistsFlag = 0;

            // getAsString on a missing column returns null, which TextUtils.isEmpty treats as empty.
            phoneExistsFlag = !TextUtils.isEmpty(values.getAsString(activity.getString(R.string.databaseColumnContactPhone))) ? 1 : phoneExistsFlag;

            phoneExistsFlag = !TextUtils.isEmpty(values.getAsString(activity.getString(R.string.databaseColumnContactAddress))) ? 1 << 1 | phoneExistsFlag : phoneExistsFlag;

            // Final copy of the name, used by the contact dialog listener.
            final String reservationsName = completeName;

            textView = new TextView(activity);

            ThemeUtils.setTextViewAppearance(activity,textView,R.style.TextAppearance_Text_Dialog_Horizontal_Radiogroup);

            textView.setSingleLine();
            textView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.colorPrimary100));
            // The two leading spaces separate the name from the icon or checkbox.
            textView.setText("  " + completeName);
            textView.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.tiny_margin), activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), activity.getResources().getDimensionPixelSize(R.dimen.tiny_margin));
            // The multi-select rows get a slightly wider minimum text width (0.73 against 0.7 of
            // the tablet popup width).
            if(optionsMode==2)
                textView.setMinWidth((int) (0.73f *activity.getResources().getDimensionPixelSize(R.dimen.popup_width_tablet)));
            else
                textView.setMinWidth((int) (0.7f * activity.getResources().getDimensionPixelSize(R.dimen.popup_width_tablet)));

            textView.setGravity(Gravity.CENTER);

            // Multi-select branch: a checkbox row whose selection is sent with the OK button.
            if (optionsMode == 2 && multipleRecordId.size()>1) {

                SelectableCheckBox cb = new SelectableCheckBox(activity,currentRecordId);
                cb.setButtonDrawable(radioButtonSrc);
                cb.setChecked(false);
                cb.setSingleLine();

                cb.setText("");
                cb.setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin), 0, activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));

                // The row itself stops taking clicks, so only the checkbox reacts.
                ll.setClickable(false);
                // Email needs bit 1 and SMS needs bit 0. For example, flag 1 (phone only) disables
                // the entry for email (3) but enables it for SMS (4); a disabled entry is dimmed
                // and gets no listener.
                if ((actionVariant==3 && (phoneExistsFlag&(1<<1))==0) || (actionVariant==4 && (phoneExistsFlag&(1))==0)){
                    cb.setAlpha(0.6f);
                    textView.setAlpha(0.6f);
                    cb.setEnabled(false);
                }
                else {
                    cb.setAlpha(1);
                    textView.setAlpha(1);
                    cb.setEnabled(true);
                    // After any change, all checkboxes (including "all") are scanned, and OK is
                    // enabled exactly when at least one is checked.
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {                                 // OnCheckedChangeListener for each checkbox
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            boolean checkedEnabled=false;
                            //  any checked entry enables the "OK" button
                            for (int rowCntr = 0; rowCntr < ((LinearLayout) popupView.findViewById(R.id.value_line_linearlayout)).getChildCount(); rowCntr++) {           // for each row
                                if (((LinearLayout) popupView.findViewById(R.id.value_line_linearlayout)).getChildAt(rowCntr) instanceof LinearLayout) {
                                    LinearLayout tmpLinearLayout = (LinearLayout) ((LinearLayout) popupView.findViewById(R.id.value_line_linearlayout)).getChildAt(rowCntr);
                                    for(int colCntr=0;colCntr<tmpLinearLayout.getChildCount();colCntr++) {
                                        if (tmpLinearLayout.getChildAt(colCntr) instanceof SelectableCheckBox) {
                                            if(((SelectableCheckBox) tmpLinearLayout.getChildAt(colCntr)).isChecked()) {
                                                checkedEnabled=true;
                                                // break leaves only the current row; the remaining
                                                // rows are still scanned but cannot reset the flag.
                                                break;
                                            }
                                        }
                                    }


                                }

                            }
                            // The OK button doubles as a cancel button: with nothing checked it is
                            // disabled and shows a cross.
                            ImageButton okButton = (ImageButton) popupView.findViewById(R.id.popup_ok_cancel);
                            if (checkedEnabled==true) {
                                okButton.setEnabled(true);
                                okButton.setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.popup_btn_check_drawable));
                            } else {
                                okButton.setEnabled(false);
                                okButton.setImageResource(R.drawable.btn_x_cancel);
                            }


                        }
                    });
                }

                ll.addView(cb,parmsCheckBox);

                ll.addView(textView, parmsTextView);


                popupLinearLayout.addView(ll,parmsImageView);                    // add the row of the current person

            }
            else if (optionsMode == 2 && multipleRecordId.size()==1){       // exactly one contact
                ImageView imageView = new ImageView(activity);
                // Only email and SMS get an icon; for any other variant the image view stays
                // empty.
                if(actionVariant == 3)
                    imageView.setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.icon_forward_email));
                else if(actionVariant==4)
                    imageView.setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.icon_sendmessage));

                ll.addView(imageView,parmsIcon);

                ll.addView(textView, parmsTextView);
                final String phoneNumberAsString=reservationePhoneNumber;
                final String mailAddress=values.getAsString(activity.getString(R.string.databaseColumnContactAddress));
                final ArrayList checkedRecordId=multipleRecordId;
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        // The SMS goes to this contact's phone number with the filled template as
                        // its text.
                        if(actionVariant==4)            // send an sms
                            PhoneActions.sendSms(activity, phoneNumberAsString, buildMessageBody(popupView,activity,checkedRecordId,rowValues,databaseHelper));
                        else if(actionVariant==3){                                              // send the reservation via email


                            String messageText="";
                            messageText = buildMessageBody(  popupView,activity,checkedRecordId,rowValues,databaseHelper );
                            // An empty message returns before dismiss, so the popup stays open.
                            if (messageText==null || messageText.isEmpty()) return;
                            // The only recipient is this contact's address column.
                            String[] recipients = { mailAddress };

                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                            emailIntent.putExtra(Intent.EXTRA_EMAIL,           recipients);
                            // The email has a fixed subject line, " ... ?".
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,          " ... ?" );
                            emailIntent.putExtra(Intent.EXTRA_TEXT,             messageText);
                            // The MIME type message/rfc822 makes the chooser offer email apps.
                            emailIntent.setType("message/rfc822");
                            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.TimeLineEntry_ForwardVia)));
                        }
                        // Reached after the SMS or email intent, and for any other variant without
                        // sending anything.
                        popupWindow.dismiss();
                    }
                });

                popupLinearLayout.addView(ll,parmsImageView);                    // add the row of the contact
            }
            else if (optionsMode == 1) {


                final String phoneNumber=reservationePhoneNumber;
                final String displayName=reservationsName;

                ImageView imageView = new ImageView(activity);

                // Without a phone number the row is dimmed and disabled, except when collecting
                // contacts (variant 5).
                if(actionVariant != 5 && (phoneExistsFlag&1)==0){
                    imageView.setAlpha(0.6f);
                    textView.setAlpha(0.6f);
                    ll.setEnabled(false);
                }
                else {
                    imageView.setAlpha(1);
                    textView.setAlpha(1);
                    ll.setEnabled(true);
                }

                // Dial and SMS buttons get a call icon and dial the number; a row without a phone
                // gets no listener.
                if( layoutId == R.id.getDialButton || layoutId == R.id.getDialButtonWide || layoutId == R.id.getSmsButton || layoutId == R.id.getSmsButtonWide){
                    imageView.setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.icon_call));
                    if(( (phoneExistsFlag&1)!=0))
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {

                                popupWindow.dismiss();
                                PhoneActions.dial(activity, phoneNumber);
                            }
                        });
                }
                else if( layoutId == R.id.getDialMmsButton || layoutId == R.id.getSmsMmsButton){
                    // The MMS buttons open the contact dialog with the number and name instead of
                    // dialing.
                    imageView.setImageResource(R.drawable.image);
                    if((phoneExistsFlag&1)!=0)
                        ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                popupWindow.dismiss();
                                AccessUtil.showContactDialog(activity,phoneNumber, displayName);
                            }
                        });
                }
                else if( layoutId == R.id.getTimeLineButton || layoutId == R.id.getTimeLineButtonWide){
                    imageView.setImageResource(ThemeUtils.getThemeResourceId(activity,R.attr.icon_timeline));
                    // The timeline action needs no phone number, so its listener is always
                    // attached; the contact's record ID goes in as a Long under "pi", with request
                    // code 19492.
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            popupWindow.dismiss();
                            Intent tmpIntent = new Intent(activity, ActTimeLine.class);
                            tmpIntent.putExtra("pi", new Long(currentRecordId));
                            activity.startActivityForResult(tmpIntent, 19492);
                        }
                    });
                }

                // A layoutId that matches none of the branches gives a row with an empty icon and
                // no listener.
                ll.addView(imageView,parmsIcon);


                ll.addView(textView, parmsTextView);
                popupLinearLayout.addView(ll,parmsImageView);                    // add the row of the current person

            }
            // add the line below the element
            Button btnLine4SelectAllLabel=new Button(activity);
            btnLine4SelectAllLabel.setBackgroundColor(halfColor);
            popupLinearLayout.addView(btnLine4SelectAllLabel,parmsLineBelowSelectAll);

        }     // for multiple items...


        // Final aliases so the OK listener can reach these values.
        final ArrayList multipleRecordIdAsArray=multipleRecordId;
        final ContentValues finalRowValues=rowValues;
        final PopupWindow finalPopupWindow=popupWindow;
        // Only multi-select mode uses OK. With a single contact no checkbox exists, so OK stays
        // disabled there.
        if (optionsMode == 2) {
            ImageButton okButton = (ImageButton) popupView.findViewById(R.id.popup_ok_cancel);

            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // The popup closes first; the checkbox views are still read afterwards through
                    // popupView.
                    finalPopupWindow.dismiss();

                    int nbrOfCheckedItems = countCheckedItems(popupView,activity,databaseHelper);

                    // With nothing checked, nothing is sent.
                    if (nbrOfCheckedItems == 0)
                        return;

                    // Every ID in the list is passed, so with more than one ID buildMessageBody
                    // takes the names from the checked rows.
                    String message = buildMessageBody( popupView,activity,multipleRecordIdAsArray,finalRowValues,databaseHelper );

                    if(actionVariant == 3) {        // send email
                        String emailAddressesCommaSeparated = collectCheckedFields(popupView,activity,databaseHelper,actionVariant);
                        // Fewer than 4 non-blank characters is treated as no recipient, and
                        // nothing is sent.
                        if(emailAddressesCommaSeparated.trim().length()<4) {    // we have no valid email addr
                            finalPopupWindow.dismiss();
                            return;
                        }

                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                        // The whole comma-joined string goes in as one element of the EXTRA_EMAIL
                        // array.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,           new String[]{emailAddressesCommaSeparated});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,          " ... ?" );
                        emailIntent.putExtra(Intent.EXTRA_TEXT,             message);
                        emailIntent.setType("message/rfc822");
                        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.TimeLineEntry_ForwardVia)));
                    }
                    else if(actionVariant == 4){    // sms

                        String telephoneNrCommaSeparated = collectCheckedFields(popupView,activity,databaseHelper,actionVariant);
                        if(telephoneNrCommaSeparated.trim().length()<4) {    // we have no valid phone number
                            finalPopupWindow.dismiss();
                            return;
                        }
                        // The comma-joined numbers are passed to sendSms as one recipient string.
                        PhoneActions.sendSms(activity,telephoneNrCommaSeparated,message);

                    }
                }
            });
            // The starting state until a checkbox is checked: disabled and showing the cross.
            okButton.setEnabled(false);
            okButton.setImageResource(R.drawable.btn_x_cancel);
        }

        // The popup is shown only after all rows exist, anchored at layoutAnchorView and styled by
        // the current theme mode.
        popupHelper.showPopup(activity,layoutAnchorView, ThemeUtils.getThemeMode(activity));    // anchor view for positioning

    }

}
