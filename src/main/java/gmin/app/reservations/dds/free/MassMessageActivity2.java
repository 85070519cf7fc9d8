/*
 * Lets the user choose SMS recipients from one of several lists and hands their comma-joined
 * numbers, together with the typed text, to PhoneActions.sendSms in one call. onCreate builds the
 * screen, restores the stored date range and default service, and shows the entry list. The
 * actions dialog and the service popup report back through actionCallback and smsSentCallback,
 * which set currentState or scheduleId and rebuild the list. Each list puts its checkboxes in
 * rows_layout and matching label rows in numbers_layout, both posted through uiHandler in the same
 * order. While ignoreCheckChanges is true, any checkbox change recomputes selectedIds and the
 * count in title_text, and the send button reads both.
 */
package gmin.app.reservations.dds.free;

import app.data.AppointmentDataAccess;
import app.data.DatabaseHelper;
import app.data.ContentRecord;
import app.data.ChoiceDialog;
import app.data.PhoneActions;
import app.data.ServiceListPopup;
import app.data.TimeFormat;
import app.data.ThemeUtils;
import app.data.PrefStore;
import app.data.ColorLookup;
import app.data.BookmarksBackup;
import app.data.DiscountRecords;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MassMessageActivity2 extends ComponentActivity {

    /**
     * Theme colors resolved in onCreate; being static, all instances share the values written by
     * whichever onCreate ran last.
     */
    static int headerColor;
    static int selectedColor;
    static int accentColor;
    static int highlightColor;
    static int dividerColor;
    static int timeTextColor;
    static int phoneTextColor;
    static int labelColor;
    static int nameTextColor;
    static int detailTextColor;
    static int messageTextColor;

    ComponentActivity activity = this;
    PrefStore preferences = null;
    DatabaseHelper database = null;
    ContentValues preferenceValues = null;
    Handler uiHandler = null;
    /**
     * Profile ids the next send goes to; each selection refresh rebuilds it from scratch, never
     * adds an id twice, and only adds profiles whose phone is at least 4 characters after
     * trimming.
     */
    ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * Bounds of the date filter in epoch milliseconds, restored from stored settings in onCreate
     * and replaced by date picker results; a message record is listed only when its time span
     * overlaps this range.
     */
    long startMillis = -1L;
    long endMillis = -1L;
    /**
     * Id of the date button whose picker is open; onActivityResult treats R.id.button_start_date
     * as the start bound and any other value as the end bound.
     */
    int pendingPickerId = -1;
    /**
     * Values for currentState: stateMain and stateSent show the entry list, stateFailed shows all
     * message records, stateService shows the records of one service.
     */
    final int stateMain = 1;
    final int stateSent = 2;
    /**
     * sendMessageTo only sends while this equals stateMain, which is its starting value; nothing
     * shown here changes it.
     */
    int sendMode = stateMain;
    final int stateDraft = 1;
    final int stateScheduled = 2;
    final int stateFailed = 3;
    final int stateService = 4;
    final int filterMain = 1;
    final int filterSent = 2;
    /**
     * Starts as stateSent, but showAllRecipients, called at the end of onCreate, sets stateMain
     * before updateActionButton first reads it.
     */
    int currentState = stateSent;
    /**
     * Service id used by the stateService list and the header button; stays -9999L until onCreate
     * finds a default service or the service popup returns one.
     */
    long scheduleId = -9999L;
    final String smsSentAction = "SMS_SENT";
    /**
     * Result of the latest sendMessageTo call; reset to null at its start so a call that sends
     * nothing reports 1.
     */
    Integer sendResult = null;


    /**
     * Built once in onCreate and shared by every row; they must exist before showAllRecipients
     * runs, because the list builders pass them to addView.
     */
    private LinearLayout.LayoutParams smallParams = null;
    private LinearLayout.LayoutParams fullParams = null;
    private LinearLayout.LayoutParams avatarParams = null;
    private LinearLayout.LayoutParams rowParams = null;
    private LinearLayout.LayoutParams checkParams = null;
    private LinearLayout.LayoutParams iconParams = null;
    private LinearLayout.LayoutParams checkboxParams = null;

    /**
     * True means checkbox listeners act. Code that sets boxes itself clears this first and
     * restores it afterwards, so those programmatic changes trigger no recount.
     */
    boolean ignoreCheckChanges = true;

    /**
     * Receives the button picked in the actions dialog as msg.arg1, switches currentState and
     * rebuilds the matching list; every message is reported handled, and an unknown id changes
     * nothing.
     */
    Handler.Callback actionCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case R.id.button_choice_cancel:
                    currentState = stateMain;
                    showAllRecipients();
                    return true;
                case R.id.button_choice_positive:
                    // Shows every record in the date range; -9999L is the value the code passes
                    // when no single service should narrow the query.
                    currentState = stateFailed;
                    showScheduledMessages(-9999L);
                    return true;
                case R.id.button_choice_negative:
                    // showSentRecipients does not set the state itself, so it is set here first
                    // for updateActionButton to read.
                    currentState = stateSent;
                    showSentRecipients();
                    return true;
                case R.id.button_choice_add_another:
                    currentState = stateService;
                    // Lists the records of the service last chosen in the popup or found in
                    // onCreate, with that service on the header button.
                    showScheduledMessages(scheduleId);
                    return true;
                default:
                    return true;
            }
        }
    };

    /**
     * Callback of the service popup, not of an SMS send: msg.obj must hold the chosen service id
     * as a Long. The id becomes scheduleId, the header button is repainted from the service
     * record, and the list is rebuilt; currentState is left unchanged.
     */
    Handler.Callback smsSentCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            scheduleId = (long) msg.obj;
            ContentValues serviceValues = AppointmentDataAccess.loadById(scheduleId, activity, database);
            // An id the data layer cannot load leaves the button, scheduleId's list and the screen
            // untouched.
            if (serviceValues == null) {
                return true;
            }

            ((Button) findViewById(R.id.button_default_service)).setText("" + serviceValues.getAsString(getApplicationContext().getResources().getString(R.string.time_item)));

            int color = serviceValues.getAsInteger(getString(R.string.values_item0));
            int textColor = serviceValues.getAsInteger(getString(R.string.duration_value));
            // A stored color of -1 selects the default selector drawable, and the stored text
            // color is then replaced by white.
            if (color == -1) {
                findViewById(R.id.button_default_service).setBackgroundResource(R.drawable.default_color_selector);
                textColor = Color.WHITE;
            } else {
                findViewById(R.id.button_default_service).setBackgroundColor(color);
            }

            ((TextView) findViewById(R.id.button_default_service)).setTextColor(textColor);

            // The rebuilt list is filtered by the new id; top_swich only becomes visible if
            // currentState is already stateService.
            showScheduledMessages(scheduleId);

            return true;
        }
    };

    // cleared while sending to stop the loop over the selected recipients
    boolean keepSending = true;

    /**
     * Rebuilds the entry list in stateMain: both columns are cleared, then each enabled entry gets
     * a checkbox carrying its timestamp and a colored label. Checking boxes recounts through
     * refreshSelectedNumbers, which matches those timestamps against each profile's department
     * value. The date range plays no part in this list.
     */
    private void showAllRecipients() {
        currentState = stateMain;
        updateActionButton();
        ((RelativeLayout) findViewById(R.id.check_all_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.numbers_layout)).removeAllViews();
        ((LinearLayout) findViewById(R.id.rows_layout)).removeAllViews();
        ((LinearLayout) findViewById(R.id.top_swich)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.top_swich2)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_text)).setText("0");
        // A null result leaves both columns empty, select-all hidden and the count at 0.
        final ArrayList<ContentRecord> serviceRecords = ColorLookup.loadEntries(activity, database);

        if (serviceRecords == null) {
            return;
        }

        final int checkboxDrawable = ThemeUtils.getThemeResourceId(activity, R.attr.drawableCheckbox);

        for (ContentRecord serviceRecord : serviceRecords) {
            // Entries whose value under this resource key is 0 are skipped and get no row.
            if (serviceRecord.getValues().getAsInteger(getString(2131821099)) == 0) {
                continue;
            }
            final CompoundButton checkBox;
            final int serviceColor = serviceRecord.getValues().getAsInteger(activity.getString(R.string.color_item));
            // The label joins two stored fields with no separator between them.
            String serviceName = serviceRecord.getValues().getAsString(activity.getString(R.string.start_time_item)) + serviceRecord.getValues().getAsString(activity.getString(R.string.values_item));
            TextView serviceView = new TextView(activity);
            ThemeUtils.setTextViewAppearance(activity, serviceView, R.style.SectionTextMedium);
            serviceView.setTextColor(Color.WHITE);
            serviceView.setText(serviceName);
            serviceView.setMaxLines(1);
            serviceView.setEllipsize(TextUtils.TruncateAt.END);
            serviceView.setGravity(Gravity.CENTER);
            serviceView.setBackgroundResource(ColorLookup.backgroundFor(activity, serviceColor));
            serviceView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding), activity.getResources().getDimensionPixelSize(R.dimen.padding_small), activity.getResources().getDimensionPixelSize(R.dimen.padding), activity.getResources().getDimensionPixelSize(R.dimen.padding_small));

            // ReservationCheckBox keeps the entry timestamp, which the selection scans read back
            // with getReservationId.
            checkBox = new ReservationCheckBox(activity, serviceRecord.getTimestamp());
            checkBox.setButtonDrawable(checkboxDrawable);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Acts only on user changes. An uncheck also clears select-all with listeners
                    // muted, so select-all's own listener does not run and uncheck every other
                    // row.
                    if (ignoreCheckChanges) {
                        refreshSelectedNumbers();
                        if (!isChecked) {
                            ignoreCheckChanges = false;
                            ((CheckBox) activity.findViewById(R.id.select_all_checkbox)).setChecked(false);
                            ignoreCheckChanges = true;
                        }
                    }
                }
            });
            // A one-pixel-wide checkbox with the same drawable leads each label row; it is a plain
            // CheckBox with no listener, so the ReservationCheckBox scans never count it.
            final CheckBox fillerCheckBox = new CheckBox(activity);
            fillerCheckBox.setButtonDrawable(checkboxDrawable);
            fillerCheckBox.setWidth(1);
            fillerCheckBox.setBackgroundColor(0x112233);

            LinearLayout checkboxWrapper = new LinearLayout(activity);
            checkboxWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            checkboxWrapper.setOrientation(LinearLayout.HORIZONTAL);
            checkboxWrapper.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_wide), 0, getResources().getDimensionPixelSize(R.dimen.padding_wide), 0);
            checkboxWrapper.addView(checkBox, checkboxParams);
            // Both columns are filled through uiHandler posts in the same order, so row i of
            // rows_layout and row i of numbers_layout belong to the same entry; the views attach
            // on later message-loop turns, after this method returns.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.rows_layout)).addView(checkboxWrapper, avatarParams);
                }
            });
            // The label row goes into numbers_layout with rowParams, whose height matches
            // avatarParams on the checkbox wrapper, keeping the two columns level.
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.addView(fillerCheckBox, checkParams);
            rowLayout.addView(serviceView, fullParams);
            rowLayout.setPadding(0, 0, 0, 0);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.numbers_layout)).addView(rowLayout, rowParams);
                }
            });
        }
        // Select-all is shown when the loader returned any entry, even if every one was skipped
        // above.
        if (serviceRecords.size() > 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.check_all_layout)).setVisibility(View.VISIBLE);
                }
            });
        }

        // Resets select-all with listeners muted so it starts no scan; the new rows are only
        // posted at this point and not yet attached.
        ignoreCheckChanges = false;
        ((CheckBox) activity.findViewById(R.id.select_all_checkbox)).setChecked(false);
        ignoreCheckChanges = true;
    }

    /**
     * Builds the same entry list as showAllRecipients, but a checked entry selects the recipients
     * of message records stored under that id within the date range, via
     * refreshSelectedFromHistory. Callers must set currentState first, because this method leaves
     * it unchanged while updateActionButton reads it. top_swich2 is shown here and top_swich
     * hidden.
     */
    private void showSentRecipients() {
        updateActionButton();
        ((RelativeLayout) findViewById(R.id.check_all_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.numbers_layout)).removeAllViews();
        ((LinearLayout) findViewById(R.id.rows_layout)).removeAllViews();
        ((LinearLayout) findViewById(R.id.top_swich)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.top_swich2)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("0");

        // A null result returns early with both columns empty and select-all hidden.
        final ArrayList<ContentRecord> serviceRecords = ColorLookup.loadEntries(activity, database);
        if (serviceRecords == null) {
            return;
        }

        final int checkboxDrawable = ThemeUtils.getThemeResourceId(activity, R.attr.drawableCheckbox);

        for (ContentRecord serviceRecord : serviceRecords) {
            if (serviceRecord.getValues().getAsInteger(getString(2131821099)) == 0) {
                continue;
            }
            final CompoundButton checkBox;
            final int serviceColor = serviceRecord.getValues().getAsInteger(activity.getString(R.string.color_item));
            String serviceName = serviceRecord.getValues().getAsString(activity.getString(R.string.start_time_item)) + serviceRecord.getValues().getAsString(activity.getString(R.string.values_item));
            TextView serviceView = new TextView(activity);
            ThemeUtils.setTextViewAppearance(activity, serviceView, R.style.SectionTextMedium);
            serviceView.setTextColor(Color.WHITE);
            serviceView.setText(serviceName);
            serviceView.setMaxLines(1);
            serviceView.setEllipsize(TextUtils.TruncateAt.END);
            serviceView.setGravity(Gravity.CENTER);
            serviceView.setBackgroundResource(ColorLookup.backgroundFor(activity, serviceColor));
            serviceView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding), activity.getResources().getDimensionPixelSize(R.dimen.padding_small), activity.getResources().getDimensionPixelSize(R.dimen.padding), activity.getResources().getDimensionPixelSize(R.dimen.padding_small));

            checkBox = new ReservationCheckBox(activity, serviceRecord.getTimestamp());
            checkBox.setButtonDrawable(checkboxDrawable);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (ignoreCheckChanges) {
                        // Its only call site is inside this ignoreCheckChanges test, which is why
                        // refreshSelectedFromHistory does not test the flag itself.
                        refreshSelectedFromHistory();

                        if (!isChecked) {
                            ignoreCheckChanges = false;
                            ((CheckBox) activity.findViewById(R.id.select_all_checkbox)).setChecked(false);
                            ignoreCheckChanges = true;
                        }

                    }


                }
            });
            final CheckBox fillerCheckBox = new CheckBox(activity);
            fillerCheckBox.setButtonDrawable(checkboxDrawable);
            fillerCheckBox.setWidth(1);
            fillerCheckBox.setBackgroundColor(0x112233);

            LinearLayout checkboxWrapper = new LinearLayout(activity);
            checkboxWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            checkboxWrapper.setOrientation(LinearLayout.HORIZONTAL);
            checkboxWrapper.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_wide), 0, getResources().getDimensionPixelSize(R.dimen.padding_wide), 0);
            checkboxWrapper.addView(checkBox, checkboxParams);
            // Same paired posting as in showAllRecipients, keeping the checkbox and label columns
            // aligned row by row.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.rows_layout)).addView(checkboxWrapper, avatarParams);
                }
            });
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.addView(fillerCheckBox, checkParams);
            rowLayout.addView(serviceView, fullParams);
            rowLayout.setPadding(0, 0, 0, 0);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.numbers_layout)).addView(rowLayout, rowParams);
                }
            });
        }
        if (serviceRecords.size() > 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.check_all_layout)).setVisibility(View.VISIBLE);
                }
            });
        }

        ignoreCheckChanges = false;
        ((CheckBox) activity.findViewById(R.id.select_all_checkbox)).setChecked(false);
        ignoreCheckChanges = true;
    }

    /**
     * Lists message records overlapping the date range, one row each with swatch, service name
     * outside stateService, start date, duration, recipient names and message preview. serviceId
     * narrows the query and is -9999L when all services are wanted. Checking rows selects the
     * recipients stored in each checked record.
     */
    private void showScheduledMessages(long serviceId) {
        updateActionButton();
        ((RelativeLayout) findViewById(R.id.check_all_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.numbers_layout)).removeAllViews();
        ((LinearLayout) findViewById(R.id.rows_layout)).removeAllViews();
        ((TextView) findViewById(R.id.title_text)).setText("0");
        ((LinearLayout) findViewById(R.id.top_swich2)).setVisibility(View.VISIBLE);

        // Header painting mirrors smsSentCallback and reads scheduleId, which equals serviceId on
        // every stateService call shown. A service that cannot be loaded, or loads with no values,
        // returns before the query, leaving the list empty.
        if (currentState == stateService) {
            ContentValues serviceValues = AppointmentDataAccess.loadById(scheduleId, activity, database);
            if (serviceValues == null || serviceValues.size() == 0) {
                return;
            }
            ((Button) findViewById(R.id.button_default_service)).setText(serviceValues.getAsString(getString(R.string.time_item)));

            int color = serviceValues.getAsInteger(getString(R.string.values_item0));
            int textColor = serviceValues.getAsInteger(getString(R.string.duration_value));
            if (color == -1) {
                findViewById(R.id.button_default_service).setBackgroundResource(R.drawable.default_color_selector);
                textColor = Color.WHITE;
            } else {
                findViewById(R.id.button_default_service).setBackgroundColor(color);
            }

            ((TextView) findViewById(R.id.button_default_service)).setTextColor(textColor);
            findViewById(R.id.top_swich).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_swich).setVisibility(View.GONE);
        }

        // The query also receives the date range and an integer resource; the loop below still
        // applies the overlap test to each returned record.
        ArrayList<ContentRecord> serviceRecords = DiscountRecords.queryRange(
                -9999L,
                serviceId,
                activity,
                database,
                startMillis,
                endMillis,
                activity.getResources().getInteger(R.integer.service_color)
        );

        if (serviceRecords == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();

        final int checkboxDrawable = ThemeUtils.getThemeResourceId(activity, R.attr.drawableCheckbox);
        // Map from service id to swatch drawable, loaded once and used for every row.
        HashMap<Long, Integer> colorLookup = ColorLookup.loadBackgrounds(activity, database);

        for (ContentRecord serviceRecord : serviceRecords) {

            // The start time is stored under end_time_item and the end is start plus
            // duration_item. With a range from day 1 00:00 to day 3 23:56, a record starting day 0
            // at 23:00 for two hours ends day 1 at 01:00 and is kept; one starting day 4 is
            // skipped.
            long startTime = serviceRecord.getValues().getAsLong(activity.getString(R.string.end_time_item));
            long endTime = serviceRecord.getValues().getAsLong(activity.getString(R.string.end_time_item)) + serviceRecord.getValues().getAsLong(activity.getString(R.string.duration_item));

            if (endTime < startMillis || startTime > endMillis) {
                continue;
            }

            // The record timestamp is its id; the row checkbox carries it and the listener reloads
            // the record by it.
            final long id = serviceRecord.getTimestamp();
            // Read as an int and widened to long, so the boxed lookup key is a Long and can equal
            // the map's Long keys; a boxed Integer key would never match them.
            long serviceColor = serviceRecord.getValues().getAsInteger(activity.getString(R.string.service_id_item));
            String numbersJson = serviceRecord.getValues().getAsString(activity.getString(R.string.numbers_item));
            calendar.setTimeInMillis(startTime);
            String dateText = TimeFormat.formatDateTime(activity, calendar);
            final TextView dateView = new TextView(getApplicationContext());
            dateView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_tiny), 0, 0, 0);
            ThemeUtils.setTextViewAppearance(activity, dateView, R.style.SectionTextMedium);
            dateView.setText(dateText);
            dateView.setTextColor(timeTextColor);
            dateView.setSingleLine(true);
            dateView.setEllipsize(TextUtils.TruncateAt.END);
            dateView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            String durationText = TimeFormat.formatDuration(activity, serviceRecord.getValues().getAsLong(activity.getString(R.string.duration_item)));

            TextView themeView1 = null;
            // Outside stateService each row names its service; a record whose service cannot be
            // loaded is dropped from the list entirely.
            if (currentState != stateService) {
                ContentValues serviceValues = AppointmentDataAccess.loadById(serviceRecord.getValues().getAsLong(activity.getString(R.string.service_id)), activity, database);
                if (serviceValues == null) {
                    continue;
                }

                themeView1 = new TextView(activity.getApplicationContext());
                themeView1.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_tiny), 0, 0, 0);
                ThemeUtils.setTextViewAppearance(activity, themeView1, R.style.SectionTextMedium);
                themeView1.setText(serviceValues.getAsString(activity.getString(R.string.time_item)));
                themeView1.setTextColor(nameTextColor);
                themeView1.setSingleLine(true);
                themeView1.setEllipsize(TextUtils.TruncateAt.END);
                themeView1.setGravity(Gravity.CENTER_VERTICAL);
            }

            final TextView bookingsView = new TextView(getApplicationContext());
            bookingsView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_tiny), 0, 0, 0);
            ThemeUtils.setTextViewAppearance(activity, bookingsView, R.style.SectionTextMedium);
            bookingsView.setText(durationText);
            bookingsView.setTextColor(phoneTextColor);
            bookingsView.setSingleLine(true);
            bookingsView.setEllipsize(TextUtils.TruncateAt.END);
            bookingsView.setGravity(Gravity.CENTER_VERTICAL);

            View colorView1 = new View(activity);
            colorView1.setClickable(false);

            final int colorRes = colorLookup.get(serviceColor);
            colorView1.setBackgroundResource(colorRes);
            String recipientNames = "";

            // Builds "( First Last, First Last )" from the stored recipient ids, skipping ids
            // without a profile; an empty first name adds no leading space.
            if (numbersJson != null && !numbersJson.isEmpty()) {

                ArrayList<Long> recipientIds = DiscountRecords.parseIds(numbersJson);

                for (Long recipientId : recipientIds) {
                    ContentValues profileValues = BookmarksBackup.loadProfile(recipientId, activity, database);
                    if (profileValues != null) {
                        String fullName = profileValues.getAsString(activity.getString(R.string.profiles_first_name));
                        if (!fullName.isEmpty()) {
                            fullName = fullName + " ";
                        }
                        fullName = fullName + profileValues.getAsString(activity.getString(R.string.profiles_last_name));
                        if (!recipientNames.isEmpty()) {
                            recipientNames = recipientNames + ", ";
                        } else {
                            recipientNames = recipientNames + "( ";
                        }
                        recipientNames = recipientNames + fullName;
                        // Once the text passes 100 characters it is cut to 100, followed by "..."
                        // and the loop stops, so with the closing " )" the result is at most 105
                        // characters.
                        if (recipientNames.length() > 100) {
                            recipientNames = recipientNames.substring(0, 100) + "...";
                            break;
                        }
                    }
                }

                // The bracket is closed only if some name was added; with no names the recipients
                // view is left out of the row.
                if (!recipientNames.isEmpty()) {
                    recipientNames = recipientNames + " )";
                }


            }
            final TextView recipientsView = new TextView(activity.getApplicationContext());
            if (!recipientNames.isEmpty()) {
                recipientsView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_tiny), 0,
                        activity.getResources().getDimensionPixelSize(R.dimen.padding_tiny), 0);
                recipientsView.setGravity(Gravity.CENTER_VERTICAL);
                ThemeUtils.setTextViewAppearance(activity, recipientsView, R.style.SectionTextMedium);
                recipientsView.setText(recipientNames);
                recipientsView.setTextColor(detailTextColor);
                recipientsView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                recipientsView.setSingleLine(true);
                recipientsView.setEllipsize(TextUtils.TruncateAt.END);
            }

            // Line breaks become spaces and text over 100 characters keeps its first 100 plus
            // "...", so a 150-character message shows as 103 characters.
            String messageText = serviceRecord.getValues().getAsString(activity.getString(R.string.user_item)).toString().replace("\n", " ");
            if (messageText.length() > 100) {
                messageText = messageText.substring(0, 100) + "...";
            }
            final TextView messageView = new TextView(activity.getApplicationContext());
            messageView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_tiny), 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.padding_tiny), 0);

            messageView.setGravity(Gravity.CENTER_VERTICAL);
            ThemeUtils.setTextViewAppearance(activity, messageView, R.style.SectionTextMedium);
            messageView.setText(messageText);
            messageView.setTextColor(messageTextColor);
            messageView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
            messageView.setSingleLine(true);
            messageView.setEllipsize(TextUtils.TruncateAt.END);
            final CompoundButton checkBox = new ReservationCheckBox(activity, id);
            checkBox.setButtonDrawable(checkboxDrawable);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This recount runs inline rather than through a helper: each checked record
                    // is reloaded by id, and its stored recipients are gathered, each profile
                    // once. The date range is not reapplied, since only listed records have boxes.
                    if (ignoreCheckChanges) {

                        selectedIds.clear();
                        int count = 0;

                        for (int rowIndex = 0; rowIndex < ((LinearLayout) findViewById(R.id.rows_layout)).getChildCount(); rowIndex++) {
                            LinearLayout rowLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.rows_layout)).getChildAt(rowIndex);

                            for (int childIndex = 0; childIndex < rowLayout.getChildCount(); ++childIndex) {

                                if (rowLayout.getChildAt(childIndex) instanceof ReservationCheckBox) {
                                    if (((ReservationCheckBox) rowLayout.getChildAt(childIndex)).isChecked()) {
                                        long reservationId = ((ReservationCheckBox) rowLayout.getChildAt(childIndex)).getReservationId();

                                        ContentValues reservationValues = DiscountRecords.loadValues(reservationId, activity, database);
                                        if (reservationValues != null) {
                                            ArrayList<Long> recipientIds = DiscountRecords.parseIds(reservationValues.getAsString(activity.getString(R.string.numbers_item)));
                                            for (Long recipientId : recipientIds) {
                                                ContentValues profileValues = BookmarksBackup.loadProfile(recipientId, activity, database);
                                                if (profileValues != null) {
                                                    String phone = profileValues.getAsString(activity.getString(R.string.profiles_phone));
                                                    // A phone shorter than 4 characters after trimming
                                                    // excludes the recipient; " 12 " trims to "12" and
                                                    // is skipped.
                                                    if (phone.trim().length() >= 4) {
                                                        if (!selectedIds.contains(recipientId)) {
                                                            selectedIds.add(recipientId);
                                                            count++;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }

                        }


                        ((TextView) findViewById(R.id.title_text)).setText("" + count);

                        // Unchecking clears select-all silently, as in the entry lists.
                        if (!isChecked) {
                            ignoreCheckChanges = false;
                            ((CheckBox) activity.findViewById(R.id.select_all_checkbox)).setChecked(false);
                            ignoreCheckChanges = true;
                        }

                    }


                }
            });
            final CheckBox fillerCheckBox = new CheckBox(activity);
            fillerCheckBox.setButtonDrawable(checkboxDrawable);
            fillerCheckBox.setWidth(1);
            fillerCheckBox.setBackgroundColor(0x112233);

            LinearLayout checkboxWrapper = new LinearLayout(activity);
            checkboxWrapper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            checkboxWrapper.setOrientation(LinearLayout.HORIZONTAL);
            checkboxWrapper.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_wide), 0, getResources().getDimensionPixelSize(R.dimen.padding_wide), 0);
            checkboxWrapper.addView(checkBox, checkboxParams);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.rows_layout)).addView(checkboxWrapper, avatarParams);
                }
            });
            // Children in order: filler, swatch, service name outside stateService, date,
            // duration, recipients when present, message.
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.addView(fillerCheckBox, checkParams);
            rowLayout.addView(colorView1, iconParams);
            // Same condition that created themeView1, so it is never null when added.
            if (currentState != stateService) {
                rowLayout.addView(themeView1, smallParams);
            }

            rowLayout.addView(dateView, smallParams);
            rowLayout.addView(bookingsView, smallParams);
            if (!recipientNames.isEmpty()) {
                rowLayout.addView(recipientsView, smallParams);
            }
            rowLayout.addView(messageView, smallParams);
            rowLayout.setPadding(0, 0, 0, 0);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) activity.findViewById(R.id.numbers_layout)).addView(rowLayout, rowParams);
                }
            });
        }
        // Select-all appears when the query returned any record, even if the range or service
        // checks then skipped them all.
        if (serviceRecords.size() > 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((RelativeLayout) findViewById(R.id.check_all_layout)).setVisibility(View.VISIBLE);
                }
            });
        }

        ignoreCheckChanges = false;
        ((CheckBox) activity.findViewById(R.id.select_all_checkbox)).setChecked(false);
        ignoreCheckChanges = true;
    }

    /**
     * Recount for the entry list: collects the ids of checked boxes, then scans every profile from
     * BookmarksBackup.loadProfiles and selects those whose department value is among those ids and
     * whose trimmed phone has at least 4 characters. Example: boxes 7 and 9 checked, profile A in
     * 7 with "555 1234" and profile B in 9 with " 12 " gives selectedIds [A] and a count of 1.
     */
    private void refreshSelectedNumbers() {

        // While listeners are muted this does nothing, keeping the previous selection and count.
        if (ignoreCheckChanges) {

            // Selection and count are reset before anything else, so every early return below
            // leaves nothing selected and 0 shown.
            selectedIds.clear();

            ((TextView) findViewById(R.id.title_text)).setText("" + 0);

            ArrayList<Long> reservationIds = new ArrayList<>();

            for (int rowIndex = 0; rowIndex < ((LinearLayout) findViewById(R.id.rows_layout)).getChildCount(); rowIndex++) {
                LinearLayout rowLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.rows_layout)).getChildAt(rowIndex);

                for (int childIndex = 0; childIndex < rowLayout.getChildCount(); ++childIndex) {

                    if (rowLayout.getChildAt(childIndex) instanceof ReservationCheckBox) {
                        if (((ReservationCheckBox) rowLayout.getChildAt(childIndex)).isChecked()) {
                            if (!reservationIds.contains(((ReservationCheckBox) rowLayout.getChildAt(childIndex)).getReservationId())) {
                                reservationIds.add(((ReservationCheckBox) rowLayout.getChildAt(childIndex)).getReservationId());
                            }
                        }
                    }
                }

            }

            if (reservationIds.size() == 0) {
                return;
            }

            // Profiles are fetched with -9999 as the argument and matched against the checked ids
            // locally; a null result keeps the count at 0.
            ArrayList<ContentRecord> rows = BookmarksBackup.loadProfiles(-9999, activity, database);
            if (rows == null) {
                return;
            }

            int count = 0;

            for (ContentRecord contentRecord : rows) {
                TableRow tableRow = new TableRow(getApplicationContext());
                tableRow.setPadding(0, 0, 0, 0);
                // getAsLong returns a boxed Long, so contains compares by value; a missing
                // department value gives null and never matches.
                if (reservationIds.contains(contentRecord.getValues().getAsLong(activity.getString(R.string.department)))) {
                    String phone = contentRecord.getValues().getAsString(activity.getString(R.string.profiles_phone));
                    if (phone.trim().length() >= 4) {
                        if (!selectedIds.contains(contentRecord.getTimestamp())) {
                            selectedIds.add(contentRecord.getTimestamp());
                            count++;
                        }
                    }
                }

            }

            ((TextView) findViewById(R.id.title_text)).setText("" + count);
        }

    }

    /**
     * Recount for the sent list: checked entry ids are matched against service_id_item of every
     * message record, records outside the date range are skipped, and the stored recipients of the
     * rest are selected under the same phone rule. Example: entry 5 checked, with two in-range
     * records for it sent to profiles {1,2} and {2,3}, gives selectedIds [1,2,3] and a count of 3.
     */
    private void refreshSelectedFromHistory() {

        selectedIds.clear();

        ((TextView) findViewById(R.id.title_text)).setText("" + 0);

        ArrayList<Long> reservationIds = new ArrayList<>();

        for (int rowIndex = 0; rowIndex < ((LinearLayout) findViewById(R.id.rows_layout)).getChildCount(); rowIndex++) {
            LinearLayout rowLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.rows_layout)).getChildAt(rowIndex);

            for (int childIndex = 0; childIndex < rowLayout.getChildCount(); ++childIndex) {

                if (rowLayout.getChildAt(childIndex) instanceof ReservationCheckBox) {
                    if (((ReservationCheckBox) rowLayout.getChildAt(childIndex)).isChecked()) {
                        if (!reservationIds.contains(((ReservationCheckBox) rowLayout.getChildAt(childIndex)).getReservationId())) {
                            reservationIds.add(((ReservationCheckBox) rowLayout.getChildAt(childIndex)).getReservationId());
                        }
                    }
                }
            }

        }

        if (reservationIds.size() == 0) {
            return;
        }

        // All records are fetched with -9999L filters and -1L bounds; the date range is applied
        // afterwards by the overlap test in the loop.
        ArrayList<ContentRecord> rows = DiscountRecords.queryRange(
                -9999L,
                -9999L,
                activity,
                database,
                -1L,
                -1L,
                activity.getResources().getInteger(R.integer.service_color)
        );
        if (rows == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();

        int count = 0;

        for (ContentRecord contentRecord : rows) {
            TableRow tableRow = new TableRow(getApplicationContext());
            tableRow.setPadding(0, 0, 0, 0);

            // Only records whose service_id_item value is one of the checked entry ids go on.
            if (!reservationIds.contains(contentRecord.getValues().getAsLong(activity.getString(R.string.service_id_item)))) {
                continue;
            }

            long startTime = contentRecord.getValues().getAsLong(activity.getString(R.string.end_time_item));
            long endTime = contentRecord.getValues().getAsLong(activity.getString(R.string.end_time_item)) + contentRecord.getValues().getAsLong(activity.getString(R.string.duration_item));

            if (endTime < startMillis || startTime > endMillis) {
                continue;
            }

            // Recipient ids come from the stored numbers_item text through
            // DiscountRecords.parseIds; each is loaded, tested for a usable phone and added at
            // most once.
            ArrayList<Long> recipientIds = DiscountRecords.parseIds(contentRecord.getValues().getAsString(activity.getString(R.string.numbers_item)));

            for (Long recipientId : recipientIds) {
                ContentValues profileValues = BookmarksBackup.loadProfile(recipientId, activity, database);
                if (profileValues != null) {
                    String phone = profileValues.getAsString(activity.getString(R.string.profiles_phone));
                    if (phone.trim().length() >= 4) {
                        if (!selectedIds.contains(recipientId)) {
                            selectedIds.add(recipientId);
                            count++;
                        }
                    }
                }

            }
        }

        ((TextView) findViewById(R.id.title_text)).setText("" + count);

    }

    /**
     * Sends one SMS with the first argument as the comma-joined destination list, returning 0 when
     * it went to sendText and 1 when sendMode held it back. Synchronized on the activity, so
     * concurrent calls run one at a time around sendResult.
     */
    private synchronized int sendMessageTo(String text, String destinationUri) {
        long sendTime = System.currentTimeMillis();
        sendResult = null;

        if (sendMode == stateMain) {

            sendText(text);
            sendResult = 0;

        }

        // Null means no branch set a result, which is reported as 1.
        return sendResult != null ? sendResult : 1;
    }

    /**
     * Checks the count in title_text and the message text, joins the phones of every selected
     * profile with commas and sends them in one call. Returns 1 when the count is 0 or the text is
     * blank, otherwise 0, even when the joined list was too short to send.
     */
    private int sendMassMessage() {

        // title_text must hold an integer; every refresh writes one, set alongside selectedIds.
        int numbersCount = Integer.parseInt(((TextView) findViewById(R.id.title_text)).getText().toString());
        if (numbersCount == 0) {
            return 1;
        }


        int patternLength = ((EditText) activity.findViewById(R.id.sms_text)).getText().toString().trim().length();
        if (patternLength == 0) {
            return 1;
        }

        keepSending = true;

        String numbersList = "";

        for (Long id : selectedIds) {
            ContentValues contentRecord = BookmarksBackup.loadProfile(id, activity, database);
            if (contentRecord == null) {
                continue;
            }
            // Tested before each number is added, so clearing keepSending stops the joining while
            // the numbers gathered so far are still sent below.
            if (!keepSending) {
                break;
            }
            if (sendMode == stateMain) {
                // The first number goes in bare and later ones after a comma, giving for example
                // "1234567,7654321".
                if (numbersList.trim().length() == 0) {
                    numbersList = numbersList + contentRecord.getAsString(activity.getString(R.string.profiles_phone));
                } else {
                    numbersList = numbersList + "," + contentRecord.getAsString(activity.getString(R.string.profiles_phone));
                }
            }
        }
        // A joined list of 5 characters or fewer is not sent: a lone 4-character number passes the
        // selection rule but stops here, while two such numbers joined, 9 characters, go out.
        if (numbersList.trim().length() > 5) {
            sendMessageTo(numbersList, null);
        }
        return 0;
    }

    /**
     * Does nothing when the message box is empty; otherwise hands the numbers and the trimmed text
     * to PhoneActions.sendSms.
     */
    private void sendText(String numbers) {
        if (((EditText) activity.findViewById(R.id.sms_text)).getText() == null || ((EditText) activity.findViewById(R.id.sms_text)).getText().toString().isEmpty()) {
            return;
        }
        PhoneActions.sendSms(activity, numbers, ((EditText) activity.findViewById(R.id.sms_text)).getText().toString().trim());

    }

    /**
     * Sets the actions button label and left icon for currentState, so it must run after the state
     * is updated. Theme modes above 4 get white icons and the rest black, except stateSent, which
     * always uses the black label icon; an unlisted state leaves the label empty.
     */
    private void updateActionButton() {
        String buttonLabel = "";
        int iconResource = -1;

        switch (currentState) {
            case stateMain:
                buttonLabel = activity.getString(R.string.action_bar_options_menu_item_text_check_for_updates);
                iconResource = ThemeUtils.getThemeMode(activity) > 4 ? R.drawable.ic_sort_white_24dp : R.drawable.ic_sort_black_24dp;
                break;
            case stateSent:
                buttonLabel = activity.getString(R.string.action_bar_options_menu_item_text_check_online_help);
                iconResource = R.drawable.ic_label_black_24dp;
                break;
            case stateFailed:
                buttonLabel = activity.getString(R.string.about_text_part3);
                iconResource = ThemeUtils.getThemeMode(activity) > 4 ? R.drawable.ic_send_white_24dp : R.drawable.ic_send_black_24dp;
                break;
            case stateService:
                buttonLabel = activity.getString(R.string.empty_text);
                iconResource = ThemeUtils.getThemeMode(activity) > 4 ? R.drawable.ic_schedule_white_24dp : R.drawable.ic_schedule_black_24dp;
                break;
        }

        ((Button) findViewById(R.id.button_actions)).setText(buttonLabel);
        ((Button) findViewById(R.id.button_actions)).setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);
    }

    /**
     * Applies the day chosen in DatePickerAct to the bound named by pendingPickerId, stores it
     * through ReservationListUtils for the next onCreate, relabels the button and rebuilds the
     * current list. stateMain is not rebuilt, since the entry list ignores dates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not OK, or lacks any of the y, m and d extras, changes nothing.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("y") && data.hasExtra("m") && data.hasExtra("d")) {

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);

            // The start bound is midnight of the chosen day; seconds were zeroed above.
            if (pendingPickerId == R.id.button_start_date) {
                calendar.set(calendar.YEAR, data.getExtras().getInt("y"));
                calendar.set(calendar.MONTH, data.getExtras().getInt("m"));
                calendar.set(calendar.DAY_OF_MONTH, data.getExtras().getInt("d"));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                startMillis = calendar.getTimeInMillis();
                ReservationListUtils.saveStoredTimeMillis(getApplicationContext(), true, startMillis);
                ((Button) findViewById(R.id.button_start_date)).setText(String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar));
            } else {
                calendar.set(calendar.YEAR, data.getExtras().getInt("y"));
                calendar.set(calendar.MONTH, data.getExtras().getInt("m"));
                calendar.set(calendar.DAY_OF_MONTH, data.getExtras().getInt("d"));
                // The end bound is 23:56 of the chosen day, so a record starting at 23:58 that day
                // falls outside the range.
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 56);
                endMillis = calendar.getTimeInMillis();
                ReservationListUtils.saveStoredTimeMillis(getApplicationContext(), false, endMillis);
                ((Button) findViewById(R.id.button_end_date)).setText(String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar));
            }

            if (currentState == stateSent) {
                showSentRecipients();
            } else if (currentState == stateFailed) {
                showScheduledMessages(-9999L);
            } else if (currentState == stateService) {
                showScheduledMessages(scheduleId);
            }
        }
    }

    /**
     * Reapplies edge-to-edge handling to the root view after a configuration change, as onCreate
     * does after inflating the layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdge(activity, R.id.activity_root);
    }

    /**
     * Sets theme, layout, settings, database and message text, restores the date range and default
     * service, wires every button, builds the shared layout params and finally shows the entry
     * list. The params and the select-all listener are set before showAllRecipients, which needs
     * the params to build its rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the colors below are read and before setContentView, so both use the theme
        // it selects.
        ThemeUtils.applyThemeWithDefault(activity);

        headerColor = ThemeUtils.getThemeColor(activity, R.attr.colorHeaderBackground);
        selectedColor = ThemeUtils.getThemeColor(activity, R.attr.colorSelectedIndication);
        accentColor = ThemeUtils.getThemeColor(activity, R.attr.accentColor);
        highlightColor = ThemeUtils.getThemeColor(activity, R.attr.colorHeaderBackground);
        dividerColor = ThemeUtils.getThemeColor(activity, R.attr.colorDivider);
        timeTextColor = ThemeUtils.getThemeColor(activity, R.attr.colorTimeText);
        phoneTextColor = ThemeUtils.getThemeColor(activity, R.attr.colorPhoneText);
        labelColor = ThemeUtils.getThemeColor(activity, R.attr.colorLabelText);
        nameTextColor = ThemeUtils.getThemeColor(activity, R.attr.colorNameText);
        detailTextColor = ThemeUtils.getThemeColor(activity, R.attr.colorDetailText);
        messageTextColor = ThemeUtils.getThemeColor(activity, R.attr.colorMessageText);

        // Android only accepts window features before content is set, so this call must precede
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_dialog);
        ThemeUtils.applyEdgeToEdge(activity, R.id.activity_root);
        preferences = new PrefStore(getApplicationContext());
        preferenceValues = PrefStore.loadSettings(getApplicationContext());
        // Opened here and closed in onDestroy; every list builder and recount reads through it.
        database = new DatabaseHelper(getApplicationContext());

        // Created on the main thread, so posted row insertions run on the main looper after the
        // current callback returns.
        uiHandler = new Handler();

        preferenceValues.getAsString(getResources().getString(R.string.dropbox_full_access_token));
        // The default SMS text has one token replaced by the default URL setting and two others
        // removed; all three tokens come from string resources.
        String smsPattern = preferences.getSetting(activity.getString(R.string.default_sms_text))
                .replace(activity.getString(R.string.time_format12), preferences.getSetting(activity.getString(R.string.default_url_item)))
                .replace(activity.getString(R.string.time_format_default), "")
                .replace(activity.getString(R.string.time_format24), "");
        ((EditText) findViewById(R.id.sms_text)).setText(smsPattern);

        Calendar calendar = Calendar.getInstance();
        // startMillis is restored and the calendar set in one step; the label shows day of month,
        // abbreviated month name and four-digit year in the default locale.
        calendar.setTimeInMillis(startMillis = ReservationListUtils.getStoredTimeMillis(getApplicationContext(), true));
        ((Button) findViewById(R.id.button_start_date)).setText(String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar));

        ((Button) findViewById(R.id.button_start_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startMillis);
                // Remembering the button id is how onActivityResult learns which bound the result
                // is for.
                pendingPickerId = v.getId();
                // Passes the current bound's year, month and day so the picker opens there, plus
                // the requesting button id under "svi".
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.button_start_date);
                intent.putExtra("y", calendar.get(calendar.YEAR));
                intent.putExtra("m", calendar.get(calendar.MONTH));
                intent.putExtra("d", calendar.get(calendar.DAY_OF_MONTH));
                startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.rotate_background_delay));
            }
        });

        calendar.setTimeInMillis(endMillis = ReservationListUtils.getStoredTimeMillis(getApplicationContext(), false));
        ((Button) findViewById(R.id.button_end_date)).setText(String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar));
        ((Button) findViewById(R.id.button_end_date)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(endMillis);
                pendingPickerId = v.getId();
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.button_end_date);
                intent.putExtra("y", calendar.get(calendar.YEAR));
                intent.putExtra("m", calendar.get(calendar.MONTH));
                intent.putExtra("d", calendar.get(calendar.DAY_OF_MONTH));
                startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.rotate_background_delay));
            }
        });

        ((Button) findViewById(R.id.button_actions)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the chosen button to actionCallback.
                ChoiceDialog.showChoiceDialog(activity, v, activity.getString(R.string.label_accent_color), actionCallback);
            }
        });


        // A null service list is treated as empty.
        ArrayList<ContentRecord> services = AppointmentDataAccess.loadAll(activity, database);
        if (services == null) {
            services = new ArrayList<>();
        }
        // The first service whose values_item2 value is 0 becomes scheduleId and labels the header
        // button; if none matches, scheduleId stays -9999L.
        for (ContentRecord serviceRecord : services) {
            if (serviceRecord.getValues().getAsInteger(getString(R.string.values_item2)) == 0) {
                scheduleId = serviceRecord.getTimestamp();
                ((Button) findViewById(R.id.button_default_service)).setText("" + serviceRecord.getValues().getAsString(getApplicationContext().getResources().getString(R.string.time_item)));
                break;
            }
        }
        ((Button) findViewById(R.id.button_default_service)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup reports its pick through smsSentCallback.
                ServiceListPopup.showServicePopup(activity, v, database, smsSentCallback);
            }
        });

        ((TextView) findViewById(R.id.title_text)).setText("0");


        // Sending needs an SMS-capable device and a non-empty selection, each failure showing its
        // own message; sendMassMessage then checks the count and text, and its return value is not
        // used.
        findViewById(R.id.text_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PhoneActions.isSmsCapable(activity)) {
                    ThemeUtils.showProgressDialog(activity, activity.getString(R.string.del_theme));
                    return;
                }
                if (selectedIds == null || selectedIds.size() == 0) {
                    ThemeUtils.showProgressDialog(activity, activity.getString(R.string.sms_hint));
                    return;
                }

                sendMassMessage();

            }
        });

        ((ImageButton) findViewById(R.id.button_back_arrow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes with RESULT_CANCELED and an empty Intent.
                setResult(RESULT_CANCELED, new Intent());
                finish();

            }
        });

        ((LinearLayout) findViewById(R.id.top_swich)).setVisibility(View.GONE);

        // fullParams lets entry labels fill their row; smallParams sizes each message-row field to
        // its content.
        fullParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        fullParams.setMargins(0, 0, 0, 0);
        fullParams.gravity = Gravity.CENTER_VERTICAL;
        smallParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        smallParams.setMargins(0, 0, 0, 0);
        smallParams.gravity = Gravity.CENTER_VERTICAL;
        // avatarParams, used for the checkbox column, and rowParams, used for the label column,
        // take their height from the same dimension so matching rows line up; the 1.0f factor
        // leaves it unchanged.
        int avatarImageSize = (int) (getResources().getDimensionPixelSize(R.dimen.minute_divider_top_margin) * 1.0f);
        avatarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, avatarImageSize);
        avatarParams.setMargins(0, 0, getResources().getDimensionPixelSize(2131165391), 0);
        avatarParams.gravity = Gravity.CENTER_VERTICAL;
        int checkboxContainerHeight = (int) (getResources().getDimensionPixelSize(R.dimen.minute_divider_top_margin) * 1.0f);
        rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, checkboxContainerHeight);
        rowParams.setMargins(0, 0, 0, 0);
        rowParams.gravity = Gravity.CENTER_VERTICAL;
        // One pixel wide, matching the filler checkbox width.
        checkParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkParams.setMargins(0, 0, 0, 0);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        // Swatch size comes from two dimensions, with a right margin of twice the checkbox_width
        // dimension.
        iconParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.item_increment_size), getResources().getDimensionPixelSize(R.dimen.checkbox_inset_horizontal));
        iconParams.setMargins(getResources().getDimensionPixelSize(R.dimen.padding_small), 0, getResources().getDimensionPixelSize(R.dimen.checkbox_width) * 2, 0);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        checkboxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkboxParams.gravity = Gravity.CENTER_VERTICAL;
        // The checkbox left margin is 73% of padding_checkbox, truncated: 20 px gives (int) 14.6 =
        // 14 px.
        float checkboxScale = 0.73f;
        checkboxParams.setMargins((int) (getResources().getDimensionPixelSize(R.dimen.padding_checkbox) * checkboxScale), 0, 0, 0);

        ((CheckBox) activity.findViewById(R.id.select_all_checkbox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts on user taps only: listeners are muted while every row checkbox is set to
                // the new state, and the recount is left to the last row.
                if (ignoreCheckChanges) {
                    ignoreCheckChanges = false;
                    int childCount = ((LinearLayout) findViewById(R.id.rows_layout)).getChildCount();

                    for (int rowIndex = 0; rowIndex < childCount; rowIndex++) {
                        LinearLayout rowLayout = (LinearLayout) ((LinearLayout) findViewById(R.id.rows_layout)).getChildAt(rowIndex);

                        for (int childIndex = 0; childIndex < rowLayout.getChildCount(); ++childIndex) {

                            if (rowLayout.getChildAt(childIndex) instanceof ReservationCheckBox) {
                                // the last box is toggled with listeners enabled so the selection gets recounted once
                                if (rowIndex == childCount - 1) {
                                    ((ReservationCheckBox) rowLayout.getChildAt(childIndex)).setChecked(!isChecked);
                                    // Flipping the last box to the opposite value first makes the
                                    // next set a real change, so with listeners back on exactly
                                    // one change event reaches the row listener.
                                    ignoreCheckChanges = true;
                                    ((ReservationCheckBox) rowLayout.getChildAt(childIndex)).setChecked(isChecked);
                                } else {
                                    ((ReservationCheckBox) rowLayout.getChildAt(childIndex)).setChecked(isChecked);
                                }
                            }
                        }

                    }
                }
            }
        });

        // The first view is the entry list in stateMain.
        showAllRecipients();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate.
        if (database != null) {
            database.close();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

}
