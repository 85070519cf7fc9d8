/*
 * Creates a new reservation or edits a stored one, chosen by the appointment_db_id extra (-1 for
 * new). onCreate resets shared static state, builds a default time range for new rows and wires
 * every button; onStart reloads settings, customer names and the row through loadAppointment,
 * which fills only fields that are still unset, so edits survive a stop. Pickers, popups and
 * sub-activities report through Handler callbacks and onActivityResult. These change the range,
 * service, product, operator or customer list, then call updateServiceList, updatePriceSummary and
 * validateSlot so the totals and the Save button stay current. onSaveClick checks the service,
 * operator profile, permissions and slot, updates or inserts the row, reschedules reminders and
 * finishes with a result.
 */
package gmin.app.reservations.dds.free;

import app.data.ActionMenuPopup;
import app.data.ActionPopup;
import app.data.AdBanner;
import app.data.AlarmScheduler;
import app.data.AppointmentDataAccess;
import app.data.BookmarksBackup;
import app.data.ColorLookup;
import app.data.ConfirmDialog;
import app.data.AccessUtil;
import app.data.ContentRecord;
import app.data.DatabaseHelper;
import app.data.DateTimePicker;
import app.data.ElapsedTimeView;
import app.data.DiscountRecords;
import app.data.FilterableListAdapter;
import app.data.ItemQuery;
import app.data.ItemStore;
import app.data.PanelAnimator;
import app.data.PermissionUtil;
import app.data.PhoneActions;
import app.data.ProductExpiry;
import app.data.ReservationItem;
import app.data.ReservationQueries;
import app.data.ServiceListPopup;
import app.data.ServicePicker;
import app.data.PrefStore;
import app.data.TagPopup;
import app.data.TaggedMap;
import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.data.TimeRangePopup;
import app.data.TimerPopup;
import app.data.WidgetUpdater;
import app.dialogs.PowerHelper;
import views.CustomerItemView;
import reminder.alarm.NotificationScheduler;
import reminder.alarm.ReminderSmsSender;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.dds.free.timeline.ActTimeLine;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Many fields are static, so their values are shared with any other instance and outlive this one.
 * onCreate resets pendingId, selectedUserId, savedPendingId, servantId, dateChanged, serviceId and
 * statusCode to their unset values before reading the intent, and then takes appointmentId from
 * the intent.
 */
public class AddReservationActivity extends ComponentActivity {

    /**
     * Alias for the activity, used from anonymous listeners and callbacks, where this would refer
     * to the inner object.
     */
    private final ComponentActivity self = this;
    private DatabaseHelper dbHelper;
    /**
     * Settings snapshot from PrefStore.loadSettings, refreshed in onCreate and onStart. Its
     * gestioneTutti value decides whether the status controls stay visible and whether customer
     * action popups get the manage-all flag.
     */
    static ContentValues settingsValues;
    /**
     * Trimmed customer names in userNameMap iteration order; buildUserDropdown rebuilds this array
     * as the data behind the autocomplete adapter.
     */
    private static String[] serviceNames;
    private static ArrayAdapter userAdapter;
    AutoCompleteTextView nameInput;
    EditText notesInput;
    ElapsedTimeView reminderPanel;
    /**
     * selectedUserId holds the customer matched by the name field, or -1 when the text matches
     * nobody; it is cleared again after each pick is added to selectedUserIds. pendingId and
     * savedPendingId drive the operator choice made in onStart.
     */
    static long pendingId, selectedUserId, savedPendingId;
    /**
     * When this is not -1 at onStart, the name field is filled with that customer's name and the
     * value is cleared.
     */
    private long pendingUserId;
    /**
     * Operator id used for the profile check and saved in the suggId column. -1 means none yet,
     * which lets loadAppointment take the stored value or the first operator id. setServantButton
     * also writes it, so each successful label refresh records the operator.
     */
    private static long servantId = -1;
    /**
     * servantMap holds operator labels loaded in onStart; userNameMap maps customer id to "name
     * title" and is filled by loadUserNames.
     */
    private static TaggedMap servantMap = new TaggedMap();
    private static TaggedMap userNameMap = new TaggedMap();
    /**
     * First operator id from ReservationQueries.queryFirstId, read in onStart as the fallback
     * pending operator.
     */
    static long defaultServantId = -1;
    /**
     * Becomes true once the user changes a date, time or duration. Save then adds the day extras
     * to the result, sets the status column to USED and reschedules notifications; it also
     * switches the date label from the "**" style back to normal.
     */
    static boolean dateChanged = false;
    /**
     * Chosen service id, from the srvc_id extra, the stored row or the service popup; -1 at save
     * time opens the service popup instead of saving.
     */
    static long serviceId = -1;
    private PrefStore prefsHelper;
    /**
     * Request codes: REQ_SERVICE_SELECT is checked in onActivityResult, and REQ_EXACT_ALARM is
     * passed with the exact-alarm settings screen.
     */
    final private int REQ_SERVICE_SELECT = 43612;
    final private int REQ_EXACT_ALARM = 43613;
    final private int MODE_CREATE = 1, MODE_EDIT = 2;
    private int state = MODE_CREATE;
    /**
     * Start and end of the booking, kept both as Calendar and as epoch milliseconds; each handler
     * that moves one bound updates both forms. A null calendar tells loadAppointment to read that
     * bound from the stored row.
     */
    Calendar startCal = null, endCal = null;
    long startMillis = -1, endMillis = -1;
    /**
     * Set when onCreate builds the default time range for a new reservation.
     */
    boolean isNewFromDefaults = false;
    /**
     * Status column of the stored row, or -1. It is compared with the NOTRESOLVED resource integer
     * to mark the date with "**" and to skip notification scheduling and deletion for such rows.
     */
    static private int statusCode;
    /**
     * -2 means not loaded yet and -1 means none chosen. loadAppointment replaces -2 with the
     * stored value, and onStart turns a leftover -2 into -1. Permission checks run only when
     * priority or status is not -1.
     */
    int priority = -2;
    int status = -2;
    private AdView adView;
    private ArrayAdapter servantAdapter = null;
    /**
     * Name of the appointments table, read from resources in onCreate and used by the query in
     * loadAppointment.
     */
    static String serviceTable;
    /**
     * Row id of the reservation being edited, -1 when creating a new one.
     */
    private static long appointmentId;
    /**
     * Formatted start date-time that replaces the date placeholder in customer messages.
     */
    String dateText = "";
    /**
     * Comma-separated customer ids, for example "4,9,12". The initial "-1" marks "not loaded", so
     * loadAppointment copies the stored list only once; after that the string is edited in place
     * as customers are added or removed.
     */
    String selectedUserIds = "-1";
    /**
     * Service code list passed to ItemQuery and ServiceSelectAct_dds; "?" means not loaded yet,
     * and that value is not written on save.
     */
    String serviceCode = "?";
    /**
     * Product id whose price feeds the extras total; -1 hides the price summary.
     */
    long pid = -1;
    /**
     * servicesTotal sums the priced service lines from updateServiceList, and extrasTotal is the
     * product amount from updatePriceSummary; updateTotals shows both and their sum.
     */
    double servicesTotal = 0, extrasTotal = 0;
    /**
     * Payment tag from TagPopup. While it is firstTagAction and the customer is the default one,
     * updateTotals overwrites the total field with the computed sum; otherTagAction stops that.
     */
    int paymentType = TagPopup.firstTagAction;
    /**
     * Set just before the code writes the total field, so the field's TextWatcher skips one change
     * instead of treating it as a manual edit.
     */
    boolean amountAutoFilled = false;
    // valori iniziali, per capire se l'appuntamento e' cambiato
    private Long savedStart = null;
    private Long savedEnd = null;
    private Integer savedStatus = null;
    private Long savedServiceId = null;
    private Long savedServantId = null;

