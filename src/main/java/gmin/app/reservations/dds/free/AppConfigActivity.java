/*
 * Runs the app's settings screen: it reads stored settings from PrefStore and from the settings
 * table behind DatabaseHelper, shows them on buttons and checkboxes, and collects changes through
 * popups and child activities. Changes come back through Handler callbacks or onActivityResult and
 * are kept in fields. Most of them reach the settings table only when saveSettings runs for the
 * save button, but the sync interval, view ranges, title, volume and notification flags are
 * written as soon as they are chosen. onCreate wires the listeners and resets the fields to their
 * -1, null or empty "not loaded" values, and onStart then fills only the fields still at those
 * values. Backup and restore run on a background FileTask, and a Google sign-in toggle records the
 * "ntbcp" flag in shared preferences.
 */
package gmin.app.reservations.dds.free;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import app.data.ActionPopup;
import app.data.DatabaseHelper;
import app.data.AlarmScheduler;
import app.data.BackupManager;
import app.data.BackupManager2;
import app.data.ButtonPopup;
import app.data.ColorLookup;
import app.data.DiscountRecords;
import app.data.InputDialog;
import app.data.ListMenuPopup;
import data.LoadingOverlay;
import app.data.PermissionUtil;
import app.data.PhoneActions;
import app.data.ProductExpiry;
import app.data.PrefStore;
import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.data.TimeRangePopup;
import app.data.VolumePopup;

import app.dialogs.NetworkUtils;
import app.dialogs.PopupHelper;
import app.dialogs.PowerHelper;
import app.dialogs.StoreHelper;

import androidx.core.content.FileProvider;

import app.json.io.JsonStreamFactory;

import reminder.alarm.ReminderSmsSender;

import app.report.HtmlReportExporter;

import permission.PermissionHelper;

import com.google.api.client.http.javanet.NetHttpTransport;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.services.drive.Drive;

import gmin.app.reservations.dds.free.msgtpl.ActMsgTemplates;
import gmin.app.reservations.dds.free.sync.BTmainActivity;
import gmin.app.reservations.dds.free.thm2.ActThemes2;
import gmin.app.reservations.dds.free.webcal.ActWebCal;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * The static startHour and endHour are shared with the time-picker click handlers and any other
 * instance. The instance fields further down use -1, null or "" to mean "not loaded yet", and
 * onStart checks for that.
 */
