/*
 * Shows a popup for choosing a date, a time of day, a date with time, or a duration, keeping all
 * of its working state in static fields. showPicker copies its arguments into those fields, seeds
 * dateCalendar and timeCalendar, rounds them to 15 minutes and picks one of five layouts by mode.
 * Each layout's arrow handlers clamp the calendars, step one field, store the result back into
 * dateMillis, timeMillis or offsetMillis and redraw the text. Each redraw re-checks
 * DiscountRecords.hasOverlap to enable or dim the OK button, and OK hands the chosen value to
 * sendResult. Because the state is static, calling showPicker again overwrites the state of a
 * picker that is still open.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public abstract class DateTimePicker {

    /**
     * Used only for the overlap check in updateButtonState.
     */
    static DatabaseHelper dbHelper;

    /**
     * Start instant in modes 1, 2, 3 and 5 and the value returned for modes 1, 2 and 5; -1 until
     * showPicker runs.
     */
    static long dateMillis = -1;
    /**
     * Selects the layout and the result: 1 date, 2 hour and minute of a day, 3 duration, 4 date
     * with time, 5 hour only.
     */
    static int mode;
    static Activity activity;
    /**
     * In mode 3 only the hour and minute of this instant count, as the hour and minute parts of
     * the duration; clampCalendars keeps it equal to timeMillis.
     */
    static long offsetMillis = -1;
    /**
     * Chosen instant in mode 4.
     */
    static long timeMillis = -1;
    static Calendar dateCalendar;
    static Calendar timeCalendar;
    /**
     * Whole days of the duration in mode 3, kept between 0 and 3660 by the day buttons.
     */
    static int dayCount;
    /**
     * Day, hour and minute parts of the duration at opening, indexed by TimeFormat's index
     * constants, so sendResult can tell whether the user changed it.
     */
    static int savedTime[];
    /**
     * When false the OK button keeps its layout state and is never re-evaluated.
     */
    static boolean isEnabled = true;
    /**
     * A value of -1 turns the overlap check off.
     */
    static long limitMillis;
    /**
     * Passed to the overlap check and, in mode 5, the id of the button the picker was opened for,
     * returned in arg1.
     */
    static long selectedId;


    static void clampDates() {
        clampCalendars();
    }

    static void refresh(View view) {
        updateDateText(view);
    }

    /**
     * Builds the end instant of the selection and disables and dims OK when it overlaps. In mode 4
     * the end is timeMillis itself; otherwise it is dateMillis plus dayCount days plus the hour
     * and minute of offsetMillis, e.g. 10 March 09:00 with 1 day and an offset of 02:30 ends at 11
     * March 11:30.
     */
    private static void updateButtonState(View view){
        if(isEnabled){
            if(limitMillis != -1) {
                Calendar selectedTime = Calendar.getInstance();
                Calendar tmpCal = Calendar.getInstance();

                if(mode == 4){
                    selectedTime.setTimeInMillis(timeMillis);
                }else{
                    selectedTime.setTimeInMillis(dateMillis);
                    tmpCal.setTimeInMillis(offsetMillis);
                    selectedTime.add(Calendar.DAY_OF_MONTH, dayCount);
                    selectedTime.add(Calendar.HOUR_OF_DAY, tmpCal.get(Calendar.HOUR_OF_DAY));
                    selectedTime.add(Calendar.MINUTE, tmpCal.get(Calendar.MINUTE));
                }
                // The start passed is dateMillis and the end is the instant built above.
                if (DiscountRecords.hasOverlap(activity, dbHelper, selectedId, dateMillis, selectedTime.getTimeInMillis(), limitMillis)) {
                    ((ImageButton) view.findViewById(R.id.ok)).setEnabled(false);
                    ((ImageButton) view.findViewById(R.id.ok)).setAlpha(0.7f);
                }else{
                    ((ImageButton) view.findViewById(R.id.ok)).setEnabled(true);
                    ((ImageButton) view.findViewById(R.id.ok)).setAlpha(1f);
                }
            }
        }
    }

    /**
     * Reloads both calendars from the millis fields and forces their year into 1981..2098 without
     * changing month or day, e.g. a date in 1975 becomes the same day in 1981. Handlers call it
     * before stepping, so the range is enforced on the value being stepped from.
     */
    private static void clampCalendars() {
        if (dateCalendar != null) {
            // Reloading from dateMillis makes the field, not the calendar, the source for the next
            // step.
            dateCalendar.setTimeInMillis(dateMillis);
            if (dateCalendar.get(Calendar.YEAR) < 1981) {
                dateCalendar.set(Calendar.YEAR, 1981);
            }
            if (dateCalendar.get(Calendar.YEAR) > 2098) {
                dateCalendar.set(Calendar.YEAR, 2098);
            }
            dateMillis = dateCalendar.getTimeInMillis();
        }
        if (timeCalendar != null) {
            // In mode 4 timeCalendar holds the absolute chosen instant; in the other modes it
            // holds the duration's hour and minute.
            if(mode ==4){
                timeCalendar.setTimeInMillis(timeMillis);
            }else{
                timeCalendar.setTimeInMillis(offsetMillis);
            }
            if (timeCalendar.get(Calendar.YEAR) < 1981) {
                timeCalendar.set(Calendar.YEAR, 1981);
            }
            if (timeCalendar.get(Calendar.YEAR) > 2098) {
                timeCalendar.set(Calendar.YEAR, 2098);
            }
            // Both fields get the same value, which is why offsetMillis and timeMillis are equal
            // after any clamp.
            offsetMillis = timeCalendar.getTimeInMillis();
            timeMillis = timeCalendar.getTimeInMillis();
        }
    }

    /**
     * Mode 1 layout: only the day, month and year rows are visible and each arrow steps
     * dateCalendar.
     */
    private static void showDateLayout(View view) {

        ((TextView) view.findViewById(R.id.yearDate)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.completeTime)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.datePicker)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.pickHour)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.timePicker)).setVisibility(View.GONE);

        updateDateText(view);

        ((ImageView) view.findViewById(R.id.yearUp)).setOnClickListener(

                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Clamping first resyncs dateCalendar with dateMillis before the step.
                        clampDates();
                        dateCalendar.add(Calendar.YEAR, 1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        refresh(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.yearDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        dateCalendar.add(Calendar.YEAR, -1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        refresh(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.monthUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // Calendar.add pins the day to the new month's length, so 31 January plus
                        // one month gives the last day of February.
                        dateCalendar.add(Calendar.MONTH, 1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        refresh(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.monthDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        dateCalendar.add(Calendar.MONTH, -1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        refresh(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.dayUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // Day steps carry into month and year, e.g. 31 December plus one day is 1
                        // January of the next year.
                        dateCalendar.add(Calendar.DATE, 1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        refresh(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.dayDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        dateCalendar.add(Calendar.DATE, -1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        refresh(view);
                    }
                });
    }

    /**
     * Mode 4 layout: the date and hour rows both step timeCalendar, which holds the absolute
     * chosen instant, and each handler stores timeMillis and redraws both rows.
     */
    private static void showDateTimeLayout(View view){

        ((TextView) view.findViewById(R.id.yearDate)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.completeTime)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.datePicker)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.pickHour)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.timePicker)).setVisibility(View.GONE);

        // The header shows dateMillis with its time and is not updated by the handlers below.
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(dateMillis);
        ((TextView) view.findViewById(R.id.yearDate)).setText(TimeFormat.formatDateTime(activity, dateCal));

        updateDateText(view);
        updateHourText(view);

        ((ImageView) view.findViewById(R.id.yearUp)).setOnClickListener(

                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // refresh draws timeCalendar here because updateDateText picks it when
                        // mode is 4.
                        timeCalendar.add(Calendar.YEAR, 1);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.yearDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.YEAR, -1);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.monthUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.MONTH, 1);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.monthDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.MONTH, -1);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.dayUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.DATE, 1);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.dayDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.DATE, -1);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        // The am/pm label is only shown when the clock format is 12-hour.
        if (!TimeFormat.is24HourFormat(activity)) {
            ((TextView) view.findViewById(R.id.am)).setVisibility(View.VISIBLE);
        }

        ((ImageView) view.findViewById(R.id.hourUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.HOUR_OF_DAY, 1);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.hourDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.HOUR_OF_DAY, -1);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.minuteUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // Minutes move in 15-minute steps from the value rounded in
                        // resetCalendars, and 10:45 plus one step carries to 11:00.
                        timeCalendar.add(Calendar.MINUTE, 15);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.minuteDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.MINUTE, -15);
                        timeMillis = timeCalendar.getTimeInMillis();
                        refresh(view);
                        updateHourText(view);
                    }
                });
    }

    /**
     * Mode 3 layout: edits a duration as dayCount plus the hour and minute of timeCalendar, and
     * shows the start date and the resulting end.
     */
    private static void showTimeLayout(View view) {
        ((TextView) view.findViewById(R.id.yearDate)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.completeTime)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.datePicker)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.pickHour)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.timePicker)).setVisibility(View.VISIBLE);

        ((TextView) view.findViewById(R.id.yearDate)).setText(TimeFormat.formatDateTime(activity, dateCalendar));

        updateTimeText(view);

        ((ImageView) view.findViewById(R.id.durationDayUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // Upper limit of 3660 days; the down button stops at 0.
                        if (dayCount < 3660)
                            dayCount++;
                        updateTimeText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.durationDayDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        if (dayCount > 0)
                            dayCount--;
                        updateTimeText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.durationHourUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // Only HOUR_OF_DAY and MINUTE of timeCalendar are read, so the hour part
                        // cycles through 0..23 without touching dayCount, e.g. 23 h plus one shows
                        // 0 h.
                        timeCalendar.add(Calendar.HOUR_OF_DAY, 1);
                        // Stored in offsetMillis; the next clampCalendars copies it into
                        // timeMillis.
                        offsetMillis = timeCalendar.getTimeInMillis();
                        updateTimeText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.durationHourDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.HOUR_OF_DAY, -1);
                        offsetMillis = timeCalendar.getTimeInMillis();
                        updateTimeText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.durationMinuteUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        timeCalendar.add(Calendar.MINUTE, 15);
                        offsetMillis = timeCalendar.getTimeInMillis();
                        updateTimeText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.durationMinuteDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // Going below 0 minutes borrows an hour, e.g. 2 h 0 min minus one step
                        // shows 1 h 45 min.
                        timeCalendar.add(Calendar.MINUTE, -15);
                        offsetMillis = timeCalendar.getTimeInMillis();
                        updateTimeText(view);
                    }
                });
    }

    /**
     * Mode 5 layout: only the hour row is shown and only the hour arrows get handlers here, so the
     * minute text is greyed and dateCalendar moves a whole hour per press.
     */
    private static void showHourLayout(View view) {
        ((TextView) view.findViewById(R.id.yearDate)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.completeTime)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.datePicker)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.pickHour)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.timePicker)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.minute)).setTextColor(0xffaaaaaa);

        updateHourText(view);

        ((ImageView) view.findViewById(R.id.hourUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // An hour step across midnight also changes the date held in dateMillis.
                        dateCalendar.add(Calendar.HOUR_OF_DAY, 1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.hourDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        dateCalendar.add(Calendar.HOUR_OF_DAY, -1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        updateHourText(view);
                    }
                });
    }

    /**
     * Mode 2 layout: shows the date as a header and lets the hour and minute of dateCalendar move
     * in 1-hour and 15-minute steps.
     */
    private static void showDayLayout(View view) {
        ((TextView) view.findViewById(R.id.yearDate)).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.completeTime)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.datePicker)).setVisibility(View.GONE);
        ((LinearLayout) view.findViewById(R.id.pickHour)).setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.timePicker)).setVisibility(View.GONE);

        if (!TimeFormat.is24HourFormat(activity)) {
            ((TextView) view.findViewById(R.id.am)).setVisibility(View.VISIBLE);
        }

        ((TextView) view.findViewById(R.id.yearDate)).setText(TimeFormat.formatDate(activity, dateCalendar));

        updateHourText(view);

        ((ImageView) view.findViewById(R.id.hourUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        // Redraws only the hour row, which also re-runs the overlap check.
                        dateCalendar.add(Calendar.HOUR_OF_DAY, 1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.hourDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        dateCalendar.add(Calendar.HOUR_OF_DAY, -1);
                        dateMillis = dateCalendar.getTimeInMillis();
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.minuteUp)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        dateCalendar.add(Calendar.MINUTE, 15);
                        dateMillis = dateCalendar.getTimeInMillis();
                        updateHourText(view);
                    }
                });

        ((ImageView) view.findViewById(R.id.minuteDown)).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        clampDates();
                        dateCalendar.add(Calendar.MINUTE, -15);
                        dateMillis = dateCalendar.getTimeInMillis();
                        updateHourText(view);
                    }
                });
    }

    /**
     * Rounds both calendars to timeInterval minutes via TimeFormat.roundMinutes and writes the
     * results into all three millis fields so they match before any layout is drawn.
     */
    private static void resetCalendars(int timeInterval) {
        TimeFormat.roundMinutes(dateCalendar, timeInterval);
        dateMillis = dateCalendar.getTimeInMillis();
        TimeFormat.roundMinutes(timeCalendar, timeInterval);
        offsetMillis = timeCalendar.getTimeInMillis();
        timeMillis = timeCalendar.getTimeInMillis();
    }

    /**
     * mode1 selects the layout, a limit of -1 skips the overlap check, and onApply receives the
     * result when OK is pressed.
     */
    public static void showPicker(final Activity act, View view2, DatabaseHelper helper, boolean enabled, final int mode1, long id, long limit, long dateMillisAct, long offsetMillisAct, final Handler.Callback onApply) {

        mode = mode1;
        activity = act;
        dbHelper = helper;
        isEnabled = enabled;
        selectedId = id;

        limitMillis = limit;

        // A dateMillisAct of -1 means start from the current instant.
        dateCalendar = Calendar.getInstance();
        if (dateMillisAct != -1) {
            dateCalendar.setTimeInMillis(dateMillisAct);
        }

        timeCalendar = Calendar.getInstance();
        // In mode 4 offsetMillisAct is an absolute instant and is used as is, even when -1;
        // outside mode 4, -1 keeps the current time and any other value is a duration split into
        // days, hours and minutes, e.g. 1 day 2 h 30 min gives dayCount 1 and a calendar time of
        // 02:30.
        if (offsetMillisAct == -1 || mode1 == 4) {
            if (mode1 == 4) {
                timeCalendar.setTimeInMillis(offsetMillisAct);
                timeMillis = timeCalendar.getTimeInMillis();
            }
        } else {
            savedTime = TimeFormat.splitMillis(offsetMillisAct);
            dayCount = savedTime[TimeFormat.dayIndex];
            timeCalendar.set(Calendar.HOUR_OF_DAY, savedTime[TimeFormat.hourIndex]);
            timeCalendar.set(Calendar.MINUTE, savedTime[TimeFormat.minuteIndex]);
        }

        // Rounding happens before the layouts read the calendars, so the 15-minute steps start
        // from a rounded value.
        resetCalendars(15);

        // For a new duration the day count restarts at 0 and savedTime is built from the rounded
        // hour and minute, so sendResult's change flag compares against the opening values.
        if (offsetMillisAct == -1 && mode1 != 4) {
            dayCount = 0;
            savedTime = TimeFormat.splitMillis(TimeFormat.toMillis(0, timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE)));
        }

        final PopupHelper pop = new PopupHelper();
        pop.createPopup(activity, R.layout.date_time_picker);
        View view = pop.getContentView();
        final PopupWindow popupWindow = pop.getPopupWindow();


        // Mode 5 needs id to be one of the two event buttons; any other id, or any mode outside
        // 1..5, returns without showing the popup.
        if (mode1 == 1) {
            pop.setMessage(activity.getString(R.string.dayPickerHead));
            showDateLayout(view);
        } else if (mode1 == 2) {
            pop.setMessage(activity.getString(R.string.hourPickerHead));
            showDayLayout(view);
        } else if (mode1 == 3) {
            pop.setMessage(activity.getString(R.string.timePickerHead));
            showTimeLayout(view);
        }  else if (mode1 == 4) {
            pop.setMessage(activity.getString(R.string.dayPickerHead) + " & " + activity.getString(R.string.hourPickerHead));
            showDateTimeLayout(view);
        } else if (mode1 == 5) {
            if(id == R.id.buttonBeginEvent) {
                pop.setMessage(activity.getString(R.string.labelBegin));
            }else if(id == R.id.buttonEndEvent){
                pop.setMessage(activity.getString(R.string.labelEnd));
            }else{
                return;
            }
            showHourLayout(view);
        } else {
            return;
        }

        ((ImageButton) view.findViewById(R.id.ok)).setOnClickListener(
                new View.OnClickListener() {
                    // The popup is dismissed before the result is sent.
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        sendResult(onApply);
                    }
                });

        // The popup is anchored to view2 and styled by the current theme mode.
        pop.showPopup(activity, view2, ThemeUtils.getThemeMode(activity));
    }

    /**
     * Packs the value for the current mode into a Message and sends it through a Handler wrapping
     * onApply, so the callback receives it on the current thread's looper after this method
     * returns. Modes 1, 2 and 5 send dateMillis, mode 3 the duration in millis and mode 4
     * timeMillis; an unknown mode sends nothing. It returns true in every case.
     */
    static boolean sendResult(Handler.Callback onApply) {
        Handler timeHandler = new Handler(onApply);
        Message timeMsg = new Message();

        // Reloads timeCalendar from offsetMillis so mode 3 reads the duration's hour and minute,
        // e.g. dayCount 1 with 02:30 is passed to TimeFormat.toMillis as 1, 2, 30.
        timeCalendar.setTimeInMillis(offsetMillis);

        if (mode == 1) {
            timeMsg.obj = new Long(dateMillis);
        } else if (mode == 2) {
            timeMsg.obj = new Long(dateMillis);
        } else if (mode == 3) {
            timeMsg.obj = new Long(TimeFormat.toMillis(dayCount, timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE)));
            // arg1 tells whether the duration differs from the one the picker was opened with
            if (dayCount != savedTime[TimeFormat.dayIndex] || timeCalendar.get(Calendar.HOUR_OF_DAY) != savedTime[TimeFormat.hourIndex] || timeCalendar.get(Calendar.MINUTE) != savedTime[TimeFormat.minuteIndex]) {
                timeMsg.arg1 = 1;
            } else {
                timeMsg.arg1 = 0;
            }
        }  else if(mode == 4){
            timeMsg.obj = new Long(timeMillis);
        } else if (mode == 5) {
            timeMsg.obj = new Long(dateMillis);
            // The id is narrowed to int so the callback can tell which button opened the picker.
            timeMsg.arg1 = (int)selectedId;
        } else {
            return true;
        }
        timeHandler.sendMessage(timeMsg);
        return true;
    }

    /**
     * Shows day, month and year of dateCalendar, or of timeCalendar in mode 4, as the day without
     * a leading zero, the abbreviated month name and the four-digit year.
     */
    private static void updateDateText(View view) {
        Calendar cal = dateCalendar;

        if(mode == 4){
            cal = timeCalendar;
        }

        ((TextView) view.findViewById(R.id.day)).setText(String.format(Locale.getDefault(),"%te", cal));
        ((TextView) view.findViewById(R.id.month)).setText(String.format(Locale.getDefault(), "%tb", cal));
        ((TextView) view.findViewById(R.id.year)).setText(String.format(Locale.getDefault(), "%tY", cal));

        // Every text update ends with the overlap check, so the OK state follows each step.
        updateButtonState(view);
    }

    private static void updateTimeText(View view) {
        // The singular unit is used only for exactly one day, so 0 days takes the plural.
        if (dayCount == 1) {
            ((TextView) view.findViewById(R.id.durationDay)).setText(dayCount + " " + activity.getString(R.string.dayUnit));
        } else {
            ((TextView) view.findViewById(R.id.durationDay)).setText(dayCount + " " + activity.getString(R.string.daysUnit));
        }
        ((TextView) view.findViewById(R.id.durationHour)).setText(timeCalendar.get(Calendar.HOUR_OF_DAY) + " " + activity.getString(R.string.hourUnit));
        ((TextView) view.findViewById(R.id.durationMinute)).setText(timeCalendar.get(Calendar.MINUTE) + " " + activity.getString(R.string.minuteUnit));

        // Builds the end preview the same way as updateButtonState: start plus dayCount days plus
        // the duration's hour and minute.
        Calendar allTimeCal = Calendar.getInstance();
        allTimeCal.setTimeInMillis(dateMillis);
        Calendar ofsetCal = Calendar.getInstance();
        ofsetCal.setTimeInMillis(offsetMillis);
        allTimeCal.add(Calendar.DAY_OF_MONTH, dayCount);
        allTimeCal.add(Calendar.HOUR_OF_DAY, ofsetCal.get(Calendar.HOUR_OF_DAY));
        allTimeCal.add(Calendar.MINUTE, ofsetCal.get(Calendar.MINUTE));
        ((TextView) view.findViewById(R.id.completeTime)).setText(TimeFormat.formatDateTime(activity, allTimeCal));
        updateButtonState(view);
    }

    /**
     * Shows the hour as 0..23 (%tk) or 1..12 (%tl) with am/pm, following the device setting, and
     * the minute as a bare number, so a quarter past shows 15 and the top of the hour shows 0.
     */
    private static void updateHourText(View view) {

        Calendar cal = dateCalendar;

        if(mode == 4){
            cal = timeCalendar;
        }
        if (TimeFormat.is24HourFormat(activity)) {
            ((TextView) view.findViewById(R.id.hour)).setText(String.format(Locale.getDefault(), "%tk", cal));
        } else {
            ((TextView) view.findViewById(R.id.hour)).setText(String.format(Locale.getDefault(), "%tl", cal));
            // AM_PM is 0 for the morning half of the day.
            if (cal.get(Calendar.AM_PM) == 0) {
                ((TextView) view.findViewById(R.id.am)).setText("am");
            } else {
                ((TextView) view.findViewById(R.id.am)).setText("pm");
            }
        }
        ((TextView) view.findViewById(R.id.minute)).setText(cal.get(Calendar.MINUTE) + "");
        updateButtonState(view);
    }
}
