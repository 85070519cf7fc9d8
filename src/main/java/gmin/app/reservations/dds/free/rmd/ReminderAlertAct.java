/*
 * Alert screen for due reminders on one date, given by the "fy", "fm" and "fd" extras. The "dta"
 * and "ita" extras are two parallel string lists, and refreshList draws them as rows with two
 * columns. While the screen is open, more lists can arrive through a local broadcast with the
 * action packageName+".adu"; they are appended and the rows are redrawn on the main thread. Every
 * way out (OK, back, tapping a row, the moon button) first calls setAlarmPlaying(false) to stop
 * the looping tone. Tapping a row or the moon button then opens CsAppMl22Activity for the date.
 */
package gmin.app.reservations.dds.free.rmd;

import app.data.DatabaseHelper;
import app.data.ThemeUtils;


import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gmin.app.reservations.dds.free.CsAppMl22Activity;
import gmin.app.reservations.dds.free.R;

import java.util.ArrayList;

public class ReminderAlertAct extends Activity {

    private Activity activity = this;

    /**
     * Created only when all extras are valid, so it may stay null; onDestroy checks for that.
     */
    DatabaseHelper dbHelper;

    /**
     * Created with the activity on the main thread, so posted work runs where views may be
     * changed.
     */
    Handler handler = new Handler();

    /**
     * -1 when an extra is missing; onCreate then stops setting up the screen.
     */
    int year, month, day;

    /**
     * Parallel lists: entry i of leftTexts and entry i of rightTexts make up row i.
     */
    ArrayList leftTexts, rightTexts;


    /**
     * Rebuilds every row from the lists; nothing is drawn when the lists are null, empty or differ
     * in length.
     */
    private void refreshList() {
        if (leftTexts == null || rightTexts == null) return;
        if (leftTexts.size() != rightTexts.size()) return;
        if (leftTexts.size() == 0) return;

        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams rowLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The same margins are used for both columns and put space between the two texts.
        rowLp2.rightMargin = getResources().getDimensionPixelSize(R.dimen.spacing_xlarge);
        rowLp2.leftMargin = getResources().getDimensionPixelSize(R.dimen.spacing_xlarge);

        ((LinearLayout)findViewById(R.id.llText)).removeAllViews();
        ((LinearLayout)findViewById(R.id.llText)).invalidate();

        for (int i = 0; i < leftTexts.size(); i++) {

            final TextView tvLeft = new TextView(getApplicationContext());
            ThemeUtils.setTextViewAppearance(activity, tvLeft, R.style.ds_text_body);
            tvLeft.setGravity(Gravity.LEFT);
            tvLeft.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.ds_color_on_surface_variant));
            tvLeft.setText((String)leftTexts.get(i));

