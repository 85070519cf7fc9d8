/*
 * Full-screen dialog activity for picking a time of day. It reads the initial hour and minute, the
 * allowed hour and minute ranges, the minute step and a service id from intent extras. It then
 * builds two scrolling columns of buttons, one for hours and one for minutes. Tapping a button
 * highlights it, stores the value and refreshes the formatted time label, and after resume a
 * delayed pass highlights and scrolls to the preselected values. The finish button returns the
 * service id with the chosen and initial times.
 */
package gmin.app.reservations.dds.free;

import app.data.ThemeUtils;
import app.data.TimeFormat;
import app.dialogs.PopupHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

public class TimePickerDlgAct extends Activity {

    Activity activity = this;
    /**
     * -1 marks a value that was not given; the initial pair stays unchanged, so the caller
     * receives both the starting and the chosen time.
     */
    private int selectedHour = -1, selectedMinute = -1, initialHour = -1, initialMinute = -1;
    private int serviceId = -1;
    /**
     * Static, and filled from the theme in onCreate before any button is built in onStart.
     */
    private static int normalTextColor, selectedTextColor;

    /**
     * Range defaults, each replaceable by an intent extra: hours run from startHour to endHour and
     * minutes from startMinute to endMinute, both inclusive, with minutes stepping by minuteStep.
     */
    private int minuteStep = 5;
    private int startHour = 0;
    private int endHour = 23;
    private int startMinute = 0;
    private int endMinute = 59;