    /**
     * Receives the operator picked in ActionPopup as a Long in msg.obj. Any exception from the
     * cast or the lookup is swallowed, so a bad message leaves the button unchanged.
     */
    Handler.Callback userPickedCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    setServantButton(((Long) (msg.obj)).longValue());
                } catch (Exception e) {
                }
            }
            return true;
        }
    };

    /**
     * Used to post UI rebuilds so they run after the current listener or dialog callback has
     * returned.
     */
    private final Handler handler = new Handler();
    /**
     * Customer row whose click opened the action popup; onRequestPermissionsResult clicks it again
     * once a requested permission is handled.
     */
    private LinearLayout lastClickedRow = null;
    private PanelAnimator adsController;
    // id della prenotazione temporanea
    long tempId = 0;

    public AddReservationActivity() {
        super();
    }

    /**
     * Result of the duration picker: msg.obj is the new length in milliseconds, and an arg1 of 0
     * means there is nothing to apply. The end becomes start plus length, so a 10:00 start with
     * 5,400,000 ms ends at 11:30.
     */
    Handler.Callback timeCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.obj == null) {
                return true;
            }
            if (msg.arg1 == 0) {
                return true;
            }
            long selMillis = ((Long) (msg.obj)).longValue();
            // endCal and endMillis are set together because the price code reads the millis and
            // the view code reads the calendar.
            endCal.setTimeInMillis(startMillis + selMillis);
            endMillis = startMillis + selMillis;
            Button durationButton = (Button) findViewById(R.id.scwAddReservActdurationButt);
            durationButton.setText(TimeFormat.formatDuration(self, endMillis - startMillis));
            ((Button) self.findViewById(R.id.scwAddReservActEndDateButton)).setText(TimeFormat.formatDate(self, endCal));
            ((Button) self.findViewById(R.id.scwAddReservActEndTimeButton)).setText(TimeFormat.formatTime(self, endCal));
            // Lines and price depend on the duration, so they are rebuilt before the overlap
            // check; dateChanged is set before updateDateTimeViews so the buttons get the normal
            // colour.
            updateServiceList();
            updatePriceSummary(pid);
            validateSlot();
            dateChanged = true;
            updateDateTimeViews();
            return true;
        }
    };

    /**
     * msg.arg1 carries the chosen priority code and msg.obj its label; a null label means the
     * popup closed without a choice.
     */
    Handler.Callback priorityCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.obj == null)
                return true;
            priority = msg.arg1;
            TextView priorityText = (TextView) (findViewById(R.id.scwAddReservActMainPrioritiesspinnerTextButt));
            priorityText.setText(((String) (msg.obj)));
            updatePriorityIcon();
            return true; //action completed
        }
    };

    /**
     * Same contract as priorityCallback, for the status code shown next to the second spinner
     * button.
     */
    Handler.Callback statusCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.obj == null)
                return true;
            status = msg.arg1;
            TextView statusText = (TextView) (findViewById(R.id.scwAddReservActMainprioritiesspinnerButt2));
            statusText.setText(((String) (msg.obj)));
            updateStatusIcon();
            return true; //action completed
        }
    };

    /**
     * Handles actions on a selected customer row: msg.obj is the customer id as a Long and arg1 is
     * the menu or button id. The customer record is loaded first; if it is missing, false is
     * returned and nothing happens.
     */
    Handler.Callback actionCallback = new Handler.Callback() {
        public boolean handleMessage(Message action) {
            ContentValues itemValues;
            String itemStamp, itemEmail, itemPhone;
            final long timeStamp = ((Long) action.obj).longValue();
            itemValues = BookmarksBackup.getCustomer(timeStamp, self, dbHelper);
            if (itemValues == null)
                return false;
            // The phone resource string is used as the column key into the customer values.
            itemStamp = self.getString(R.string.phone);
            itemPhone = itemValues.getAsString(itemStamp);
            switch (action.arg1) {
                case R.id.gmmenu_dial:
                case R.id.button151:
                    // A phone shorter than four characters after trimming is treated as no number,
                    // and the action ends as handled.
                    if (itemPhone.trim().length() < 4)
                        return true;
                    PhoneActions.dial(self, itemPhone);
                    break;

                // Removing a customer asks for confirmation, and only the button_1 answer
                // continues.
                case R.id.scwAddReservActdeleteActionImageButton:
                case R.id.button139:
                    final long id = timeStamp;
                    ConfirmDialog.showConfirmDialog(findViewById(R.id.scwAddReservActdeleteActionImageButton), "?", "", new Handler.Callback() {
                        public boolean handleMessage(Message msg0) {
                            if (msg0.arg1 != R.id.button_1)
                                return false;

                            // Removes the id by value and rebuilds the list, so "3,7,9" without 7
                            // becomes "3,9", and a list holding only 7 becomes "".
                            ArrayList vals = DiscountRecords.parseIds(selectedUserIds);
                            vals.remove(Long.valueOf(id));
                            selectedUserIds = "";
                            for (Object value : vals) {
                                long val = (Long) value;
                                if (selectedUserIds.length() == 0)
                                    selectedUserIds = "" + val;
                                else
                                    selectedUserIds = selectedUserIds + "," + val;
                            }
                            // Posted so the row list is rebuilt after the dialog callback;
                            // updateCountField(true) can lower the adult count to the number of
                            // remaining customers.
                            handler.post(new Runnable() {
                                public void run() {
                                    selectedUserId = -1;
                                    nameInput.setText("");
                                    loadSelectedUsers(selectedUserIds);
                                    updateCountField(true);
                                }
                            });
                            return false;
                        }
                    }, false);
                    break;

                case R.id.button162:
                case R.id.button161:
                    // Opens the customer editor; its result comes back under
                    // scwAdddUserActivityCode and adds the customer again if needed.
                    Intent inte = new Intent(getApplicationContext(), CreateUserActivity.class);
                    inte.putExtra("user_db_id", timeStamp);
                    startActivityForResult(inte, getApplicationContext().getResources().getInteger(R.integer.scwAdddUserActivityCode));
                    break;

                case R.id.button157:
                case R.id.button156:
                case R.id.textSMSPXimgView3:
                case R.id.textSMSPXbutt3:
                    // Builds the message text from the SL039 template by replacing placeholders in
                    // order: the start text, the duration, the service name, the customer's name
                    // parts 0 and 1, and the SL051 setting.
                    String dat = prefsHelper.getSetting(self.getString(R.string.SL039));
                    dat = dat.replace(getApplicationContext().getString(R.string.SLdate), dateText);
                    dat = dat.replace(getApplicationContext().getString(R.string.durationS), TimeFormat.formatDuration(getApplicationContext(), endMillis - startMillis));

                    ContentValues serviceValues = AppointmentDataAccess.getById(serviceId, self, dbHelper);
                    // The service placeholder is replaced only when the service row exists;
                    // otherwise it stays in the text.
                    if (serviceValues != null && serviceValues.size() > 0)
                        dat = dat.replace(getApplicationContext().getString(R.string.serviceCodenameS), serviceValues.getAsString(getApplicationContext().getString(R.string.sname)));

                    String repl1 = dat.replace(self.getString(R.string.customerNameS), BookmarksBackup.getNamePart(self, dbHelper, timeStamp, 0));

                    String repl2 = repl1.replace(self.getString(R.string.customerSurnameS), BookmarksBackup.getNamePart(self, dbHelper, timeStamp, 1));

                    String repl3 = repl2.replace(self.getString(R.string.selTime), prefsHelper.getSetting(self.getString(R.string.SL051)));

                    // The inner switch picks the channel: the SMS image view sends an SMS, and
                    // button157 opens an email chooser.
                    switch (action.arg1) {

                        case R.id.textSMSPXimgView3:
                            if (itemPhone.trim().length() < 4)
                                return true;
                            PhoneActions.sendSms(self, itemPhone, repl3);
                            break;

                        case R.id.button157:
                            itemEmail = itemValues.getAsString(self.getString(R.string.email));
                            // An email address shorter than four characters after trimming is
                            // treated as missing.
                            if (itemEmail.trim().length() < 4)
                                return true;
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_EMAIL, new String[]{itemEmail});
                            i.putExtra(Intent.EXTRA_SUBJECT, " ... ?");

                            i.putExtra(Intent.EXTRA_TEXT, repl3);

                            // The message/rfc822 type narrows the chooser to apps that handle
                            // email.
                            i.setType("message/rfc822");
                            startActivity(Intent.createChooser(i, getResources().getString(R.string.selectEmailApplication)));

                            break;
                    }
                    break;
                case R.id.gmmenu_mandeBookmark:
                    // Opens the timeline for this customer, passing the id in the pi extra.
                    Intent intent1 = new Intent(self, ActTimeLine.class);
                    intent1.putExtra("pi", new Long(timeStamp));
                    startActivityForResult(intent1, 19492);
                    break;
                case R.id.gmmenu_add_phone_to_contacts:
                case R.id.button127:
                    // The contact label is the name followed by the title, so name "A" and title
                    // "B" give "A B".
                    String fullName = "" + itemValues.getAsString(getString(R.string.name));
                    if (!fullName.isEmpty())
                        fullName = fullName + " " + itemValues.getAsString(getString(R.string.title));
                    AccessUtil.showContactDialog(self, itemPhone, fullName);
                    break;
            }
            return true;
        }// End of handleMessage
    };

    /**
     * Receives the chosen service id in obj. The overlap check is repeated unless the date label
     * still carries the "**" marker of a NOTRESOLVED row and the date was not changed. pid is then
     * reset to -1, which makes updatePriceSummary clear and hide the product price.
     */
    Handler.Callback serviceCallback = new Handler.Callback() {
        public boolean handleMessage(Message action) {
            if (action.obj == null)
                return false;
            serviceId = ((Long) (action.obj)).longValue();
            updateServantView();
            if (!((TextView) (findViewById(R.id.scwAddReservActdateText))).getText().toString().contains("**") || dateChanged) {
                validateSlot();
            }
            pid = -1;
            updatePriceSummary(pid);
            return true; //action completed
        }
    }; // End of serviceCallback

    // Elimina l'appuntamento in modifica dopo la conferma
    Handler.Callback deleteCallback = new Handler.Callback() {
        // Runs on the confirm dialog answer, and only button_1 deletes. A new reservation (-1) or
        // a row with NOTRESOLVED status is left alone. Otherwise the order is: schedule with mode
        // 2 for this id, delete and reschedule, reschedule all alarms, then RESULT_OK and finish.
        // False is returned in every case.
        public boolean handleMessage(Message action) {
            if (action.arg1 != R.id.button_1)
                return false;
            if ((appointmentId != -1) && (statusCode != getResources().getInteger(R.integer.NOTRESOLVED))) {
                NotificationScheduler.schedule(appointmentId, 2, self, dbHelper);

                DiscountRecords.deleteAndReschedule(appointmentId, self, dbHelper);
                (new reminder.alarm.AlarmScheduler()).rescheduleAll(getApplicationContext(), dbHelper);
                ((Activity) self).setResult(Activity.RESULT_OK);
                ((Activity) self).finish();
            }
            return false;

        }
    };

    /**
     * Carica i nomi dei clienti dalla tabella utenti.
     */
    private boolean loadUserNames() {
        // Reads id, title and name of every customer and stores "name title" under the id, so name
        // "X" with title "Y" becomes "X Y". The map is cleared first so deleted customers drop
        // out, and the dropdown is rebuilt at the end.
        TaggedMap values = new TaggedMap();
        String usrTable = getApplicationContext().getResources().getString(R.string.usersTableName);
        String[] fields = new String[]{
                BaseColumns._ID,
                getApplicationContext().getResources().getString(R.string.title),
                getApplicationContext().getResources().getString(R.string.name)
        };
        // A null cursor, or one with no rows, leaves the map empty; buildUserDropdown then keeps
        // its earlier adapter.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(usrTable, fields, null, null, null, null, null, null);
        userNameMap.clear();
        userNameMap.setTimestamp(-1);
        if (c != null && c.moveToFirst()) {
            Long val = new Long(0);
            do {
                val = c.getLong(c.getColumnIndex(BaseColumns._ID));
                userNameMap.put(
                        val,
                        c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.name)))
                                + " " + c.getString(c.getColumnIndex(getApplicationContext().getResources().getString(R.string.title)))
                );
            } while (c.moveToNext());
        }
        if (c != null) c.close();
        buildUserDropdown();
        return true;
    }

    /**
     * Fills the form from the appointment row with this id. It runs on every onStart, so each
     * field is filled only while it still holds its unset value: null calendars, -1 ids, -2 codes,
     * the "-1" and "?" strings, and empty text fields. Edits made before the activity stopped
     * therefore survive. With no matching row, as for id -1, the default customer and zero prices
     * are used.
     */
    private void loadAppointment(long appointmentId) {
        Resources res = getApplicationContext().getResources();
        String[] projection = new String[]{
                res.getString(R.string.appointmentATS),
                res.getString(R.string.duration),
                res.getString(2131821073),
                res.getString(R.string.extraNote),
                res.getString(R.string.status),
                res.getString(R.string.serviceId),
                getResources().getString(R.string.priority),
                getResources().getString(2131821108),
                getResources().getString(R.string.updateServicesOnDeletion),
                getResources().getString(R.string.alternativeServiceName),
                getResources().getString(R.string.userServices),
                getResources().getString(R.string.suggId),
                getResources().getString(R.string.customer),
                getResources().getString(R.string.priceTot),
                getResources().getString(R.string.priceDiscount),
                getResources().getString(R.string.paid),
                getResources().getString(R.string.deposit),
                getResources().getString(R.string.userServices11),
                getResources().getString(R.string.productId),
                getResources().getString(R.string.paymentType),
                getResources().getString(R.string.adults),
                getResources().getString(R.string.children)
        };
        String whereClause = "_id = ?";
        // The id is passed as a bound argument, so 42 becomes "42" for "_id = ?".
        String[] whereArgs = new String[]{"" + (appointmentId)};
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor appointmentCursor = db.query(serviceTable, projection, whereClause, whereArgs, null, null, null, null);
        if (appointmentCursor != null && appointmentCursor.moveToFirst()) {
            // statusCode is refreshed on every pass, while savedStatus keeps the first value for
            // change detection at save time.
            statusCode = appointmentCursor.getInt(appointmentCursor.getColumnIndex(res.getString(R.string.status)));
            if (savedStatus == null) {
                savedStatus = new Integer(statusCode);
            }

            // A stored operator is used only when none has been chosen yet.
            if (servantId == -1) {
                servantId = appointmentCursor.getLong(appointmentCursor.getColumnIndex(res.getString(R.string.suggId)));
            }
            if (startCal == null) {
                startMillis = appointmentCursor.getLong(appointmentCursor.getColumnIndex(res.getString(R.string.appointmentATS)));
                startCal = Calendar.getInstance();
                startCal.setTimeInMillis(startMillis);
                if (savedStart == null) {
                    savedStart = new Long(startMillis);
                }
            }
            if (endCal == null) {
                // The end is start plus the stored duration, so start 1,000,000 ms and duration
                // 3,600,000 ms give 4,600,000 ms.
                endMillis = startMillis + appointmentCursor.getLong(appointmentCursor.getColumnIndex(res.getString(R.string.duration)));
                endCal = Calendar.getInstance();
                endCal.setTimeInMillis(endMillis);
                if (savedEnd == null) {
                    savedEnd = new Long(endMillis);
                }
            }
            // dateText is set here when a row is found, and again in the non-NOTRESOLVED branch
            // below.
            dateText = TimeFormat.formatDateTime(self, startCal);
            if (((EditText) findViewById(R.id.scwAddReservActAltNameEditText)).getText().toString().trim().length() == 0)
                ((EditText) findViewById(R.id.scwAddReservActAltNameEditText)).setText(appointmentCursor.getString(appointmentCursor.getColumnIndex(res.getString(R.string.alternativeServiceName))));

            // The label and icon are set on every pass, even when the code was already chosen, so
            // a restored code gets its matching label.
            if (priority == -2)
                priority = appointmentCursor.getInt(appointmentCursor.getColumnIndex(getResources().getString(R.string.priority)));
            //assegno sempre
            ((TextView) (findViewById(R.id.scwAddReservActMainPrioritiesspinnerTextButt))).setText(TimeRangePopup.rangeLabel(self, priority));
            updatePriorityIcon();
            if (status == -2)
                status = appointmentCursor.getInt(appointmentCursor.getColumnIndex(getResources().getString(2131821108)));
            ((TextView) (findViewById(R.id.scwAddReservActMainprioritiesspinnerButt2))).setText(TimeRangePopup.rangeLabel(self, status));
            updateStatusIcon();
            if (serviceId == -1) {
                serviceId = appointmentCursor.getLong(appointmentCursor.getColumnIndex(res.getString(R.string.serviceId)));
                if (savedServiceId == null) {
                    savedServiceId = new Long(serviceId);
                }
            }
            if (notesInput.getText().toString().trim().length() == 0)
                notesInput.setText(appointmentCursor.getString(appointmentCursor.getColumnIndex(res.getString(R.string.extraNote))));

            if (((EditText) findViewById(R.id.scwAddReservActextraNotesText)).getText().toString().trim().length() == 0)
                ((EditText) findViewById(R.id.scwAddReservActextraNotesText)).setText(appointmentCursor.getString(appointmentCursor.getColumnIndex(getResources().getString(R.string.updateServicesOnDeletion))));
            // paymentType is read from the row on every pass, then forced to otherTagAction when
            // the stored customer differs from the default name.
            paymentType = appointmentCursor.getInt(appointmentCursor.getColumnIndex(getResources().getString(R.string.paymentType)));
            String cmen = appointmentCursor.getString(appointmentCursor.getColumnIndex(getResources().getString(R.string.customer)));
            // An empty stored customer falls back to the default name; a non-default name keeps
            // updateTotals from recomputing the total.
            if (cmen.isEmpty()) {
                cmen = defaultUserName();
                setCustomerText(cmen);
            } else {
                if (!(cmen.trim().equals(defaultUserName().trim()))) paymentType = TagPopup.otherTagAction;
                setCustomerText(cmen);
            }
            // fillPrices fills only empty fields, so amounts typed before a restart stay.
            fillPrices(appointmentCursor.getDouble(appointmentCursor.getColumnIndex(getResources().getString(R.string.priceTot))), appointmentCursor.getDouble(appointmentCursor.getColumnIndex(getResources().getString(R.string.priceDiscount))), appointmentCursor.getDouble(appointmentCursor.getColumnIndex(getResources().getString(R.string.paid))), appointmentCursor.getDouble(appointmentCursor.getColumnIndex(getResources().getString(R.string.deposit))));
            // Customer ids and the adult and children counts are copied together, and only while
            // the list still holds its "-1" sentinel; a stored count of 0 shows as an empty field.
            if (selectedUserIds.equals("-1")) {
                selectedUserIds = appointmentCursor.getString(appointmentCursor.getColumnIndex(getResources().getString(R.string.userServices)));
                if (appointmentCursor.getInt(appointmentCursor.getColumnIndex(getResources().getString(R.string.adults))) == 0)
                    ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).setText("");
                else
                    ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).setText("" + appointmentCursor.getInt(appointmentCursor.getColumnIndex(getResources().getString(R.string.adults))));
                if (appointmentCursor.getInt(appointmentCursor.getColumnIndex(getResources().getString(R.string.children))) == 0)
                    ((EditText) (findViewById(R.id.scwAddReservActchildText))).setText("");
                else
                    ((EditText) (findViewById(R.id.scwAddReservActchildText))).setText("" + appointmentCursor.getInt(appointmentCursor.getColumnIndex(getResources().getString(R.string.children))));
            }
            // The code and the product are read only while they are unset.
            if (serviceCode.equals("?"))
                serviceCode = appointmentCursor.getString(appointmentCursor.getColumnIndex(getResources().getString(R.string.userServices11)));
            if (pid == -1)
                pid = appointmentCursor.getLong(appointmentCursor.getColumnIndex(getResources().getString(R.string.productId)));
        } else {
            // With no stored row, the default customer and all-zero amounts are shown.
            setCustomerText(defaultUserName());
            fillPrices(0, 0, 0, 0);
        }
        // Recomputes the discount percentage and balance from the filled fields, then shows the
        // service name and colour.
        recalcPercent();
        updateServantView();
        // For a stored row with NOTRESOLVED status, the date and time buttons use the form colour
        // and the date text is highlighted and wrapped in "** … **". serviceCallback and
        // updateDateTimeViews check that marker.
        if ((appointmentId != -1) && (statusCode == getResources().getInteger(R.integer.NOTRESOLVED))) {
            ((Button) findViewById(R.id.scwAddReservActdateStartButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.formButtonTextColor));
            ((Button) findViewById(R.id.scwAddReservActEndDateButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.formButtonTextColor));

            ((Button) findViewById(R.id.scwAddReservActStartTimeButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.formButtonTextColor));
            ((Button) findViewById(R.id.scwAddReservActEndTimeButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.formButtonTextColor));
            ((Button) findViewById(R.id.scwAddReservActdurationButt)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.formButtonTextColor));

            ((TextView) (findViewById(R.id.scwAddReservActdateText))).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColorPopUpAction));
            ((TextView) (findViewById(R.id.scwAddReservActdateText))).setText("** " + ((TextView) (findViewById(R.id.scwAddReservActdateText))).getText() + " **");
        } else {
            ((Button) findViewById(R.id.scwAddReservActdateStartButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
            ((Button) findViewById(R.id.scwAddReservActEndDateButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));

            ((Button) findViewById(R.id.scwAddReservActStartTimeButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
            ((Button) findViewById(R.id.scwAddReservActEndTimeButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
            ((Button) findViewById(R.id.scwAddReservActdurationButt)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));

            ((TextView) (findViewById(R.id.scwAddReservActdateText))).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
            // Otherwise an unloaded code becomes empty, so save writes an empty code rather than
            // skipping the column.
            if (serviceCode.equals("?")) serviceCode = "";
            dateText = TimeFormat.formatDateTime(self, startCal);
        }
        // Rebuilds the customer rows once a list is known.
        if (!selectedUserIds.equals("-1")) loadSelectedUsers(selectedUserIds);
        // With no stored or chosen operator, the first operator id is used.
        if (servantId == -1) servantId = ReservationQueries.queryFirstId(self);

        // setServantButton stores the id back in servantId, and the line after it takes
        // savedServantId from that value.
        setServantButton(servantId);
        if (savedServantId == null) savedServantId = new Long(servantId);
        updateServiceList();
        updatePriceSummary(pid);
        // The cursor is closed only after all column reads.
        if (appointmentCursor != null) appointmentCursor.close();
    }

    /**
     * Ricostruisce l'elenco dei servizi scelti e il loro totale.
     */
    private void updateServiceList() {
        // Nothing is rebuilt for a zero or negative duration, so the previous lines and
        // servicesTotal stay.
        if (endMillis - startMillis <= 0)
            return;

        // Empty count fields count as 0; text that is not an integer makes parseInt throw.
        String adu = ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).getText().toString();
        int adulti = 0;
        if (adu != null && !adu.isEmpty())
            adulti = Integer.parseInt(adu);
        String chil = ((EditText) (findViewById(R.id.scwAddReservActchildText))).getText().toString();
        int chils = 0;
        if (chil != null && !chil.isEmpty())
            chils = Integer.parseInt(chil);

        // The old lines are removed and the total is reset before ItemQuery builds one item per
        // service for the current code, duration and head counts.
        ItemQuery itemQry = new ItemQuery();
        ((LinearLayout) (findViewById(R.id.lnrLayaddServc))).removeAllViews();
        servicesTotal = 0.0;
        ArrayList items = itemQry.buildLines(self, dbHelper, serviceCode, endMillis - startMillis, adulti, chils);
        for (Object value : items) {
            ReservationItem item0 = (ReservationItem) value;
            // Items titled "S00R00U00N" are not priced: each is shown as a single warning line in
            // the minTextColor6 colour with its description, and adds nothing to servicesTotal.
            if (!(item0.getTitle()).equals("S00R00U00N")) {
                servicesTotal = servicesTotal + item0.getAmount();
                TextView servtextview = new TextView(self);
                ThemeUtils.setTextViewAppearance(self, servtextview, 2131887327);
                servtextview.setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
                servtextview.setSingleLine();
                // Titles are indented by two margins and descriptions by four, with half a margin
                // above and below each.
                servtextview.setPadding(self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) * 2,
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) / 2,
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin),
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) / 2);
                servtextview.setText(item0.getTitle());

                TextView timetextview = new TextView(self);
                ThemeUtils.setTextViewAppearance(self, timetextview, 2131887327);
                timetextview.setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
                timetextview.setPadding(self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) * 4,
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) / 2,
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin),
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) / 2);
                timetextview.setText(item0.getDescription());
                ((LinearLayout) (findViewById(R.id.lnrLayaddServc))).addView(servtextview);
                ((LinearLayout) (findViewById(R.id.lnrLayaddServc))).addView(timetextview);
            } else {
                TextView servtextview = new TextView(self);
                ThemeUtils.setTextViewAppearance(self, servtextview, 2131887327);
                servtextview.setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor6));
                servtextview.setSingleLine();
                servtextview.setPadding(self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) * 2,
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) / 2,
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin),
                        self.getResources().getDimensionPixelSize(R.dimen.listSmallItemsTextMargin) / 2);
                servtextview.setText(getString(R.string.cautionService) + "  " + item0.getDescription());
                ((LinearLayout) (findViewById(R.id.lnrLayaddServc))).addView(servtextview);
            }
        } // End of for loop
        // Passing "" makes updateTotals use the customer shown on the payment button.
        updateTotals("");
    }

    /**
     * Calcola e rende il riepilogo prezzo nel riquadro dedicato (totale base + extra/paid).
     */
    private void updatePriceSummary(long prodId) {
        // The product id is stored even when it is -1, so later refreshes use the same product.
        this.pid = prodId;
        // Unit label: the first token of the SL016 setting split at commas or spaces, with a
        // leading space, so "abc,def" gives " abc".
        String decsep = PrefStore.getSettingFor(self, self.getString(R.string.SL016));
        decsep = " " + decsep.trim().split("[,\\ ]")[0];
        ContentValues row = ItemStore.getValues(prodId, self, dbHelper);
        // Without a product or a product row, both price views are cleared and hidden.
        if (this.pid == -1 || (row == null) || (row.size() == 0)) {
            ((TextView) self.findViewById(R.id.scwAddReservActalterPricesTextView2)).setText("");
            ((TextView) self.findViewById(R.id.scwAddReservActalterPricesTextView2)).setVisibility(View.GONE);
            ((TextView) self.findViewById(R.id.textView15)).setText("");
            ((TextView) self.findViewById(R.id.textView15)).setVisibility(View.GONE);
            return;
        }
        //OK normale
        ContentValues serviceRow = AppointmentDataAccess.getById(serviceId, self, dbHelper);
        // The same happens for a missing service row, which supplies the discount percentage.
        if (serviceRow == null || (serviceRow.size() == 0)) {
            ((TextView) self.findViewById(R.id.scwAddReservActalterPricesTextView2)).setText("");
            ((TextView) self.findViewById(R.id.scwAddReservActalterPricesTextView2)).setVisibility(View.GONE);
            ((TextView) self.findViewById(R.id.textView15)).setText("");
            ((TextView) self.findViewById(R.id.textView15)).setVisibility(View.GONE);
            return;
        }
        // The service's percentage lowers the child price: a price of 40 with 25 gives a priceD of
        // 30.
        int servDisc = serviceRow.getAsInteger(getString(R.string.profit_percent));
        String name = (row.getAsString(self.getString(2131821080)));
        Double priceValue = row.getAsDouble(self.getString(2131821081));
        double price = priceValue.doubleValue();
        double priceD = price * ((100.00 - servDisc) / 100.00);
        int priceBase = row.getAsInteger(self.getString(R.string.priceType)).intValue();
        int adu = 0;
        String aduS = ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).getText().toString();
        if (aduS != null && !aduS.isEmpty())
            adu = Integer.parseInt(aduS);
        int chi = 0;
        String chiS = ((EditText) (findViewById(R.id.scwAddReservActchildText))).getText().toString();
        if (chiS != null && !chiS.isEmpty())
            chi = Integer.parseInt(chiS);
        extrasTotal = 0;
        String priceTo = "( ";
        // Holds the number of billed units: hours for the hourly codes, whole days for the daily
        // codes, and 1 otherwise.
        double minutes;
        // -9998/-9995: prezzo a ore, -9997/-9996: prezzo a giorni; -9996/-9995 anche per persona
        switch (priceBase) {
            case -9998:
            case -9995:
                // Hours are fractional, so 5,400,000 ms gives 1.5; the label rounds this with
                // "%.0f" to "2", while the amount uses 1.5.
                minutes = (endMillis - startMillis) / 3.6E06;
                priceTo = "( " + String.format("%.0f", minutes) + " " + getString(R.string.hoursS);
                break;
            case -9997:
            case -9996:
                // Days are truncated to whole days, so 1.5 days gives 1, labelled with the
                // singular day string; 0, and 2 or more, use the plural.
                minutes = ((int) ((endMillis - startMillis) / 8.64E07));
                if ((minutes > 0) && (minutes < 2))
                    priceTo = "( " + String.format("%.0f", minutes) + " " + getString(R.string.dayS);
                else
                    priceTo = "( " + String.format("%.0f", minutes) + " " + getString(R.string.daysS);
                break;
            default:
                minutes = 1;
                break;
        }

        String explPrice;
        // The same priceType value picks the formula. Hourly and daily codes charge price × units.
        // Per-person codes charge adults at full price and children at priceD: price 40, priceD
        // 30, 2 days, 2 adults and 1 child give 160 + 60 = 220.
        switch (row.getAsInteger(getString(R.string.priceType)).intValue()) {
            case -9998:
            case -9997:
                // Amounts with a fraction get two decimals and whole ones none, so 12.5 shows
                // "12.50" and 12.0 shows "12".
                explPrice = String.format((price % 1) != 0 ? "%.2f" : "%.0f", priceValue) + decsep + " * " + String.format("%.0f", minutes);
                extrasTotal = price * minutes;
                break;

            case -9996:
            case -9995:
                if (adu > 0) {
                    String adultStr = getString(2131821272);
                    priceTo += " / " + adu + " " + adultStr.replace(":", "").toLowerCase();
                    explPrice = String.format((price % 1) != 0 ? "%.2f" : "%.0f", priceValue) + decsep + " * " + String.format("%.0f", minutes) + " * " + adu;
                    extrasTotal = adu * (price * minutes);
                } else
                    explPrice = "";
                if (chi > 0) {
                    String childStr = getString(2131821320);
                    priceTo += " / " + chi + " " + childStr.replace(":", "").toLowerCase();
                    if (!explPrice.isEmpty())
                        explPrice += " + ";
                    explPrice += String.format((priceD % 1) != 0 ? "%.2f" : "%.0f", priceD) + decsep + " * " + String.format("%.0f", minutes) + " * " + chi;
                    extrasTotal += priceD * minutes * chi;
                }
                break;
            // Other price types give no explanation line and leave extrasTotal at 0.
            default:
                explPrice = "";
                break;
        }
        // The label ends with the product name in quotes, and the explanation goes on the next
        // line.
        priceTo += " / \"" + name + "\" )";
        explPrice = priceTo + "\n" + explPrice;
        String tot = getString(R.string.cautionService) + " " +
                String.format((extrasTotal % 1) != 0 ? "%.2f" : "%.0f", this.extrasTotal) + " " + decsep;
        ((TextView) findViewById(R.id.textView15)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor6));
        ((TextView) findViewById(R.id.scwAddReservActalterPricesTextView2)).setText(explPrice);
        ((TextView) findViewById(R.id.scwAddReservActalterPricesTextView2)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textView15)).setText(tot);
        ((TextView) findViewById(R.id.textView15)).setVisibility(View.VISIBLE);
        // Totals are refreshed after extrasTotal changes.
        updateTotals("");
    }

    /**
     * Aggiorna i pulsanti di data/ora/durata e il testo della data.
     */
    private void updateDateTimeViews() {
        ((Button) findViewById(R.id.scwAddReservActdateStartButton)).setText(String.format(Locale.getDefault(), "%te %tb %tY", startCal, startCal, startCal));
        ((Button) findViewById(R.id.scwAddReservActEndDateButton)).setText(String.format(Locale.getDefault(), "%te %tb %tY", endCal, endCal, endCal));

        ((Button) findViewById(R.id.scwAddReservActStartTimeButton)).setText(TimeFormat.formatHourMinute(self, startCal.get(Calendar.HOUR_OF_DAY), startCal.get(Calendar.MINUTE)));
        ((Button) findViewById(R.id.scwAddReservActEndTimeButton)).setText(TimeFormat.formatHourMinute(self, endCal.get(Calendar.HOUR_OF_DAY), endCal.get(Calendar.MINUTE)));
        ((Button) findViewById(R.id.scwAddReservActdurationButt)).setText(TimeFormat.formatDuration(self, endCal.getTimeInMillis() - startCal.getTimeInMillis()));
        // Normal colours are restored only after a change; without one, the NOTRESOLVED colours
        // from loadAppointment stay.
        if (dateChanged) {
            ((Button) findViewById(R.id.scwAddReservActdateStartButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
            ((Button) findViewById(R.id.scwAddReservActEndDateButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
            ((Button) findViewById(R.id.scwAddReservActStartTimeButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
            ((Button) findViewById(R.id.scwAddReservActEndTimeButton)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
            ((Button) findViewById(R.id.scwAddReservActdurationButt)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));

            ((TextView) (findViewById(R.id.scwAddReservActdateText))).setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
        }
        // The "**" marker is kept only while the date is unchanged and the label already has it;
        // in both cases the label is rebuilt as day name, date and time.
        if (dateChanged == false && ((TextView) (findViewById(R.id.scwAddReservActdateText))).getText().toString().contains("**"))
            ((TextView) (findViewById(R.id.scwAddReservActdateText))).setText("** " + TimeFormat.formatDayName(getApplicationContext(), startCal) + " - " + TimeFormat.formatDate(getApplicationContext(), startCal) + " - " + TimeFormat.formatTime(getApplicationContext(), startCal) + " **");
        else
            ((TextView) (findViewById(R.id.scwAddReservActdateText))).setText(TimeFormat.formatDayName(getApplicationContext(), startCal) + " - " + TimeFormat.formatDate(getApplicationContext(), startCal) + " - " + TimeFormat.formatTime(getApplicationContext(), startCal));
    }

    /**
     * Imposta testo dei controlli cliente su tutte le superfici rilevanti.
     */
    private void setCustomerText(String nam) {
        ((Button) findViewById(R.id.scwAddReservAct_customerPayment)).setText(nam);
        ((TextView) findViewById(R.id.scwAddReservActcustomernameTextview)).setText(nam);
        ((TextView) findViewById(R.id.scwAddReservActcustmomerNameView)).setText(nam);
        ((TextView) findViewById(R.id.scwAddReservActcustomerSummaryView)).setText(nam);
        // Refreshing the totals with the new name lets a switch to or from the default customer
        // change whether the total is filled in.
        updateTotals(nam);
    }

    /**
     * Aggiorna l’icona della priorità corrente.
     */
    private void updatePriorityIcon() {
        ((ImageView) (findViewById(R.id.prioImgView))).setImageResource(TimeRangePopup.rangeIconRes(self, priority));
    }

    /**
     * Aggiorna nome e colore del servizio selezionato.
     */
    private void updateServantView() {
        // A missing service row leaves the previous name and colour; a stored colour of -1 shows
        // the default drawable instead of a plain colour.
        ContentValues serviceRow = AppointmentDataAccess.getById(serviceId, self, dbHelper);
        if (serviceRow == null || (serviceRow.size() == 0)) return;
        ((TextView) (findViewById(R.id.srvcImgnameView))).setText(serviceRow.getAsString(self.getString(R.string.service_name)));
        int col = serviceRow.getAsInteger(getString(R.string.color)).intValue();
        if (col == -1)
            ((View) (findViewById(R.id.srvcImgBgView))).setBackgroundResource(R.drawable.pallinoverdesmall);
        else
            ((View) (findViewById(R.id.srvcImgBgView))).setBackgroundColor(col);
    }

    /**
     * Shows the icon for the current status code, from the same range table as the priority icon.
     */
    private void updateStatusIcon() {
        ((ImageView) (findViewById(R.id.prioImgView2))).setImageResource(TimeRangePopup.rangeIconRes(self, status));
    }

    /**
     * Applica al bottone “servant” il colore e il nome corretti dal profilo.
     */
    private void setServantButton(long servantId) {
        // With no profile nothing changes, including servantId. Otherwise the button gets the
        // profile's background, white text, and the nick and lastname_readonly values joined as
        // stored.
        ContentValues servantProfileRow = ColorLookup.getProfile(servantId, self, dbHelper);
        if (servantProfileRow == null)
            return;
        ((Button) self.findViewById(R.id.scwAddReservActServidorButton)).setBackgroundResource(ColorLookup.getBackgroundRes(self, servantProfileRow.getAsInteger(self.getString(R.string.backgroundColor)).intValue()));
        ((Button) self.findViewById(R.id.scwAddReservActServidorButton)).setTextColor(Color.WHITE);
        ((Button) self.findViewById(R.id.scwAddReservActServidorButton)).setText(servantProfileRow.getAsString(self.getString(R.string.nick)) + servantProfileRow.getAsString(self.getString(R.string.lastname_readonly)));
        // Recording the id here makes every successful button refresh also the operator choice
        // that save writes.
        AddReservationActivity.servantId = servantId;
    }

    /**
     * Computes the percentage and balance from the total, discount and paid fields; decimal commas
     * become dots, so "12,5" is read as 12.5.
     */
    private void recalcPercent() {
        if (((EditText) (findViewById(R.id.scwAddReservActoccupationTextView))).getText().toString() != null)
            try {
                // Any parse failure, such as an empty total or paid field, ends the method
                // silently and leaves the earlier labels.
                double tot = Double.parseDouble(((EditText) (findViewById(R.id.scwAddReservActtotalEditText))).getText().toString().replace(",", "."));
                double dis = 0;
                String discTxt = ((EditText) (findViewById(R.id.scwAddReservActpercentageEditText))).getText().toString();
                if (discTxt == null || ((EditText) (findViewById(R.id.scwAddReservActpercentageEditText))).getText().toString().isEmpty())
                    ((TextView) (findViewById(R.id.scwAddReservActpercentationTextView))).setText("");
                else {
                    dis = Double.parseDouble(((EditText) (findViewById(R.id.scwAddReservActpercentageEditText))).getText().toString().replace(",", "."));
                    // The percentage is capped at 100: a total of 80 with a discount of 20 gives
                    // 25%, and a discount of 100 gives 125, capped to 100. A total of 0 with a
                    // discount gives infinity, which is also capped.
                    double percent = 100.00 * dis / tot;
                    percent = (percent > 100) ? 100.00 : percent;
                    String decFormat = percent % 1 != 0 ? "%.1f" : "%.0f";
                    ((TextView) (findViewById(R.id.scwAddReservActpercentationTextView))).setText(String.format(decFormat, percent) + "%");
                }

                // The balance is total minus discount minus paid: 80 − 20 − 30 = 30, shown as
                // "30"; a fractional result shows two decimals.
                double toPay = (tot - dis) - Double.parseDouble(((EditText) (findViewById(R.id.scwAddReservActoccupationTextView))).getText().toString().replace(",", "."));
                String decFormat = toPay % 1 != 0 ? "%.2f" : "%.0f";
                ((TextView) (findViewById(R.id.scwAddReservActbalanceTextView))).setText(String.format(decFormat, toPay));
            } catch (Exception e0) {
            }
    }

    /**
     * Propaga testo/totali/riepilogo in base al cliente selezionato.
     */
    private void updateTotals(String cmen) {
        // Here the first SL016 token has no leading space; it is both the unit shown after the
        // total and the name compared with the customer text.
        String decsep = PrefStore.getSettingFor(self, self.getString(R.string.SL016));
        decsep = decsep.trim().split("[,\\ ]")[0];
        boolean globalChemist = false;
        // An empty name falls back to the text on the payment button.
        if ((cmen == null || cmen.isEmpty()) && ((Button) self.findViewById(R.id.scwAddReservAct_customerPayment)).getText().toString() != null)
            cmen = ((Button) self.findViewById(R.id.scwAddReservAct_customerPayment)).getText().toString();
        // The customer counts as the default one when its text equals that token, which matches
        // defaultUserName whenever the token is not empty.
        if (cmen.trim().equals(decsep.trim())) {
            globalChemist = true;
        }
        // Only the default customer with firstTagAction gets an automatic total, so 150 in
        // services plus 220 in extras writes "370". amountAutoFilled is set first so the total's
        // watcher does not switch to otherTagAction.
        if (globalChemist && paymentType == TagPopup.firstTagAction) {
            String decFormat = ((servicesTotal + extrasTotal) % 1) != 0 ? "%.2f" : "%.0f";
            amountAutoFilled = true;
            ((EditText) (findViewById(R.id.scwAddReservActtotalEditText))).setText(String.format(decFormat, servicesTotal + extrasTotal));
            findViewById(R.id.scwAddReservActgopTextView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.scwAddReservActgopTextView).setVisibility(View.VISIBLE);
        }
        // A zero sum hides the price block; otherwise services, extras and their sum with the unit
        // are shown.
        if (servicesTotal + extrasTotal == 0.0)
            findViewById(R.id.scwAddReservActpricelayout).setVisibility(View.GONE);
        else {
            String pri = servicesTotal % 1 != 0 ? "%.2f" : "%.0f";
            ((TextView) (findViewById(R.id.scwAddReservActpriceTextView))).setText(String.format(pri, servicesTotal));
            pri = extrasTotal % 1 != 0 ? "%.2f" : "%.0f";
            ((TextView) (findViewById(R.id.scwAddReservActpricePlusTextView))).setText(String.format(pri, extrasTotal));
            String totS = ((servicesTotal + extrasTotal) % 1) == 0 ? "%.0f" : "%.2f";
            ((TextView) (findViewById(R.id.scwAddReservActpriceTotTextView))).setText(String.format(totS, servicesTotal + extrasTotal) + "  " + decsep);
            findViewById(R.id.scwAddReservActpricelayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Allinea il numero di adulti al numero di clienti selezionati, se non ci sono bambini.
     */
    private void updateCountField(boolean decrement) {
        // Keeps the adult count equal to the number of selected customers when no children are set
        // and the two differ by one. After a removal, 3 adults and 2 customers set the count to 2;
        // after an addition, 2 adults and 3 customers set it to 3. Other differences are left as
        // typed.
        int adu = 0;
        String aduS = ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).getText().toString();
        if (aduS != null && !aduS.isEmpty()) {
            adu = Integer.parseInt(aduS);
        }
        int chi = 0;
        String chiS = ((EditText) (findViewById(R.id.scwAddReservActchildText))).getText().toString();
        if (chiS != null && !chiS.isEmpty()) {
            chi = Integer.parseInt(chiS);
        }

        // The list is parsed from selectedUserIds, so callers must update that string first.
        ArrayList users = DiscountRecords.parseIds(selectedUserIds);
        if (chi == 0) {
            if (decrement && users.size() == adu - 1)
                ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).setText("" + users.size());
            else if (users.size() == adu + 1)
                ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).setText("" + users.size());
        }
    }

    /**
     * Popola/aggiorna una lista di chip/bottoni per i partecipanti selezionati.
     */
    private void loadSelectedUsers(String ids) {
        // Rebuilds the customer rows. Existing rows are removed, all customers are loaded, and a
        // row is added for each customer whose id is in ids, in the order getCustomers returns
        // rather than the order of ids.
        long idt = -1;
        LinearLayout.LayoutParams oRadioButLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        oRadioButLayout.topMargin = 0;
        oRadioButLayout.bottomMargin = 0;
        ((LinearLayout) findViewById(R.id.scwAddReservActForListLayout1)).removeAllViews();
        ArrayList australianteaders = BookmarksBackup.getCustomers(self, dbHelper);
        ArrayList users = DiscountRecords.parseIds(ids);

        if (australianteaders != null) {
            for (Object value : australianteaders) {
                ContentRecord supple_orderItem = (ContentRecord) value;
                idt = supple_orderItem.getTimestamp();
                // The id is boxed so contains compares by value with the parsed Long ids.
                if (!users.contains(new Long(idt)))
                    continue;
                LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layParam.leftMargin = self.getResources().getDimensionPixelSize(R.dimen.listMargin) * 4;
                layParam.rightMargin = self.getResources().getDimensionPixelSize(R.dimen.listMargin) * 2;
                //horizontal linear layout
                LinearLayout oRadiolist = new LinearLayout(self);
                oRadiolist.setPadding(getResources().getDimensionPixelSize(R.dimen.listItemsTextMargin), getResources().getDimensionPixelSize(2131165389), getResources().getDimensionPixelSize(R.dimen.listItemsTextMargin), getResources().getDimensionPixelSize(2131165389));
                oRadiolist.setLayoutParams(layParam);
                oRadiolist.setOrientation(LinearLayout.HORIZONTAL);
                oRadiolist.setBackgroundResource(R.drawable.borderlistrow);
                oRadiolist.setClickable(true);

                View servantColorView = new View(self);
                int colorC = -1;

                // The colour strip comes from the profile whose id is in the customer's userId
                // field.
                ContentValues profileRow = ColorLookup.getProfile(supple_orderItem.getValues().getAsLong(self.getString(R.string.userId)), self, dbHelper);
                if (profileRow != null) {
                    colorC = profileRow.getAsInteger(self.getString(R.string.backgroundColor)).intValue();
                }

                // Customers without a profile, or whose colour is -1, are skipped and get no row.
                if (colorC == -1) continue;

                servantColorView.setBackgroundResource(ColorLookup.getBackgroundRes(self, colorC));

                LinearLayout.LayoutParams colorLayout = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.colorLabelSize),
                        getResources().getDimensionPixelSize(2131165423));
                // The top margin is 52% of listItemsMargin, truncated, so 20 px gives 10.
                colorLayout.topMargin = (int) (self.getResources().getDimensionPixelSize(R.dimen.listItemsMargin) * .52f);
                colorLayout.bottomMargin = 0;
                servantColorView.setLayoutParams(colorLayout);

                CustomerItemView supple_label = new CustomerItemView(self, supple_orderItem.getTimestamp());
                supple_label.setSingleLine();
                supple_label.setText("" + "  " + supple_orderItem.getValues().getAsString(self.getString(R.string.name)) + " " + supple_orderItem.getValues().getAsString(self.getString(R.string.title)));
                ThemeUtils.setTextViewAppearance(self, supple_label, 2131887327);
                supple_label.setTextColor(ThemeUtils.getThemeColor(self, R.attr.minTextColor));
                supple_label.setPadding(0, self.getResources().getDimensionPixelSize(R.dimen.listMargin), 0, self.getResources().getDimensionPixelSize(R.dimen.listMargin));

                // Final copies let the click listener use this iteration's customer and label.
                final ContentRecord component = supple_orderItem;
                final CustomerItemView refC = supple_label;
                oRadiolist.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The row is remembered so a permission result can repeat the click;
                        // manageAll is false only when the gestioneTutti setting is "N".
                        lastClickedRow = (LinearLayout) v;
                        boolean manageAll = !(settingsValues.getAsString(self.getString(R.string.gestioneTutti)).trim().equals("N"));
                        ActionMenuPopup.showActionPopup(self, dbHelper, component.getValues().getAsString(self.getString(R.string.name)) + " " + component.getValues().getAsString(self.getString(R.string.title)), component.getValues().getAsString(self.getString(R.string.phone)), component.getTimestamp(), manageAll, actionCallback, refC);
                    }
                });

                oRadiolist.addView(servantColorView);
                oRadiolist.addView(supple_label);
                ((LinearLayout) findViewById(R.id.scwAddReservActForListLayout1)).addView(oRadiolist, layParam);

            } // for

            ArrayList selIDS = DiscountRecords.parseIds(ids);
            for (int i = 0; i < selIDS.size(); i++)
                if (((Long) selIDS.get(i)) == -1)
                    selIDS.remove(i);
        }
    } // End of loadSelectedUsers

    /**
     * Verifica la disponibilità dello slot nel range selezionato attivando/disattivando il Save.
     */
    private boolean validateSlot() {
        // Asks DiscountRecords for an overlap with the current id, range and service. An overlap
        // disables and dims the Save button and returns true; otherwise the button is enabled at
        // full opacity and false is returned.
        if (DiscountRecords.hasOverlap(self, dbHelper, appointmentId, startCal.getTimeInMillis(), endCal.getTimeInMillis(), serviceId)) {
            ((ImageButton) findViewById(R.id.scwAddReservActconfirmImgButt)).setEnabled(false);
            ((ImageButton) findViewById(R.id.scwAddReservActconfirmImgButt)).setAlpha((float) 0.7);
            return true;
        }
        ((ImageButton) findViewById(R.id.scwAddReservActconfirmImgButt)).setEnabled(true);
        ((ImageButton) findViewById(R.id.scwAddReservActconfirmImgButt)).setAlpha((float) 1);
        return false;
    }

    /**
     * Azzera le notifiche della prenotazione temporanea (tempId).
     */
    private void deleteTempReservation() {
        // Runs only for a new reservation and clears the two reminder time columns on the
        // temporary row; the state flag is set to 0 around the update and back to 1 after it.
        if (appointmentId >= 0) return;
        ContentValues tempValues = new ContentValues();
        tempValues.put(getString(R.string.notifTS), 0);
        tempValues.put(getString(R.string.notifTSTo), 0);
        WidgetUpdater.setStateFlag(self, dbHelper, 0);
        DiscountRecords.updateById(tempId, tempValues, self, dbHelper);
        WidgetUpdater.setStateFlag(self, dbHelper, 1);
    }

    /**
     * Crea/aggiorna una prenotazione temporanea con campi minimi.
     */
    private void createTempReservation() {
        // Reuses row 0 when it already has values, leaving tempId at 0. Otherwise it inserts an
        // empty row with _ID 0, with the same state flag changes around the insert, and keeps the
        // returned id.
        tempId = 0;
        ContentValues tempValues = DiscountRecords.loadValues(0, self, dbHelper);
        if (tempValues != null && tempValues.size() != 0) return; // esiste gia'
        if (tempValues == null) tempValues = new ContentValues();
        tempValues.clear();
        tempValues.put(BaseColumns._ID, 0);
        WidgetUpdater.setStateFlag(self, dbHelper, 0);
        tempId = DiscountRecords.insertRow(tempValues, self, dbHelper);
        WidgetUpdater.setStateFlag(self, dbHelper, 1);
    }

    /**
     * The default customer name is the first non-empty token of SL016 split at commas and spaces,
     * so ", abc def" gives "abc"; an empty or null setting gives the viewCustomer string.
     */
    private String defaultUserName() {
        String defU = self.getString(R.string.viewCustomer);
        String decsep = PrefStore.getSettingFor(self, self.getString(R.string.SL016));
        if (decsep != null && !decsep.isEmpty()) {
            String[] arr = decsep.split("[,\\ ]");
            for (String s : arr) {
                if (!s.isEmpty()) {
                    defU = s;
                    break;
                }
            }
        }
        return defU;
    }

    /**
     * Costruisce l'autocompletamento dei nomi dei clienti.
     */
    private void buildUserDropdown() {
        // Does nothing when no customer names are loaded, keeping any earlier adapter and
        // listeners; otherwise the names are copied in map order into the adapter data.
        if (!userNameMap.isEmpty()) {
            serviceNames = new String[userNameMap.size()];
            int w = 0;
            for (Object value : userNameMap.values()) {
                serviceNames[w] = ((String) value).trim();
                w++;
            }

            nameInput = (AutoCompleteTextView) findViewById(R.id.scwAddReservActcustomerdatecodeAutoCompleteTextView2);

            userAdapter = (ArrayAdapter) new FilterableListAdapter(this, android.R.layout.simple_dropdown_item_1line, serviceNames, userNameMap);

            nameInput.setAdapter(userAdapter);

            nameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
                    // Every entry whose trimmed name equals the picked text is added, so customers
                    // with the same name are all added; ids already listed are skipped.
                    for (Object item : userNameMap.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        if (((String) (userAdapter.getItem(position))).equals(((String) entry.getValue()).trim())) {
                            selectedUserId = (Long) entry.getKey();
                            ArrayList vals = DiscountRecords.parseIds(selectedUserIds);
                            if (!vals.contains(selectedUserId)) {
                                if (selectedUserIds.length() == 0)
                                    selectedUserIds = "" + selectedUserId;
                                else
                                    selectedUserIds = selectedUserIds + "," + selectedUserId;
                            }
                            // Posted so the field is cleared after the dropdown has written the
                            // picked text; clearing also resets the add icon through the text
                            // watcher.
                            handler.post(new Runnable() {
                                public void run() {
                                    selectedUserId = -1;
                                    nameInput.setText("");
                                    loadSelectedUsers(selectedUserIds);
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                                    nameInput.clearFocus();
                                }
                            });
                        }
                    }
                }
            });

            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any typing drops the earlier match until afterTextChanged finds an exact
                    // one.
                    selectedUserId = -1;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    long idt = -1;
                    String dat = nameInput.getText().toString();
                    if (dat == null)
                        return;
                    dat = dat.trim();
                    // Looks for an exact match of the trimmed text against each trimmed name, and
                    // the first match wins.
                    for (Object item : userNameMap.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        if (dat.equals(((String) entry.getValue()).trim())) {
                            idt = ((Long) entry.getKey()).longValue();
                            break;
                        }
                    }
                    // The icon states drive the add button. Empty text shows the add icon and
                    // unknown text the alternative icon. A known customer shows the OK icon,
                    // records selectedUserId and hides the keyboard.
                    if (idt == -1 && dat.isEmpty())
                        ((ImageView) findViewById(R.id.imgViewErrAdd)).setImageResource(ThemeUtils
                                .getThemeResourceId(self, R.attr.addIcon));
                    else if (idt == -1 && !dat.isEmpty())
                        ((ImageView) findViewById(R.id.imgViewErrAdd)).setImageResource(ThemeUtils
                                .getThemeResourceId(self, R.attr.altOKIcon));
                    else {

                        ((ImageView) findViewById(R.id.imgViewErrAdd)).setImageResource(ThemeUtils
                                .getThemeResourceId(self, R.attr.okIcon));

                        selectedUserId = idt;
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                        nameInput.clearFocus();

                    }

                }
            });
        }
    }

    /**
     * Fills each price field only when it is empty, so typed values are kept; the total is written
     * with amountAutoFilled set, so its watcher leaves paymentType alone.
     */
    private void fillPrices(double tot, double dis, double extra, double depo) {
        String dec2Pl = "%.2f";
        if (((EditText) self.findViewById(R.id.scwAddReservActtotalEditText)).getText().toString() == null || ((EditText) self.findViewById(R.id.scwAddReservActtotalEditText)).getText().toString().isEmpty()) {
            String decPl = tot % 1 != 0 ? dec2Pl : "%.0f";
            amountAutoFilled = true;
            ((EditText) (findViewById(R.id.scwAddReservActtotalEditText))).setText(String.format(decPl, tot));
        }
        if (((EditText) self.findViewById(R.id.scwAddReservActpercentageEditText)).getText().toString() == null || ((EditText) self.findViewById(R.id.scwAddReservActpercentageEditText)).getText().toString().isEmpty()) {
            // A zero discount leaves the field and the percentage empty. Otherwise the percentage
            // is computed: a total of 200 with a discount of 30 shows "15%", and 12.5 would show
            // "12.5%".
            if (dis == 0) {
                ((EditText) self.findViewById(R.id.scwAddReservActpercentageEditText)).setText("");
                ((TextView) (findViewById(R.id.scwAddReservActpercentationTextView))).setText("");
            } else {
                String decPl = dis % 1 != 0 ? dec2Pl : "%.0f";
                ((EditText) (findViewById(R.id.scwAddReservActpercentageEditText))).setText(String.format(decPl, dis));
                double res = 100.00 * dis / tot;
                decPl = res % 1 != 0 ? "%.1f" : "%.0f";
                ((TextView) (findViewById(R.id.scwAddReservActpercentationTextView))).setText(String.format(decPl, res) + "%");
            }
        }

        if (((EditText) self.findViewById(R.id.scwAddReservActoccupationTextView)).getText().toString() == null || ((EditText) self.findViewById(R.id.scwAddReservActoccupationTextView)).getText().toString().isEmpty()) {
            // Paid and deposit amounts use two decimals only when they have a fraction.
            String decPl = extra % 1 != 0 ? dec2Pl : "%.0f";
            ((EditText) (findViewById(R.id.scwAddReservActoccupationTextView))).setText(String.format(decPl, extra));
        }
        if (((EditText) self.findViewById(R.id.scwAddReservActdepositTextView)).getText().toString() == null || ((EditText) self.findViewById(R.id.scwAddReservActdepositTextView)).getText().toString().isEmpty()) {
            String decPl = depo % 1 != 0 ? dec2Pl : "%.0f";
            ((EditText) (findViewById(R.id.scwAddReservActdepositTextView))).setText(String.format(decPl, depo));
        }
        // Recomputes the percentage and balance after filling.
        recalcPercent();
    }

    /**
     * Handles both the confirm and the dismiss button. Save runs its checks in order: service
     * chosen, operator profile allowed, permissions, SMS readiness and a free slot. A failing
     * check returns without writing, and most also hide the progress overlay.
     */
    public boolean onSaveClick(View v) {
        Intent result_data = new Intent();
        if (v.getId() == R.id.scwAddReservActconfirmImgButt) {
            //se il servizio e' vuoto propone la scelta con un dialog
            if (serviceId == -1) {
                ServiceListPopup.showServicePopup(self, findViewById(R.id.scwAddReservActconfirmImgButt), dbHelper, serviceCallback);
                ((RelativeLayout) findViewById(R.id.scwAddReservActconfirmLayout)).setVisibility(View.GONE);
                return true;
            }
            // profilo dell'operatore selezionato ... se no non va bene
            ContentValues serviceRow = ColorLookup.getProfile(servantId, self, dbHelper);
            // A missing profile, or a profileOK value of 0, blocks the save with a toast.
            if (serviceRow == null || (serviceRow.getAsInteger(getString(R.string.profileOK)) == 0)) {
                ThemeUtils.toast(self, getString(R.string.resNOTallowed));
                ((RelativeLayout) findViewById(R.id.scwAddReservActconfirmLayout)).setVisibility(View.GONE);
                return true;
            }
            // Permission checks run only when a priority or status is set. A result of 1 means a
            // dialog or settings screen was opened, so the save stops and has to be repeated.
            if ((priority != -1) || (status != -1))
                if (1 == checkPermissions()) return false;
            // On an SMS-capable device with a status set, save needs SMS permission; without it
            // the request is posted and the save stops.
            if (PhoneActions.isSmsCapable(self) && status != -1) {
                ReminderSmsSender smsSender = new ReminderSmsSender();
                if (!ReminderSmsSender.hasSmsPermission(self)) {
                    //richiedi il permesso
                    handler.post(new Runnable() {
                        public void run() {
                            ReminderSmsSender.requestSmsPermission(self);
                        }
                    });
                    return true;
                }
                // When ReminderSmsSender.isCompanionReady is false, the ItemsListAct activity of
                // the package named by thiPackageName is started with the po and thi extras, and
                // the save stops.
                if (!ReminderSmsSender.isCompanionReady(self)) {
                    Intent intent;
                    intent = new Intent();
                    intent.setClassName(self.getString(R.string.thiPackageName), self.getString(R.string.thiPackageName) + ".ItemsListAct");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("po", true);
                    intent.putExtra("thi", ThemeUtils.getThemeId(self));
                    self.startActivity(intent);
                    ((RelativeLayout) findViewById(R.id.scwAddReservActconfirmLayout)).setVisibility(View.GONE);
                    return true;
                }
            }
            // A zero or negative range is saved as one hour, 3,600,000 ms.
            long rDuration = endMillis - startMillis;
            if (rDuration <= 0)
                rDuration = 3600000L;
            getApplicationContext().getResources().getString(R.string.appointmentsTableName);
            ContentValues vals = new ContentValues();
            Calendar cal = Calendar.getInstance();
            // The result carries the start day only after a date change; the month is Calendar's
            // zero-based value.
            if (dateChanged) {
                cal.setTimeInMillis(startMillis);
                result_data.putExtra("y", cal.get(Calendar.YEAR));
                result_data.putExtra("m", cal.get(Calendar.MONTH));
                result_data.putExtra("d", cal.get(Calendar.DAY_OF_MONTH));
            }
            //checkSlot
            if (validateSlot()) {
                ((RelativeLayout) findViewById(R.id.scwAddReservActconfirmLayout)).setVisibility(View.GONE);
                return true;
            }
            // The values are built only after the final overlap check has passed.
            vals.clear();
            vals.put(getResources().getString(R.string.appointmentATS), startMillis);
            vals.put(getResources().getString(R.string.duration), rDuration);
            vals.put(getResources().getString(R.string.serviceId), serviceId);
            vals.put(getResources().getString(R.string.alternativeServiceName), ((EditText) (findViewById(R.id.scwAddReservActAltNameEditText))).getText().toString().trim());
            vals.put(getResources().getString(R.string.extraNote), notesInput.getText().toString().trim());
            vals.put(getResources().getString(R.string.priority), priority);
            vals.put(getResources().getString(2131821108), status);
            vals.put(getResources().getString(R.string.updateServicesOnDeletion), ((EditText) (findViewById(R.id.scwAddReservActextraNotesText))).getText().toString().trim());
            // Customer ids are stored as the comma-separated string.
            vals.put(getResources().getString(R.string.userServices), selectedUserIds);
            vals.put(getResources().getString(R.string.suggId), servantId);
            vals.put(getResources().getString(R.string.paymentType), paymentType);
            // For each amount field, empty counts as 0 and a decimal comma becomes a dot, so
            // "12,5" saves 12.5; text that does not parse is logged, and that column is left out
            // of the values.
            try {
                String chemist = ((Button) findViewById(R.id.scwAddReservAct_customerPayment)).getText().toString();
                if (chemist == null) chemist = "";
                vals.put(getResources().getString(R.string.customer), chemist.trim());
            } catch (Exception e0) {
                e0.printStackTrace();
            }
            try {
                String bonaman = ((EditText) findViewById(R.id.scwAddReservActtotalEditText)).getText().toString();
                if (bonaman == null || bonaman.isEmpty()) bonaman = "0";
                vals.put(getResources().getString(R.string.priceTot), Double.parseDouble(bonaman.replace(",", ".")));
            } catch (Exception e0) {
                e0.printStackTrace();
            }
            try {
                String fiftyR = ((EditText) findViewById(R.id.scwAddReservActpercentageEditText)).getText().toString();
                if (fiftyR == null || fiftyR.isEmpty()) fiftyR = "0";
                vals.put(getResources().getString(R.string.priceDiscount), Double.parseDouble(fiftyR.replace(",", ".")));
            } catch (Exception e0) {
                e0.printStackTrace();
            }
            try {
                String kodelists = ((EditText) findViewById(R.id.scwAddReservActoccupationTextView)).getText().toString();
                if (kodelists == null || kodelists.isEmpty()) kodelists = "0";
                vals.put(getResources().getString(R.string.paid), Double.parseDouble(kodelists.replace(",", ".")));
            } catch (Exception e0) {
                e0.printStackTrace();
            }
            try {
                String s = ((EditText) findViewById(R.id.scwAddReservActdepositTextView)).getText().toString();
                if (s == null || s.isEmpty()) s = "0";
                vals.put(getResources().getString(R.string.deposit), Double.parseDouble(s.replace(",", ".")));
            } catch (Exception e0) {
                e0.printStackTrace();
            }
            // The code column is written only once a code is known.
            if (!serviceCode.equals("?")) {
                vals.put(getResources().getString(R.string.userServices11), serviceCode);
            }
            vals.put(getResources().getString(R.string.productId), pid);
            // A date change sets the status column to the USED resource value.
            if (dateChanged)
                vals.put(getResources().getString(R.string.status), getResources().getInteger(R.integer.USED));

            // Empty count fields are saved as 0.
            String adu = ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).getText().toString();
            int adulti = 0;
            if (adu != null && !adu.isEmpty())
                adulti = Integer.parseInt(adu);
            vals.put(getResources().getString(R.string.adults), adulti);

            String chil = ((EditText) (findViewById(R.id.scwAddReservActchildText))).getText().toString();
            int chils = 0;
            if (chil != null && !chil.isEmpty())
                chils = Integer.parseInt(chil);
            vals.put(getResources().getString(R.string.children), chils);

            // When editing, schedule is called with mode 2 before the update and with mode 1 after
            // it. Each call needs a date change, or a changed service with the matching SMS
            // template (first for mode 2, second for mode 1) containing the service placeholder.
            // Rows with NOTRESOLVED status are skipped, and an unreadable setting counts as no
            // placeholder.
            if (appointmentId != -1) {
                boolean isSRV = false;
                try {
                    isSRV = (PrefStore.getSettingFor(self, getString(R.string.serviceNotificationSMS)).contains(getString(R.string.serviceCodenameS)));
                } catch (Exception ex) {
                }
                if ((isSRV && this.savedServiceId.longValue() != serviceId) || dateChanged) {
                    if (statusCode != getResources().getInteger(R.integer.NOTRESOLVED))
                        NotificationScheduler.schedule(appointmentId, 2, self, dbHelper);
                }
                new StringBuilder().append("").append(appointmentId);

                DiscountRecords.updateById(appointmentId, vals, self, dbHelper);
                isSRV = false;
                try {
                    isSRV = (PrefStore.getSettingFor(self, getString(R.string.serviceNotificationSMS2)).contains(getString(R.string.serviceCodenameS)));
                } catch (Exception ex) {
                }
                if ((isSRV && this.savedServiceId.longValue() != serviceId) || dateChanged) {
                    if (statusCode != getResources().getInteger(R.integer.NOTRESOLVED))
                        NotificationScheduler.schedule(appointmentId, 1, self, dbHelper);
                }

            } else {
                //recupera notifiche
                ContentValues val2 = DiscountRecords.loadValues(tempId, self, dbHelper);
                // Reminder times set on the temporary row before saving are copied into the new
                // row, then cleared from the temporary one.
                if (val2 != null && val2.size() > 0) {
                    vals.put(getString(R.string.notifTS), val2.getAsLong(getString(R.string.notifTS)));
                    vals.put(getString(R.string.notifTSTo), val2.getAsLong(getString(R.string.notifTSTo)));
                    deleteTempReservation();
                }
                // New rows get the USED status; after the insert the widgets are refreshed, a
                // stamp is saved and schedule is called with mode 1 for the new id.
                vals.put(getResources().getString(R.string.status), getResources().getInteger(R.integer.USED));
                // This local id shadows the static appointmentId, which keeps -1 for onDestroy.
                long appointmentId = DiscountRecords.insertRow(vals, self, dbHelper);
                WidgetUpdater.refresh(self, dbHelper);
                WidgetUpdater.refreshIndex(self, dbHelper);
                (new AlarmScheduler()).saveStamp(self, System.currentTimeMillis(), 2);
                NotificationScheduler.schedule(appointmentId, 1, self, dbHelper);
            }
            // Any difference from the first loaded start, end, service, operator or status saves a
            // new stamp.
            boolean anyParticipates = false;
            if ((savedStart != null && savedStart.longValue() != startMillis) || (savedEnd != null && savedEnd.longValue() != endMillis) ||
                    (savedServiceId != null && savedServiceId.longValue() != serviceId) || (savedServantId != null && savedServantId.longValue() != servantId) ||
                    (savedStatus != null && savedStatus.intValue() != statusCode))
                anyParticipates = true;
            if (anyParticipates)
                (new AlarmScheduler()).saveStamp(self, System.currentTimeMillis(), 2);

            (new reminder.alarm.AlarmScheduler()).rescheduleAll(getApplicationContext(), dbHelper);
            (self).setResult(Activity.RESULT_OK, result_data);
            (self).finish();

        }
        // Dismiss returns RESULT_CANCELED with both ids set to -1.
        if (v.getId() == R.id.scwAddReservActdismissImgButt) {
            result_data.putExtra("appointment_db_id", -1L);
            result_data.putExtra("user_id", -1L);

            (self).setResult(Activity.RESULT_CANCELED, result_data);
            (self).finish();
        }
        // True is returned for views other than the two buttons as well.
        return true;
    }

    /**
     * Only RESULT_OK results are handled, and each request code below updates one part of the
     * form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            long usId = -1;
            int actionResult = getApplicationContext().getResources().getInteger(R.integer.scwAdddUserActivityCode);
            // Result of the operator editor; the current operator is kept when the extra is
            // missing.
            if (requestCode == getApplicationContext().getResources().getInteger(R.integer.scwAdddServantActivityCode)) setServantButton(data.getLongExtra("servant_db_id", servantId));
            // Result of the customer editor. The names are reloaded, and a returned id of -1
            // finishes this screen. Any other id is appended once, and the rows are rebuilt on a
            // posted runnable with updateCountField(false).
            if (requestCode == actionResult) {
                loadUserNames();
                selectedUserId = data.getLongExtra("user_db_id", -1);
                if (selectedUserId == -1) {
                    (self).finish();
                } else {
                    ArrayList users = DiscountRecords.parseIds(selectedUserIds);
                    if (!users.contains(selectedUserId)) {
                        if (selectedUserIds.length() == 0)
                            selectedUserIds = "" + selectedUserId;
                        else
                            selectedUserIds = selectedUserIds + "," + selectedUserId;

                    }

                    handler.post(new Runnable() {
                        public void run() {
                            selectedUserId = -1;
                            nameInput.setText("");
                            loadSelectedUsers(selectedUserIds);
                            updateCountField(false);
                        }
                    });
                }

            }
            // Result of the person selector started by the long press on the add icon. The iss
            // extra replaces the whole customer list, and a result without it is ignored.
            int actionResult2 = self.getResources().getInteger(2131361820);
            if (requestCode == actionResult2) {
                if (!data.hasExtra("iss")) return;
                if (!data.getStringExtra("iss").isEmpty()) {
                    ArrayList selIDS = DiscountRecords.parseIds(data.getStringExtra("iss"));
                    for (int i = 0; i < selIDS.size(); i++)
                        if (((Long) selIDS.get(i)) == -1)
                            selIDS.remove(i);
                }
                selectedUserIds = data.getStringExtra("iss");
                updateCountField(false);
            }
            // Result of the service selector: the returned code replaces the current one and the
            // lines are rebuilt.
            if (requestCode == REQ_SERVICE_SELECT) {
                if (data != null && data.hasExtra("svi")) {
                    serviceCode = data.getStringExtra("svi");
                    updateServiceList();
                }
            }
            // Date picker result. Nothing changes when the picked y/m/d equal fy/fm/fd, when any
            // of them is -1, or when the year is outside 1971–2100. Otherwise the picked day is
            // applied to the start or the end, chosen by svi, keeping its time of day.
            if (requestCode == 13926) {
                if ((data.hasExtra("y")) && (data.hasExtra("fy")) && (data.hasExtra("m")) && (data.hasExtra("fm")) && (data.hasExtra("d")) && (data.hasExtra("fd")))
                    if ((data.getIntExtra("y", -1) == data.getIntExtra("fy", -1)) && (data.getIntExtra("m", -1) == data.getIntExtra("fm", -1)) && (data.getIntExtra("d", -1) == data.getIntExtra("fd", -1))) ;
                    else if ((data.getIntExtra("y", -1) == -1) || (data.getIntExtra("m", -1) == -1) || (data.getIntExtra("d", -1) == -1) || (data.getIntExtra("y", -1) < 1971) || (data.getIntExtra("y", -1) > 2100)) ;
                    else {
                        if ((data.getIntExtra("svi", -1) == R.id.scwAddReservActdateStartButton) || (data.getIntExtra("svi", -1) == R.id.scwAddReservActEndDateButton)) {
                            Calendar cal = Calendar.getInstance();
                            if (data.getIntExtra("svi", -1) == R.id.scwAddReservActdateStartButton)
                                cal.setTimeInMillis(startMillis);
                            else
                                cal.setTimeInMillis(endMillis);

                            cal.set(Calendar.YEAR, data.getIntExtra("y", -1));
                            cal.set(Calendar.MONTH, data.getIntExtra("m", -1));
                            cal.set(Calendar.DAY_OF_MONTH, data.getIntExtra("d", -1));
                            // Changing the start date does not move the end; a range that becomes
                            // zero or negative makes updateServiceList skip its rebuild.
                            if (data.getIntExtra("svi", -1) == R.id.scwAddReservActdateStartButton) {
                                startMillis = cal.getTimeInMillis();
                                startCal.setTimeInMillis(startMillis);
                                Button but = (Button) findViewById(R.id.scwAddReservActdateStartButton);
                                but.setText(TimeFormat.formatDate(self, cal));
                                // The label is set to service name, " / " and start date-time, and
                                // updateDateTimeViews at the end of this branch replaces it with
                                // its own format.
                                ContentValues serviceRow = AppointmentDataAccess.getById(serviceId, self, dbHelper);
                                String alternativeService = (serviceRow != null && (serviceRow.size() > 0)) ? serviceRow.getAsString(self.getString(R.string.service_name)) : "";
                                ((TextView) (findViewById(R.id.scwAddReservActdateText))).setText(alternativeService + " / " + TimeFormat.formatDateTime(self, startCal));
                                dateText = TimeFormat.formatDateTime(self, startCal);

                            } else {
                                long tmp = cal.getTimeInMillis();
                                endMillis = tmp;
                                endCal.setTimeInMillis(endMillis);
                                Button butEndDate = (Button) findViewById(R.id.scwAddReservActEndDateButton);
                                butEndDate.setText(TimeFormat.formatDate(self, cal));
                            }
                            // The duration comes from the calendars, so moving the end one day
                            // later at the same time adds 86,400,000 ms unless a clock change
                            // falls in between.
                            Button butDuration = (Button) findViewById(R.id.scwAddReservActdurationButt);
                            butDuration.setText(TimeFormat.formatDuration(self, endCal.getTimeInMillis() - startCal.getTimeInMillis()));
                            // Same refresh chain as timeCallback, with dateChanged set before the
                            // views are redrawn.
                            updateServiceList();
                            updatePriceSummary(this.pid);
                            validateSlot();
                            dateChanged = true;
                            updateDateTimeViews();
                        }
                    }
            }
            // Time picker result with the same rules but no year range: nothing changes when h/m
            // equal fh/fm or either is -1, and seconds are zeroed before the hour and minute are
            // set.
            if (requestCode == 12763) {
                if ((data.hasExtra("h")) && (data.hasExtra("fh")) && (data.hasExtra("m")) && (data.hasExtra("fm")))
                    if ((data.getIntExtra("h", -1) == data.getIntExtra("fh", -1)) && (data.getIntExtra("m", -1) == data.getIntExtra("fm", -1))) ;
                    else if ((data.getIntExtra("h", -1) == -1) || (data.getIntExtra("m", -1) == -1)) ;
                    else {
                        if ((data.getIntExtra("svi", -1) == R.id.scwAddReservActStartTimeButton) || (data.getIntExtra("svi", -1) == R.id.scwAddReservActEndTimeButton)) {
                            Calendar cal = Calendar.getInstance();
                            if (data.getIntExtra("svi", -1) == R.id.scwAddReservActStartTimeButton)
                                cal.setTimeInMillis(startMillis);
                            else
                                cal.setTimeInMillis(endMillis);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.HOUR_OF_DAY, data.getIntExtra("h", -1));
                            cal.set(Calendar.MINUTE, data.getIntExtra("m", -1));
                            if (data.getIntExtra("svi", -1) == R.id.scwAddReservActStartTimeButton) {
                                startMillis = cal.getTimeInMillis();
                                startCal.setTimeInMillis(startMillis);
                                Button but = (Button) findViewById(R.id.scwAddReservActStartTimeButton);
                                but.setText(TimeFormat.formatTime(self, cal));
                                ContentValues serviceRow = AppointmentDataAccess.getById(serviceId, self, dbHelper);
                                String alternativeService = (serviceRow != null && (serviceRow.size() > 0)) ? serviceRow.getAsString(self.getString(R.string.service_name)) : "";
                                ((TextView) (findViewById(R.id.scwAddReservActdateText))).setText(alternativeService + " / " + TimeFormat.formatDateTime(self, startCal));
                                dateText = TimeFormat.formatDateTime(self, startCal);

                            } else {
                                long tmp = cal.getTimeInMillis();
                                endMillis = tmp;
                                endCal.setTimeInMillis(endMillis);
                                Button butEndTime = (Button) findViewById(R.id.scwAddReservActEndTimeButton);
                                butEndTime.setText(TimeFormat.formatTime(self, cal));
                            }
                            Button butDuration = (Button) findViewById(R.id.scwAddReservActdurationButt);
                            butDuration.setText(TimeFormat.formatDuration(self, endCal.getTimeInMillis() - startCal.getTimeInMillis()));
                            updateServiceList();
                            updatePriceSummary(this.pid);
                            validateSlot();
                            dateChanged = true;
                            updateDateTimeViews();
                        }
                    }
            }
            // Result of the single customer picker: the names are reloaded, a pid extra other than
            // -1 is appended once, and the rows are rebuilt on a posted runnable.
            if (requestCode == self.getResources().getInteger(R.integer.scwAddServantActivityCodeSingleUser)) {
                loadUserNames();
                if (data != null) {
                    if (data.hasExtra("pid")) {
                        if (!(data.getLongExtra("pid", -1) == -1)) {
                            usId = data.getLongExtra("pid", -1);
                        }
                    }
                }
                if (usId != -1) {
                    ArrayList va5vals = DiscountRecords.parseIds(selectedUserIds);
                    final long usIds = usId;
                    if (!va5vals.contains(usIds)) {
                        if (selectedUserIds.length() == 0)
                            selectedUserIds = "" + usIds;
                        else
                            selectedUserIds = selectedUserIds + "," + usIds;
                    }
                    Handler exportHandler = new Handler();
                    exportHandler.post(new Runnable() {
                        public void run() {
                            selectedUserId = -1;
                            nameInput.setText("");
                            loadSelectedUsers(selectedUserIds);
                            updateCountField(false);
                        }
                    });
                }
            }
        }
    }

    /**
     * Stops the reminder view, clears the reminder times of the temporary row for a new
     * reservation, releases the ad view and closes the database helper before the base call.
     */
    @Override
    protected void onDestroy() {
        if (reminderPanel != null)
            reminderPanel.stop();
        if (appointmentId == -1)
            deleteTempReservation();

        if (null != adView)
            adView.destroy();
        if (dbHelper != null)
            dbHelper.close();
        super.onDestroy();
    }

    // =========================
    // Configuration
    // =========================
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the same edge-to-edge setup as onCreate after a configuration change handled
        // in place.
        ThemeUtils.applyEdgeToEdge(self, 2131296308);
    }

    // =========================
    // Lifecycle
    // =========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtils.applyThemeWithDefault(self);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_adddisp2);
        ThemeUtils.applyEdgeToEdge(self, 2131296308);

        // The banner layout is shown with an ad only when the app is not ad-free.
        if (!ProductExpiry.isAdFree(self)) {
            findViewById(R.id.AdViewLayout).setVisibility(View.VISIBLE);
            (new AdBanner()).showAd(self, (LinearLayout) findViewById(R.id.AdViewLayout));

        } else
            findViewById(R.id.AdViewLayout).setVisibility(View.GONE);

        dbHelper = new DatabaseHelper(getApplicationContext());

        // The statics are reset here because they keep their values from an earlier instance.
        serviceTable = getApplicationContext().getResources().getString(R.string.appointmentsTableName);
        pendingId = -1;
        selectedUserId = -1;
        pendingUserId = -1;
        savedPendingId = -1;
        servantId = -1;
        dateChanged = false;
        serviceId = -1;
        statusCode = -1;
        final Intent intent = getIntent();
        // appointment_db_id selects edit mode, and srvc_id can preset the service.
        appointmentId = getIntent().getLongExtra("appointment_db_id", -1);
        serviceId = intent.getLongExtra("srvc_id", -1);
        intent.getStringExtra("srvc_sname");
        // The delete button exists only when editing, and asks for confirmation before
        // deleteCallback runs.
        if (appointmentId == -1)
            ((ImageButton) findViewById(R.id.scwAddReservActdeleteActionImageButton)).setVisibility(View.GONE);
        else {
            ((ImageButton) findViewById(R.id.scwAddReservActdeleteActionImageButton)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ConfirmDialog.showConfirmDialog(v,
                            "", getString(R.string.removeW), deleteCallback, false);
                }
            });
        }
        // Default range for a new reservation. The day comes from the year/month/day extras or is
        // today; the hour comes from the hour extra or the startTime setting; the minutes come
        // from the mins extra or are 0. The start is rounded with roundMinutes to 15, and the end
        // is one calendar day later, so hour 9 and mins 0 give 9:00 to 9:00 the next day. A
        // non-numeric startTime setting makes parseInt throw.
        if (appointmentId == -1) {
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            startCal.set(Calendar.SECOND, 0);
            endCal.set(Calendar.SECOND, 0);
            if (intent.getIntExtra("year", -1) != -1 && intent.getIntExtra("month", -1) != -1 && intent.getIntExtra("day", -1) != -1) {
                startCal.set(Calendar.YEAR, intent.getIntExtra("year", -1));
                startCal.set(Calendar.MONTH, intent.getIntExtra("month", -1));
                startCal.set(Calendar.DAY_OF_MONTH, intent.getIntExtra("day", -1));
            }
            if (intent.getIntExtra("hour", -1) != -1)
                startCal.set(Calendar.HOUR_OF_DAY, intent.getIntExtra("hour", -1));
            else
                startCal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(PrefStore.getSettingFor(self, getString(R.string.startTime))));
            if (intent.getIntExtra("mins", -1) != -1)
                startCal.set(Calendar.MINUTE, intent.getIntExtra("mins", -1));
            else
                startCal.set(Calendar.MINUTE, 0);
            TimeFormat.roundMinutes(startCal, 15);
            startMillis = startCal.getTimeInMillis();
            endCal.setTimeInMillis(startCal.getTimeInMillis());
            endCal.add(Calendar.DAY_OF_MONTH, 1);
            endMillis = endCal.getTimeInMillis();
            isNewFromDefaults = true;
        }
        prefsHelper = new PrefStore(getApplicationContext());
        settingsValues = PrefStore.loadSettings(getApplicationContext());
        notesInput = (EditText) findViewById(R.id.scwAddReservActextraNotesText2);
        nameInput = (AutoCompleteTextView) findViewById(R.id.scwAddReservActcustomerdatecodeAutoCompleteTextView2);
        nameInput.setHint(getString(R.string.searchInsertClientFull));
        // A long press opens the multi-person selector with the current ids; its result arrives
        // under the same resource request code.
        findViewById(R.id.imgViewErrAdd).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SelPersonsAct.class);
                intent.putExtra("idss", selectedUserIds);
                startActivityForResult(intent, self.getResources().getInteger(2131361820));
                return true;
            }
        });
        // A click opens the customer list when nothing is typed or matched; otherwise it opens the
        // editor with the matched id and the typed text as title.
        findViewById(R.id.imgViewErrAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ema = nameInput.getText().toString().trim();
                if (selectedUserId == -1 && ema.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), CustomersActivity.class);
                    intent.putExtra("ppm", true);
                    startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.scwAddServantActivityCodeSingleUser));
                } else {
                    Intent intent = new Intent(getApplicationContext(), CreateUserActivity.class);
                    intent.putExtra("user_db_id", selectedUserId);
                    intent.putExtra(self.getString(R.string.title), nameInput.getText().toString().trim());
                    startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.scwAdddUserActivityCode));
                }
            }
        });

        ((Button) findViewById(R.id.scwAddReservActServidorButton)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The operator choice comes back through userPickedCallback, which relabels the
                // button and stores the id.
                ActionPopup.showActions(self, v, dbHelper, userPickedCallback);
            }
        });
        ((ImageButton) findViewById(R.id.assegna)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent inte = new Intent(getApplicationContext(), UpdateServantActivity.class);
                inte.putExtra("servant_id", servantId);
                startActivityForResult(inte, getApplicationContext().getResources().getInteger(R.integer.scwAdddServantActivityCode));
            }
        });

        // The duration picker gets the current start and length, and answers through timeCallback.
        findViewById(R.id.scwAddReservActdurationButt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateTimePicker.showPicker(self, v, dbHelper, true, 3, appointmentId, serviceId, startMillis, endMillis - startMillis, timeCallback);
            }
        });

        // tempId must be known before the timer button and reminderPanel below use it.
        if (appointmentId >= 0) tempId = appointmentId;
        else createTempReservation();
        // The timer popup sets reminders on tempId and refreshes the reminder view when it is
        // done.
        findViewById(R.id.imageButton12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                (new TimerPopup()).show(self, view, dbHelper, handler, new Handler.Callback() {
                    public boolean handleMessage(Message action0) {
                        if (reminderPanel != null)
                            reminderPanel.refresh(self, dbHelper, handler, null, ((TextView) findViewById(R.id.textView5)), tempId, true);
                        return false;
                    }
                }, tempId);
            }
        });
        reminderPanel = new ElapsedTimeView(self, dbHelper, handler, null, ((TextView) findViewById(R.id.textView5)), tempId, true);
        findViewById(R.id.scwAddReservActdateStartButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pickers get the current values plus svi holding the button id, so one result
                // branch in onActivityResult can tell start from end.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startMillis);
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.scwAddReservActdateStartButton);
                intent.putExtra("y", cal.get(Calendar.YEAR));
                intent.putExtra("m", cal.get(Calendar.MONTH));
                intent.putExtra("d", cal.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, 13926);

            }
        });
        findViewById(R.id.scwAddReservActStartTimeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(startMillis);
                Intent intent = new Intent(getApplicationContext(), TimePickerDlgAct.class);
                intent.putExtra("h", cal.get(Calendar.HOUR_OF_DAY));
                intent.putExtra("m", cal.get(Calendar.MINUTE));
                // The mg and tt extras are passed to TimePickerDlgAct as 5 and "".
                intent.putExtra("mg", 5);
                intent.putExtra("svi", R.id.scwAddReservActStartTimeButton);
                intent.putExtra("tt", "");
                startActivityForResult(intent, 12763);
            }
        });
        findViewById(R.id.scwAddReservActEndDateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(endMillis);
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi", R.id.scwAddReservActEndDateButton);
                intent.putExtra("y", cal.get(Calendar.YEAR));
                intent.putExtra("m", cal.get(Calendar.MONTH));
                intent.putExtra("d", cal.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, 13926);
            }
        });
        findViewById(R.id.scwAddReservActEndTimeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(endMillis);
                Intent intent = new Intent(getApplicationContext(), TimePickerDlgAct.class);
                intent.putExtra("h", cal.get(Calendar.HOUR_OF_DAY));
                intent.putExtra("m", cal.get(Calendar.MINUTE));
                intent.putExtra("mg", 5);
                intent.putExtra("svi", R.id.scwAddReservActEndTimeButton);
                intent.putExtra("tt", "");
                startActivityForResult(intent, 12763);
            }
        });
        findViewById(R.id.scwAddReservActserviceFooterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceListPopup.showServicePopup(self, view, dbHelper, serviceCallback);
            }
        });

        findViewById(R.id.scwAddReservActMainPrioritiesspinnerButt1).setOnClickListener(new View.OnClickListener(
        ) {
            @Override
            public void onClick(View view) {
                // The priority popup offers the listed menu ids and reports through
                // priorityCallback.
                TimeRangePopup.showRangePopup(self, view, self.getString(2131821537), 2131493087, new int[]{
                        R.id.gmPrioMenuNoPrio, R.id.gmPrioMenuVerde, R.id.gmPrioMenurojo, R.id.gmPrioMenuAmarillo, R.id.gmPrioMenuOrange, R.id.gmPrioMenuMarron, R.id.gmPrioMenuLila, R.id.gmPrioMenuAzul, R.id.gmPrioMenuRosa, R.id.gmPrioMenuGris, R.id.gmPrioMenuGris2
                }, priorityCallback);
            }
        });

        findViewById(R.id.scwAddReservActMainPrioritiesspinnerButt2).setOnClickListener(new View.OnClickListener(
        ) {
            @Override
            public void onClick(View view) {
                // The status popup needs an SMS-capable device and SMS permission; without
                // permission it only posts the request.
                if (!PhoneActions.isSmsCapable(self)) return;
                ReminderSmsSender smsSender = new ReminderSmsSender();
                if (!ReminderSmsSender.hasSmsPermission(self)) {
                    //richiedi il permesso
                    handler.post(new Runnable() {
                        public void run() {
                            ReminderSmsSender.requestSmsPermission(self);
                        }
                    });
                    return;
                }
                TimeRangePopup.showRangePopup(self, view, self.getString(R.string.state_options), 2131493088, new int[]{R.id.gmPrioMenuNoPrio, R.id.gmPrioMenurojo, R.id.gmPrioMenuAmarillo, R.id.gmPrioMenuOrange, R.id.gmPrioMenuMarron, R.id.gmPrioMenuLila, R.id.gmPrioMenuAzul, R.id.gmPrioMenuRosa, R.id.gmPrioMenuGris, R.id.gmPrioMenuGris2}, statusCallback);
            }
        });
        // New reservations take their default priority and status from settings; a missing or
        // non-numeric setting leaves -1.
        if (appointmentId == -1) {
            priority = -1;
            try {
                priority = Integer.parseInt(PrefStore.getSettingFor(self, getString(R.string.priority017)));
            } catch (Exception yex) {
            }

            ((TextView) (findViewById(R.id.scwAddReservActMainPrioritiesspinnerTextButt))).setText(TimeRangePopup.rangeLabel(self, priority));
            updatePriorityIcon();
            status = -1;
            try {
                status = Integer.parseInt(PrefStore.getSettingFor(self, getString(R.string.status017)));
            } catch (Exception yex) {
            }

            ((TextView) (findViewById(R.id.scwAddReservActMainprioritiesspinnerButt2))).setText(TimeRangePopup.rangeLabel(self, status));
            updateStatusIcon();
        }
        // The status controls are hidden on devices without SMS, or when gestioneTutti is "N".
        if (!PhoneActions.isSmsCapable(self) || settingsValues.getAsString(self.getString(R.string.gestioneTutti)).trim().equals("N")) {
            findViewById(R.id.scwAddReservActMainprioritiesLayout2).setVisibility(View.GONE);
            findViewById(R.id.scwAddReservActMainPrioritiesspinnerButt2).setVisibility(View.GONE);
        }
        ((ImageView) (findViewById(R.id.cosePart))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.scwAddReservActextraNotesText2)).append("\n------\n");
            }
        });
        ((ImageView) (findViewById(R.id.orarioParti))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends the current date and time, in the device's formats and between
                // asterisks, to the first notes field; the next pair of listeners does the same
                // for the second notes field.
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(self.getApplicationContext());
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(self.getApplicationContext());
                ((EditText) findViewById(R.id.scwAddReservActextraNotesText2)).append(" * " + dateFormat.format(new Date()) + " " + timeFormat.format(new Date()) + " *  ");
            }
        });
        ((ImageView) (findViewById(R.id.cosePar))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EditText) findViewById(R.id.scwAddReservActextraNotesText)).append("\n------\n");
            }
        });
        ((ImageView) (findViewById(R.id.orarioPar))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(self.getApplicationContext());
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(self.getApplicationContext());
                ((EditText) findViewById(R.id.scwAddReservActextraNotesText)).append(" * " + dateFormat.format(new Date()) + " " + timeFormat.format(new Date()) + " *  ");
            }
        });
        ((ImageView) (findViewById(R.id.imgOccup))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product popup lists items for the current service; a chosen product id
                // refreshes the price summary, and a null one is ignored.
                ServicePicker.showItemPopup(serviceId, self, view, prefsHelper, dbHelper, new Handler.Callback() {
                    public boolean handleMessage(Message action) {
                        if (action.obj == null)
                            return false;
                        long product_id = ((Long) (action.obj)).longValue();
                        updatePriceSummary(product_id);
                        return false;
                    }
                });
            }
        });
        PrefStore.getSettingFor(self, self.getString(R.string.SL016));
        ((EditText) findViewById(R.id.scwAddReservActadulteditText)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each change to the adult count rebuilds the service lines and the product price,
            // which both depend on head counts; the children field below does the same.
            public void afterTextChanged(Editable s) {
                updateServiceList();
                updatePriceSummary(pid);
            }
        });
        ((EditText) findViewById(R.id.scwAddReservActchildText)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateServiceList();
                updatePriceSummary(pid);
            }
        });
        ((Button) (findViewById(R.id.scwAddReservAct_customerPayment))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty tag sets paymentType from arg1 and sets the customer text, which
                // also refreshes the totals.
                TagPopup.showTagPopup(self, view, prefsHelper, new Handler.Callback() {
                    public boolean handleMessage(Message action) {
                        if (action.obj != null && !((String) action.obj).isEmpty()) {
                            paymentType = action.arg1;
                            String title = ((String) action.obj).trim();
                            setCustomerText(title);
                        }
                        return false;
                    }
                });
            }
        });
        // Starts false so the first manual change to the total is seen as a user edit.
        amountAutoFilled = false;
        ((EditText) (findViewById(R.id.scwAddReservActtotalEditText))).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                recalcPercent();
                // A user edit that leaves text switches to otherTagAction and shows the marker
                // view, and clearing the field returns to firstTagAction; a write made with
                // amountAutoFilled set only clears the flag.
                if (!amountAutoFilled)
                    if (!s.toString().isEmpty()) {
                        paymentType = TagPopup.otherTagAction;
                        findViewById(R.id.scwAddReservActgopTextView).setVisibility(View.VISIBLE);
                    } else {
                        paymentType = TagPopup.firstTagAction;
                        findViewById(R.id.scwAddReservActgopTextView).setVisibility(View.GONE);
                    }
                else amountAutoFilled = false;
            }
        });
        ((EditText) (findViewById(R.id.scwAddReservActpercentageEditText))).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                recalcPercent();
            }
        });
        ((EditText) (findViewById(R.id.scwAddReservActoccupationTextView))).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                recalcPercent();
            }
        });
        ((ImageView) (findViewById(R.id.imagePickService))).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Service selection needs a positive range; it sends the code, duration and head
                // counts, and the result returns under REQ_SERVICE_SELECT.
                if (!(endMillis - startMillis > 0))
                    return;

                String adu = ((EditText) (findViewById(R.id.scwAddReservActadulteditText))).getText().toString();
                int adulti = 0;
                if (adu != null && !adu.isEmpty())
                    adulti = Integer.parseInt(adu);
                String chil = ((EditText) (findViewById(R.id.scwAddReservActchildText))).getText().toString();
                int chils = 0;
                if (chil != null && !chil.isEmpty())
                    chils = Integer.parseInt(chil);
                Intent searchIntent = new Intent(getApplicationContext(), ServiceSelectAct_dds.class);
                searchIntent.putExtra("svi", serviceCode);
                searchIntent.putExtra("dr", endMillis - startMillis);
                searchIntent.putExtra("adc", adulti);
                searchIntent.putExtra("chc", chils);
                startActivityForResult(searchIntent, REQ_SERVICE_SELECT);
            }
        });

        ((RelativeLayout) (findViewById(R.id.scwAddReservActconfirmLayout))).setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.scwAddReservActconfirmImgButt)).setOnClickListener(new View.OnClickListener() {
            // Shows the progress overlay, then runs save 20 ms later on the handler, so the
            // overlay can be drawn before the save work starts.
            public void onClick(View v) {
                ((RelativeLayout) findViewById(R.id.scwAddReservActconfirmLayout)).setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        onSaveClick(v);
                    }
                }, 20);
            }
        });
        findViewById(R.id.scwAddReservActdismissImgButt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismiss goes straight to onSaveClick, which finishes with RESULT_CANCELED.
                onSaveClick((ImageButton) v);
            }
        });
        adsController = new PanelAnimator();
        adsController.setupPanel(self);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permission screens are opened on resume too when a priority or status is set; the result
        // is not used here.
        if (!((priority == -1) && (status == -1))) checkPermissions();
        if (null != adView) adView.resume();
    }

    /**
     * Returns 1 when it opened a dialog or settings screen and 0 when nothing is missing; when
     * both codes are -1, every check is skipped.
     */
    private int checkPermissions() {
        if (!((priority == -1) && (status == -1))) {
            // First check, on API 31 and up: without exact-alarm permission, the settings page for
            // this package is opened.
            if (Build.VERSION.SDK_INT >= 31) {
                AlarmManager alarmManager = (AlarmManager) self.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                boolean canScheduleExactAlarms;
                canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();

                if (!canScheduleExactAlarms) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM); // Azione per l'autorizzazione
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + getPackageName())); // Pacchetto dell'app
                    startActivityForResult(intent, REQ_EXACT_ALARM);
                    return 1;
                }
            }
            // Priority reminders also need the notification permission on API 33 and up, and
            // notifications must be enabled; otherwise the request, or the app's notification
            // settings under request 9999, is opened.
            if (priority != -1) {
                // Codice da eseguire solo per Android 13 e successivi
                if (Build.VERSION.SDK_INT >= 33 && true == PermissionUtil.requestPermission(this, handler, 6)) {
                    try {
                        findViewById(R.id.scwAddReservActconfirmLayout).setVisibility(View.GONE);
                    } catch (Exception ee) {
                    }
                    return 1;
                }
                if (!NotificationManagerCompat.from(self).areNotificationsEnabled()) {
                    try {
                        findViewById(R.id.scwAddReservActconfirmLayout).setVisibility(View.GONE);
                    } catch (Exception ee) {
                    }
                    // Apri la finestra di impostazioni
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivityForResult(intent, 9999);
                    return 1;
                }
            }
            // If battery optimisation is still active, a confirm dialog is shown whose answer asks
            // to ignore optimisations.
            PowerHelper power = new PowerHelper();
            if (!power.isIgnoringBatteryOptimizations(self)) {
                ThemeUtils.showConfirmDialog(
                        self,
                        self.getString(R.string.disablePowerOptimiz), null, new Handler.Callback() {
                            public boolean handleMessage(Message action) {
                                power.requestIgnoreBatteryOptimization(self);
                                return false;
                            }
                        });
                try {
                    findViewById(R.id.scwAddReservActconfirmLayout).setVisibility(View.GONE);
                } catch (Exception ee) {
                }
                return 1;
            }
            // Second exact-alarm check, which opens the general settings action without a package
            // URI.
            if (Build.VERSION.SDK_INT >= 31) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                boolean canScheduleExactAlarms;
                canScheduleExactAlarms = alarmManager.canScheduleExactAlarms();
                if (!canScheduleExactAlarms) {

                    Intent startActiv = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    try {
                        findViewById(R.id.scwAddReservActconfirmLayout).setVisibility(View.GONE);
                    } catch (Exception ee) {
                    }
                    self.startActivity(startActiv);
                    return 1;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onPause() {
        if (null != adView) adView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the result handler returns 0 for a code other than 3894, the customer row clicked
        // before the request is clicked once more and then forgotten. For code 3894 with a
        // non-zero result on API 33 and up, the app's notification settings are opened.
        if (PermissionUtil.handleResult(this, new Handler(), requestCode, permissions, grantResults) == 0) {
            if (requestCode != 3894) {
                // ripete il click sulla riga del cliente che ha chiesto il permesso
                View row = lastClickedRow;
                if (row != null) {
                    row.performClick();
                    lastClickedRow = null;
                    return;
                }
            }
        } else if (requestCode == 3894 && Build.VERSION.SDK_INT >= 33) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivityForResult(intent, 9999);
        }
    }

    @Override
    protected void onStart() {
        // Reloads the settings, customer names and stored row on every start, then applies
        // defaults for codes still at -2.
        super.onStart();
        settingsValues = PrefStore.loadSettings(getApplicationContext());
        loadUserNames();
        loadAppointment(appointmentId);
        // A pending customer fills the name field, and the watcher then matches it.
        if (pendingUserId != -1) {
            try {
                nameInput.setText((CharSequence) userNameMap.get(Long.valueOf(pendingUserId)));
            } catch (Exception ex) {
            }
            pendingUserId = -1;
        }
        if (priority == -2) {
            priority = -1;
            ((TextView) (findViewById(R.id.scwAddReservActMainPrioritiesspinnerTextButt))).setText(TimeRangePopup.rangeLabel(self, priority));
            updatePriorityIcon();
        }
        if (status == -2) {
            status = -1;
            ((TextView) (findViewById(R.id.scwAddReservActMainprioritiesspinnerButt2))).setText(TimeRangePopup.rangeLabel(self, status));
            updateStatusIcon();
        }
        // Operator labels and the first operator id are reloaded into a spinner adapter.
        servantMap = ReservationQueries.loadAllRows(getApplicationContext());
        defaultServantId = ReservationQueries.queryFirstId(getApplicationContext());
        String[] servantNames = new String[servantMap.size()];
        servantMap.values().toArray(servantNames);
        servantAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, servantNames);

        // New reservations, or any case without a pending or saved id, take the first operator;
        // otherwise a saved id replaces the pending one and that operator's colour is read from
        // its row.
        if ((appointmentId == -1 || pendingId == -1) && savedPendingId == -1) {
            pendingId = defaultServantId;
        } else {
            if (savedPendingId != -1) pendingId = savedPendingId;
            int servantColor = ReservationQueries.getRowValues(getApplicationContext(), pendingId)
                    .getAsInteger(getApplicationContext().getResources().getString(R.string.backgroundColor));
        }
        // Buttons and label are refreshed from startCal and endCal, which onCreate or
        // loadAppointment has set by now, and the Save button state is checked again.
        updateDateTimeViews();
        validateSlot();
    }

}