            final TextView tvRight = new TextView(getApplicationContext());
            ThemeUtils.setTextViewAppearance(activity, tvRight, R.style.ds_text_body);
            tvRight.setGravity(Gravity.LEFT);
            tvRight.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.ds_color_on_surface));
            tvRight.setText((String)rightTexts.get(i));

            LinearLayout rowHolder = new LinearLayout(this);

            rowHolder.setClickable(true);
            // final - use temp instead:
            final int capturedYear = year;
            final int capturedMonth = month;
            final int capturedDay = day;
            rowHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tone is stopped before leaving, because the activity finishes right
                    // after.
                    setAlarmPlaying(false);

                    Intent theIntent = new Intent(getApplicationContext(), CsAppMl22Activity.class);
                    // REORDER_TO_FRONT brings a running instance of the target activity forward
                    // instead of stacking a new one.
                    theIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    theIntent.putExtra("y", capturedYear);
                    theIntent.putExtra("m", capturedMonth);
                    theIntent.putExtra("d", capturedDay);

                    startActivity(theIntent);

                    ReminderAlertAct.this.finish();
                }
            });

            rowHolder.setLayoutParams(txtLp);
            rowHolder.setOrientation(LinearLayout.HORIZONTAL);

            rowHolder.addView(tvLeft, rowLp2);
            rowHolder.addView(tvRight, rowLp2);
            ((LinearLayout) findViewById(R.id.llText)).addView(rowHolder, txtLp);
        }

        if (((LinearLayout)findViewById(R.id.llText)).getChildCount() == 0) {
            finish();
        }
    }


    // broadcast receiver
    private BroadcastReceiver alertReceiver =  new BroadcastReceiver() {

        public void onReceive(Context contxt, Intent intent) {

            // Only the ".adu" action is handled; the filter registered in onCreate matches the
            // same string.
            if (intent.getAction().equals(getApplicationContext().getPackageName() + ".adu")) {

                // Both lists must be present, so the two lists gain entries together; unequal
                // counts would make refreshList draw nothing.
                if (intent.hasExtra("dta") && intent.hasExtra("ita")) {
                    if (leftTexts == null) leftTexts = new ArrayList();
                    if (rightTexts == null) rightTexts = new ArrayList();

                    leftTexts.addAll(intent.getStringArrayListExtra("dta"));
                    rightTexts.addAll(intent.getStringArrayListExtra("ita"));

                    // The lists change here, and the rows are rebuilt through the handler on the
                    // main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshList();
                        }
                    });
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ThemeUtils.applyThemeFromPrefs(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.reminder_alert);

        // touches outside the window go to the windows behind it
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        year = this.getIntent().getIntExtra("fy", -1);
        month = this.getIntent().getIntExtra("fm", -1);
        day = this.getIntent().getIntExtra("fd", -1);

        // Returning here leaves the lists null, so onStart draws nothing and no buttons or
        // receiver are set up.
        if (year == -1 || month == -1 || day == -1) return;

        if (!this.getIntent().hasExtra("dta") || !this.getIntent().hasExtra("ita")) return;

        leftTexts = new ArrayList();
        rightTexts = new ArrayList();

        // A missing or wrongly typed list makes getStringArrayListExtra return null, and addAll
        // then throws; the catch ends setup without the buttons or the receiver.
        try {
            leftTexts.addAll(this.getIntent().getStringArrayListExtra("dta"));
            rightTexts.addAll(this.getIntent().getStringArrayListExtra("ita"));
        } catch (Exception e) {
            return;
        }

        dbHelper = new DatabaseHelper(getApplicationContext());

        ((ImageButton)findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarmPlaying(false);   // stop music
                // Goes through the BACK branch of onKeyDown, which stops the tone again and
                // finishes; the null event is never read there.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });

        ((ImageButton)findViewById(R.id.ibDestinationMoon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlarmPlaying(false);   // stop music

                Intent theIntent = new Intent(getApplicationContext(), CsAppMl22Activity.class);

                theIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                // These extras use the keys "to_year", "to_month" and "to_day", unlike the "y",
                // "m" and "d" keys used when a row is tapped.
                theIntent.putExtra("to_year", year);
                theIntent.putExtra("to_month", month);
                theIntent.putExtra("to_day", day);

                startActivity(theIntent);

                ReminderAlertAct.this.finish();
            }
        });

        // --------- local broadcast - set receiver on ---------------------------

        LocalBroadcastManager.getInstance(this).registerReceiver(alertReceiver, new IntentFilter(getApplicationContext().getPackageName() + ".adu"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops broadcasts from reaching a destroyed activity.
        if (alertReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(alertReceiver);

        alertReceiver = null;

        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }

    /**
     * Writes "alen", the flag that AlarmAudioService's loop reads, and then starts that service
     * with action "BT".
     */
    private void setAlarmPlaying(boolean isPlaying) {
        // switches the looping alarm tone on or off:
        SharedPreferences sp = getSharedPreferences(
                        getApplicationContext().getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Intent audioSrv = new Intent (getApplicationContext(), AlarmAudioService.class);

        int state = 0;

        if (isPlaying) {
            // audioSrv has just been created without extras, so the default is always returned:
            // "bst" is 1 when playing and 0 when stopping.
            state = audioSrv.getIntExtra("st", 1);
            // toneplay started
            editor.putBoolean("alen", true); // permits toneplay looping

            audioSrv.putExtra("bst", state);
        }
        else {

            state = audioSrv.getIntExtra("st", 0);
            // toneplay stopped
            editor.putBoolean("alen", false); // stops toneplay looping
            audioSrv.putExtra("bst", state);
        }

        // commit writes at once, so the flag is already set when the service's thread reads it.
        editor.commit();

        audioSrv.setAction("BT");

        // When the flag is false, a newly started loop finds it off, releases the wake lock and
        // stops the service; a loop that is already running stops after its current sleep.
        if (Build.VERSION.SDK_INT < 26) {
            startService(audioSrv);
        } else {
            ContextCompat.startForegroundService(getApplicationContext(), audioSrv);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK is handled: it stops the tone and finishes, and all other keys keep their
        // default behavior.
        switch(keyCode) {

            case KeyEvent.KEYCODE_BACK:

                setAlarmPlaying(false);   // stop song

                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Draws the rows each time the activity becomes visible, including the first list from the
        // launch intent.
        refreshList();
    }
}