    /**
     * Rebuilds both columns from scratch; clearing each layout first keeps a repeated onStart from
     * stacking duplicate buttons. Each column is framed by empty spacer buttons (slot -1 on top,
     * 61 at the bottom) that carry no click listener.
     */
    private void buildPickers(final String weekDay, final String fromToText) {

        // Every button shares these layout params, with the same margin resource on all four
        // sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.md_time_picker_button_margin);
        params.leftMargin = params.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.md_time_picker_button_margin);

        ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).removeAllViews();
        TimeSlotButton innerTimeButton = new TimeSlotButton(activity, -1);
        ThemeUtils.setTextViewAppearance(activity, innerTimeButton, R.style.MdTimePickerHourItem);
        innerTimeButton.setSingleLine();
        innerTimeButton.setText("");
        innerTimeButton.setBackgroundResource(R.drawable.md_transparent_oval_layer_selector);
        innerTimeButton.setEms(6);
        ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).addView(innerTimeButton, params);

        // One button per hour from startHour to endHour inclusive; with the defaults that is 24
        // buttons, 0 through 23.
        for (int currHour = startHour; currHour <= endHour; currHour++) {
            TimeSlotButton timeButton = new TimeSlotButton(activity, currHour);
            ThemeUtils.setTextViewAppearance(activity, timeButton, R.style.MdTimePickerHourItem);
            timeButton.setSingleLine();
            timeButton.setTextColor(normalTextColor);
            timeButton.setBackgroundResource(R.drawable.md_transparent_oval_layer_selector);
            timeButton.setEms(6);
            if (TimeFormat.is24HourFormat(activity))
                timeButton.setText(currHour + "");
            else {
                // 12-hour labels: 0 to 11 keep their number with am, 12 is pm, and 13 to 23 drop
                // 12, so 15 shows as "3  pm" and 0 as "0  am".
                if (currHour <= 11)
                    timeButton.setText(currHour + "  am");
                else if (currHour == 12)
                    timeButton.setText(currHour + "  pm");
                else
                    timeButton.setText((currHour - 12) + "  pm");
            }
            timeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the highlight from every slot button in the column, spacers included,
                    // so only the tapped one stays marked.
                    for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).getChildCount(); i++)
                        if (((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).getChildAt(i) instanceof TimeSlotButton) {
                            TimeSlotButton currSlotButton = ((TimeSlotButton) ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).getChildAt(i));
                            currSlotButton.setBackgroundResource(R.drawable.md_transparent_oval_layer_selector);
                            currSlotButton.setTypeface(null, Typeface.NORMAL);
                            currSlotButton.setTextColor(normalTextColor);
                        }
                    TimeSlotButton timeButton = (TimeSlotButton) v;
                    timeButton.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.appPrimaryColor));
                    timeButton.setTypeface(null, Typeface.NORMAL);
                    timeButton.setTextColor(selectedTextColor);
                    // Stores the hour and refreshes the label. The scroll below then leaves one
                    // and a half button heights above the tapped button: a button at top 400 with
                    // height 60 scrolls the column to 310.
                    setSelectedTime(timeButton.getSlotValue(), TimeSlotButton.HOUR);
                    ((ScrollView) activity.findViewById(R.id.md_time_picker_hour_scrollView)).scrollTo(0, timeButton.getTop() - (int) (timeButton.getHeight() * 1.5f));
                }
            });
            ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).addView(timeButton, params);
        }

        innerTimeButton = new TimeSlotButton(activity, 61);
        ThemeUtils.setTextViewAppearance(activity, innerTimeButton, R.style.MdTimePickerHourItem);
        innerTimeButton.setSingleLine();
        innerTimeButton.setText("");
        innerTimeButton.setBackgroundResource(R.drawable.md_transparent_oval_layer_selector);
        innerTimeButton.setEms(6);
        ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).addView(innerTimeButton, params);

        ((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).removeAllViews();
        innerTimeButton = new TimeSlotButton(activity, -1);
        ThemeUtils.setTextViewAppearance(activity, innerTimeButton, R.style.MdTimePickerHourItem);
        innerTimeButton.setSingleLine();
        innerTimeButton.setText("");
        innerTimeButton.setBackgroundResource(R.drawable.md_transparent_oval_layer_selector);
        innerTimeButton.setEms(6);
        ((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).addView(innerTimeButton, params);

        // Minutes run from startMinute in steps of minuteStep while not past endMinute: with 0, 5
        // and 59 that gives 0, 5, ... 55, which is twelve buttons. The step must be positive for
        // the loop to reach its end.
        for (int currMinute = startMinute; currMinute <= endMinute; currMinute = currMinute + minuteStep) {
            TimeSlotButton timeButton = new TimeSlotButton(activity, currMinute);
            ThemeUtils.setTextViewAppearance(activity, timeButton, R.style.MdTimePickerHourItem);
            timeButton.setSingleLine();
            timeButton.setTextColor(normalTextColor);
            timeButton.setBackgroundResource(R.drawable.md_transparent_oval_layer_selector);
            timeButton.setEms(6);
            // Minute labels are plain numbers, so 5 shows as "5", not "05".
            timeButton.setText(currMinute + "");
            timeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same reset-then-highlight sequence as the hour column, here for the minute
                    // column.
                    for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).getChildCount(); i++)
                        if (((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).getChildAt(i) instanceof TimeSlotButton) {
                            TimeSlotButton currSlotButton = ((TimeSlotButton) ((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).getChildAt(i));
                            currSlotButton.setBackgroundResource(R.drawable.md_transparent_oval_layer_selector);
                            currSlotButton.setTypeface(null, Typeface.NORMAL);
                            currSlotButton.setTextColor(normalTextColor);
                        }
                    TimeSlotButton timeButton = (TimeSlotButton) v;
                    timeButton.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.appPrimaryColor));
                    timeButton.setTypeface(null, Typeface.NORMAL);
                    timeButton.setTextColor(selectedTextColor);
                    // Only the minute is replaced; the hour chosen earlier is kept.
                    setSelectedTime(timeButton.getSlotValue(), TimeSlotButton.MINUTE);
                    ((ScrollView) activity.findViewById(R.id.md_time_picker_minute_scrollView)).scrollTo(0, timeButton.getTop() - (int) (timeButton.getHeight() * 1.5f));
                }
            });
            ((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).addView(timeButton, params);
        }
        // Bottom spacer for the minute column, matching the one after the hours.
        innerTimeButton = new TimeSlotButton(activity, 61);
        ThemeUtils.setTextViewAppearance(activity, innerTimeButton, R.style.MdTimePickerHourItem);
        innerTimeButton.setSingleLine();
        innerTimeButton.setText("");
        innerTimeButton.setBackgroundResource(R.drawable.md_transparent_oval_layer_selector);
        innerTimeButton.setEms(6);

        ((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).addView(innerTimeButton, params);
    }

    /**
     * In 24-hour mode the helper's text is returned unchanged. Otherwise AM_PM 0 (AM) turns every
     * "A" in it into "AM", and any other value turns every "P" into "PM".
     */
    public static String formatTime(Context ctx, Calendar cal) {
        if (TimeFormat.is24HourFormat(ctx)) return TimeFormat.formatHourMinute(ctx, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        else {
            if (cal.get(Calendar.AM_PM) == 0) return TimeFormat.formatHourMinute(ctx, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)).replace("A", "AM");
            else return TimeFormat.formatHourMinute(ctx, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)).replace("P", "PM");
        }
    }

    /**
     * mode picks which half of the selection to update; the label is then rebuilt from both halves
     * on today's date, with seconds set to zero.
     */
    private void setSelectedTime(int newTime, int mode) {
        if (mode == TimeSlotButton.HOUR) selectedHour = newTime;
        else if (mode == TimeSlotButton.MINUTE) selectedMinute = newTime;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        // Calendar is lenient by default, so a -1 still left in a field rolls back: hour 10 with
        // minute -1 reads as 9:59, and hour -1 reads as 23.
        cal.set(Calendar.HOUR_OF_DAY, selectedHour);
        cal.set(Calendar.MINUTE, selectedMinute);
        ((TextView) activity.findViewById(R.id.md_time_picker_selected_time_text_view)).setText(formatTime(activity, cal));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before the colours are read and before setContentView, so both the
        // colours and the inflated layout come from the chosen theme.
        ThemeUtils.applyThemeFromPrefs(activity);
        normalTextColor = ThemeUtils.getThemeColor(activity, R.attr.timeSlotText);
        selectedTextColor = ThemeUtils.getThemeColor(activity, R.attr.appPrimaryTextColor);
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_picker_lay);
        new PopupHelper().applyActivityDim(activity, ThemeUtils.getThemeMode(activity));
        // Extra keys: h and m preset both the selection and the initial time, mg is the minute
        // step, dh and uh bound the hours, dm and um bound the minutes, and svi is the service id.
        if (getIntent().hasExtra("h")) initialHour = selectedHour = getIntent().getIntExtra("h", -1);
        if (getIntent().hasExtra("m")) initialMinute = selectedMinute = getIntent().getIntExtra("m", -1);
        if (getIntent().hasExtra("mg")) minuteStep = getIntent().getIntExtra("mg", 5);
        if (getIntent().hasExtra("dh")) startHour = getIntent().getIntExtra("dh", 0);
        if (getIntent().hasExtra("uh")) endHour = getIntent().getIntExtra("uh", 23);
        if (getIntent().hasExtra("dm")) startMinute = getIntent().getIntExtra("dm", 0);
        if (getIntent().hasExtra("um")) endMinute = getIntent().getIntExtra("um", 59);
        if (getIntent().hasExtra("svi")) serviceId = getIntent().getIntExtra("svi", -1);
        // The from-to text is set, and the finish button gets its listener, only when hour, minute
        // and service id were all supplied.
        if (selectedHour != -1 && selectedMinute != -1 && serviceId != -1) {
            if (getIntent().hasExtra("tt")) ((TextView) activity.findViewById(R.id.md_time_picker_from_to_text)).setText(getIntent().getStringExtra("tt"));
            else ((TextView) activity.findViewById(R.id.md_time_picker_from_to_text)).setText("");
            ((ImageButton) activity.findViewById(R.id.finishImageButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result extras: svi, the chosen h and m, and the starting hour and minute as
                    // fh and fm.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("svi", serviceId);
                    returnIntent.putExtra("h", selectedHour);
                    returnIntent.putExtra("m", selectedMinute);
                    returnIntent.putExtra("fh", initialHour);
                    returnIntent.putExtra("fm", initialMinute);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after 300 ms so the buttons added in onStart have been laid out; before layout,
        // getTop and getHeight are still zero and the scroll target would be wrong.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).invalidate();
                // -1 means no button matched selectedHour, in which case nothing is scrolled.
                int targetScroll = -1;
                for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).getChildCount(); i++)
                    if (((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).getChildAt(i) instanceof TimeSlotButton) {
                        TimeSlotButton currButt = ((TimeSlotButton) ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).getChildAt(i));
                        if (currButt.getSlotValue() == selectedHour) {
                            // Same offset as a tap: the matching button sits one and a half button
                            // heights below the top of the view.
                            targetScroll = currButt.getTop() - (int) (currButt.getHeight() * 1.5f);
                            currButt.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.appPrimaryColor));
                            currButt.setTypeface(null, Typeface.NORMAL);
                            currButt.setTextColor(selectedTextColor);
                            currButt.setPressed(false);
                            break;
                        }
                    }
                if (targetScroll != -1) ((ScrollView) activity.findViewById(R.id.md_time_picker_hour_scrollView)).smoothScrollTo(0, targetScroll);
            }
        }, 300);

        // Same pass for the minute column, matched against selectedMinute.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) activity.findViewById(R.id.md_time_picker_hour_linearLayout)).invalidate();
                int targetScroll = -1;
                for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).getChildCount(); i++)
                    if (((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).getChildAt(i) instanceof TimeSlotButton) {
                        TimeSlotButton currButt = ((TimeSlotButton) ((LinearLayout) activity.findViewById(R.id.md_time_picker_minute_linearLayout)).getChildAt(i));
                        if (currButt.getSlotValue() == selectedMinute) {
                            targetScroll = currButt.getTop() - (int) (currButt.getHeight() * 1.5f);
                            currButt.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.appPrimaryColor));
                            currButt.setTypeface(null, Typeface.NORMAL);
                            currButt.setTextColor(selectedTextColor);
                            break;
                        }
                    }
                if (targetScroll != -1) ((ScrollView) activity.findViewById(R.id.md_time_picker_minute_scrollView)).smoothScrollTo(0, targetScroll);
            }
        }, 300);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing selectedHour back in leaves the selection as it is and only refreshes the label;
        // the column highlight follows later, in onResume.
        setSelectedTime(selectedHour, TimeSlotButton.HOUR);
        buildPickers("Sat", "from_to_text");
    }

    /**
     * Button that carries the hour or minute it stands for; HOUR and MINUTE tell setSelectedTime
     * which half of the time a value belongs to.
     */
    class TimeSlotButton extends Button {

        private int slotValue;
        private int selectedState;

        static final int HOUR = 0;
        static final int MINUTE = 1;

        public TimeSlotButton(Context context, int slotValue) {
            super(context);
            this.slotValue = slotValue;
            selectedState = -1;
        }

        public int getSlotValue() {
            return slotValue;
        }
    }
}
