/*
 * Shows a one-month calendar grid and returns the day the user picks to the calling activity.
 * onCreate may move the shared calendar field to a date given in the "y", "m" and "d" extras. That
 * field is the displayed month: changeMonthBy moves it, and rebuildCalendarGrid redraws it on each
 * onStart and month change. Week rows run Monday to Sunday, and months that countWeeks finds
 * shorter than six weeks get transparent filler rows from addBlankRow. A tap on a day or on the
 * today button sets RESULT_OK with year, zero-based month and day, the starting date as "fy", "fm"
 * and "fd", and the "svi" extra echoed back, then finishes.
 */
package gmin.app.reservations.dds.free;

import app.data.IndexedButton;
import app.data.TimeFormat;
import app.data.ThemeUtils;
import app.dialogs.PopupHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerAct extends Activity {

    /**
     * Refers to this instance, so the anonymous listeners and the ThemeUtils calls can reach the
     * activity without an outer-class qualifier.
     */
    Activity activity;
    /**
     * Starting date from the intent extras, with the month zero-based as in Calendar.MONTH. Each
     * is -1 when absent, which no grid cell matches, so then no day is drawn as the chosen date.
     */
    int initialYear;
    int initialMonth;
    int initialDay;
    /**
     * Holds the month being displayed; the grid uses only its year and month and always starts
     * from day 1. It starts at the current time and is changed in place by onCreate and
     * changeMonthBy.
     */
    Calendar calendar;
    /**
     * Comma-separated list read by isWorkDay; the constructor sets it to all seven days.
     */
    String workDays; // Working days: 1 = Monday ... 7 = Sunday
    /**
     * Static, so one value is shared by every instance; onCreate overwrites both with theme
     * colours before the grid is first built.
     */
    static int weekdayTextColor = Color.WHITE;
    static int sundayTextColor = 0xFFFF5555;


    public DatePickerAct() {
        super();
        activity = this;
        calendar = Calendar.getInstance();
        workDays = "1,2,3,4,5,6,7";
        initialDay = -1;
    }

    /**
     * Adds one row holding a single blank cell to pad the grid toward six weeks, and does nothing
     * for six-week months. A four-week month gets a full-height row from normRowParams and a
     * five-week month a half-height one from addlRowParams. rebuildCalendarGrid calls this once
     * above and once below the days, so 4 + 2 × 1 = 6 and 5 + 2 × 0.5 = 6 row heights result.
     */
    private void addBlankRow(int wkCount, TableLayout calGrid, LayoutParams wrapWrapParams, TableRow.LayoutParams normRowParams, TableRow.LayoutParams addlRowParams, int dp2) {

        if (wkCount < 6) {
            TableRow row = new TableRow(getApplicationContext());
            row.setPadding(dp2, dp2, dp2, dp2);
            // This cell gets no click listener, so tapping it does nothing.
            IndexedButton button = new IndexedButton(getApplicationContext(), 1, 1, 1);
            
            ThemeUtils.setTextViewAppearance(activity, button, R.style.textSmall_Normal);
            // The alpha byte is zero, so the background is fully transparent and the cell only
            // takes up space.
            int color = 0x00112233;
            button.setBackgroundColor(color);
            button.setPadding(0, 0, 0, 0);
            if (wkCount == 4)
                row.addView(button, normRowParams);
            else
                row.addView(button, addlRowParams);
            calGrid.addView(row, wrapWrapParams);
        }
    }

    
       
    /**
     * Moves the displayed month back one for ddBut1 and forward one for any other view, then
     * refreshes the title and the grid. The move is tried on a copy first, so a refused move
     * leaves calendar untouched. Calendar.add clamps the day, so 31 January plus one month gives
     * the last day of February; this is harmless because the grid reads only year and month. Both
     * paths return false.
     */
    private boolean changeMonthBy(View v) {

        int howMuch =+1;
        if (v.getId() == R.id.ddBut1) {
                howMuch = -1;
        }
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTimeInMillis(calendar.getTimeInMillis());
        tmpCalendar.add(Calendar.MONTH, howMuch);
        // Years before 1970 or after 2100 are refused, so from January 1970 the previous-month
        // button does nothing.
        if (tmpCalendar.get(Calendar.YEAR) < 1970
                || tmpCalendar.get(Calendar.YEAR) > 2100)
            return false;
        calendar.add(Calendar.MONTH, howMuch);
        TextView mtv = (TextView) findViewById(R.id.textViewMonth);
        mtv.setText(TimeFormat.formatMonthName(calendar)
                + ' ' + calendar.get(Calendar.YEAR));


        // Must come after the calendar change, since the grid is drawn from calendar's year and
        // month.
        rebuildCalendarGrid();
        return false;
    }

    /**
     * Counts how many Monday-to-Sunday rows the displayed month spans, using the same walk as the
     * day loop in rebuildCalendarGrid so the two agree. It starts on the Monday on or before the
     * 1st, adds a row at every seventh step, and stops one step after the month's last day.
     * Example: a 31-day month whose 1st is a Sunday rewinds six days and reaches its last day at
     * step 36. Rows are added at steps 7, 14, 21, 28 and 35, giving 6. A 28-day month starting on
     * a Monday gives 4.
     */
    private int countWeeks() {
        int rows = 1;
        Calendar calCount = Calendar.getInstance();
        calCount.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calCount.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calCount.set(Calendar.DAY_OF_MONTH, 1);
        calCount.set(Calendar.HOUR_OF_DAY, 1);
        int startingDay = calCount.get(Calendar.DAY_OF_WEEK);
        // Steps back at most six days, possibly into the previous month.
        for (; calCount.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY; ) {
            calCount.add(Calendar.DAY_OF_MONTH, -1);
        }

        // True while the walk is still on days before the 1st; those days may cross a month
        // boundary and must not end the loop.
        boolean firstWk = true;

        // The bound of 52 is never reached, since at most 6 + 31 = 37 steps are needed.
        for (int z = 0; z < 52; z++) {
            // startingDay is first met on the 1st itself, because the rewind covered fewer than
            // seven days.
            if (calCount.get(Calendar.DAY_OF_WEEK) == startingDay)
                firstWk = false;
            if ((z % 7) == 0 && z > 0)
                rows++;
            int lastMonth = calCount.get(Calendar.MONTH);
            calCount.add(Calendar.DAY_OF_MONTH, 1);
            if (firstWk || calCount.get(Calendar.MONTH) == lastMonth)
                continue;
            else
                break;
        }
        return rows;
    }

    /**
     * Clears the table and redraws it for calendar's month: a weekday header, an optional filler
     * row, the week rows and a closing filler row. Today is read from a fresh Calendar on each
     * call. The chosen-date highlight comes from initialYear, initialMonth and initialDay.
     */
    private void rebuildCalendarGrid() {
        int dp2=getResources().getDimensionPixelSize(R.dimen.dp2);
        // Horizontal cell margin, 1.6 times the dp2 dimension, truncated to whole pixels.
        int dp0_7 = (int)(dp2*1.6f);


        LayoutParams wrapWrapParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        wrapWrapParams.setMargins(0, 0, 0, 0);
        TableRow.LayoutParams normRowParams = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        normRowParams.setMargins(dp0_7, 0, dp0_7, 0);
        normRowParams.height = getResources().getDimensionPixelSize(R.dimen.calendarButtonDim);
        normRowParams.width = getResources().getDimensionPixelSize(R.dimen.calendarButtonWidth);

        TableRow.LayoutParams addlRowParams = new TableRow.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        addlRowParams.setMargins(dp0_7, 0, dp0_7, 0);
        // Half-height cells, used for the filler rows of five-week months.
        addlRowParams.height = (int)(getResources().getDimensionPixelSize(R.dimen.calendarButtonDim)
                * 0.5f);
        addlRowParams.width = getResources().getDimensionPixelSize(R.dimen.calendarButtonWidth);

        TableLayout calGrid = (TableLayout) findViewById(R.id.datePickerTable);
        calGrid.setPadding(getResources().getDimensionPixelSize(R.dimen.dp50),
                getResources().getDimensionPixelSize(R.dimen.dp50),
                getResources().getDimensionPixelSize(R.dimen.dp50),
                getResources().getDimensionPixelSize(R.dimen.dp50));
        // Removing the old rows first lets this method run on every month change and onStart
        // without stacking grids.
        calGrid.removeAllViews();
        Calendar gridCal = Calendar.getInstance();
        // Today's date is captured before gridCal is moved to the displayed month.
        int todayYr = gridCal.get(Calendar.YEAR);
        int todayMo = gridCal.get(Calendar.MONTH);
        int todayDay = gridCal.get(Calendar.DAY_OF_MONTH);

        // :: Insert the row with the day abbreviations (Mon, Tue, ... Sun) :: //
        gridCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        gridCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        gridCal.set(Calendar.DAY_OF_MONTH, 1);
        gridCal.set(Calendar.HOUR_OF_DAY, 1);
        // Weekday of the 1st, used below to find where the blank leading cells end.
        int startingDay = gridCal.get(Calendar.DAY_OF_WEEK);
        TableRow dayRow = new TableRow(getApplicationContext());
        // Moves to the Monday of the week holding the 1st. The header then covers seven
        // consecutive days, so it reads Monday to Sunday whichever week that is.
        gridCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        for (int z = 0; z < 7; z++) {
            TextView button = new TextView(getApplicationContext());

            // Both branches style the label the same way: Sunday gets sundayTextColor and every
            // other day gets weekdayTextColor.
            if (z == 0) {
                ThemeUtils.setTextViewAppearance(activity, button, R.style.textSmall_Normal);
                

                button.setContentDescription("dy" + z);
                button.setPadding(0, 0, 0, 0);


                if (gridCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                    button.setTextColor(sundayTextColor);
                else
                    button.setTextColor(weekdayTextColor);
            } else {

                ThemeUtils.setTextViewAppearance(activity, button, R.style.textSmall_Normal);
                button.setContentDescription("dy" + z);
                button.setPadding(0, 0, 0, 0);
                if (gridCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    button.setTextColor(sundayTextColor);
                } else {
                    button.setTextColor(weekdayTextColor);
                }
            }
            button.setGravity(Gravity.CENTER);
            switch (gridCal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    button.setText(activity.getString(R.string.Sunday));
                    break;
                case Calendar.MONDAY:
                    button.setText(activity.getString(R.string.Monday));
                    break;
                case Calendar.TUESDAY:
                    button.setText(activity.getString(R.string.Tuesday));
                    break;
                case Calendar.WEDNESDAY:
                    button.setText(activity.getString(R.string.Wednesday));
                    break;
                case Calendar.THURSDAY:
                    button.setText(activity.getString(R.string.Thursday));
                    break;
                case Calendar.FRIDAY:
                    button.setText(activity.getString(R.string.Friday));
                    break;
                case Calendar.SATURDAY:
                    button.setText(activity.getString(R.string.Saturday));
                    break;
            }
            gridCal.add(Calendar.DAY_OF_MONTH, 1);
            dayRow.addView(button, normRowParams);
        }
        calGrid.addView(dayRow, wrapWrapParams);
        // :: Insert the row with the day abbreviations (Mon, Tue, ... Sun)
        // ends here ::

        // Months with fewer than six week rows get a blank filler row
        // above and below the days, so the grid height stays steadier
        // :: Start of additional code for blank row :: //
        int wkCount = countWeeks();
        // Filler row above the weeks; a matching one is added after them.
        if (wkCount < 6)
            addBlankRow(wkCount, calGrid, wrapWrapParams, normRowParams,
                    addlRowParams, dp2);
        // :: End of additional code for blank row :: //


        // ::: THIS FOLLOWING CODE CREATES ALL THE ROWS WITH THE DAYS :::
        gridCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        gridCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        gridCal.set(Calendar.DAY_OF_MONTH, 1);
        gridCal.set(Calendar.HOUR_OF_DAY, 1);

        // We need to rewind to the previous Monday
        for (; gridCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY; ) {
            gridCal.add(Calendar.DAY_OF_MONTH, -1);
        }

        // Same rule as in countWeeks: cells before the 1st are blank, unlabelled and not
        // clickable.
        boolean firstWk = true;
        // Never used as it stands: at wk 0 the modulo test replaces it with a fresh row before any
        // cell is added, so the header row is not appended twice.
        TableRow detailRow = dayRow;
        for (int wk = 0; wk < 52; wk++) {
            if (gridCal.get(Calendar.DAY_OF_WEEK) == startingDay)
                firstWk = false;
            // Every seventh cell starts a new row and appends the finished one before it.
            if ((wk % 7) == 0) {
                if (wk > 0) // Nothing to add on first row
                    calGrid.addView(detailRow, wrapWrapParams);
                detailRow = new TableRow(getApplicationContext());
                detailRow.setPadding(dp2, dp2, dp2, dp2);
            }
            // The cell carries its own year, zero-based month and day, which the click listener
            // reads back as groupId, rowIndex and colIndex.
            IndexedButton button = new IndexedButton(getApplicationContext(), gridCal.get(Calendar.YEAR), gridCal.get(Calendar.MONTH), gridCal.get(Calendar.DAY_OF_MONTH));
            ThemeUtils.setButtonTextAppearance(activity, button, R.style.textSmall_Normal);
            button.setPadding(0, 0, 0, 0);
            // Colour rules for real days: today gets its own background and bold text, whether or
            // not it is a work day. The chosen date then overrides the text colour and, unless it
            // is also today, the background.
            if (!firstWk) {
                button.setTextColor(0xFFFFFFFF);
                boolean isToday = false;
                boolean isUserDate = false;
                if (gridCal.get(Calendar.YEAR) == todayYr
                        && gridCal.get(Calendar.MONTH) == todayMo
                        && gridCal.get(Calendar.DAY_OF_MONTH) == todayDay)
                    isToday = true;
                if (gridCal.get(Calendar.YEAR) == initialYear
                        && gridCal.get(Calendar.MONTH) == initialMonth
                        && gridCal.get(Calendar.DAY_OF_MONTH) == initialDay)
                    isUserDate = true;
                if (isWorkDay(gridCal.get(Calendar.DAY_OF_WEEK))) {
                    if (!isToday) {
                        button.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.btnLatticeBkg));
                        button.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.reverse_look));
                    } else {
                        button.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.workDayBkg));
                        button.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.look2));
                        button.setTypeface(null, Typeface.BOLD);
                    }
                } else if (!isToday) {
                    button.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.nonWorkDayBkg));
                    button.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.reverse_look));
                } else {
                    button.setBackgroundResource( ThemeUtils.getThemeResourceId(activity, R.attr.todayDayBkg));
                    button.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.look2));
                    button.setTypeface(null, Typeface.BOLD);
                }
                if (isUserDate) {
                    button.setTextColor( ThemeUtils.getThemeColor(activity, R.attr.reverse_look2) );
                    button.setTypeface(null, Typeface.BOLD);
                    if (!isToday)
                        if (isWorkDay(gridCal.get(Calendar.DAY_OF_WEEK))) {
                            button.setBackgroundResource( ThemeUtils.getThemeResourceId(activity, R.attr.workDayNowChosenBkg));
                        } else {
                            button.setBackgroundResource( ThemeUtils.getThemeResourceId(activity, R.attr.nonWorkDayNowChosenBkg));
                        }
                }
                
                // Returns the tapped date, the starting date and the caller's "svi" value, which
                // defaults to -1 when the caller sent none.
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("svi", getIntent().getIntExtra("svi", -1));
                        IndexedButton b = (IndexedButton) view;
                        intent.putExtra("y", b.groupId);
                        intent.putExtra("m", b.rowIndex);
                        intent.putExtra("d", b.colIndex);
                        intent.putExtra("fy", initialYear);
                        intent.putExtra("fm", initialMonth);
                        intent.putExtra("fd", initialDay);
                        setResult(Activity.RESULT_OK, intent);
                        closePicker();
                    }
                });
            } else {
                int color = 0x00112233;
                button.setBackgroundColor(color);
            }
            button.setGravity(Gravity.CENTER);
            if (!firstWk)
                button.setText("" + gridCal.get(Calendar.DAY_OF_MONTH));
            detailRow.addView(button, normRowParams);
            int lastMonth = gridCal.get(Calendar.MONTH);
            gridCal.add(Calendar.DAY_OF_MONTH, 1);
            // Stops right after the month's last day, so no trailing cells are drawn. Leading days
            // keep going even though their month changes at the 1st.
            if (firstWk || gridCal.get(Calendar.MONTH) == lastMonth)
                continue;
            else
                break;
        }
        // Appends the last, often partial, week, which the loop itself never adds.
        calGrid.addView(detailRow, wrapWrapParams);

        // :: Start of code doing the additional row for some months

        if (wkCount < 6)
            addBlankRow(wkCount, calGrid, wrapWrapParams, normRowParams,
                    addlRowParams, dp2);
        // :: End of additional code for additional row //
        calGrid.refreshDrawableState();
    }

    /**
     * Maps Calendar's Sunday-first numbering (Sunday = 1 ... Saturday = 7) onto the workDays
     * scheme: Sunday is first turned into 8, then one is subtracted. So Monday 2 becomes 1 and
     * Sunday becomes 7. An empty list means no work days. Each entry must be a bare integer, or
     * parseInt throws.
     */
    private boolean isWorkDay(int calendarDayNo) {

        if (workDays.length() == 0)
            return false;

        String sa[] = workDays.split(","); // Working days: 1 = Monday ... 7 = Sunday
        for (String s : sa) {

            if (calendarDayNo == Calendar.SUNDAY)
                calendarDayNo = 8;
            if (Integer.parseInt(s) == (calendarDayNo - 1))
                return true;
        }
        return false;
    }

    private void closePicker() {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so the inflated layout and the theme colour
        // lookups below use it.
        ThemeUtils.applyThemeFromPrefs(activity);
        weekdayTextColor = ThemeUtils.getThemeColor(activity, R.attr.reverse_look);
        sundayTextColor = ThemeUtils.getThemeColor(activity, R.attr.work_day_button_backcolor);

        //hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.date_picker);
        PopupHelper popupHelper = new PopupHelper();
        popupHelper.applyActivityDim(activity, ThemeUtils.getThemeMode(activity));


        Intent intent = this.getIntent();

        initialYear = intent.getIntExtra("y", -1);
        initialMonth = intent.getIntExtra("m", -1);
        initialDay = intent.getIntExtra("d", -1);
        // Only a complete date moves the calendar; otherwise it keeps the current time set in the
        // constructor. The month is zero-based, matching the "m" value returned on a tap.
        if(initialYear !=-1 && initialMonth !=-1 && initialDay !=-1) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.YEAR, initialYear);
        calendar.set(Calendar.MONTH, initialMonth);
        calendar.set(Calendar.DAY_OF_MONTH, initialDay);
        }
 
        TextView mtv = (TextView) findViewById(R.id.textViewMonth);
        mtv.setText(TimeFormat.formatMonthName(calendar)
                + ' ' + calendar.get(Calendar.YEAR));

        // One listener serves both arrow buttons; changeMonthBy tells them apart by view id.
        OnClickListener dateButtonListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMonthBy(view);
            }
        };

        findViewById(R.id.ddBut1).setOnClickListener(dateButtonListener);
        findViewById(R.id.ddBut2).setOnClickListener(dateButtonListener);
        
        
        // Returns the current date without touching the grid, with the same extras as a day tap.
        OnClickListener todayButtonListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar todayCalendar = Calendar.getInstance();
                Intent intent = new Intent();
                intent.putExtra("svi", getIntent().getIntExtra("svi", -1));
                intent.putExtra("y", todayCalendar.get(Calendar.YEAR));
                intent.putExtra("m", todayCalendar.get(Calendar.MONTH));
                intent.putExtra("d", todayCalendar.get(Calendar.DAY_OF_MONTH));
                intent.putExtra("fy", initialYear);
                intent.putExtra("fm", initialMonth);
                intent.putExtra("fd", initialDay);
                setResult(Activity.RESULT_OK, intent);
                closePicker();
            }
        };
        findViewById(R.id.todayButton).setOnClickListener(todayButtonListener);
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

    /**
     * The grid is built here rather than in onCreate, so it is redrawn each time the activity
     * becomes visible and the today highlight follows the current date.
     */
    @Override
    protected void onStart() {
        super.onStart();
        rebuildCalendarGrid();
    }
}
