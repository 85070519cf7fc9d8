/*
 * Splash screen that prepares first-run data and runs the ad consent flow before handing off to
 * the main screen. onCreate builds one worker Runnable and Thread; the thread is started from
 * onStart when canStart is false, or from the permission result callback. The worker may start
 * requestConsent, creates the settings tables and tracks startup on its first pass, then opens the
 * main screen unless a consent request is still loading. The consent chain runs requestConsent,
 * showConsentForm, ConsentFormLoadListener and ConsentDismissListener, sharing consentInformation,
 * consentForm and consentState, and each failure callback ends in openMainScreen.
 */
package gmin.app.reservations.dds.free;

import app.data.AdRequestBuilder;
import app.data.DatabaseHelper;
import app.data.PermissionUtil;
import app.data.ProductExpiry;
import app.data.PrefStore;
import app.data.ThemeUtils;

import tracking.StartupTracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class CsAppStartActivity extends ComponentActivity
{
    PrefStore settingsStore = null;
    DatabaseHelper dbHelper = null;
    /**
     * Zero until the worker's first pass; it is then incremented so a repeated run skips table
     * creation and startup tracking.
     */
    int launchCount = 0;

    Runnable startTask = null;
    /**
     * Created once in onCreate and started from onStart or onRequestPermissionsResult.
     */
    Thread workerThread = null;
    Handler handler = new Handler();

    /**
     * Value of the start_lang extra, possibly null; the worker turns null into an empty string
     * before creating tables, and openMainScreen forwards it.
     */
    String startLang = null;
    ConsentForm consentForm;
    ConsentInformation consentInformation;
    ComponentActivity activity = this;

    private boolean canStart = false;
    /**
     * Starts at 0; requestConsent sets stateLoading and the form load listener sets
     * stateFormShown, and the worker reads it to decide who opens the main screen.
     */
    int consentState = 0;
    final int stateLoading = 1, stateFormShown = 2, stateDone = 3;

    /**
     * Sets stateLoading before the asynchronous update so the worker leaves navigation to these
     * callbacks. Every outcome except an available form opens the main screen, so the app still
     * starts when the consent service cannot be reached.
     */
    private void requestConsent(final Activity activity)
    {
        consentState = stateLoading;
        // Requests are not tagged as coming from users under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener()
        {
            @Override
            public void onConsentInfoUpdateSuccess()
            {
                // The form is shown only when consentInformation.isConsentFormAvailable() is true;
                // otherwise this callback opens the main screen.
                if (consentInformation.isConsentFormAvailable())
                    showConsentForm(activity);
                else
                    openMainScreen(activity, "onConsentInfoUpdateSuccess() no form");
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener()
        {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError)
            {
                // Error code 2: internet error
                if (formError.getErrorCode() == FormError.ErrorCode.INTERNET_ERROR)
                {
                    // Both branches open the main screen; they differ only in the caller label,
                    // which openMainScreen does not read.
                    openMainScreen(activity, "onConsentInfoUpdateFailure() INTERNET_ERROR");
                }
                else
                {
                    openMainScreen(activity, "onConsentInfoUpdateFailure()");
                }
            }
        });
    }

    /**
     * The intent is built from this activity but started and finished through the given one,
     * carrying start_lang on. REORDER_TO_FRONT brings an existing instance of the main screen
     * forward instead of stacking another.
     */
    final void openMainScreen(Activity activity, String caller)
    {
        Intent intent = new Intent(this.activity, CsAppMl22Activity.class);
        intent.putExtra("start_lang", startLang);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Loads a fresh form on each call, including after a dismissal; a load failure opens the main
     * screen, while success hands over to ConsentFormLoadListener.
     */
    public void showConsentForm(final Activity activity)
    {
        AdRequestBuilder adRequestBuilder = new AdRequestBuilder();

        UserMessagingPlatform.loadConsentForm(activity, new ConsentFormLoadListener(this, activity), new UserMessagingPlatform.OnConsentFormLoadFailureListener()
        {
            @Override
            public void onConsentFormLoadFailure(FormError formError)
            {
                openMainScreen(activity, "onConsentFormLoadFailure()");
            }
        });
    }

    /**
     * Called once from the worker's first pass with the shared database helper; it always returns
     * true.
     */
    public boolean trackStartup()
    {
        StartupTracker tracker = new StartupTracker();
        tracker.track(getApplicationContext(), dbHelper);
        return true;
    }

    /**
     * Any result from an activity started here closes the splash screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        startLang = i.getStringExtra("start_lang");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sqres_activity_start);

        ThemeUtils.applyEdgeToEdge(activity, R.id.brc);

        PackageManager pm = activity.getPackageManager();

        // Shows the version name in the tvv label; if the package lookup fails the label keeps its
        // layout text.
        if (pm != null)
        {
            PackageInfo pinfo;
            try
            {
                pinfo = pm.getPackageInfo(activity.getPackageName(), 0);
                TextView tv = findViewById(R.id.tvv);
                tv.setText("v" + pinfo.versionName);
            }
            catch (PackageManager.NameNotFoundException e) {}
        }

        settingsStore = new PrefStore(getApplicationContext());
        dbHelper = new DatabaseHelper(activity);

        // The null checks keep a single Runnable and Thread for this activity instance.
        if (startTask == null)
            startTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // When an offer is to be shown, consent is not requested, consentState stays 0
                    // and the worker opens the main screen itself at the end.
                    if (!ProductExpiry.shouldShowOffer(activity))
                    {
                        requestConsent(activity);
                    }

                    if (launchCount == 0)
                    {
                        if (CsAppStartActivity.this.startLang == null)
                            CsAppStartActivity.this.startLang = "";

                        settingsStore.createTables(CsAppStartActivity.this.startLang);
                        trackStartup();
                        launchCount++;
                    }

                    // Releases the database once first-run work is done; onDestroy closes it again
                    // if still set.
                    dbHelper.close();

                    // While the consent request is pending, its callbacks open the main screen
                    if (consentState != stateLoading)
                        openMainScreen(CsAppStartActivity.this.activity, "onCreate()");
                }
            };

        if (workerThread == null)
        {
            workerThread = new Thread(startTask);
        }

        // PermissionUtil's result gates onStart: false lets onStart start the worker, true leaves
        // the start to onRequestPermissionsResult.
        canStart = PermissionUtil.requestPermissions(this, handler, 0);
    }

    @Override
    protected void onDestroy()
    {
        if (dbHelper != null)
            dbHelper.close();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // A result of 1 finishes the activity; otherwise the worker starts if its state is NEW or
        // TERMINATED.
        if (1 == PermissionUtil.handlePermissionResult(this, handler, requestCode, permissions, grantResults))
        {
            finish();
        }
        else
        if (workerThread.getState() != Thread.State.RUNNABLE && workerThread.getState() != Thread.State.WAITING &&
            workerThread.getState() != Thread.State.TIMED_WAITING && workerThread.getState() != Thread.State.BLOCKED)
        {
            // A Java thread can be started only once, so on a TERMINATED thread start() throws and
            // the activity finishes.
            try
            {
                workerThread.start();
            }
            catch (Exception e)
            {
                finish();
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (!canStart && (workerThread.getState() != Thread.State.RUNNABLE && workerThread.getState() != Thread.State.WAITING &&
            workerThread.getState() != Thread.State.TIMED_WAITING && workerThread.getState() != Thread.State.BLOCKED))
            try
            {
                // Same state guard as in onRequestPermissionsResult, applied only when canStart
                // was false.
                workerThread.start();
            }
            catch (Exception e)
            {
                finish();
            }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }
}
