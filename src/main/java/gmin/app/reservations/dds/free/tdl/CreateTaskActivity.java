/*
 * Shows a form for creating or editing one task and writes it to the store through AlarmStore.
 * onCreate reads the ids td, rd and sd from the intent (each -1 when absent) and wires up the
 * buttons. onStart fills the form from the stored row once, or sets a default due time. The date
 * and time buttons open picker activities, and their results change dueTime when the request code
 * and the svi button id match. Saving with a priority other than -1 first passes notification and
 * battery checks. Both save and delete then refresh the widget stamp, reschedule all alarms and
 * finish with RESULT_OK.
 */
package gmin.app.reservations.dds.free.tdl;

import app.dialogs.PowerHelper;

import app.data.AdBanner;
import app.data.DatabaseHelper;
import app.data.AlarmStore;
import app.data.ConfirmDialog;
import app.data.PanelAnimator;
import app.data.PermissionUtil;
import app.data.ProductExpiry;
import app.data.PrefStore;
import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.data.TimeRangePopup;
import app.data.WidgetUpdater;

import reminder.alarm.AlarmScheduler;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.reservations.dds.free.DatePickerAct;
import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.TimePickerDlgAct;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateTaskActivity   extends ComponentActivity
{
    private ComponentActivity context = this;
    PrefStore settingsStore = null;
    DatabaseHelper dbHelper = null;
    Handler uiHandler = null;
    /**
     * Each is -1 when its extra is absent. taskId -1 means a new task, and reminderId and syncId
     * decide which columns a save writes.
     */
    long taskId, reminderId, syncId;
    private PanelAnimator panelAnimator;

    private com.google.android.gms.ads.AdView adView;


    /**
     * Stays -1 until loadTask() sets it. loadTask() relies on that value to fill the form only
     * once.
     */
    long dueTime = -1;
    /**
     * -2 means not yet chosen. For a new task onCreate sets -1 or the last used priority;
     * otherwise loadTask() takes the stored one. A value of -1 also skips the reminder checks in
     * handleClick().
     */
    int priority = -2;

    /**
     * Handles both delete and save. Every path that does not return early ends with the widget
     * stamp update, alarm rescheduling and finishing with RESULT_OK.
     */
    private void handleClick(int id)
    {
        if ( id == R.id.btnDelete)
        {
            AlarmStore.deleteById( taskId, context, dbHelper);
        }
        else if ( id == R.id.btnSave )
        {
            // Only a task with a priority runs the reminder checks. Each failed check returns
            // without saving, so the user must press save again after fixing it.
            if ( priority != -1 )
            {
                if ( Build.VERSION.SDK_INT >= 33 )
                {
                    // On API 33 and up, true means a permission request is under way. Its answer
                    // arrives in onRequestPermissionsResult and the form stays unsaved.
                    if (true == PermissionUtil.requestPermissions( CreateTaskActivity.this, uiHandler, 6)) // result onRequestPermissionsResult
                    {
                        // wait for result onRequestPermissionsResult

                        try {
                            // Hiding the reminder table can throw if the layout lacks that view;
                            // the exception is ignored.
                            findViewById(R.id.tblLayout_task_create_reminder_for_task).setVisibility(View.GONE);
                        }
                        catch ( Exception ex) {
                        }

                        return;
                    }
                }

                final NotificationManagerCompat mNotMan = NotificationManagerCompat.from(context);
                // With notifications turned off, the app's notification settings screen opens
                // instead of saving.
                if ( !mNotMan.areNotificationsEnabled() )
                {
                    // Open Notification Settings for this app:
                    try {
                        findViewById(R.id.tblLayout_task_create_reminder_for_task).setVisibility(View.GONE);
                    }
                    catch ( Exception ex) {
                    }

                    Intent settingsIntent = new Intent();
                    settingsIntent.setAction( Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivityForResult(settingsIntent, 9999);
                    return;
                }


                final PowerHelper helper = new PowerHelper();
                // Asks the user to exempt the app from battery optimization. The dialog's callback
                // makes the request, and this save is abandoned.
                if ( helper.isIgnoringBatteryOptimizations(context) == false) {
                    ThemeUtils.showConfirmDialog(
                            context,
                            context.getString(R.string.power_opt_reminders_should_not_be_optimized),
                            null,
                            new Handler.Callback() {
                                @Override
                                public boolean handleMessage(@NonNull Message msg) {

                                    helper.requestIgnoreBatteryOptimization(context);

                                    return false;
                                }
                            }
                    );

                    try {
                        findViewById(R.id.tblLayout_task_create_reminder_for_task).setVisibility(View.GONE);
                    }
                    catch ( Exception ex) {
                    }
                    return;
                }

            }

            ContentValues cv = new ContentValues();
            cv.clear();

            String text = ((EditText)findViewById(R.id.editText_task_create_purpose)).getText().toString();

            // An empty purpose blocks the save. The message shown is the purpose label with its
            // colon removed.
            if ( text == null || text.isEmpty())
            {
                ThemeUtils.showProgressDialog(context, getString(R.string.create_task_purpose).replace(":",""));
                return;
            }

            // Label and notes are written only when there is no reminder id.
            if ( reminderId == -1)
            {
                cv.put(context.getString(R.string.dbhCommonColLabel ), ((EditText) findViewById(R.id.editText_task_create_label)).getText().toString().trim());
                cv.put(context.getString(R.string.dbhCommonColNotes ), ((EditText) findViewById(R.id.editText_task_create_purpose)).getText().toString().trim());
            }

            // This reduces to reminderId == -1 or syncId != -1: due time and priority are written
            // for plain tasks and for reminders that carry a sync id.
            if ( reminderId == -1 || reminderId != -1 && syncId != -1)
            {
                cv.put(context.getString(R.string.dbhCommonColDueTime), dueTime);
                cv.put(getResources().getString(R.string.dbhTaskColPriority), priority);
            }

            // This column is written on every save, whatever the ids are.
            cv.put(context.getString(R.string.dbhCommonColSync ), ((EditText) findViewById(R.id.editText_task_create_location)).getText().toString().trim());

            // An existing task is updated in place. A new row also gets completed 0, repeat -1 and
            // the current time as its modified stamp.
            if ( taskId != -1)
            {
                AlarmStore.updateById(
                        taskId,
                        cv,
                        context,
                        dbHelper
                );
            }
            else if ( taskId == -1)
            {
                cv.put(context.getString(R.string.dbhTaskColCompleted), 0);
                cv.put(context.getString(R.string.dbhTaskColRepeatTasks), -1);
                cv.put(context.getString(R.string.dbhCommonColModified), System.currentTimeMillis());

                AlarmStore.insertRow(cv,context,dbHelper);
            }

        }

        // Reached after a delete and after a save that passed all checks.
        WidgetUpdater.updateModifiedStamp( context, dbHelper);

        new AlarmScheduler().rescheduleAll(
            context,
            dbHelper
        );


        setResult(Activity.RESULT_OK, new Intent() );
        finish();
    }

    /**
     * Runs on every onStart. A new task gets the next 5-minute mark strictly after now: 1000123456
     * / 300000 = 3333, times 300000 is 999900000, plus 300000 gives 1000200000. An exact multiple
     * of 300000 also moves 5 minutes ahead.
     */
    private void loadTask()
    {
        // The fields are loaded once; later starts keep what the user has changed.
        if( taskId != -1 && dueTime == -1 )
        {
            ContentValues cv= AlarmStore.getValuesById( taskId, context, dbHelper);

            // A missing row leaves dueTime at -1 and returns before the date and time buttons are
            // set.
            if ( cv == null )
                return;


            dueTime = cv.getAsLong( context.getString(R.string.dbhCommonColDueTime) );
            ((EditText)findViewById(R.id.editText_task_create_purpose)).setText( cv.getAsString( context.getString(R.string.dbhCommonColNotes)) );
            ((EditText)findViewById(R.id.editText_task_create_label)).setText( cv.getAsString( context.getString(R.string.dbhCommonColLabel)) );
            ((EditText)findViewById(R.id.editText_task_create_location)).setText( cv.getAsString( context.getString(R.string.dbhCommonColSync)) );

            // Keeps a priority already chosen in the popup.
            if ( priority == -2 )
                priority = cv.getAsInteger( getResources().getString(R.string.dbhTaskColPriority) );

            ((TextView)findViewById(R.id.textview_task_create_priority_info)).setText( TimeRangePopup.rangeLabel(context, priority));
            updatePriorityIcon();

        }
        else if ( dueTime == -1 )
        {
            // round up to the next full 5 minutes
            dueTime = System.currentTimeMillis() / 300000L * 300000L + 300000L;
        }

        updateDateTimeButtons();
    }

    /**
     * Shows dueTime on the date button as day, short month and year, and on the time button as
     * hour and minute.
     */
    private void updateDateTimeButtons()
    {
        Calendar cal= Calendar.getInstance();
        cal.setTimeInMillis(dueTime);
        ((Button)findViewById(R.id.btnFullDatePicker_task_create)).setText(String.format( Locale.getDefault(), "%te %tb %tY", cal, cal, cal ) );
        ((Button)findViewById(R.id.btnFullTimePicker_task_create)).setText(TimeFormat.formatHourMinute(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) ) );
    }

    private void updatePriorityIcon()
    {
        ((ImageView)findViewById(R.id.imageview_task_create_priority_info)).setImageResource( TimeRangePopup.rangeIconRes(context, priority));
    }

    /**
     * A result counts only with RESULT_OK and an svi extra naming the button that opened the
     * picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ( resultCode != Activity.RESULT_OK )
            return;

        if ( !data.hasExtra( "svi") )
            return;

        // Date picker result; the request code matches the one used in the date button's listener.
        if ( requestCode == 1000*13 + 926)
        {
            if ( data.getIntExtra("y", -1) == -1 )
                return;
            if ( data.getIntExtra("m", -1) == -1 )
                return;
            if ( data.getIntExtra("d", -1) == -1 )
                return;

            // Years outside 1971 to 2100 are ignored, so a year of 1970 leaves dueTime as it was.
            if ( data.getIntExtra("y", -1) < 1971 )
                return;

            if ( data.getIntExtra("y", -1) > 2100 )
                return;

            if ( data.getIntExtra("svi", -1) == R.id.btnFullDatePicker_task_create  )
            {
                // Only year, month and day change, and the time of day in dueTime is kept. The
                // month is the zero-based Calendar value that the picker was given.
                Calendar cal= Calendar.getInstance();
                cal.setTimeInMillis( dueTime );
                cal.set(cal.YEAR,  data.getIntExtra("y", -1));
                cal.set(cal.MONTH,  data.getIntExtra("m", -1));
                cal.set(cal.DAY_OF_MONTH,  data.getIntExtra("d", -1));
                dueTime = cal.getTimeInMillis();
                ((Button)findViewById(R.id.btnFullDatePicker_task_create)).setText(String.format( Locale.getDefault(), "%te %tb %tY", cal, cal, cal ) );
            }
        }

        // Time picker result, matched by the request code used in the time button's listener.
        if ( requestCode == 1000*12 + 763)
        {
            if ( data.getIntExtra("h", -1) == -1 )
                return;
            if ( data.getIntExtra("m", -1) == -1 )
                return;

                if ( data.getIntExtra("svi", -1) == R.id.btnFullTimePicker_task_create  )
                {
                    // Seconds are set to 0 and the hour and minute are replaced. The date part of
                    // dueTime is kept.
                    Calendar cal= Calendar.getInstance();
                    cal.setTimeInMillis( dueTime );
                    cal.set(cal.SECOND,  0);
                    cal.set(cal.HOUR_OF_DAY,  data.getIntExtra("h", -1));
                    cal.set(cal.MINUTE,  data.getIntExtra("m", -1));
                    dueTime = cal.getTimeInMillis();
                    ((Button)findViewById(R.id.btnFullTimePicker_task_create)).setText(TimeFormat.formatTime(getApplicationContext(), cal));
                }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The edge-to-edge layout is applied again after a configuration change.
        ThemeUtils.applyEdgeToEdge(context, R.id.tblLayout_task_create);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeWithDefault( context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_task_create);

        ThemeUtils.applyEdgeToEdge(context, R.id.tblLayout_task_create);

        // The ad banner shows only when shouldShowOffer returns false; otherwise its container is
        // hidden.
        if ( false == ProductExpiry.shouldShowOffer(context) )
        {
            findViewById(R.id.adViewTaskCreate).setVisibility(View.VISIBLE);
            new AdBanner().showAd(context, (LinearLayout) findViewById(R.id.adViewTaskCreate));
        }
        else
        {
            findViewById(R.id.adViewTaskCreate).setVisibility(View.GONE);
        }


        {
            taskId = getIntent().getLongExtra("td", -1) ;
            reminderId = getIntent().getLongExtra("rd", -1) ;
            syncId = getIntent().getLongExtra("sd", -1) ;

            settingsStore = new PrefStore(getApplicationContext() );
            dbHelper =  new DatabaseHelper(getApplicationContext() );
            uiHandler = new Handler();

            ((ImageButton)findViewById(R.id.btnCancel)).setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Intent i = new Intent();
                    setResult(Activity.RESULT_CANCELED, i );
                    finish();
                }
            });

            // Delete is hidden for a new task and for a task opened with a reminder id.
            if ( taskId == -1 || reminderId !=-1 ) {
                ((ImageButton)findViewById(R.id.btnDelete)).setVisibility(View.GONE);
            }

            // set date and time popup
            Button btnD= ((Button)findViewById(R.id.btnFullDatePicker_task_create));
            btnD.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Calendar cal= Calendar.getInstance();
                            cal.setTimeInMillis( dueTime );

                            Intent i = new Intent(getApplicationContext(), DatePickerAct.class );
                            // svi carries this button's id so that onActivityResult can check the
                            // result belongs to it. The current date pre-fills the picker.
                            i.putExtra("svi", btnD.getId() );
                            i.putExtra("y", cal.get( cal.YEAR)  );
                            i.putExtra("m", cal.get( cal.MONTH) );
                            i.putExtra("d", cal.get( cal.DAY_OF_MONTH) );

                            startActivityForResult(i, 1000*13 + 926);
                        }
                    }
            );

            Button btnT= ((Button)findViewById(R.id.btnFullTimePicker_task_create));
            btnT.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Calendar cal= Calendar.getInstance();
                            cal.setTimeInMillis( dueTime );

                            Intent i = new Intent(getApplicationContext(), TimePickerDlgAct.class );
                            i.putExtra("h", cal.get( cal.HOUR_OF_DAY) );
                            i.putExtra("m", cal.get( cal.MINUTE) );
                            // The picker also gets mg 5 and an empty tt, and svi as for the date
                            // button.
                            i.putExtra("mg", 5 );
                            i.putExtra("svi", btnT.getId() );
                            i.putExtra("tt", "" );

                            startActivityForResult(i, 1000*12 + 763);
                        }
                    }
            );

            // shortcut buttons next to the text fields
            ImageView iview;

            // Appends a separator line to the label text.
            iview = ((ImageView)findViewById(R.id.imageview_task_create_labels_new_line));
            iview.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ((EditText) findViewById(R.id.editText_task_create_label))
                                    .append("\n------\n");
                        }
                    }
            );

            // Appends the current date and time in the device's formats, wrapped in asterisks as "
            // * date  time *  ".
            iview = ((ImageView)findViewById(R.id.imageview_task_create_labels_date_time));
            iview.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            DateFormat
                                dformat= android.text.format.DateFormat.getDateFormat( context.getApplicationContext() ),
                                tformat=android.text.format.DateFormat.getTimeFormat( context.getApplicationContext() );

                            ((EditText) findViewById(R.id.editText_task_create_label))
                                    .append(" * " + dformat.format(new Date() )  + "  " + tformat.format(new Date() ) + " *  ");

                        }
                    }
            );


            // The same two shortcuts as above, for the location field.
            iview = ((ImageView)findViewById(R.id.imageview_task_create_location_new_line));
            iview.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ((EditText) findViewById(R.id.editText_task_create_location))
                            .append("\n------\n");
                    }
                }
            );

            iview = ((ImageView)findViewById(R.id.imageview_task_create_location_date_time));
            iview.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)

                    {

                        DateFormat
                                dformat= android.text.format.DateFormat.getDateFormat( context.getApplicationContext() ),
                                tformat=android.text.format.DateFormat.getTimeFormat( context.getApplicationContext() );

                        ((EditText) findViewById(R.id.editText_task_create_location))
                            .append( " * " + dformat.format(new Date() )  + "  " + tformat.format(new Date() ) + " *  ");

                    }
                }
            );

            // A new task starts from the priority last saved in settings. A missing or non-numeric
            // value leaves -1.
            if ( taskId == -1 )
            {
                priority=-1;

                try {
                    priority = Integer.parseInt(PrefStore.getSettingFor(context,getString(R.string.dbhSettingKeyLastTaskCreatePriority)));
                } catch (Exception ex){}
                ((TextView)findViewById(R.id.textview_task_create_priority_info)).setText( TimeRangePopup.rangeLabel(context, priority));
                updatePriorityIcon();
            }

            findViewById(R.id.btnGenericDialogPriority_task_create).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The popup gets the background and priority view ids. The user's choice
                    // arrives in priorityCallback.
                    TimeRangePopup.showRangePopup(
                        context,
                        v,
                        context.getString(R.string.create_task_priority_name_priority),
                        R.layout.popup_horizontal_range_task_create_priority,
                        new int[]{ R.id.imageGenericBackground, R.id.gmPrioMenuVerde, R.id.gmPrioMenurojo, R.id.gmPrioMenuAmarillo, R.id.gmPrioMenuOrange, R.id.gmPrioMenuMarron, R.id.gmPrioMenuLila, R.id.gmPrioMenuAzul, R.id.gmPrioMenuRosa, R.id.gmPrioMenuGris, R.id.gmPrioMenuGris2},
                        priorityCallback
                    );
                }
            } );

            ((ImageButton)findViewById(R.id.btnDelete)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The confirm dialog reports the pressed button through notifyCallback.
                    ConfirmDialog.showConfirmDialog(
                        view,
                        "?",
                        getString(R.string.tdl_delete_task_detailed_info),
                        notifyCallback,
                        false
                    );
                }
            });

            ((ImageButton)findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes the save button's id, which sends handleClick down the save branch.
                    handleClick(v.getId());
                }
            });

            panelAnimator = new PanelAnimator();
            panelAnimator.setupPanel(context);
        }
    }

    Handler.Callback notifyCallback =
        new Handler.Callback()
        {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Only the button_1 reply deletes; any other button does nothing.
                if( msg.arg1 != R.id.button_1)
                    return false;

                handleClick( ((ImageButton)findViewById(R.id.btnDelete)).getId() );
                return false;
            }
        }
    ;

    Handler.Callback priorityCallback =
        new Handler.Callback()
        {
            @Override
            public boolean handleMessage(@NonNull Message msg)
            {
                // A message without a label is ignored. Otherwise arg1 is the new priority and obj
                // is its display text.
                if ( msg.obj == null )
                    return true;

                priority = msg.arg1;
                ((TextView)findViewById(R.id.textview_task_create_priority_info)).setText( (String)msg.obj);

                updatePriorityIcon();
                return true;
            }
        }
    ;


    @Override
    protected void onDestroy()
    {
        if ( adView != null ) adView.destroy();

        // Closes the database helper opened in onCreate.
        if ( dbHelper != null )
            dbHelper.close();

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        if ( adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // PermissionUtil handles the result first; a return of 0 ends handling here.
        int handleResult = PermissionUtil.handlePermissionResult(CreateTaskActivity.this, new Handler(), requestCode, permissions, grantResults);
        if (handleResult == 0) {
            return;
        }

        // For this request code on API 33 and up, the app's notification settings screen opens
        // with the same request code as in handleClick.
        if( requestCode== 3894 )
        {
            if ( Build.VERSION.SDK_INT >= 33 ) {

                // Open Notification Settings for this app:
                Intent settingsIntent = new Intent();
                settingsIntent.setAction( Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivityForResult(settingsIntent, 9999);
            }
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Loaded in onStart rather than onCreate; loadTask fills the fields only the first time.
        loadTask();
    }
}