public class AppConfigActivity extends ComponentActivity {
    /**
     * Static, but onCreate sets it back to -1 each time, and that makes onStart load it from
     * PrefStore. A picker result under request code 12763 replaces it.
     */
    static int startHour;
    static int endHour;
    /**
     * Task kinds passed to FileTask. doInBackground and onPostExecute branch on them.
     */
    private static int BACKUP_TASK = 1;
    private static int RESTORE_TASK = 2;
    private AdView adView;
    /**
     * Used by saveSettings to store the two reminder-type flags as "1" or "0". Inside onCreate a
     * local SharedPreferences of the same name hides it.
     */
    PrefStore prefs = null;
    DatabaseHelper database = null;
    /**
     * Snapshot of the stored settings keyed by setting name. It is reloaded on every onStart and
     * after saveVolume, so the volume popup opens at the value just saved.
     */
    ContentValues settingsValues = null;
    private LinearLayout layout = null;
    /**
     * Folder for file backups. A blank stored path falls back to the external storage root, and
     * the edit-folder result replaces it.
     */
    private String folderPath = null;
    /**
     * Lets the anonymous listeners and the inner FileTask refer to this activity without
     * qualifying this.
     */
    private final ComponentActivity activity = this;
    /**
     * Holds the path returned by createBackup after a backup run, or the extra from request 83928.
     * showFileBackupResultDlg treats null or empty as a failed backup.
     */
    String backupName = null;
    /**
     * Restore source picked under request 17034. It is persisted, then read by a RESTORE_TASK run.
     */
    Uri sourceUri = null;
    /**
     * Created in onCreate. It posts the delayed checkbox reset and is handed to PermissionUtil by
     * the notification toggle.
     */
    Handler handler = null;
    /**
     * Hours as first loaded by loadTimeSettings. saveSettings compares them with the static fields
     * to decide whether to call AlarmScheduler.saveStamp. While they are null no change is ever
     * detected.
     */
    private Integer cachedStartHour = null;
    private Integer cachedEndHour = null;

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Re-applies the edge-to-edge layout to the root view each time the activity handles a
        // configuration change itself.
        super.onConfigurationChanged(config);
        ThemeUtils.applyEdgeToEdge(activity, R.id.config_root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme has to be set before setContentView inflates the layout, and
        // requestWindowFeature must also come before setContentView, or the platform throws.
        ThemeUtils.applyThemeWithDefault(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.data_config);
        ThemeUtils.applyEdgeToEdge(activity, R.id.config_root);

        ProductExpiry.shouldShowOffer(activity);

        prefs = new PrefStore(getApplicationContext());
        // Loaded here so the storage path can be read a few lines below. onStart loads it again.
        settingsValues = PrefStore.loadSettings(getApplicationContext());

        // The helper is closed in onDestroy and shared with every popup, callback and FileTask
        // that touches the database.
        database = new DatabaseHelper(this.getApplicationContext());

        handler = new Handler();

        // Resets to the "not loaded" values so onStart reads them from storage. Without the reset,
        // the static hours would carry over from an earlier instance and onStart would skip
        // loading them.
        selectedEntryId = -1;
        endHour = -1;
        startHour = -1;

        // The button label reflects the current theme. The theme screen returns under 34290, and
        // an "idx" of 0 or more restarts this activity so the new theme is inflated.
        ThemeUtils.setButtonThemeLabel(activity, (Button) findViewById(R.id.btn_appearence));
        findViewById(R.id.btn_appearence).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActThemes2.class);
                startActivityForResult(intent, 34290);
            }
        });
        findViewById(R.id.btn_templates).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActMsgTemplates.class);
                startActivityForResult(intent, 44260);
            }
        });

        // A stored path that is blank after trimming falls back to the external storage root. For
        // example, "  " becomes the root's absolute path.
        folderPath = settingsValues.getAsString(getResources().getString(R.string.sp_StoragePath));
        if (folderPath.trim().equals("")) folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();


        // Routes to handleBackupAction, whose branch for this id opens the backup folder chooser.
        findViewById(R.id.btn_save_backup).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppConfigActivity.this.handleBackupAction(v, "");
            }
        });
        ((ImageButton) findViewById(R.id.btn_save))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Writes the pending settings to the settings table, sets RESULT_OK and
                        // finishes.
                        AppConfigActivity.this.saveSettings(v);
                    }
                });
        findViewById(R.id.txtServer1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The web calendar screen is started under 31045.
                Intent intent = new Intent(getApplicationContext(), ActWebCal.class);
                startActivityForResult(intent, 31045);
            }
        });
        findViewById(R.id.btn_entry_selected).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The popup lists entries from the database. entryCallback receives the chosen id
                // as a boxed long in msg.obj.
                ActionPopup.showActions(activity, v, database, entryCallback);
            }
        });
        findViewById(R.id.btn_grps).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActGroupMenuItems.class);
                startActivityForResult(intent, 83941);
            }
        });
        findViewById(R.id.txtTitle).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current title is put into the input dialog as the starting text.
                // titleCallback shortens and stores whatever comes back.
                String s = ((TextView) findViewById(R.id.txtTitle)).getText().toString();
                if (null == s) s = "";
                InputDialog.showInputDialog(activity, v,
                        getString(R.string.app_title),
                        s, titleCallback);
            }
        });
        // The handleBackupAction branch for this id starts a backup if folder access is held, and
        // otherwise asks for access.
        findViewById(R.id.btn_file).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppConfigActivity.this.handleBackupAction(v, "");
            }
        });
        // The handleBackupAction branch for this id first asks for runtime permission with request
        // code 1, then opens the restore file picker.
        findViewById(R.id.btn_file_bkp).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppConfigActivity.this.handleBackupAction(v, "");
            }
        });
        findViewById(R.id.btn_sync).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Started with ACTION_PICK under syncRequestCode (119). A RESULT_OK return
                // restarts this activity with the "rst" extra set to 1.
                Intent intent = new Intent(activity, BTmainActivity.class);
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(intent, syncRequestCode);
            }
        });
        ((Button) findViewById(R.id.btn_repeat)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each list popup reports the clicked item's view id in msg.arg1. repeatCallback,
                // periodCallback and levelCallback turn that id into a field value.
                ListMenuPopup.showListMenuPopup(activity, v,
                        activity.getString(R.string.calendar_sync_repeat),
                        ListMenuPopup.KIND_4, repeatCallback);
            }
        });
        ((Button) findViewById(R.id.btn_period)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListMenuPopup.showListMenuPopup(activity, v,
                        activity.getString(R.string.alarm_period), ListMenuPopup.KIND_5,
                        periodCallback);
            }
        });
        ((Button) findViewById(R.id.btn_level)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ListMenuPopup.showListMenuPopup(activity, v,
                        activity.getString(R.string.alarm_level), ListMenuPopup.KIND_6,
                        levelCallback);
            }
        });
        ((Button) findViewById(R.id.btnStartHour)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the current hour as "h", 0 as "m", 60 as "mg", and this button's id as
                // "svi". Both hour buttons use request code 12763, so onActivityResult tells them
                // apart by the "svi" it gets back.
                Intent intent = new Intent(getApplicationContext(), TimePickerDlgAct.class);
                intent.putExtra("h", AppConfigActivity.startHour);
                intent.putExtra("m", 0);
                intent.putExtra("mg", 60);
                intent.putExtra("svi", R.id.btnStartHour);
                intent.putExtra("tt", "");
                startActivityForResult(intent, 12763);
            }
        });
        ((Button) findViewById(R.id.btnEndHour)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same as the start-hour picker, but with the end hour and this button's id as
                // "svi".
                Intent intent = new Intent(getApplicationContext(), TimePickerDlgAct.class);
                intent.putExtra("h", AppConfigActivity.endHour);
                intent.putExtra("m", 0);
                intent.putExtra("mg", 60);
                intent.putExtra("svi", R.id.btnEndHour);
                intent.putExtra("tt", "");
                startActivityForResult(intent, 12763);
            }
        });

        // On devices that can neither send SMS nor place calls, the voice section is hidden.
        // onStart and saveSettings skip the auto-action checkbox under the same condition.
        if (!PhoneActions.isSmsCapable(activity)
                && !PhoneActions.isVoiceCapable(activity))
            ((RelativeLayout) findViewById(R.id.voiceLayout))
                    .setVisibility(View.GONE);

        ((Button) findViewById(R.id.btn_ringtone))
            .setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the system ringtone picker for notification sounds. Passing a null
                    // existing URI marks no sound as current. The pick comes back under request
                    // code 121.
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                            RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE
                            , activity.getString(R.string.ringtone));
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                    AppConfigActivity.this.startActivityForResult(intent, 121);
                }});
        ((Button) findViewById(R.id.btn_volume))
            .setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens at the stored default volume, parsed from settingsValues, and with the
                    // current ringtone URI. volumeCallback saves the new level at once through
                    // saveVolume.
                    VolumePopup.showVolumePopup(
                            activity, v, database,
                            Integer.parseInt(settingsValues
                                .getAsString(activity.getString(R.string.default_volume))),
                            ringtoneUri, volumeCallback);
                }});
        ((Button) findViewById(R.id.btn_sync_int))
            .setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Three buttons from the dialog layout. intervalCallback maps them to 15000,
                    // 60000 or 300000 ms and stores the value at once, without waiting for the
                    // save button.
                    ButtonPopup.showButtonsPopup(activity,
                            intervalCallback,
                            R.layout.dlg_sync_int,
                            new int[] {R.id.btn_sync_int1,
                                    R.id.btn_sync_int2,
                                    R.id.btn_sync_int3},
                            activity.getString(R.string.help_sync),
                            v);
                }});
        // Both reminder-type boxes are set from PrefStore before their listener is attached below,
        // so these setChecked calls do not trigger the SMS check.
        if (PrefStore.getSettingFor(activity, activity.getString(R.string.default_reminder))
                .equals("1"))
            ((CheckBox) findViewById(R.id.btn_radio_notif1)).setChecked(true);
        else ((CheckBox) findViewById(R.id.btn_radio_notif1)).setChecked(false);

        if (PrefStore.getSettingFor(activity, activity.getString(R.string.default_notif_type))
                .equals("1"))
            ((CheckBox) findViewById(R.id.btn_radio_notif)).setChecked(true);
        else ((CheckBox) findViewById(R.id.btn_radio_notif)).setChecked(false);

        CompoundButton.OnCheckedChangeListener chListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking a box matters. If the SMS service is missing, both boxes are
                // cleared 120 ms later, after this callback has returned, and the SMS library page
                // opens. Clearing them calls this listener again with false, which does nothing.
                if (isChecked) {
                    ReminderSmsSender smsSender = new ReminderSmsSender();
                    if (!ReminderSmsSender.isSmsServiceAvailable(activity)) {
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ((CheckBox) findViewById(R.id.btn_radio_notif1)).setChecked(false);
                                ((CheckBox) findViewById(R.id.btn_radio_notif)).setChecked(false);
                                ReminderSmsSender.openSmsLibPage(activity);
                            }
                        }, 120);
                    }
                }
            }
        };

        // Stores the default-notification flag as soon as it changes. commit writes synchronously.
        // When onStart sets this box later, the listener is already attached, so any change there
        // writes back the value that was just read.
        CompoundButton.OnCheckedChangeListener notifListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                editor.putBoolean(getString(R.string.def_notif), isChecked);
                editor.commit();
            }
        };
        ((CheckBox) findViewById(R.id.btn_def_notif)).setOnCheckedChangeListener(notifListener);
        ((CheckBox) findViewById(R.id.btn_radio_notif1)).setOnCheckedChangeListener(chListener);
        ((CheckBox) findViewById(R.id.btn_radio_notif)).setOnCheckedChangeListener(chListener);

        findViewById(R.id.txtRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store URL held in resources with whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_play_store)));
                startActivity(intent);
            }
        });
        findViewById(R.id.txtPurchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase screen with no request code, so nothing comes back to
                // onActivityResult.
                Intent it = new Intent(activity, PurchaseProdAct.class);
                startActivity(it);
            }
        });

        // Any exception from StoreHelper is swallowed. The version text and info button may then
        // stay unset, but the rest of onCreate still runs.
        try {
            final StoreHelper shelper = new StoreHelper();
            shelper.showVersionName(getApplicationContext(), (TextView)findViewById(R.id.txtVersion));
            findViewById(R.id.btn_info_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shelper.openStoreListing(activity, "", false);
                }
            });
        } catch (Exception e) {}

        // This local shared-preferences handle hides the PrefStore field named prefs for the rest
        // of onCreate. The title shown here is read from the same key that titleCallback writes.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        ((TextView) findViewById(R.id.txtTitle)).setText(prefs.getString(getString(R.string.app_title_entry), ""));

        findViewById(R.id.btnTimeRange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers eleven item ids for the first view range. firstIconCallback stores the
                // chosen index and label.
                TimeRangePopup.showRangePopup(activity, v, activity.getString(R.string.def_view),
                        R.layout.dlg_view_btn_first_range,
                        new int[]{R.id.gmPrioMenuNoPrio,
                                R.id.gmPrioMenuVerde,
                                R.id.gmPrioMenurojo,
                                R.id.gmPrioMenuAmarillo,
                                R.id.gmPrioMenuOrange,
                                R.id.gmPrioMenuMarron,
                                R.id.gmPrioMenuLila,
                                R.id.gmPrioMenuAzul,
                                R.id.gmPrioMenuRosa,
                                R.id.gmPrioMenuGris,
                                R.id.gmPrioMenuGris2
                        },
                        firstIconCallback);
            }
        });
        findViewById(R.id.btnTimeRange1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second range needs SMS. Without SMS capability the click does nothing.
                // Without the SMS service the library page opens instead of the popup.
                if (!PhoneActions.isSmsCapable(activity)) return;
                ReminderSmsSender smsSender = new ReminderSmsSender();
                if (!ReminderSmsSender.isSmsServiceAvailable(activity)) {
                    new Handler().post(new Runnable() {
                        public void run() {
                            ReminderSmsSender.openSmsLibPage(activity);
                        }
                    });
                    return;
                }
                // This list has ten item ids: it leaves out gmPrioMenuVerde, which the first
                // range's list includes.
                TimeRangePopup.showRangePopup(activity, v, activity.getString(R.string.def_sms_view),
                        R.layout.dlg_view_btn_first_range1,
                        new int[]{R.id.gmPrioMenuNoPrio,
                                R.id.gmPrioMenurojo,
                                R.id.gmPrioMenuAmarillo,
                                R.id.gmPrioMenuOrange,
                                R.id.gmPrioMenuMarron,
                                R.id.gmPrioMenuLila,
                                R.id.gmPrioMenuAzul,
                                R.id.gmPrioMenuRosa,
                                R.id.gmPrioMenuGris,
                                R.id.gmPrioMenuGris2
                        },
                        secondIconCallback);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The "rst" extra is removed after it is read, so the battery prompt below can show only
        // on the first onStart after a self-restart, not on later starts of the same instance.
        int restart = 0;
        try {
            restart = getIntent().getIntExtra("rst", 0);
            getIntent().removeExtra("rst");
        } catch (Exception e) {}
        // The prompt shows only after a restart, when DiscountRecords reports an upcoming reminder
        // and battery optimizations are not already ignored. Confirming asks the system to ignore
        // them.
        if (restart == 1 && DiscountRecords.hasUpcomingReminder(activity, database)) {
            final PowerHelper powerHelper = new PowerHelper();
            if (!powerHelper.isIgnoringBatteryOptimizations(activity)) {
                ThemeUtils.showConfirmDialog(activity, activity.getString(R.string.power_helper_info), null,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                powerHelper.requestIgnoreBatteryOptimization(activity);
                                return false;
                            }
                        });
            }
        }
        // Reloaded on every start, so values changed by a child screen or a restore are shown
        // again.
        settingsValues = PrefStore.loadSettings(getApplicationContext());
        if (folderPath.trim().equals("")) folderPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fldrTxt = folderPath.replace("/mnt", "");
        if (fldrTxt.length() > 12)
            fldrTxt.substring(0, 7);

        // Sets the cloud toggle from the stored "ntbcp" flag and attaches its listener. This runs
        // on every start.
        setupNotificationToggle();

        // A missing or non-numeric stored value leaves -1. TimeRangePopup then gives the label and
        // icon for -1.
        firstIcon = -1;
        try {
            firstIcon = Integer.parseInt(PrefStore.getSettingFor(activity, getString(R.string.def_view_icon)));
        } catch (Exception e) {}
        ((TextView) findViewById(R.id.view_first_range)).setText(TimeRangePopup.rangeLabel(activity, firstIcon));
        updateFirstIcon();

        // Same as the first range, but read from the def_view_icon1 setting.
        secondIcon = -1;
        try {
            secondIcon = Integer.parseInt(PrefStore.getSettingFor(activity, getString(R.string.def_view_icon1)));
        } catch (Exception e) {}
        ((TextView) findViewById(R.id.view_second_range)).setText(TimeRangePopup.rangeLabel(activity, secondIcon));
        updateSecondIcon();

        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        getResources().getDimensionPixelSize(R.dimen.popup_width);
        Calendar.getInstance();

        // Loads the hours only while they are at -1, which is the first start after onCreate.
        // Later starts keep an hour picked in this session that has not been saved yet.
        if (startHour == -1) loadTimeSettings();

        // A missing or non-numeric stored repeat value becomes 14 days, the same default
        // saveSettings uses.
        if (repeatDays == -1) {
            try {
                repeatDays = Integer.parseInt(settingsValues.getAsString(
                        activity.getResources().getString(R.string.preference_default_repeat)));
            } catch (Exception e) {
                repeatDays = 14;
            }
        }
        updateRepeatLabel();

        // Only runs when no entry has been chosen in this instance. The button label is the
        // entry's comment followed by its title. Any exception is swallowed and the button keeps
        // its inflated look.
        if (selectedEntryId == -1) {
            try {
                ContentValues item = ColorLookup.getSelected(activity, database);
                showEntry(selectedEntryId = item.getAsLong("_id"),
                        item.getAsInteger(getResources().getString(R.string.val_icon)),
                        item.getAsString(getResources().getString(R.string.val_comment))
                        + item.getAsString(getResources().getString(R.string.val_title)));
            } catch (Exception e) {}
        }

        // The period is read from settings only when none has been picked yet. updatePeriodLabel
        // ignores names it does not know.
        if (periodType == null || periodType.isEmpty())
            periodType = settingsValues.getAsString(activity.getResources().getString(R.string.default_period));
        updatePeriodLabel();

        // The level is read from settings only when none has been picked yet.
        if (levelSetting == -1)
            levelSetting = settingsValues.getAsInteger(getResources().getString(R.string.default_level));
        updateLevelLabel();

        // The default-notification flag is treated as on when it has never been stored.
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean(getString(R.string.def_notif), true))
            ((CheckBox) findViewById(R.id.btn_def_notif)).setChecked(true);
        else ((CheckBox) findViewById(R.id.btn_def_notif)).setChecked(false);

        // The auto-action box is checked only when the stored value is "Y" after trimming. Any
        // other value leaves it unchecked.
        if (PhoneActions.isSmsCapable(activity) || PhoneActions.isVoiceCapable(activity)) {
            if (settingsValues.getAsString(getResources().getString(R.string.preference_default_auto_action))
                    .trim().equals("Y"))
                ((CheckBox) findViewById(R.id.btn_confirm)).setChecked(true);
            else ((CheckBox) findViewById(R.id.btn_confirm)).setChecked(false);
        }

        // Makes sure the backup folder exists. A failure to create it is ignored here.
        File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            try {
                folder.mkdirs();
            } catch (Exception e) {}
        }

        // Title and URI come from settings only if no ringtone has been picked in this instance. A
        // null or empty title is shown as "?".
        if (ringtoneTitle == null)
            ringtoneTitle = settingsValues.getAsString(
                    getApplicationContext().getResources().getString(R.string.default_ringtone_title));
        if (ringtoneUri == null)
            ringtoneUri = settingsValues.getAsString(
                    getApplicationContext().getResources().getString(R.string.default_ringtone_uri));
        if (ringtoneTitle == null) ringtoneTitle = "?";
        if (ringtoneTitle.isEmpty()) ringtoneTitle = "?";
        ((Button) findViewById(R.id.btn_ringtone)).setText(ringtoneTitle);

        // The percentage uses integer division against the music stream's maximum. For example, a
        // stored 7 with a maximum of 15 gives 700 / 15 = 46 %.
        int volume = Integer.parseInt(settingsValues.getAsString(
                getApplicationContext().getResources().getString(R.string.default_volume)));
        AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        ((Button) findViewById(R.id.btn_volume))
                .setText(volume * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + " %");

        // Defaults to 10000 ms when the setting is missing or not a number. getIntervalLabelRes
        // turns, say, 60000 into the one-minute label.
        int interval = 10000;
        try {
            interval = Integer.parseInt(PrefStore.getSettingFor(activity,
                    activity.getString(R.string.preference_sync_interval)));
        } catch (Exception e) {}
        ((Button) findViewById(R.id.btn_sync_int)).setText(activity.getString(getIntervalLabelRes(interval)));

        // The stored default message is filled in only when the field is empty, so text already in
        // the field is kept. Its first word is then coloured.
        if (((EditText) findViewById(R.id.edit_text_main_message)).getText().toString() == null
                || ((EditText) findViewById(R.id.edit_text_main_message)).getText().toString().isEmpty())
            ((EditText) findViewById(R.id.edit_text_main_message))
                    .setText(settingsValues.getAsString(activity.getString(R.string.default_main_text)));
        highlightFirstWord();

        String lastSync = settingsValues.getAsString(
                getApplicationContext().getResources().getString(R.string.preference_last_sync));
        // The last sync is stored as epoch milliseconds in a string, and values of three
        // characters or fewer are not shown. The format gives day of month, abbreviated month
        // name, four-digit year and 24-hour time in the default locale.
        if (lastSync != null && lastSync.trim().length() > 3) {
            long lastSyncMillis = Long.parseLong(lastSync);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastSyncMillis);
            ((TextView) findViewById(R.id.txtLastSync))
                    .setText(String.format(Locale.getDefault(), "%te-%tb-%tY %tR", cal, cal, cal, cal));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ad lifecycle calls are forwarded only when an ad view exists.
        if (adView != null) adView.resume();
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) adView.destroy();
        // Closes the database helper that this activity, its callbacks and FileTask share.
        if (database != null) database.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For 3894 on Android 13 or later, the app's notification settings open whatever the grant
        // result was. Request code 6 from the notification toggle has no branch here.
        if (requestCode == 3894) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivityForResult(intent, 9999);
                return;
            }
        } else if (requestCode == 1
                && PermissionUtil.handlePermissionResult(this, new Handler(), requestCode, permissions, grantResults) == 0) {
            // Request code 1 comes from the restore button. When handlePermissionResult returns 0,
            // the restore branch of handleBackupAction runs again.
            handleBackupAction(findViewById(R.id.btn_file_bkp), "");
        }
    }

    /**
     * Start at -2. onStart sets each to -1 and then to the stored index when one parses.
     */
    int firstIcon = -2;
    int secondIcon = -2;
    Handler.Callback firstIconCallback = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            // A message without a label object changes nothing. Otherwise msg.arg1 is the chosen
            // index and msg.obj the text to show. The index is stored at once in PrefStore.
            if (null == msg.obj) return true;
            firstIcon = msg.arg1;
            ((TextView) findViewById(R.id.view_first_range))
                    .setText((String) msg.obj);
            updateFirstIcon();

            PrefStore.saveSettingFor(activity,
            getString(R.string.def_view_icon), ""+firstIcon);

            return true;
        }
    };
    /**
     * Same contract as firstIconCallback, for the second range and its own setting key.
     */
    Handler.Callback secondIconCallback = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if (null == msg.obj) return true;
            secondIcon = msg.arg1;
            ((TextView) findViewById(R.id.view_second_range))
                    .setText((String) msg.obj);
            updateSecondIcon();

            PrefStore.saveSettingFor(activity,
            getString(R.string.def_view_icon1), ""+secondIcon);

            return true;
        }
    };
    /**
     * Request code for the sync screen, matched in onActivityResult.
     */
    final int syncRequestCode = 119;

    /**
     * The icon resource comes from TimeRangePopup for the current index, -1 included.
     */
    private void updateFirstIcon() {
        ((ImageView) findViewById(R.id.view_first_icon))
                .setImageResource(TimeRangePopup.rangeIconRes(activity, firstIcon));
    }

    private void updateSecondIcon() {
        ((ImageView) findViewById(R.id.view_second_icon))
                .setImageResource(TimeRangePopup.rangeIconRes(activity, secondIcon));
    }

    /**
     * Dispatches on the clicked view's id. It returns false only for the folder-chooser button,
     * and true otherwise, including when a permission request is still pending.
     */
    public boolean handleBackupAction(View v, String s) {
        if (v.getId() == R.id.btn_save_backup) {
            new PermissionHelper().selectBackupFolder(activity);
            return false;
        }
        if (v.getId() == R.id.btn_file) {
            PermissionHelper permissionHelper = new PermissionHelper();
            // With folder access held, a backup runs in the background. Otherwise access is
            // requested, and a later grant under request code 17033 starts the backup.
            if (true == permissionHelper
                    .hasPermission(activity)) {
                FileTask backupTask = new FileTask(BACKUP_TASK, getResources().getString(R.string.backup_in_progress));
                backupTask.execute();

            } else permissionHelper
                    .requestFolderAccess(activity);
        }
        else if (v.getId() == R.id.btn_file_bkp) {
            // When this returns true the method stops. onRequestPermissionsResult with request
            // code 1 comes back here.
            if (true == PermissionUtil.requestPermissions(this,
                    new Handler(), 1)) return true;

            getSharedPreferences(getPackageName(), MODE_PRIVATE);
            PermissionHelper permissionHelper = new PermissionHelper();
            // Without folder access the restore picker opens with no starting location. With
            // access it starts in the granted folder. The pick returns under request code 17034.
            if (!permissionHelper
                    .hasPermission(activity))
                permissionHelper.pickRestoreFile(activity, null);
            else permissionHelper.pickRestoreFile(activity,
                        permissionHelper
                                .getFolderUri(activity));
        }
        return true;
    }

    /**
     * Each setting is a row in the settings table whose name column matches the setting's resource
     * string. update only changes rows that already exist. The method finishes the activity
     * whatever view is passed: the result is RESULT_OK for save, RESULT_CANCELED for cancel, and
     * left unset for any other view.
     */
    public boolean saveSettings(View v) {
        AutoCompleteTextView view
            = (AutoCompleteTextView) findViewById(R.id.autoActCnt);
        if (v.getId() == R.id.btn_save) {
            database
            .getWritableDatabase()
            .setVersion(1);

            database.getWritableDatabase()
                    .setLocale(Locale.getDefault());
            database
            .getWritableDatabase()
                    .setLockingEnabled(true);

            // values and whereClause are reused for each row. values is cleared before each put so
            // one row's value never goes into the next update.
            ContentValues values = new ContentValues();
            String table = getApplicationContext()
                    .getResources()
                    .getString(R.string.table_settings);
            String[] settingName = new String[]
                    {getApplicationContext()
                    .getResources()
                    .getString(R.string.preference_default_start_hour)};
            // The setting name is passed as a bound argument to the "name = ?" clause, not pasted
            // into the SQL.
            String whereClause =
                    getApplicationContext()
                    .getResources()
                    .getString(R.string.val_name)
                    + " = ?";
            // 1. default start hour
            values.clear();
            // Step 1 stores the start hour as it stands, before the range check in step 2.
            values.put(activity.getString(R.string.val_value)
                    , ""+startHour);
            database.getWritableDatabase()
                .update(table, values,
                whereClause, settingName);
            // 2. default end hour
            settingName = new String[]
                    {getApplicationContext()
                    .getResources()
                    .getString(R.string.preference_default_end_hour)};
            {
                // Corrects the pair before the end hour is stored. A start outside 0..23 becomes
                // 8. An end outside 0..24, or not after the start, becomes start + 10; for example
                // start 9 with end 7 stores 19.
                if (startHour < 0 || startHour > 23) startHour = 8;
                if (endHour < 0 || endHour > 24 || endHour <= startHour)
                    endHour = startHour + 10;
                values.clear();
                values.put(activity.getString(R.string.val_value)
                        , ""+endHour);
                database.getWritableDatabase()
                    .update(table, values,
                    whereClause, settingName);
            }
            // 3. default days repeat
            values.clear();
            // An unset repeat period is saved as 14 days.
            if (repeatDays == -1)
                repeatDays = 2 * 7;
            values.clear();
            values.put(getApplicationContext()
                    .getResources().
                    getString(R.string.val_value),
                repeatDays);
            whereClause =
                getApplicationContext()
                .getResources()
                .getString(R.string.val_name)
                + " = ?";
            settingName = new String[]
                    {getApplicationContext()
                    .getResources()
                    .getString(R.string.preference_default_repeat)};
            database.getWritableDatabase()
                .update(table, values,
                whereClause, settingName);
            // 4. default action entry id
            ColorLookup.setSelected(activity, database, selectedEntryId);
            // 5. default period
            values.clear();
            // Stores the period name as picked, for example "WEEK", or the value loaded in
            // onStart.
            values.put(getApplicationContext()
                    .getResources()
                    .getString(R.string.val_value),
                this.periodType);
            whereClause =
                getApplicationContext()
                .getResources()
                .getString(R.string.val_name)
                + " = ?";
            settingName = new String[]
                    {getApplicationContext()
                    .getResources()
                    .getString(R.string.default_period)};
            database.getWritableDatabase()
                .update(table, values,
                whereClause, settingName);
            // 6. default level
            values.clear();
            // Stores the level as picked, or the value loaded in onStart. The values come from
            // integer resources.
            values.put(getApplicationContext()
                    .getResources()
                    .getString(R.string.val_value),
                this.levelSetting);
            whereClause =
                getApplicationContext()
                .getResources()
                .getString(R.string.val_name)
                + " = ?";
            settingName = new String[]
                    {getApplicationContext()
                    .getResources()
                    .getString(R.string.default_level)};
            database.getWritableDatabase()
                .update(table, values,
                whereClause, settingName);
            // 7. default auto action
            if (PhoneActions.isSmsCapable(activity)
                || PhoneActions.isVoiceCapable(activity)) {
                // Step 7 runs only on devices with SMS or voice, matching where the checkbox is
                // shown. The value is "Y" or "N".
                values.clear();
                if (((CheckBox) findViewById(
                        R.id.btn_confirm)).isChecked())
                    values.put(
                        getResources().getString(R.string.val_value),
                        "Y");
                else values.put(
                        getResources().getString(R.string.val_value),
                        "N");
                whereClause =
                    getResources().getString(R.string.val_name)
                    + " = ?";
                settingName = new String[]
                        {getResources().getString(R.string.preference_default_auto_action)};
                database.getWritableDatabase()
                    .update(table, values,
                    whereClause, settingName);
            }


            // alarm type default
            if (((CheckBox) findViewById(R.id.btn_radio_notif1))
                    .isChecked()) {
                // Reminder type flags go to PrefStore as "1" or "0", not to the table.
                prefs.setSetting(activity.getString(R.string.default_reminder), "1");
            } else prefs.setSetting(activity.getString(R.string.default_reminder), "0");

            // The notification-type flag goes to PrefStore, like the reminder flag above.
            if (((CheckBox) findViewById(R.id.btn_radio_notif))
                    .isChecked()) {
                prefs.setSetting(activity.getString(R.string.default_notif_type), "1");
            } else prefs.setSetting(activity.getString(R.string.default_notif_type), "0");


            // 8. default ringtone
            values.clear();
            // Title and URI are stored as two rows. After a picker returned no URI, the URI value
            // is null.
            values.put(getResources().getString(R.string.val_value)
                    , ringtoneTitle);
            whereClause =
                getApplicationContext()
                    .getResources()
                    .getString(R.string.val_name)
                + " = ?";
            settingName = new String[]
                    {getResources().getString(R.string.default_ringtone_title)};
            database.getWritableDatabase()
                    .update(table, values,
                    whereClause, settingName);

            values.clear();
            values.put(getResources().getString(R.string.val_value)
                    , ringtoneUri);
            whereClause =
                getApplicationContext()
                    .getResources()
                    .getString(R.string.val_name)
                + " = ?";
            settingName = new String[]
                    {getResources().getString(R.string.default_ringtone_uri)};
            database.getWritableDatabase()
                    .update(table, values,
                            whereClause, settingName);


            // The message is saved trimmed, and only when the field is not empty. Clearing the
            // field leaves the stored text unchanged.
            if (((EditText) findViewById(R.id.edit_text_main_message)).getText().toString() != null &&
                    !((EditText) findViewById(R.id.edit_text_main_message)).getText().toString().isEmpty()) {
                values.clear();
                values.put(getResources().getString(R.string.val_value)
                        , ((EditText) findViewById(R.id.edit_text_main_message)).getText().toString().trim());
                whereClause =
                        getApplicationContext()
                                .getResources()
                                .getString(R.string.val_name)
                                + " = ?";
                settingName = new String[]
                        {getResources()
                                .getString(R.string.default_main_text)};
                database.getWritableDatabase()
                        .update(table, values,
                                whereClause, settingName);
            }
        }
        if (v.getId() == R.id.btn_save) {
            // A changed start or end hour, compared with what loadTimeSettings first read, records
            // a stamp with the current time and 1 through AlarmScheduler. If the hours were never
            // loaded, nothing is recorded.
            if ((null != cachedStartHour &&
                    cachedStartHour.intValue() != AppConfigActivity.startHour) ||
                (null != cachedEndHour &&
                 cachedEndHour.intValue() != AppConfigActivity.endHour)) {
                // working hours changed: reschedule
                AlarmScheduler alarmScheduler = new AlarmScheduler();
                alarmScheduler.saveStamp(activity,
                        System.currentTimeMillis(), 1);
            }
            setResult(RESULT_OK);
        }
        else if (v.getId() == R.id.btn_cancel) setResult(RESULT_CANCELED);

        // Reached for every view, so calling this method always closes the screen.
        finish();
        return false;
    }

    /**
     * Writes the default volume row at once, not on save. It reloads settingsValues so the next
     * volume popup opens at this value, then updates the button's percentage as onStart does.
     */
    public void saveVolume(int volume) {
        String table = activity.getString(R.string.table_settings);
        ContentValues values = new ContentValues();
        values.clear();
        values.put(activity.getString(R.string.val_value)
                , ""+volume);
        String whereClause =
            activity.getString(R.string.val_name)
            + " = ?";
        String[] settingName = new String[]
                {activity.getString(R.string.default_volume)};
        database.getWritableDatabase()
            .update(table, values,
            whereClause, settingName);

        settingsValues = PrefStore.loadSettings(getApplicationContext());
        // show volume as percent on the button
        AudioManager audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        ((Button) findViewById(R.id.btn_volume))
                .setText((volume * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) + " %");
    }

    Handler.Callback volumeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.arg1 carries the volume level chosen in the popup.
            saveVolume(msg.arg1);
            return true;
        }
    };

    Handler.Callback entryCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be a boxed long for the cast. An id that ColorLookup cannot find
            // returns false and changes nothing.
            long id_action = (long) msg.obj;
            ContentValues item =
                ColorLookup.findEntry(id_action, activity, database);
            if (null == item)
                return false;
            String s = item.getAsString(
                    getResources().getString(R.string.val_comment))
                + item.getAsString(
                    getResources().getString(R.string.val_title));

            showEntry(id_action,
            item.getAsInteger(
                getResources().getString(R.string.val_icon)), s);
            return true;
        }
    };
    /**
     * Shows the entry with a background chosen from its icon type and white text. It records the
     * id, which saveSettings later passes to ColorLookup.setSelected.
     */
    private void showEntry(long entryId, int icontype, String s) {
        ((Button) activity.findViewById(R.id.btn_entry_selected))
            .setBackgroundResource(
                ColorLookup.getBackgroundRes(activity, icontype));
        ((Button) activity.findViewById(R.id.btn_entry_selected))
        .setTextColor(Color.WHITE);

        ((Button) activity.findViewById(R.id.btn_entry_selected))
            .setText(s);
        selectedEntryId = entryId;
    }

    Handler.Callback repeatCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Maps the clicked id to whole weeks in days: 7, 14, 21 or 28. updateRepeatLabel
            // recognises exactly these values. Other ids leave repeatDays as it was.
            switch (msg.arg1) {
            case R.id.btn_repeat_days1:
                repeatDays = 7;
                break;
            case R.id.btn_repeat_days2:
                repeatDays = 7 * 2;
                break;
            case R.id.btn_repeat_days3:
                repeatDays = 7 * 3;
                break;
            case R.id.btn_repeat_days4:
                repeatDays = 7 * 4;
                break;
            default:
                return true;
            }
            updateRepeatLabel();
            return true;
        }
    };
    Handler.Callback periodCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Stores the period as a name string, which updatePeriodLabel maps back to a label.
            // Unknown ids change nothing.
            switch (msg.arg1) {
            case R.id.btn_period_day:
                periodType = "DAY";
                break;
            case R.id.btn_period_month:
                periodType = "MONTH";
                break;
            case R.id.btn_period_week:
                periodType = "WEEK";
                break;
            case R.id.btn_period_year:
                periodType = "YEAR";
                break;
            case R.id.btn_period_always:
                periodType = "ALWAYS";
                break;
            default:
                return true;
            }
            updatePeriodLabel();
            return true;
        }
    };
    Handler.Callback levelCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Level values come from integer resources, and updateLevelLabel compares against the
            // same resources. Unknown ids change nothing.
            switch (msg.arg1) {
            case R.id.btn_level1:
                levelSetting = getResources().getInteger(R.integer.alarm_level_value1);
                break;
            case R.id.btn_level2:
                levelSetting = getResources().getInteger(R.integer.alarm_level_value2);
                break;
            case R.id.btn_level3:
                levelSetting = getResources().getInteger(R.integer.alarm_level_value3);
                break;
            default:
                return true;
            }
            updateLevelLabel();
            return true;
        }
    };
    Handler.Callback intervalCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int interval;
            // Intervals are in milliseconds. Any id other than the three buttons gives 0.
            switch (msg.arg1) {
            case R.id.btn_sync_int1:
                interval = 15000;
                break;
            case R.id.btn_sync_int2:
                interval = 60000;
                break;
            case R.id.btn_sync_int3:
                interval = 300000;
                break;
            default:
                interval = 0;
                break;
            }
            ((Button) findViewById(R.id.btn_sync_int))
                    .setText(activity.getString(getIntervalLabelRes(interval)));
            // The interval is written to PrefStore at once, not by saveSettings.
            PrefStore.saveSettingFor(activity,
                activity.getString(R.string.preference_sync_interval), ""+interval);
            return true;
        }
    };
    Handler.Callback titleCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Anything that is not a String, null included, returns false and changes nothing.
            if (!(msg.obj instanceof String)) return false;
            String s = (null == msg.obj)? "" : (String) msg.obj;
            // Titles longer than 32 characters are cut to their first 31. For example, a
            // 40-character title keeps characters 0 to 30.
            if ((!s.isEmpty()) && (s.length() > 32))
                s = s.substring(0, 32 - 1);
            // Stored under the same key that onCreate reads for the title view.
            SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
            editor.putString(getString(R.string.app_title_entry), s);
            editor.commit();
            ((TextView) findViewById(R.id.txtTitle)).setText(s);
            return true;
        }
    };
    /**
     * Null means no ringtone has been picked in this instance, which lets onStart fill both from
     * settings.
     */
    String ringtoneTitle = null,
            ringtoneUri = null;


    /**
     * -1 and "" mean "not chosen yet". onStart fills only fields that still hold these values, and
     * saveSettings writes whatever they hold.
     */
    private long selectedEntryId = -1;
    private int repeatDays = -1;
    private String periodType = "";
    private int levelSetting = -1;

    // maps a sync interval in milliseconds to its label
    private int getIntervalLabelRes(int interval) {
        // Only the seven listed intervals have labels. Any other value, for example 0, returns -1.
        switch (interval) {
            case 3000:
                return R.string.interval_3_sec;
            case 5000:
                return R.string.interval_5_sec;
            case 10000:
                return R.string.interval_10_sec;
            case 15000:
                return R.string.interval_15_sec;
            case 30000:
                return R.string.interval_30_sec;
            case 60000:
                return R.string.interval_1_min;
            case 300000:
                return R.string.interval_5_min;
            default:
                return -1;
        }
    }

    /**
     * An empty or unknown period name leaves the button text as it was.
     */
    private void updatePeriodLabel() {
        if (periodType != null && !periodType.isEmpty()) {
            int labelRes;
            if (periodType.equals("ALWAYS")) labelRes = R.string.period_always;
            else if (periodType.equals("DAY")) labelRes = R.string.period_day;
            else if (periodType.equals("WEEK")) labelRes = R.string.period_week;
            else if (periodType.equals("MONTH")) labelRes = R.string.period_month;
            else if (periodType.equals("YEAR")) labelRes = R.string.period_year;
            else labelRes = -1;
            if (labelRes != -1)
                ((Button) activity.findViewById(R.id.btn_period)).setText(activity.getString(labelRes));
        }
    }

    private void updateRepeatLabel() {
        // Only 7, 14, 21 and 28 days have labels. Any other value leaves the button text as it
        // was.
        if (repeatDays != -1) {
            int labelRes;
            if (repeatDays == 7) labelRes = R.string.repeat_1_week;
            else if (repeatDays == 14) labelRes = R.string.repeat_2_weeks;
            else if (repeatDays == 21) labelRes = R.string.repeat_3_weeks;
            else if (repeatDays == 28) labelRes = R.string.repeat_4_weeks;
            else labelRes = -1;
            if (labelRes != -1)
                ((Button) activity.findViewById(R.id.btn_repeat)).setText(activity.getString(labelRes));
        }
    }

    private void updateLevelLabel() {
        int labelRes;
        // The checks run in the order value3, value2, value1. A level matching none of them
        // returns without touching the button.
        if (levelSetting == getResources().getInteger(R.integer.alarm_level_value3)) labelRes = R.string.alarm_level_3;
        else if (levelSetting == getResources().getInteger(R.integer.alarm_level_value2)) labelRes = R.string.alarm_level_2;
        else {
            if (levelSetting != getResources().getInteger(R.integer.alarm_level_value1)) return;
            labelRes = R.string.alarm_level_1;
        }
        if (labelRes != -1)
            ((Button) activity.findViewById(R.id.btn_level)).setText(activity.getString(labelRes));
    }

    // colors the first word of the main message
    private void highlightFirstWord() {
        // The first word runs up to the first comma or space. For example, "Hello, see you"
        // colours characters 0 to 4, "Hello". The field is then replaced with the trimmed text.
        String text = ((EditText) findViewById(R.id.edit_text_main_message)).getText().toString().trim();
        String firstWord = text.split("[, ]")[0];
        // An empty message splits to one empty string, so nothing is coloured.
        if (firstWord != null && !firstWord.isEmpty()) {
            Spannable spannable = new SpannableString(text);
            int color = ThemeUtils.getThemeColor(activity, R.attr.highlightTextColor);
            spannable.setSpan(new ForegroundColorSpan(color), 0, firstWord.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((EditText) findViewById(R.id.edit_text_main_message)).setText(spannable);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        // The sign-in result is handled whatever its result code. Every other request code below
        // is handled only on RESULT_OK.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (responseCode == RESULT_OK && data != null) {
                handleSignInResult(data);
            } else {
                ((CheckBox) findViewById(R.id.btn_notif)).setChecked(false);
                ThemeUtils.showProgressDialog(activity,
                    getString(R.string.google_drive_test_error));
            }
            return;
        }
        if (responseCode == RESULT_OK) {
            if (requestCode == 34290) {
                // After 300 ms this instance finishes and a fresh one starts with a fade, so
                // onCreate applies the new theme when it inflates the layout.
                if (data.getIntExtra("idx", -1) >= 0) { // theme was changed
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                            startActivity(new Intent(activity, activity.getClass()));
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }, 300);
                }
            } else {
                // Folder access was granted. The stored storage path is migrated only if access is
                // now actually held.
                if (requestCode == 17032) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    permissionHelper.handleResult(activity, data);
                    if (!permissionHelper.hasPermission(activity)) return;
                    PrefStore.migrateStoragePath(activity);
                    return;
                }
                // Same handling as 17032, then a backup run starts.
                if (requestCode == 17033) {
                    PermissionHelper permissionHelper = new PermissionHelper();
                    permissionHelper.handleResult(activity, data);
                    if (!permissionHelper.hasPermission(activity)) return;
                    PrefStore.migrateStoragePath(activity);

                    FileTask backupTask = new FileTask(BACKUP_TASK, getResources().getString(R.string.backup_in_progress));
                    backupTask.execute();
                } else {
                    if (requestCode == 17034) {
                        // Get the picked URI
                        PermissionHelper permissionHelper = new PermissionHelper();
                        // The picked restore file's URI is persisted, then a RESTORE_TASK reads it
                        // from sourceUri. The return skips the checks further down.
                        sourceUri = permissionHelper.getResultUri(activity, data);

                        // Persist the URI
                        permissionHelper.persistUri(
                                getApplicationContext(), sourceUri);

                        try {
                            FileTask backupTask = new FileTask(RESTORE_TASK, getResources().getString(R.string.restore_in_progress));
                            backupTask.execute();
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                    if (requestCode != 31043
                            && requestCode == getResources().getInteger(R.integer.edit_folder_request)) {

                        // The new backup folder from the edit-folder screen is kept in folderPath
                        // and written to the backup-folder row at once.
                        folderPath = data.getStringExtra(
                            getResources()
                            .getString(R.string.preference_backup_folder));
                        String fldrTxt = folderPath.replace("/mnt", "");
                        if (fldrTxt.length() > 12)
                            fldrTxt.substring(0, 7);
                        String table = getApplicationContext()
                                .getResources()
                                .getString(R.string.table_settings);
                        ContentValues values = new ContentValues();
                        values.put(getResources().getString(R.string.val_value)
                                , folderPath);
                        String whereClause =
                                getApplicationContext()
                                        .getResources()
                                        .getString(R.string.val_name)
                                        + " = ?";
                        String[] settingName = new String[]
                                {getResources()
                                        .getString(R.string.preference_backup_folder)};
                        database.getWritableDatabase()
                                .update(table, values,
                                        whereClause, settingName);
                    }
                }
            }

            // Without the backup-folder extra nothing happens. Otherwise backupName is set and a
            // restore run starts.
            if (requestCode == 83928) {
                if (!data.hasExtra(getResources().getString(R.string.preference_backup_folder)))
                    return;
                backupName = data.getStringExtra(getResources().getString(R.string.preference_backup_folder));
                FileTask backupTask = new FileTask(RESTORE_TASK, getResources().getString(R.string.restore_in_progress));
                backupTask.execute();
            }



            if (requestCode == 121) {
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    this.ringtoneTitle = (String) (Object) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_TYPE);
                    Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
                    // The title comes from the picked ringtone. Title and URI stay in fields until
                    // saveSettings writes them. With no URI, the stored URI becomes null.
                    this.ringtoneTitle = ringtone.getTitle(getApplicationContext());
                    if (null != uri) this.ringtoneUri = uri.toString();
                    else this.ringtoneUri = null;
                    if (ringtoneTitle != null) {
                        ((Button) findViewById(R.id.btn_ringtone)).setText(ringtoneTitle);
                    } else
                        ((Button) findViewById(R.id.btn_ringtone)).setText("-");
            }
            if (requestCode == 12763) {
                // The result needs an "svi" extra and values other than -1 for "h" and "m".
                // Otherwise it is ignored.
                if (!data.hasExtra("svi")
                || data.getIntExtra("h", -1) == -1
                || data.getIntExtra("m", -1) == -1)
                    return;
                // "svi" echoes the button that opened the picker, so it picks which static hour to
                // set. The button shows that hour with minutes and seconds at zero.
                if (data.getIntExtra("svi", -1) == R.id.btnStartHour) {
                    Calendar cal = Calendar.getInstance();
                    AppConfigActivity.startHour = data.getIntExtra("h", 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.HOUR_OF_DAY, AppConfigActivity.startHour);
                    cal.set(Calendar.MINUTE, 0);
                    ((Button) findViewById(R.id.btnStartHour))
                            .setText(TimeFormat.formatTime(getApplicationContext(),
                            cal));
                }
                else if (data.getIntExtra("svi", -1) == R.id.btnEndHour) {
                    Calendar cal = Calendar.getInstance();
                    AppConfigActivity.endHour = data.getIntExtra("h", 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.HOUR_OF_DAY, AppConfigActivity.endHour);
                    cal.set(Calendar.MINUTE, 0);
                    ((Button) findViewById(R.id.btnEndHour))
                            .setText(TimeFormat.formatTime(getApplicationContext(),
                                    cal));
                }
            }

            // After syncing, this instance finishes and restarts 400 ms later with "rst" set to 1.
            // That lets onStart of the new instance offer the battery prompt.
            if (requestCode == syncRequestCode) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                        Intent intent = new Intent(activity, activity.getClass())
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("rst", 1);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }, 400);
            }
        }
    }


    /**
     * Parses both hours from PrefStore. Any failure is swallowed. If only the end hour fails,
     * startHour is already set, so onStart will not call this again and the caches stay null.
     */
    private void loadTimeSettings() {
        try {
            startHour = Integer.parseInt(PrefStore.getSettingFor(activity, activity.getString(R.string.preference_default_start_hour)));
            endHour = Integer.parseInt(PrefStore.getSettingFor(activity, activity.getString(R.string.preference_default_end_hour)));
            // Only the first successful load fills the cache, so saveSettings compares against the
            // hours as they were when the screen opened.
            if (cachedStartHour == null) cachedStartHour = new Integer(startHour);
            if (cachedEndHour == null) cachedEndHour = new Integer(endHour);

            // One Calendar is reused for both labels. Minute and second are zeroed so only the
            // hour differs.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, AppConfigActivity.startHour);
            ((Button) findViewById(R.id.btnStartHour))
                    .setText(TimeFormat.formatTime(activity, cal));
            cal.set(Calendar.HOUR_OF_DAY, AppConfigActivity.endHour);
            ((Button) findViewById(R.id.btnEndHour))
                    .setText(TimeFormat.formatTime(activity, cal));
        } catch (Exception e) {}
    }

    /**
     * Matched at the top of onActivityResult before any result-code check.
     */
    private static final int REQUEST_CODE_SIGN_IN = 31047;

    private void startSignIn() {
        // Asks for the account's email and the Drive file scope. The result returns under
        // REQUEST_CODE_SIGN_IN.
        GoogleSignInOptions options =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .build();
        startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    /**
     * On success, a Drive credential and client are built for the signed-in account and "ntbcp" is
     * stored as true. On failure nothing is written, so the flag keeps its earlier value.
     */
    private void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    // Use the authenticated account to build the Drive service.
                    GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(activity,
                            Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                    credential.setSelectedAccount(googleAccount.getAccount());
                    new Drive.Builder(new NetHttpTransport(),
                            new JsonStreamFactory(),
                            credential)
                            .setApplicationName(getString(R.string.app_name))
                            .build();

                    SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                    editor.putBoolean("ntbcp", true);
                    editor.commit();
                })
                .addOnFailureListener(exception -> {
                });
    }
    /**
     * The checkbox reflects the stored "ntbcp" flag. Checking it passes through gates in order,
     * and only a successful sign-in sets the flag. Unchecking clears the flag.
     */
    private void setupNotificationToggle() {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        ((CheckBox) findViewById(R.id.btn_notif))
                .setChecked(prefs.getBoolean("ntbcp", false));

        ((CheckBox) findViewById(R.id.btn_notif)).setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Without an active product the box is cleared again and an information
                        // dialog explains why.
                        if (!ProductExpiry.isNtbcpActive(activity)) {
                            buttonView.setChecked(false);
                            ThemeUtils.showConfirmDialog(activity,
                                    getString(R.string.auth_service_disconnected), null,
                                    new Handler.Callback() {
                                        @Override
                                        public boolean handleMessage(Message msg) {
                                            return false;
                                        }
                                    });
                            return;
                        }
                        // On Android 13 or later, a pending permission request stops here. The box
                        // stays checked, but "ntbcp" is not set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (true == PermissionUtil.requestPermissions(activity, handler,
                                    6))
                                return;
                        }
                        // When notifications are disabled, the app's notification settings open
                        // instead of the sign-in.
                        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());

                            startActivityForResult(intent, 9999);
                            return;
                        }
                        // Sign-in starts only when NetworkUtils reports a connection, meaning a
                        // non-zero value. Otherwise a message is shown and the box is cleared.
                        if (NetworkUtils.isNetworkConnected(activity) != 0)
                            startSignIn();
                        else {
                            ThemeUtils.showProgressDialog(activity, getString(R.string.msg_no_connection));
                            buttonView.setChecked(false);
                        }
                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), MODE_PRIVATE).edit();
                        editor.putBoolean("ntbcp", false);
                        editor.commit();
                    }
                }
            }
        );

        // Shows an information dialog. Its callback does nothing.
        findViewById(R.id.btn_notif_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeUtils.showConfirmDialog(activity,
                    getString(R.string.action_before_disconnect), getString(R.string.auth_service_info),
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            return false;
                        }
                    });
            }
        });
    }

    /**
     * Shows where the last backup went, with a share button, or that it failed. After a backup
     * that produced a name, no folder access or no such file shows nothing.
     */
    public void showFileBackupResultDlg(View v) {
        // The file name is the part of backupName after the last separator. A name without a
        // separator gives "".
        String fileName;
        if (backupName != null && backupName.contains(File.separator))
            fileName = backupName.substring(backupName.lastIndexOf(File.separator) + 1);
        else fileName = "";

        // The backup file is looked up by name under folderPath.
        Uri folderUri = new PermissionHelper().getFolderUri(activity);
        File backupFile = new File(folderPath, fileName);
        // The backup counts as failed when backupName is null or empty.
        boolean failed = backupName == null || backupName.isEmpty();
        // After a backup that produced a name, the method returns without a dialog when no folder
        // access is held or the file is missing.
        if (!failed && (folderUri == null || !backupFile.isFile())) return;

        // The share URI comes from FileProvider. The authority, package name plus ".provider", has
        // to match a provider the app declares, or getUriForFile throws.
        final Uri fileUri = failed ? null
                : FileProvider.getUriForFile(activity, getPackageName() + ".provider", backupFile);
        // The archive is in the app's storage folder on the primary volume.
        String title = getString(R.string.backup_location_internal);

        PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.dlg_backup_result);
        View content = popupHelper.getContentView();
        final PopupWindow popup = popupHelper.getPopupWindow();
        // A named backup shows its file name. A failure shows the error text in the error colour,
        // swaps the save icon for a close icon, and hides the share button.
        if (backupName != null && !backupName.isEmpty()) {
            popupHelper.setMessage(title);
            ((TextView) content.findViewById(R.id.txt_backup_path)).setMaxLines(6);
            ((TextView) content.findViewById(R.id.txt_backup_path)).setText(fileName);
        } else {
            popupHelper.setMessage(" !");
            ((TextView) content.findViewById(R.id.txt_backup_path))
                    .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.errorTextColor));
            ((TextView) content.findViewById(R.id.txt_backup_path)).setText(getString(R.string.backup_failed));
            ((ImageButton) content.findViewById(R.id.btn_save)).setImageResource(R.drawable.ic_close);
            content.findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
        content.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // Shares the archive as binary data with temporary read permission on the URI. The
                // subject line includes the current date and time.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setDataAndType(fileUri, "application/x-binary");
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.app_name) + " - "
                        + getString(R.string.backup_subject) + "  "
                        + TimeFormat.formatDateTime(getApplicationContext(), Calendar.getInstance()));
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_via)));
            }
        });
        content.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        // The popup is anchored to the view passed in and styled for the current theme mode.
        popupHelper.showPopup(activity, v, ThemeUtils.getThemeMode(activity));
    }

    /**
     * Runs one backup or restore off the main thread. The progress overlay is shown in
     * onPreExecute and hidden in onPostExecute, where the outcome is reported. The returned
     * Integer is always 1, and the outcome travels in backupName and success instead.
     */
    class FileTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Set only by a restore run.
         */
        boolean success = false;
        String message;
        int taskType;

        public FileTask(int taskType, String message) {
            this.message = message;
            this.taskType = taskType;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (taskType == BACKUP_TASK) {
                backupName = BackupManager.createBackup(folderPath, activity, database, true);
                // When "ntbcp" is not set, a backup run also exports an HTML summary. Export
                // errors are ignored, so the backup result is still shown.
                if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("ntbcp", false)) {
                    try {
                        HtmlReportExporter.exportSummary(activity, database, false);
                    } catch (Exception e) {}
                }
            } else if (taskType == RESTORE_TASK) {
                // Restores from sourceUri in the current backup format.
                success = BackupManager.restoreBackup(false, BackupManager2.CURRENT_FORMAT, sourceUri, activity, database);
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (activity != null) {
                findViewById(R.id.progress_layout).setVisibility(View.GONE);
                // A successful restore restarts the activity after 400 ms with "rst" set to 1, so
                // the restored settings are loaded fresh. A failed restore shows the backup-failed
                // message.
                if (taskType == RESTORE_TASK) {
                    if (success) {
                        ((TextView) findViewById(R.id.txt_progress))
                                .setText(getResources().getString(R.string.restore_done));
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                activity.setResult(RESULT_OK);
                                activity.finish();
                                Intent intent = new Intent(activity, activity.getClass())
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("rst", 1);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }, 400);
                        return;
                    }
                    ThemeUtils.showProgressDialog(activity, activity.getString(R.string.backup_failed));
                    return;
                }
                // A backup run ends with the result popup, anchored to the backup button.
                if (taskType == BACKUP_TASK) {
                    findViewById(R.id.progress_layout).setVisibility(View.GONE);
                    showFileBackupResultDlg(findViewById(R.id.btn_file));
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The overlay is prepared before the progress text and layout are shown.
            LoadingOverlay.prepare(activity);
            ((TextView) findViewById(R.id.txt_progress)).setText(message);
            findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        }
    }

}
