/*
 * Builds the reservation screen from database records and settings: a column of service buttons, a
 * row of date buttons, grid lines, appointment blocks, a strip of cached appointments, and the
 * detail panel shown on tap. drawServiceButtons runs first. It lays out one row per shown service,
 * sets the static row height slotHeight, and returns the map from service id to row top that
 * drawGridLines, addServiceLabels and drawDayAppointments read. Many view changes are posted to
 * the given Handler, so they apply in posting order on that handler's thread. Static fields carry
 * the touch point and the touched service from the grid's touch listener to its long-click
 * listener. currentTask lets startDateButtonsTask cancel a still-running DateButtonsTask before it
 * starts the next one.
 */
package gmin.app.reservations.dds.free;

import app.data.AppointmentDataAccess;
import app.data.ItemStore;
import app.data.DatabaseHelper;
import app.data.ContentRecord;
import app.data.PanelAnimator;
import app.data.PriceTableFormatter;
import app.data.ElapsedTimeView;
import app.data.ReservationValuesReader;
import app.data.TimeFormat;
import app.data.ThemeUtils;
import app.data.PrefStore;
import app.data.ColorLookup;
import app.data.BookmarksBackup;
import app.data.DiscountRecords;

import views.AppointmentBlock;
import views.BlockShape;
import views.ServiceButton;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public abstract class ReservationGridBuilder {

    /**
     * Touch point of the last ACTION_DOWN on the grid, in grid-relative pixels. The grid's
     * long-click listener reads touchX to work out which column was pressed, because onLongClick
     * receives no coordinates.
     */
    static int touchX;
    static int touchY;
    /**
     * Service id of the row under the last grid touch. updateSelectionOnTouch sets it and the grid
     * long-click listener reads it. It keeps its old value when a touch falls on no service
     * button.
     */
    static long selectedId;
    /**
     * Pixel distance between the tops of two consecutive shown service rows, measured by
     * drawServiceButtons. drawGridLines uses it for row spacing and for the grid height, so
     * drawServiceButtons must run before the grid is drawn.
     */
    static int slotHeight;

    /**
     * Last DateButtonsTask started by startDateButtonsTask, kept so the next call can cancel it
     * while it is still running.
     */
    static private DateButtonsTask currentTask = null;

    /**
     * Draws the grid background. It resizes the grid layout to numColumns columns by gridHeight
     * rows. Unless the grid-lines preference is off, it then adds gridHeight+1 horizontal and
     * numColumns+1 vertical Buttons, each one line thick, as lines. All layout work is posted to
     * gHandler. gridHeight is the number of service rows, which drawDayAppointments passes as
     * slotData.size().
     */
    private static void drawGridLines(final Activity act, final PrefStore settings, final Handler gHandler, int gridHeight, float scale) {
        final Resources resources = act.getResources();
        int periodStart = Integer.parseInt(settings.getSetting(act.getString(2131820663)));
        int periodEnd = Integer.parseInt(settings.getSetting(act.getString(2131820664)));
        int viewType = Integer.parseInt(settings.getSetting(act.getString(2131820662)));
        // The hour grid (0) has one column per hour between the start-hour and end-hour settings,
        // e.g. 8 to 18 gives 10 columns. Any other view type uses the number-of-days setting.
        int numColumns = ((viewType == 0) ? (periodEnd - periodStart) : Integer.parseInt(settings.getSetting(act.getString(2131820708))));
        // Cell sizes are divided by the stored scale factor, so a scale of 2 halves every cell
        // width, gap and margin used for the lines.
        final int cellWidth = (int) (resources.getDimensionPixelSize(2131165831) / scale);
        final int cellGap = (int) (resources.getDimensionPixelSize(2131165828) / scale);
        final int topMargin = (int) (resources.getDimensionPixelSize(2131165832) / scale);
        final int margin_1_8 = (int) (resources.getDimensionPixelSize(2131166106) / scale);
        final RelativeLayout gridLayout = ((RelativeLayout) act.findViewById(2131297199));
        final int numColumns_ = numColumns;

        // Clearing and resizing are posted before any line, so the old lines are removed before
        // the new ones arrive. The height is gridHeight * slotHeight, e.g. 5 rows of 104 px give
        // 520 px.
        gHandler.post(new Runnable() {
            public void run() {
                gridLayout.removeAllViews();
                gridLayout.getLayoutParams().width = numColumns_ * (cellWidth + cellGap);
                gridLayout.getLayoutParams().height = gridHeight * slotHeight;
                gridLayout.invalidate();
            }
        });
        // The grid-lines switch is a boolean in the package-named private SharedPreferences and
        // defaults to true when it was never stored.
        boolean bShowGrid = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).getBoolean(act.getString(2131820979), true);
        if (bShowGrid) {

            RelativeLayout.LayoutParams buttonParams;
            Button button;

            // horizontal lines
            for (int i = 0; i <= gridHeight; i++) {
                buttonParams = new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT,
                                act.getResources().getDimensionPixelSize(2131166130));
                // Lines sit at half of margin_1_8 plus one row height per index. For example,
                // margin_1_8 8 and slotHeight 104 put lines at 4, 108 and 212 px. The extra pass
                // at i == gridHeight closes the last row.
                buttonParams.topMargin = (margin_1_8 / 2) + (slotHeight * i);
                buttonParams.leftMargin = 0;

                button = new Button(act);
                button.setBackgroundColor(ThemeUtils.getThemeColor(act, R.attr.gridLineColor));

                final Button button_ = button;
                final RelativeLayout.LayoutParams buttonParams_ = buttonParams;
                gHandler.post(new Runnable() {
                    public void run() {
                        gridLayout.addView(button_, buttonParams_);
                    }
                });
            }

            // vertical lines
            for (int i = 0; i <= numColumns; i++) {
                buttonParams = new RelativeLayout.LayoutParams
                        (act.getResources().getDimensionPixelSize(2131166130),
                                (slotHeight * gridHeight));
                buttonParams.topMargin = (topMargin);
                buttonParams.leftMargin = (i * (cellWidth + cellGap));
                // draw cell left-border
                if (buttonParams.leftMargin > cellGap) {
                    buttonParams.leftMargin -= (cellGap / 2);
                }

                button = new Button(act);
                button.setBackgroundColor(ThemeUtils.getThemeColor(act, R.attr.gridLineColor));

                final Button button_ = button;
                final RelativeLayout.LayoutParams buttonParams_ = buttonParams;
                gHandler.post(new Runnable() {
                    public void run() {
                        gridLayout.addView(button_, buttonParams_);
                    }
                });

            }
        }
        // This runnable is queued after all line additions. Each call grows the services column's
        // height by one line thickness and redraws the grid.
        gHandler.post(new Runnable() {
            public void run() {
                gridLayout.invalidate();
                // adjust height for "service buttons" panel
                act.findViewById(2131297384).getLayoutParams().height += act.getResources().getDimensionPixelSize(2131166130);
                act.findViewById(2131297384).invalidate();
            }
        });
    }

    /**
     * Adds a single-line name label over each grid row whose service id is a key in slotData.
     * Services without a row get no label. Each label starts 1.8 base margins below the row top
     * and is shortened by the same amount, so it stays inside the row height itemHeight.
     */
    private static void addServiceLabels(final Activity act, final DatabaseHelper dbHelper, final Handler gHandler, HashMap slotData, final RelativeLayout gridLayout, int itemHeight) {
        StringBuilder labelText = new StringBuilder();

        ArrayList<Pair<Long, String>> itemNames = AppointmentDataAccess.getServiceNames(act, dbHelper);
        for (Pair<Long, String> serviceInfo : itemNames) {
            int topMargin = -1;
            if (labelText.length() > 0) {
                labelText.delete(0, labelText.length());
            }
            // Scans the map keys for this service id. The first match supplies the row top and the
            // label text; a missing id leaves topMargin at -1, so no label is made.
            Iterator it = slotData.keySet().iterator();
            while (it.hasNext()) {
                Long key1 = (Long) it.next();
                if (key1.equals(serviceInfo.first)) {
                    topMargin = ((Integer) slotData.get(key1));
                    labelText.append(serviceInfo.second);
                    break;
                }
            }
            if (topMargin != -1) {
                final TextView tv = new TextView(act);
                RelativeLayout.LayoutParams parms;
                parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                parms.height = itemHeight - ((int) (act.getResources().getDimensionPixelSize(2131166106) * 1.8));
                parms.topMargin = topMargin + ((int) (act.getResources().getDimensionPixelSize(2131166106) * 1.8));
                parms.bottomMargin = 0;
                ThemeUtils.setTextViewAppearance(act, tv, 2131887327);
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setSingleLine();
                tv.setMaxLines(1);
                tv.setTextColor(ThemeUtils.getThemeColor(act, R.attr.labelTextColor));
                tv.setBackgroundColor(ThemeUtils.getThemeColor(act, R.attr.gridHourLabelBkgColor));
                tv.setText(labelText.toString());
                final RelativeLayout.LayoutParams parms_ = parms;
                gHandler.post(new Runnable() {
                    public void run() {
                        gridLayout.addView(tv, parms_);
                    }
                });
            }
        }
    }


    /**
     * Fills the date-header row. It posts a clear of the row, sets the header button to a
     * two-letter weekday and the full date, then adds numColumns DateButtons, one per hour (view
     * type 0) or per day (view type 1), starting at the given date and start hour. Each button
     * gets a DateButtonClickListener carrying its own date and the current view type.
     */
    static void buildDateButtons(final Activity act, final DatabaseHelper dbHelper, final PrefStore settings, final Handler gHandler, final HashMap slotsRef, final int year, final int month, final int day) {

        // The scale factor comes from the same package-named preferences as the grid-lines switch
        // and defaults to 1.
        float scale = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).getFloat(act.getString(2131820974), 1);
        final LinearLayout dateBtnLayout = (LinearLayout) act.findViewById(2131296590);
        int cellWidth = (int) (act.getResources().getDimensionPixelSize(2131165831) / scale);
        int cellGap = (int) (act.getResources().getDimensionPixelSize(2131165828) / scale);
        final int startHour = Integer.parseInt(settings.getSetting(act.getString(2131820663)));
        final int endHour = Integer.parseInt(settings.getSetting(act.getString(2131820664)));
        final int numDays = Integer.parseInt(settings.getSetting(act.getString(2131820708)));
        int gridViewType = Integer.parseInt(settings.getSetting(act.getString(2131820662)));

        // The clear is posted before any button is added, so the handler empties the row before
        // this call's buttons arrive.
        gHandler.post(new Runnable() {
            public void run() {
                dateBtnLayout.removeAllViews();
            }
        });

        int numColumns = ((gridViewType == 0) ? (endHour - startHour) : numDays);

        Calendar currCalendar = Calendar.getInstance();

        Calendar todayCal = Calendar.getInstance();
        int todayYear = todayCal.get(Calendar.YEAR);
        int todayMonth = todayCal.get(Calendar.MONTH);
        int todayDay = todayCal.get(Calendar.DAY_OF_MONTH);

        currCalendar.set(Calendar.YEAR, year);
        currCalendar.set(Calendar.MONTH, month);
        currCalendar.set(Calendar.DAY_OF_MONTH, day);
        // The calendar starts at startHour:00:01 on the requested day. The hour grid labels each
        // column from it and adds one hour per column.
        currCalendar.set(Calendar.HOUR_OF_DAY, startHour);
        currCalendar.set(Calendar.MINUTE, 0);
        currCalendar.set(Calendar.SECOND, 1);
        // The weekday name is cut to its first two characters, with the first upper-cased and the
        // second lower-cased, e.g. "Tue" becomes "Tu". A one-character name keeps only its
        // capital. The day, short month and year follow after " - ".
        String dateString = String.format(Locale.getDefault(), "%ta", currCalendar, currCalendar).substring(0, 1).toUpperCase();
        if (1 < String.format(Locale.getDefault(), "%ta", currCalendar, currCalendar).length()) {
            dateString += String.format(Locale.getDefault(), "%ta", currCalendar, currCalendar).substring(1, 2).toLowerCase();
        }
        dateString += " - " + String.format(Locale.getDefault(), "%te %tb %tY", currCalendar, currCalendar, currCalendar);
        final String day_ = dateString;
        gHandler.post(new Runnable() {
            public void run() {
                ((Button) act.findViewById(2131296588)).setText(day_);
            }
        });

        String buttonText = "";

        // Each pass labels the column from currCalendar and advances it at the end, so button i
        // shows the start date plus i days, or startHour plus i hours.
        for (int i = 0; i < numColumns; i++) {
            String dayName = String.format(Locale.getDefault(), "%ta", currCalendar, currCalendar).substring(0, 1).toUpperCase();
            if (1 < String.format(Locale.getDefault(), "%ta", currCalendar, currCalendar).length()) {
                dayName += String.format(Locale.getDefault(), "%ta", currCalendar, currCalendar).substring(1, 2).toLowerCase();
            }
            // A column counts as today only when its own year, month and day all match the device
            // clock. In the day grid at most one column matches; in the hour grid every column of
            // today's date matches.
            boolean bToday = (currCalendar.get(Calendar.YEAR) == todayYear);
            bToday = (bToday && currCalendar.get(Calendar.MONTH) == todayMonth);
            bToday = (bToday && currCalendar.get(Calendar.DAY_OF_MONTH) == todayDay);

            // Day-grid labels are the day and short month with the two-letter weekday on a second
            // line. Hour-grid labels are the column's formatted time.
            if (gridViewType == 1) {
                buttonText = String.format(Locale.getDefault(), "%te %tb", currCalendar, currCalendar) + "\n" + dayName;
            } else if (gridViewType == 0) {
                buttonText = "" + TimeFormat.formatTime(act, currCalendar);
            }
            // DateButton receives the today flag here. refreshButtonColors and
            // updateSelectionOnTouch later choose colours from its today field.
            final views.DateButton dateBtn = new views.DateButton(act, bToday);
            dateBtn.setContentDescription("dateBtn" + i);

            dateBtn.setTextAppearance(act, 2131887327);
            dateBtn.setText(buttonText);
            // Hour labels stay on one line; day labels may take two.
            if (gridViewType == 0) {
                dateBtn.setSingleLine();
            } else {
                dateBtn.setMaxLines(2);
            }
            dateBtn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            dateBtn.setPadding(0, act.getResources().getDimensionPixelSize(2131165391), 0, act.getResources().getDimensionPixelSize(2131165391));
            // At scale 1 the text size is only truncated to whole pixels. Other scales divide it
            // by 0.75 * scale, e.g. 24 px at scale 2 becomes 16 px.
            if (1 == scale) {
                dateBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (dateBtn.getTextSize() / scale));
            } else {
                dateBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (dateBtn.getTextSize() / ((scale * 0.75))));
            }
            dateBtn.setTextColor(ThemeUtils.getThemeColor(act, R.attr.dateButtonTextColor));
            // Calendar.DAY_OF_WEEK 1 is Sunday, which gets the non-work-day background. Every
            // other weekday gets the work-day background, and in the hour grid all columns share
            // the same day's background.
            if (currCalendar.get(Calendar.DAY_OF_WEEK) == 1) {
                dateBtn.setBackgroundResource(ThemeUtils.getThemeResourceId(act, R.attr.nonWorkDayBkg));
            } else {
                dateBtn.setBackgroundResource(ThemeUtils.getThemeResourceId(act, R.attr.workDayBkg));
            }

            if (bToday) {
                dateBtn.setTextColor(ThemeUtils.getThemeColor(act, R.attr.dateButtonTodayTextColor));
            }


            final int _year = currCalendar.get(Calendar.YEAR);
            final int _month = currCalendar.get(Calendar.MONTH);
            final int _day = currCalendar.get(Calendar.DAY_OF_MONTH);
            final int gridViewType_ = gridViewType;

            // The listener receives this column's own date. A tap in the day grid therefore
            // selects that day before the view type flips to the hour grid.
            dateBtn.setOnClickListener(new DateButtonClickListener(gridViewType_, settings, act, _year, _month, _day, gHandler, dbHelper, slotsRef));

            // Buttons are cellWidth wide with a right margin of cellGap. This matches the grid's
            // column pitch of cellWidth + cellGap, which updateSelectionOnTouch relies on when
            // matching a touch x to a button.
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parms.setMargins(0, 0, cellGap, 0);
            parms.width = cellWidth;

            final LinearLayout.LayoutParams parms_ = parms;
            final LinearLayout dateBtnLayout_ = dateBtnLayout;

            gHandler.post(new Runnable() {
                public void run() {
                    dateBtnLayout_.addView(dateBtn, parms_);
                    dateBtnLayout_.invalidate();
                }
            });

            // The calendar advances after the button is built, so the next column shows the next
            // day or the next hour.
            if (1 == gridViewType) {
                currCalendar.add(Calendar.DAY_OF_MONTH, 1);
            } else if (gridViewType == 0) {
                currCalendar.add(Calendar.HOUR_OF_DAY, 1);
            }

        }
        // This invalidate is posted after every add, so it runs once the row is complete.
        gHandler.post(new Runnable() {
            public void run() {
                dateBtnLayout.invalidate();
            }
        });
    }

    /**
     * Starts a fresh DateButtonsTask for the given date. A previous task that is still RUNNING is
     * cancelled with interruption first; a previous task that is pending or finished is simply
     * replaced in currentTask.
     */
    static void startDateButtonsTask(final Activity act, final DatabaseHelper dbHelper, final PrefStore settings, final Handler gHandler, HashMap mainHashMap, final int year, final int month, final int day) {
        if (null != currentTask && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            currentTask.cancel(true);
        }
        currentTask = new DateButtonsTask(3, act, dbHelper, settings, gHandler, mainHashMap, year, month, day);
        currentTask.execute();
    }

    /**
     * Draws grid lines, row labels and one block per appointment in the visible time window for
     * the given date, and wires the grid's touch, scroll and long-click listeners. slotData must
     * be the service-to-row map from drawServiceButtons, which also sets slotHeight; an
     * appointment whose service has no row is skipped. The method returns at once if the activity,
     * database helper or settings are null.
     */
    public static void drawDayAppointments(final Activity act, final DatabaseHelper dbHelper, final PrefStore settings, final Handler gHandler, final HashMap slotData, final int year, final int month, final int day) {
        if ((null == act) || (null == dbHelper) || (null == settings)) {
            return;
        }

        float scale = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).getFloat(act.getString(2131820974), 1);
        // Start hour, end hour, day count and view type are integers stored as strings. A missing
        // or non-numeric value makes parseInt throw.
        final int startHour = Integer.parseInt(settings.getSetting(act.getResources().getString(2131820663)));
        final int endHour = Integer.parseInt(settings.getSetting(act.getResources().getString(2131820664)));
        final int numberOfDays = Integer.parseInt(settings.getSetting(act.getResources().getString(2131820708)));
        int gridViewType = Integer.parseInt(settings.getSetting(act.getString(2131820662)));

        final int numColumns = ((gridViewType == 0) ? (endHour - startHour) : numberOfDays);
        // This value is the length of one column: a day in the day grid and an hour in the hour
        // grid. It stays -1 for any other view type. Both products fit in an int, since a day is
        // 86,400,000 ms.
        long hourInMilliseconds = -1;
        if (gridViewType == 1) {
            hourInMilliseconds = 1000 * 60 * 60 * 24;
        } else if (gridViewType == 0) {
            hourInMilliseconds = 1000 * 60 * 60;
        }

        System.currentTimeMillis();
        System.currentTimeMillis();

        final Resources resources = act.getResources();
        int cellWidth = (int) (resources.getDimensionPixelSize(2131165831) / scale);
        int cellGap = (int) (resources.getDimensionPixelSize(2131165828) / scale);
        int gapDp = (int) (resources.getDimensionPixelSize(2131165833) / scale);
        int topMargin = (int) (resources.getDimensionPixelSize(2131165832) / scale);

        // Block height shrinks only for scales above 1, by scale * 0.7, e.g. 70 px at scale 2
        // becomes 50 px. drawServiceButtons applies the same rule, so blocks match the row
        // buttons.
        int aptHeight = act.getResources().getDimensionPixelSize(2131165288);
        if (scale > 1) {
            aptHeight = (int) (act.getResources().getDimensionPixelSize(2131165288) / (scale * 0.7));
        }

        // The services column is looked up here because it also receives the empty-state spacer.
        // The grid layout below receives the listeners, labels and blocks.
        final RelativeLayout itemsHeaderLayout = (RelativeLayout) act.findViewById(2131297384);

        final RelativeLayout gridLayout = ((RelativeLayout) act.findViewById(2131297199));

        {     // ====== draw grid ========= //
            // The number of grid rows equals the number of shown services, i.e. the entries in
            // slotData.
            drawGridLines(act, settings, gHandler, slotData.size(), scale);
        }

        {     // ====== reserve space  -  when no bookings present ========= //
            LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams
                    (-2, -2);
            parms.topMargin = topMargin;
            parms.height = aptHeight;
            parms.width = -1;

            ContentValues[] dataList = (new ReservationValuesReader(act, dbHelper)).loadAll();

            // When there are no reservation values at all (null or empty), a blank spacer of width
            // gapDp and block height is posted into the services column.
            if ((dataList == null ? new ContentValues[0] : dataList).length == 0) {
                final LinearLayout.LayoutParams emptyParms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                emptyParms.topMargin = topMargin;
                emptyParms.height = aptHeight;
                emptyParms.width = gapDp;
                final View addView = new View(act);

                gHandler.post(new Runnable() {
                    public void run() {
                        itemsHeaderLayout.addView(addView, emptyParms);
                    }
                });
            }
        }

        // designate scroll-listener and touch-listener for the gridLayout
        final RelativeLayout itemsLayout = gridLayout;
        // ACTION_DOWN stores the grid-relative touch point for the long-click listener and
        // highlights the touched row and column. ACTION_UP restores the date-button colours.
        itemsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    updateSelectionOnTouch(act, (int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    refreshButtonColors(act);
                }
                // Returning false leaves the event unconsumed, so the layout can still detect the
                // long click handled below.
                return false;
            }
        });
        // Scrolling the grid container also restores the date-button colours, which clears any
        // touched-column highlight.
        act.findViewById(2131297198).setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                refreshButtonColors(act);
            }
        });
        final float scale_ = scale;
        final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // The column index comes from the stored touch x, e.g. touchX 130 with cellWidth
                // 60 and cellGap 4 gives 130 / 64 = column 2.
                int column = (touchX / (cellWidth + cellGap));
                Calendar appStart = Calendar.getInstance();
                appStart.set(Calendar.YEAR, year);
                appStart.set(Calendar.MONTH, month);
                appStart.set(Calendar.DAY_OF_MONTH, day);
                appStart.set(Calendar.MINUTE, 0);
                appStart.set(Calendar.SECOND, 1);
                // Day grid: column n is n days after the selected date, at startHour. Hour grid:
                // column n is startHour + n on the selected date, at minute 0.
                if (gridViewType == 1) {
                    appStart.add(Calendar.DAY_OF_MONTH, column);
                    appStart.set(Calendar.HOUR_OF_DAY, startHour);
                } else {
                    appStart.set(Calendar.HOUR_OF_DAY, startHour);
                    appStart.add(Calendar.HOUR_OF_DAY, column);
                }
                // The touched row's service (selectedId) must exist. Its flag read with string
                // 2131821058 must not be 1, which is the same flag that makes drawServiceButtons
                // draw that service's button blank. Otherwise no menu is shown.
                ContentValues serviceItem = AppointmentDataAccess.getService(selectedId, act, dbHelper);
                if (null == serviceItem) {return false;}
                if (1 == serviceItem.getAsInteger(act.getString(2131821058))) {return false;}

                final Calendar appStart_ = appStart;

                final ContentValues serviceItem_ = serviceItem;

                // The slot menu opens from the handler. It receives the slot start split into its
                // parts, the service id, and the service's text field that also labels its button.
                gHandler.post(new Runnable() {
                    public void run() {
                        ((CsAppMl22Activity) (act)).showSlotMenuPopup(view, appStart_.get(Calendar.YEAR), appStart_.get(Calendar.MONTH), appStart_.get(Calendar.DAY_OF_MONTH), appStart_.get(Calendar.HOUR_OF_DAY),
                                appStart_.get(Calendar.MINUTE), selectedId, serviceItem_.getAsString(act.getString(2131821062)));
                    }
                });
                return false;
            }
        };
        itemsLayout.setOnLongClickListener(longClickListener);

        addServiceLabels(act, dbHelper, gHandler, slotData, itemsLayout, aptHeight);

        new ContentValues();

        // The query window starts at startHour:00:01 and ends at 23:55:01 on the selected day.
        final Calendar currentDateTime = Calendar.getInstance();
        currentDateTime.set(Calendar.YEAR, year);
        currentDateTime.set(Calendar.MONTH, month);
        currentDateTime.set(Calendar.DAY_OF_MONTH, day);
        currentDateTime.set(Calendar.HOUR_OF_DAY, startHour);
        currentDateTime.set(Calendar.MINUTE, 0);
        currentDateTime.set(Calendar.SECOND, 1);
        Calendar endDateTime = Calendar.getInstance();
        endDateTime.set(Calendar.YEAR, year);
        endDateTime.set(Calendar.MONTH, month);
        endDateTime.set(Calendar.DAY_OF_MONTH, day);
        endDateTime.set(Calendar.HOUR_OF_DAY, 23);
        endDateTime.set(Calendar.MINUTE, 59 - 4);
        endDateTime.set(Calendar.SECOND, 1);
        // In the day grid the window starts at 00:00:01, and its end moves numColumns days later,
        // e.g. 7 columns run to 23:55:01 seven days after the selected date.
        if (gridViewType == 1) {   //--- "day" grid: cover all shown days
            endDateTime.add(Calendar.DAY_OF_MONTH, numColumns);
            currentDateTime.set(Calendar.HOUR_OF_DAY, 0);
        }
        // Both window bounds are epoch milliseconds. Block positions below are measured from
        // grid_startTime.
        long grid_startTime = currentDateTime.getTimeInMillis();
        long grid_endTime = endDateTime.getTimeInMillis();

        // A null result is treated as an empty list.
        ArrayList<ContentRecord> appointmentsList = DiscountRecords.queryRangeList(act, dbHelper, act.getResources().getInteger(2131361796), grid_startTime, grid_endTime);
        if (null == appointmentsList) {
            appointmentsList = new ArrayList<ContentRecord>();
        }
        final Calendar aptBlockDateTime = Calendar.getInstance();
        final Calendar endDateTime_ = Calendar.getInstance();
        int appointmentCount = 0;
        int blockWidth = 0;
        // The colour ids and label are declared outside the loop. An appointment whose colour
        // value matches none of the cases below therefore keeps the previous appointment's values,
        // or -1 for the first appointment.
        int colorInt1 = -1;
        int colorInt2 = -1;
        int colorInt3 = -1;
        int _idLabel = -1;
        StringBuilder sWorkers = new StringBuilder();

        // This display setting chooses the block text further down: the record's own text field,
        // the worker names, or the colour-entry name.
        int eventType = Integer.parseInt(settings.getSetting(act.getString(2131820712)));

        // marginLeftIcon is the icon dimension already divided by scale. It pushes the block text
        // to the right of the pinned or finished icons.
        float marginLeftIcon = (int) (resources.getDimensionPixelSize(2131166109) * 1.0F) / scale_;
        final HashMap colorshash = ColorLookup.getColorIds(act, dbHelper);
        final HashMap colortxthash = ColorLookup.getNames(act, dbHelper);

        for (ContentRecord record : appointmentsList) {

            // Blocks are inset by 3 minutes. A 10:00 record lasting 60 min is drawn from 10:03 for
            // 57 min and still ends at 11:00. modified_endTime (10:57) is what the window and edge
            // tests below use.
            long rec_startTime = record.getValues().getAsLong(act.getString(2131821065));
            long rec_duration = record.getValues().getAsLong(act.getString(2131821064));
            // keep openings between appointments
            long modified_startTime = rec_startTime + 60 * 1000 * 3;
            long modified_duration = rec_duration - 60 * 1000 * 3;
            long modified_endTime = rec_startTime + rec_duration - 60 * 1000 * 3;

            if (gridViewType == 0) {
                // shorten appointments that end exactly at midnight
                endDateTime_.setTimeInMillis(modified_startTime + modified_duration);
                // In the hour grid, a block ending exactly at midnight loses 7 minutes instead of
                // 3, e.g. 22:00 for 120 min becomes 22:03 for 113 min and ends at 23:56.
                if ((endDateTime_.get(Calendar.HOUR_OF_DAY) == 0) && (endDateTime_.get(Calendar.MINUTE) == 0)) {
                    modified_duration = rec_duration - 60 * 1000 * 7;
                    modified_endTime = (modified_startTime + modified_duration);
                }
            }


            // Records whose adjusted span lies wholly before or after the window are skipped.
            if ((modified_endTime < grid_startTime) || (modified_startTime > grid_endTime)) {
                continue;
            }
            // ============================================================== collect and merge worker-names

            String userString = record.getValues().getAsString(resources.getString(2131821092));
            // Worker names are joined as entries separated by ", ". Each entry is the two name
            // fields, separated by a space when both are non-empty, and users that are not found
            // are left out. sWorkers is reused and cleared for each record.
            ArrayList<Long> userIdsList = DiscountRecords.parseIds(userString);
            if (sWorkers.length() > 0) {
                sWorkers.delete(0, sWorkers.length());
            }
            ContentValues userValues;
            for (final Long userId : userIdsList) {
                userValues = BookmarksBackup.getUser(userId, act, dbHelper);
                if (null == userValues) {continue;}
                if (sWorkers.length() > 0 ) {
                    sWorkers.append(", ");
                }
                if (userValues.getAsString(resources.getString(2131821140)).length() > 0) {
                    sWorkers.append(userValues.getAsString(resources.getString(2131821140)));
                    if (!userValues.getAsString(resources.getString(2131821137)).isEmpty()) {sWorkers.append(" ");}
                }
                if (!userValues.getAsString(resources.getString(2131821137)).isEmpty()) {
                    sWorkers.append(userValues.getAsString(resources.getString(2131821137)));
                }

            }
            // Both lookups are keyed by the record's colour-entry id. One gives the integer that
            // selects the colour set below; the other gives the text used as the fallback label.
            int black_or_white = (Integer) colorshash.get(record.getValues().getAsLong(resources.getString(2131821086)));
            String bookmark_color = (String) colortxthash.get(record.getValues().getAsLong(resources.getString(2131821086)));
            // slotSerial is the record's service key, the same kind of key drawServiceButtons put
            // into slotData.
            Long slotSerial = Long.valueOf(record.getValues().getAsLong(resources.getString(2131821070)));
            Integer yPos = -1;
            // Appointments for services without a shown row are skipped. Otherwise yPos becomes
            // that row's top from drawServiceButtons.
            if (!slotData.containsKey(slotSerial)) {
                continue;
            }
            yPos = (Integer) slotData.get(slotSerial);
            if (yPos >= 0 && yPos <= 999000) {     // <----- verify that a valid slot is returned

                {     // ========  insert block-button for appointment  ==========
                    aptBlockDateTime.setTimeInMillis(modified_startTime);
                    endDateTime_.setTimeInMillis(modified_startTime + modified_duration);

                    BlockShape blockShape = BlockShape.SLASH;
                    RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    parms.height = aptHeight;
                    parms.topMargin = 0;
                    parms.bottomMargin = 0;
                    // Width and left offset scale time to the column pitch. For example, in the
                    // hour grid with a 64 px pitch, a block starting 2.5 h after the window start
                    // sits at 160 px, and 57 min gives (int)(0.95 * 64) = 60 px.
                    blockWidth = (int) (modified_duration / (float) hourInMilliseconds * (cellWidth + cellGap));
                    parms.leftMargin = (int) ((modified_startTime - grid_startTime) / (float) hourInMilliseconds * (cellWidth + cellGap));


                    // The shape records which window edges cut the block. Crossing both edges
                    // gives a full-width SQUARE_LR_CUT at 0. Starting inside and ending after
                    // gives SQUARE_RIGHT_CUT. Lying fully inside gives SQUARE. Starting before the
                    // window gives SQUARE_LEFT_CUT.
                    if (  modified_startTime < grid_startTime &&  modified_endTime > grid_endTime) {
                        blockWidth = ((cellWidth + cellGap) * numColumns);
                        parms.leftMargin = 0;
                        blockShape = BlockShape.SQUARE_LR_CUT;
                    } else if (modified_startTime >= grid_startTime) {
                        if (modified_endTime > grid_endTime) {
                            blockShape = BlockShape.SQUARE_RIGHT_CUT;
                            // A right-cut block runs from its start to the grid's right edge plus
                            // half a column, e.g. 10 columns of 64 px with leftMargin 480 gives
                            // 640 - 480 + 32 = 192 px.
                            blockWidth = ((cellWidth + cellGap) * numColumns) - parms.leftMargin + ((cellWidth + cellGap) / 2);
                        } else {
                            blockShape = BlockShape.SQUARE;
                        }
                    } else {

                        // A left-cut block loses the part before the window start and is pinned to
                        // x 0, e.g. 60 px in total with 16 px before the window leaves 44 px.
                        blockWidth -= (int) (((float) grid_startTime - modified_startTime) / (float) hourInMilliseconds * (cellWidth + cellGap));
                        blockShape = BlockShape.SQUARE_LEFT_CUT;
                        parms.leftMargin = 0;
                    }
                    parms.width = blockWidth;
                    // Blocks are pulled left by a small dimension but never past the grid's left
                    // edge.
                    parms.leftMargin -= act.getResources().getDimensionPixelSize(2131165391);
                    if (parms.leftMargin < 0) {
                        parms.leftMargin = 0;
                    }

                    // Each of the fifteen colour-set integers compared here picks three colours
                    // and a label drawable for the block.
                    if (black_or_white == resources.getInteger(2131361827)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099789);
                        colorInt2 = ContextCompat.getColor(act, 2131099790);
                        colorInt3 = ContextCompat.getColor(act, 2131099788);
                        _idLabel = 2131231684;
                    } else if (black_or_white == resources.getInteger(2131361828)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099792);
                        colorInt2 = ContextCompat.getColor(act, 2131099793);
                        colorInt3 = ContextCompat.getColor(act, 2131099791);
                        _idLabel = 2131231685;
                    } else if (black_or_white == resources.getInteger(2131361829)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099795);
                        colorInt2 = ContextCompat.getColor(act, 2131099796);
                        colorInt3 = ContextCompat.getColor(act, 2131099794);
                        _idLabel = 2131231686;
                    } else if (black_or_white == resources.getInteger(2131361830)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099798);
                        colorInt2 = ContextCompat.getColor(act, 2131099799);
                        colorInt3 = ContextCompat.getColor(act, 2131099797);
                        _idLabel = 2131231687;
                    } else if (black_or_white == resources.getInteger(2131361831)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099801);
                        colorInt2 = ContextCompat.getColor(act, 2131099802);
                        colorInt3 = ContextCompat.getColor(act, 2131099800);
                        _idLabel = 2131231688;
                    } else if (black_or_white == resources.getInteger(2131361832)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099804);
                        colorInt2 = ContextCompat.getColor(act, 2131099805);
                        colorInt3 = ContextCompat.getColor(act, 2131099803);
                        _idLabel = 2131231689;
                    } else if (black_or_white == resources.getInteger(2131361833)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099807);
                        colorInt2 = ContextCompat.getColor(act, 2131099808);
                        colorInt3 = ContextCompat.getColor(act, 2131099806);
                        _idLabel = 2131231690;
                    } else if (black_or_white == resources.getInteger(2131361834)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099810);
                        colorInt2 = ContextCompat.getColor(act, 2131099811);
                        colorInt3 = ContextCompat.getColor(act, 2131099809);
                        _idLabel = 2131231691;
                    } else if (black_or_white == resources.getInteger(2131361835)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099813);
                        colorInt2 = ContextCompat.getColor(act, 2131099814);
                        colorInt3 = ContextCompat.getColor(act, 2131099812);
                        _idLabel = 2131231692;
                    } else if (black_or_white == resources.getInteger(2131361821)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099771);
                        colorInt2 = ContextCompat.getColor(act, 2131099772);
                        colorInt3 = ContextCompat.getColor(act, 2131099770);
                        _idLabel = 2131231678;
                    } else if (black_or_white == resources.getInteger(2131361822)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099774);
                        colorInt2 = ContextCompat.getColor(act, 2131099775);
                        colorInt3 = ContextCompat.getColor(act, 2131099773);
                        _idLabel = 2131231679;
                    } else if (black_or_white == resources.getInteger(2131361823)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099777);
                        colorInt2 = ContextCompat.getColor(act, 2131099778);
                        colorInt3 = ContextCompat.getColor(act, 2131099776);
                        _idLabel = 2131231680;
                    } else if (black_or_white == resources.getInteger(2131361824)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099780);
                        colorInt2 = ContextCompat.getColor(act, 2131099781);
                        colorInt3 = ContextCompat.getColor(act, 2131099779);
                        _idLabel = 2131231681;
                    } else if (black_or_white == resources.getInteger(2131361825)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099783);
                        colorInt2 = ContextCompat.getColor(act, 2131099784);
                        colorInt3 = ContextCompat.getColor(act, 2131099782);
                        _idLabel = 2131231682;
                    } else if (black_or_white == resources.getInteger(2131361826)) {
                        colorInt1 = ContextCompat.getColor(act, 2131099786);
                        colorInt2 = ContextCompat.getColor(act, 2131099787);
                        colorInt3 = ContextCompat.getColor(act, 2131099785);
                        _idLabel = 2131231683;
                    }

                    // The block's size, shape, scale and chosen colours are passed to
                    // AppointmentBlock. The tap handler below later reads the block's
                    // appointmentId in showAppointmentDetails.
                    AppointmentBlock tb = new AppointmentBlock(act, record.getTimestamp(), blockShape, parms.width, parms.height, scale, colorInt1, colorInt2, colorInt3, _idLabel);
                    final AppointmentBlock tb_ = tb;
                    // The content description numbers blocks in drawing order, e.g. "viewApptBtn0"
                    // for the first.
                    tb.setContentDescription("viewApptBtn" + appointmentCount++);

                    // The block's top is its service row, so all appointments of one service share
                    // a row and differ only in left offset and width.
                    parms.topMargin = yPos;
                    final RelativeLayout.LayoutParams parms_ = parms;
                    final RelativeLayout itemsLayout_ = itemsLayout;
                    gHandler.post(new Runnable() {
                        public void run() {
                            itemsLayout_.addView(tb_, parms_);
                        }
                    });

                    // reaction for tap on block
                    tb.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            showAppointmentDetails(act, dbHelper, view, false);
                        }

                    });
                    // long tap for context menu on block
                    tb.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            ((CsAppMl22Activity) act).showAppointmentSimpleMenuPopup(view);
                            return false;
                        }
                    });
                    // --- add indicator for "pinned" bookings --//
                    if (record.getValues().getAsInteger(resources.getString(2131821053)) > -1) {
                        // The pinned icon is placed 1.8 base margins below and 2.6 base margins
                        // right of the block's top-left corner. Above scale 1 both sides are
                        // divided by scale * 0.7.
                        RelativeLayout.LayoutParams paramIcon = new RelativeLayout.LayoutParams
                                (resources.getDimensionPixelSize(2131166109), resources.getDimensionPixelSize(2131166109));

                        if (scale > 1) {
                            paramIcon.width = (int) (resources.getDimensionPixelSize(2131166109) / (scale * 0.7f));
                            paramIcon.height = (int) (resources.getDimensionPixelSize(2131166109) / (scale * 0.7f));
                        }
                        paramIcon.topMargin = parms.topMargin + (int) (1.8 * (resources.getDimensionPixelSize(2131166106) ));
                        paramIcon.leftMargin = parms.leftMargin + (int) (2.6 * (resources.getDimensionPixelSize(2131166106) ));
                        // In the day grid, a block shorter than 7 hours spans less than 7/24 of a
                        // column, so the icon width is cut to 70%.
                        if (gridViewType == 1 && (modified_duration < (7 * 60 * 60 * 1000))) {
                            paramIcon.width = (int) (paramIcon.width * 0.7);
                        }

                        ImageView imageView = new ImageView(act);
                        imageView.setImageResource(2131230872);
                        imageView.setBackgroundColor(0x16000000);
                        final ImageView imageView_ = imageView;
                        gHandler.post(new Runnable() {
                            public void run() {
                                itemsLayout_.addView(imageView_, paramIcon);
                            }
                        });

                    }

                    // --- mark "finished" bookings --//
                    if (record.getValues().getAsInteger(resources.getString(2131821108)) > -1) {
                        // The finished icon is 70% of the pinned-icon size. It is offset from the
                        // block top by one dimension plus the base margin divided by scale, and
                        // shifted right by 1.5 small margins.
                        RelativeLayout.LayoutParams paramIcon = new RelativeLayout.LayoutParams
                                ((int) (resources.getDimensionPixelSize(2131166109) * 0.7f),
                                        (int) (resources.getDimensionPixelSize(2131166109) * 0.7f));

                        if (scale > 1) {
                            paramIcon.width = (int) (resources.getDimensionPixelSize(2131166109) * 0.7f / (scale * 0.7f));
                            paramIcon.height = (int) (resources.getDimensionPixelSize(2131166109) * 0.7f / (scale * 0.7f));
                        }
                        paramIcon.topMargin = parms.topMargin + (int) (resources.getDimensionPixelSize(2131166120)   +  resources.getDimensionPixelSize(2131166106) * 1.0 / (scale)  );
                        paramIcon.leftMargin = parms.leftMargin + (int) (resources.getDimensionPixelSize(2131165391) * 1.5);
                        if (gridViewType == 1 && (modified_duration < (7 * 60 * 60 * 1000))) {
                            paramIcon.width = (int) (paramIcon.width * 0.7);
                        }

                        ImageView imageView = new ImageView(act);
                        imageView.setImageResource(2131230869);
                        final ImageView imageView_ = imageView;
                        gHandler.post(new Runnable() {
                            public void run() {
                                itemsLayout_.addView(imageView_, paramIcon);
                            }
                        });

                    }

                    {     // ==== add note to block ====  //

                        // Block text is a white single-line TextView laid over the block.
                        TextView tv = new TextView(act);

                        tv.setTextAppearance(act, 2131887281);
                        tv.setTextColor(Color.WHITE);
                        tv.setSingleLine();
                        // Same text-size rule as the date buttons: unchanged at scale 1, otherwise
                        // divided by 0.75 * scale.
                        if (1 == scale) {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tv.getTextSize() / scale));
                        } else {
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (tv.getTextSize() / ((0.75f * scale))));
                        }
                        RelativeLayout.LayoutParams textParms = new RelativeLayout.LayoutParams
                                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        if (1 == scale) {
                            // The text's top offset is two dimensions divided by scale at scale 1,
                            // or by 0.7 * scale at any other scale.
                            textParms.topMargin = parms.topMargin + (int) ((resources.getDimensionPixelSize(2131166106) + (resources.getDimensionPixelSize(2131166110))) / (scale));
                        } else {
                            textParms.topMargin = parms.topMargin + (int) ((resources.getDimensionPixelSize(2131166106) + (resources.getDimensionPixelSize(2131166110))) / (scale * 0.7f));
                        }
                        // The text starts two small margins to the right of the block's left edge.
                        textParms.leftMargin = parms.leftMargin;
                        textParms.leftMargin = textParms.leftMargin + resources.getDimensionPixelSize(2131165391) * 2;
                        textParms.alignWithParent = false;

                        // When either icon is shown, the text moves right by the icon margin,
                        // multiplied by scale * 0.8 at scales other than 1. The same amount is
                        // removed from its width below.
                        if ((record.getValues().getAsInteger(resources.getString(2131821053)) > -1) || (record.getValues().getAsInteger(resources.getString(2131821108)) > -1)) {
                            if (1 == scale) {
                                textParms.leftMargin = (int) (textParms.leftMargin + marginLeftIcon);
                            } else {
                                textParms.leftMargin = (int) (textParms.leftMargin + scale * 0.8f * marginLeftIcon);
                            }
                        }

                        // ----- reduce width of textbox for icons and block shape
                        textParms.width = parms.width;
                        if ((record.getValues().getAsInteger(resources.getString(2131821053)) > -1) || (record.getValues().getAsInteger(resources.getString(2131821108)) > -1)) {
                            if (1 == scale) {
                                textParms.width = (int) (textParms.width - marginLeftIcon);
                            } else {
                                textParms.width = (int) (textParms.width - scale * 0.8f * marginLeftIcon);
                            }
                        }

                        // Integer math removes half the block height for uncut shapes and 0.4 of
                        // it for left- or right-cut shapes, e.g. a 50 px block loses 25 px or 20
                        // px.
                        if ((blockShape != BlockShape.SQUARE_LEFT_CUT) && (blockShape != BlockShape.SQUARE_RIGHT_CUT)) {
                            textParms.width -= (parms.height * 10 / 20);
                        } else {
                            textParms.width -= (parms.height * 10 / 25);
                        }

                        // ----- correct minimum-width for textbox for smaller devices/resolutions
                        if (textParms.width < 10) {
                            textParms.width = 0;
                        }

                        String text;
                        // When the display setting equals integer 2131361813, the record's own
                        // text wins, falling back to the worker names and then the colour name.
                        // When it equals 2131361812, the worker names are used if there are any.
                        // Every other case shows the colour name.
                        if (eventType == act.getResources().getInteger(2131361813)) {
                            text = record.getValues().getAsString(resources.getString(2131821072));
                            if (text.length() == 0) {
                                if (sWorkers.length() == 0) {
                                    text = bookmark_color;
                                } else {
                                    text = sWorkers.toString();
                                }
                            }
                        } else if (eventType != act.getResources().getInteger(2131361812) || sWorkers.length() == 0) {
                            text = bookmark_color;
                        } else {
                            text = sWorkers.toString();
                        }
                        // The text is set inside the posted runnable, together with the add.
                        final String text_ = text;
                        final RelativeLayout.LayoutParams parms__ = textParms;
                        final RelativeLayout itemsLayout__ = itemsLayout_;
                        final TextView tv_ = tv;
                        gHandler.post(new Runnable() {
                            public void run() {
                                tv_.setText(text_);
                                itemsLayout__.addView(tv_, parms__);
                            }
                        });
                    }
                }


            }

        }

        // The grid's final width is numColumns column pitches, e.g. 10 × 64 = 640 px. The params
        // object is changed here but applied on the handler.
        final ViewGroup.LayoutParams gridParms = itemsLayout.getLayoutParams();
        gridParms.width = (numColumns * (cellWidth + cellGap));
        gHandler.post(new Runnable() {
            public void run() {
                itemsLayout.setLayoutParams(gridParms);
            }
        });
    }

    /**
     * Rebuilds the service column. It returns a map from service id to row top for each service
     * not skipped by the flag check below, sets slotHeight, and gives all buttons the widest
     * button's width. Unlike the other builders, it adds and measures views directly rather than
     * through gHandler, so it must run on the thread that owns those views;
     * DateButtonRefreshRunnable calls it from a handler post.
     */
    public static HashMap drawServiceButtons(final Activity act, final DatabaseHelper dbHelper, final PrefStore settings, final Handler gHandler) {
        float scale = act.getSharedPreferences(act.getPackageName(), Context.MODE_PRIVATE).getFloat(act.getString(2131820974), 1);
        final HashMap mainHashMap = new HashMap();
        final RelativeLayout servicesLayout = (RelativeLayout) act.findViewById(2131297384);

        // The row button height follows the same scale rule as the appointment blocks, so each
        // block fills its service row.
        int aptButtonHeight = act.getResources().getDimensionPixelSize(2131165288);
        if (scale > 1) {
            aptButtonHeight = (int) (act.getResources().getDimensionPixelSize(2131165288) / (scale * 0.7));
        }

        servicesLayout.removeAllViews();

        ArrayList<ContentRecord> servicesList = AppointmentDataAccess.getServices(act, dbHelper);

        // With no service list the map is empty, slotHeight keeps its old value, and only the
        // removal of views has happened.
        if (null == servicesList) {
            return mainHashMap;
        }

        int yPos = 0;
        int prevYPos = 0;
        int maxWidth = 0;
        int aptButtonCount = 0;
        // slotHeight is reset here and then set from the first two shown rows. With fewer than two
        // shown services it stays -1.
        slotHeight = -1;
        for (final ContentRecord record : servicesList) {
            Long serviceId = record.getTimestamp();

            // Services with this flag at 0 get no row and no map entry.
            if (0 == record.getValues().getAsInteger(act.getString(2131821054))) {
                continue;
            }

            // The id is mapped to the row top before the button is built, so even a blank button
            // (see below) has a row and grid blocks.
            mainHashMap.put(serviceId, new Integer(yPos));

            if (aptButtonCount > 0) {
                if (slotHeight == -1) {
                    slotHeight = yPos - prevYPos;
                }

            }

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (aptButtonHeight - ((int) (act.getResources().getDimensionPixelSize(2131166106) * (0.5f)))));
            param.topMargin = yPos;

            // Rows are one button height plus half the base margin apart, e.g. 100 px buttons and
            // an 8 px margin give tops 0, 104 and 208. The button itself is half a margin shorter
            // than its row, 96 px here.
            int nextYPos = (act.getResources().getDimensionPixelSize(2131166106) / 2) + aptButtonHeight + yPos;

            if (0 == record.getValues().getAsInteger(act.getResources().getString(2131821054))) {
                prevYPos = yPos;
                yPos = nextYPos;
                continue;
            }

            final ServiceButton sb = new ServiceButton(act, record.getTimestamp());

            sb.setTextAppearance(act, 2131887281);
            sb.setMinEms(3);
            // A service whose flag 2131821058 is 0 gets its stored colours and text, or a drawable
            // with white text when its colour is -1. Otherwise the button gets a fixed background
            // colour and no text.
            if (0 == record.getValues().getAsInteger(act.getString(2131821058))) {
                if (-1 == record.getValues().getAsInteger(act.getString(2131821056))) {
                    sb.setBackgroundResource(2131231674);
                    sb.setTextColor(Color.WHITE);
                } else {
                    sb.setBackgroundColor(record.getValues().getAsInteger(act.getString(2131821056)));
                    sb.setTextColor(record.getValues().getAsInteger(act.getString(2131821063)));
                }
                sb.setText("" + record.getValues().getAsString(act.getResources().getString(2131821062)));
            } else {
                sb.setBackgroundColor(0x00112233);
            }

            // The content description numbers buttons in order, e.g. "srvcBtn0". The same counter
            // tells the loop when a second row exists for slotHeight.
            sb.setContentDescription("srvcBtn" + aptButtonCount++);

            sb.setSingleLine();
            sb.setGravity(Gravity.CENTER_HORIZONTAL | 0x10);
            sb.setPadding(act.getResources().getDimensionPixelSize(2131165420), 0, act.getResources().getDimensionPixelSize(2131165420), 0);
            if (1 == scale) {
                sb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sb.getTextSize() / scale));
            } else {
                sb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sb.getTextSize() / ((0.75f * scale))));
            }

            // Tapping a service fills the detail panel with the service's text, notes, provider
            // description and rebate. It then hides the price table and the appointment-only
            // fields, stops the current popup, and slides the panel up.
            sb.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final ServiceButton tb = (ServiceButton) v;

                    ContentValues serviceItem = AppointmentDataAccess.getService(tb.serviceId, act, dbHelper);
                    // Taps are ignored for services flagged 1, the same flag that drew the button
                    // blank. The check reads the record captured when the button was built.
                    if (1 == record.getValues().getAsInteger(act.getString(2131821058))) {
                        return;
                    }
                    String itemDescription = serviceItem.getAsString(act.getResources().getString(2131821062));
                    String VisibleNotes = serviceItem.getAsString(act.getResources().getString(2131821061));
                    String provider = ItemStore.describe(tb.serviceId, act, dbHelper);

                    String priceRebate = "";
                    // A rebate above 0 is shown as the label, two spaces, the number and " %",
                    // e.g. 15 gives "<label>  15 %". A rebate of 0 or less shows nothing.
                    if (serviceItem.getAsInteger(act.getString(2131821055)) > 0) {
                        priceRebate = act.getString(2131821319)  + "  " + serviceItem.getAsInteger(act.getString(2131821055)) + " %";
                    }

                    ((TextView) act.findViewById(2131296747)).setText(itemDescription);
                    ((TextView) act.findViewById(2131296741)).setText("");
                    ((TextView) act.findViewById(2131296741)).setVisibility(View.GONE);

                    int servicePanelColor = serviceItem.getAsInteger(act.getString(2131821056));
                    int servicePanelTextColor = serviceItem.getAsInteger(act.getString(2131821063));
                    // As on the button, a stored colour of -1 means a drawable background with
                    // white text.
                    if (servicePanelColor == -1) {
                        act.findViewById(2131296738).setBackgroundResource(2131231674);
                        servicePanelTextColor = Color.WHITE;
                    } else {
                        act.findViewById(2131296738).setBackgroundColor(servicePanelColor);
                    }
                    ((TextView) act.findViewById(2131296747)).setTextColor(servicePanelTextColor);

                    ((TextView) act.findViewById(2131296740)).setText(VisibleNotes);

                    ((TextView) act.findViewById(2131296765)).setText(provider);
                    ((TextView) act.findViewById(2131296766)).setText(priceRebate);

                    act.findViewById(2131296951).setVisibility(View.VISIBLE);  // show selection-data
                    act.findViewById(2131297135).setVisibility(View.GONE);  // hide price table
                    ((TextView) act.findViewById(2131296763)).setVisibility(View.GONE);
                    ((TextView) act.findViewById(2131296753)).setText("");
                    ((TextView) act.findViewById(2131296753)).setVisibility(View.GONE);

                    // Exceptions from the activity cast or the popup calls are ignored, so the tap
                    // still shows the panel.
                    try {
                        if (((CsAppMl22Activity) act).currentPopup != null) {
                            ((CsAppMl22Activity) act).currentPopup.setAppointmentId(-1L);
                            ((CsAppMl22Activity) act).currentPopup.stop();
                        }
                    } catch (Exception e) {
                    }
                    ((TextView) act.findViewById(2131297278)).setText("");
                    ((TextView) act.findViewById(2131297278)).clearAnimation();
                    ((TextView) act.findViewById(2131297278)).setVisibility(View.GONE);  // hide alarm-text


                    showAppointmentPanel(act);

                }
            });
            servicesLayout.addView(sb, param);
            // measure the button to find the widest one
            ViewGroup.LayoutParams layout = sb.getLayoutParams();
            sb.measure(View.MeasureSpec.makeMeasureSpec(layout.width, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(layout.height, View.MeasureSpec.UNSPECIFIED));

            if (maxWidth < sb.getMeasuredWidth()) {
                maxWidth = sb.getMeasuredWidth();
            }

            // prevYPos and yPos advance only after a button has been added, so slotHeight is the
            // pitch between shown rows.
            prevYPos = yPos;
            yPos = nextYPos;
        }
        // measure the servicesLayout
        ViewGroup.LayoutParams layout = servicesLayout.getLayoutParams();
        servicesLayout.measure(View.MeasureSpec.makeMeasureSpec(layout.width, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(layout.height, View.MeasureSpec.UNSPECIFIED));

        // give the grid at least the height of the service buttons
        final RelativeLayout scrollGridLayout = (RelativeLayout) act.findViewById(2131297199);
        scrollGridLayout.setMinimumHeight(servicesLayout.getMeasuredHeight());


        // adjust width of individual buttons
        for (int i = 0; i < servicesLayout.getChildCount(); i++) {
            // Every child that is a Button gets the widest measured width as its minimum, so the
            // column has one width.
            if (servicesLayout.getChildAt(i) instanceof Button) {
                ((Button) servicesLayout.getChildAt(i)).setMinWidth(maxWidth);
            }
        }

        {     // -------- adjust spacing for appointment-card -------- //
            // The card padding uses the side-margin dimension, divided by 0.7 * scale above scale
            // 1, or another fixed dimension in the hour grid. The view type here is read through
            // the static PrefStore.getSettingFor, not through the settings object.
            int viewType = Integer.parseInt(PrefStore.getSettingFor(act, act.getString(2131820662)));
            int defaultSideMargin = act.getResources().getDimensionPixelSize(2131165303);
            int scaledSideMarginLeft = defaultSideMargin;
            if (scale > 1) {
                scaledSideMarginLeft = (int) (act.getResources().getDimensionPixelSize(2131165303) / (0.7f * scale));
            }
            if (viewType == 0) {
                scaledSideMarginLeft = act.getResources().getDimensionPixelSize(2131165391);
            }

            final int scaledSideMarginLeft_ = scaledSideMarginLeft;
            final int numAppointments_ = mainHashMap.size();
            gHandler.post(new Runnable() {
                public void run() {
                    act.findViewById(2131296785).setPadding(scaledSideMarginLeft_, scaledSideMarginLeft_, scaledSideMarginLeft_, scaledSideMarginLeft_);
                    // With no shown services, the card and column get a fixed width of twice a
                    // dimension. Otherwise the card takes the measured column width minus a small
                    // margin.
                    if (0 == numAppointments_) {
                        act.findViewById(2131296785).getLayoutParams().width =
                                (act.getResources().getDimensionPixelSize(2131165410) * 2) - act.getResources().getDimensionPixelSize(2131165391);
                        servicesLayout.getLayoutParams().width = (act.getResources().getDimensionPixelSize(2131165410) * 2);
                    } else {
                        act.findViewById(2131296785).getLayoutParams().width =
                                servicesLayout.getMeasuredWidth() - act.getResources().getDimensionPixelSize(2131165391);
                    }
                    act.findViewById(2131296785).invalidate();

                }
            });

        }

        return mainHashMap;
    }

    /**
     * Rebuilds the strip of cached appointments: one CachedAppointmentButton per record from the
     * cached-range query, labelled like the grid blocks and coloured from the colour-entry
     * background map. A tap highlights that button, clears the others, and shows its details with
     * calcPrice true. A long press opens the cached-reservation menu. The clear and every add are
     * posted to gHandler in order.
     */
    public static void drawCachedAppointments(final Activity act, final DatabaseHelper dbHelper, final PrefStore settings, final Handler gHandler) {
        final Resources resources = act.getResources();
        final LinearLayout cached_layout = ((LinearLayout) act.findViewById(2131296498));
        gHandler.post(new Runnable() {
            public void run() {
                cached_layout.removeAllViews();
            }
        });
        // get cached-appointments
        ArrayList<ContentRecord> cacheList = DiscountRecords.queryRange(-9999, -9999, act, dbHelper, -1, -1, act.getResources().getInteger(2131361794));

        // A null result leaves the strip empty, since the clear has already been posted.
        if (cacheList != null) {
            // All buttons share one params object: 0.6 of a dimension wide, block height tall,
            // with 5 px margins left and right.
            final LinearLayout.LayoutParams llParms = new LinearLayout.LayoutParams
                    ((int) (act.getResources().getDimensionPixelSize(2131165289) * 0.6f), act.getResources().getDimensionPixelSize(2131165288));
            llParms.leftMargin = 5;
            llParms.rightMargin = 5;

            // viewType here is the same display setting that drawDayAppointments calls eventType,
            // not the grid view type.
            int viewType = Integer.parseInt(settings.getSetting(act.getString(2131820712)));
            HashMap bookmarksColorsHashMap = ColorLookup.getBackgroundResources(act, dbHelper);
            String Notes = "";
            int i = 0;
            String labelString;
            for (ContentRecord record : cacheList) {
                final views.CachedAppointmentButton cabtn = new views.CachedAppointmentButton(act, record.getTimestamp());

                ArrayList<Long> userIdsList = DiscountRecords.parseIds(record.getValues().getAsString(resources.getString(2131821092)));
                StringBuilder moleinfo = new StringBuilder();
                ContentValues userValues;
                for (final Long userId : userIdsList) {
                    userValues = BookmarksBackup.getUser(userId, act, dbHelper);
                    if (null == userValues) {continue;}
                    if (moleinfo.length() > 0) {
                        moleinfo.append(", ");
                    }
                    if (userValues.getAsString(resources.getString(2131821140)).length() > 0) {
                        moleinfo.append(userValues.getAsString(resources.getString(2131821140)));
                        if (!userValues.getAsString(resources.getString(2131821137)).isEmpty()) {moleinfo.append(" ");}
                    }
                    if (!userValues.getAsString(resources.getString(2131821137)).isEmpty()) {
                        moleinfo.append(userValues.getAsString(resources.getString(2131821137)));
                    }
                }

                // Notes concatenates two strings of the colour entry. It is declared outside the
                // loop, so a record with no colour entry reuses the previous record's Notes.
                ContentValues serviceValues = ColorLookup.getEntry(record.getValues().getAsLong(resources.getString(2131821086)), act, dbHelper);
                if (null != serviceValues) {
                    Notes = serviceValues.getAsString(act.getString(2131821106));
                    Notes += serviceValues.getAsString(act.getString(2131821103));
                }

                // The label choice follows the same three cases as the grid block text, with Notes
                // in place of the colour name.
                if (viewType == act.getResources().getInteger(2131361813)) {
                    labelString = record.getValues().getAsString(resources.getString(2131821072));
                    if (0 == labelString.length()) {
                        if (moleinfo.length() == 0) {
                            labelString = Notes;
                        } else {
                            labelString = moleinfo.toString();
                        }
                    }
                } else if (viewType != act.getResources().getInteger(2131361812) || moleinfo.length() == 0) {
                    labelString = Notes;
                } else {
                    labelString = moleinfo.toString();
                }
                cabtn.setTextAppearance(act, 2131887287);
                // The background is looked up by the record's colour-entry id in the map read
                // before the loop.
                cabtn.setBackgroundResource((Integer) bookmarksColorsHashMap.get(record.getValues().getAsLong(resources.getString(2131821086))));
                cabtn.setContentDescription("cacheApptBtn" + i);
                cabtn.setPadding(act.getResources().getDimensionPixelSize(2131165299), 1, act.getResources().getDimensionPixelSize(2131165299), 1);
                cabtn.setMaxLines(1);
                cabtn.setSingleLine();
                cabtn.setEllipsize(TextUtils.TruncateAt.END);

                final String labelString_ = labelString;
                gHandler.post(new Runnable() {
                    public void run() {
                        cabtn.setText(labelString_);
                        cached_layout.addView(cabtn, llParms);
                    }
                });
                // Every child of the strip is first reset to unselected with the default text
                // colour, then the tapped button turns yellow, so only one button is marked
                // selected. The loop casts each child, relying on the strip holding only these
                // buttons.
                cabtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        for (int i = 0; i < cached_layout.getChildCount(); i++) {
                            ((views.CachedAppointmentButton) cached_layout.getChildAt(i)).setTextColor(0xffece5fa);
                            ((views.CachedAppointmentButton) cached_layout.getChildAt(i)).selected = false;
                        }
                        views.CachedAppointmentButton cabtn = (views.CachedAppointmentButton) v;
                        cabtn.setTextColor(Color.YELLOW);
                        cabtn.selected = true;
                        showAppointmentDetails(act, dbHelper, v, true);
                    }
                });

                // add context menu
                cabtn.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ((CsAppMl22Activity) act).showCachedReservationMenuPopup(view);
                        return false;
                    }
                });
                // i counts buttons only to number their content descriptions, e.g.
                // "cacheApptBtn0".
                i++;
            }
        }
    }

    /**
     * Restores each date button's text colour to the today colour or the normal colour, undoing
     * the touched-column highlight set by updateSelectionOnTouch.
     */
    static void refreshButtonColors(final Activity act) {
        final RelativeLayout servicesLayout = (RelativeLayout) act.findViewById(2131297384);

        for (int i = 0; i < servicesLayout.getChildCount(); i++) {
            if (servicesLayout.getChildAt(i) != null) {
                if (servicesLayout.getChildAt(i) instanceof ServiceButton) {
                }
            }
        }
        final LinearLayout dateBtnLayout = ((LinearLayout) act.findViewById(2131296590));
        for (int i = 0; i < dateBtnLayout.getChildCount(); i++) {
            if (dateBtnLayout.getChildAt(i) instanceof views.DateButton) {

                if (((views.DateButton) dateBtnLayout.getChildAt(i)).today) {
                    // highlight today
                    ((views.DateButton) dateBtnLayout.getChildAt(i)).setTextColor(ThemeUtils.getThemeColor(act, R.attr.dateButtonTodayTextColor));
                } else {
                    // normal color
                    ((views.DateButton) dateBtnLayout.getChildAt(i)).setTextColor(ThemeUtils.getThemeColor(act, R.attr.dateButtonTextColor));
                }
            }
        }
    }

    /**
     * Hides the slide panel, then uses the touch point. The service button whose vertical span
     * contains pxFromTop becomes selectedId, and the date button whose horizontal span contains
     * pxFromLeft gets the touched colour. The grid-relative point is compared with child bounds in
     * the services column and the date row, so those must line up with the grid's rows and
     * columns.
     */
    static void updateSelectionOnTouch(final Activity act, int pxFromLeft, int pxFromTop) {
        new PanelAnimator().hidePanelIfVisible(act);
        final RelativeLayout servicesLayout = (RelativeLayout) act.findViewById(2131297384);

        for (int i = 0; i < servicesLayout.getChildCount(); i++) {
            if (servicesLayout.getChildAt(i) != null) {
                if (servicesLayout.getChildAt(i) instanceof ServiceButton) {
                    ServiceButton child = ((ServiceButton) servicesLayout.getChildAt(i));
                    // Bounds are strict, so a touch exactly on a button edge or between rows
                    // selects nothing, and selectedId stays as it was.
                    if ((pxFromTop > child.getTop()) && (pxFromTop < child.getBottom())) {
                        selectedId = child.serviceId;
                    }
                }
            }
        }

        final LinearLayout dateBtnLayout = ((LinearLayout) act.findViewById(2131296590));
        for (int i = 0; i < dateBtnLayout.getChildCount(); i++) {
            if (dateBtnLayout.getChildAt(i) instanceof views.DateButton) {

                // Columns are matched by strict x bounds. Every other button returns to the today
                // or normal colour, so only the touched column is highlighted.
                if ((pxFromLeft > ((views.DateButton) dateBtnLayout.getChildAt(i)).getLeft()) && (pxFromLeft < ((views.DateButton) dateBtnLayout.getChildAt(i)).getRight())) {
                    // touched column
                    ((views.DateButton) dateBtnLayout.getChildAt(i)).setTextColor(ThemeUtils.getThemeColor(act, R.attr.dateButtonTouchedTextColor));
                } else {
                    if (((views.DateButton) dateBtnLayout.getChildAt(i)).today) {
                        // highlight today
                        ((views.DateButton) dateBtnLayout.getChildAt(i)).setTextColor(ThemeUtils.getThemeColor(act, R.attr.dateButtonTodayTextColor));
                    } else {
                        // normal color
                        ((views.DateButton) dateBtnLayout.getChildAt(i)).setTextColor(ThemeUtils.getThemeColor(act, R.attr.dateButtonTextColor));
                    }
                }
            }
        }
    }

    /**
     * Redraws the header for the given date. It hides the panel, shows the status panel, stops any
     * running popup, builds the date buttons, and then starts DateButtonsTask with the same map. A
     * null map returns early, like the other null arguments.
     */
    public static void refreshDay(final Activity act, final DatabaseHelper dbHelper, final PrefStore settings, final Handler gHandler, final int year, final int month, final int day, HashMap mainHashMap) {
        if ((null == act) || (null == dbHelper) || (null == settings) || (null == mainHashMap)) {
            return;
        }

        new PanelAnimator().hidePanelIfVisible(act);
        act.findViewById(2131296956).setVisibility(View.VISIBLE);  // show status-panel
        try {
            if (((CsAppMl22Activity) act).currentPopup != null) {
                ((CsAppMl22Activity) act).currentPopup.stop();
            }
        } catch (Exception e) {
        }

        // buildDateButtons only posts its view changes, so they queue on gHandler while the task
        // starts.
        buildDateButtons(act, dbHelper, settings, gHandler, mainHashMap, year, month, day);
        startDateButtonsTask(act, dbHelper, settings, gHandler, mainHashMap, year, month, day);
    }

    /**
     * Fills the detail panel for a tapped AppointmentBlock or CachedAppointmentButton: counts and
     * users, price table, description, date, time, duration, service text and colour. It then
     * refreshes or creates the elapsed-time view and slides the panel up. Any other view gives id
     * -1. calcPrice true, passed by the cached strip, switches two text colours.
     */
    public static void showAppointmentDetails(final Activity act, final DatabaseHelper dbHelper, View block, boolean calcPrice) {
        long appointmentId;
        if (block instanceof AppointmentBlock) {
            appointmentId = ((AppointmentBlock) block).appointmentId;
        } else if (block instanceof views.CachedAppointmentButton) {
            appointmentId = ((views.CachedAppointmentButton) block).appointmentId;
        } else {
            appointmentId = -1L;
        }

        // When loadValues returns null, the method returns before touching any view.
        ContentValues aptDetails = DiscountRecords.loadValues(appointmentId, act, dbHelper);
        if  ( null == aptDetails ) {return;}

        new ContentValues();

        int primaryCount = aptDetails.getAsInteger(act.getString(2131821084));
        int secondaryCount = aptDetails.getAsInteger(act.getString(2131821085));
        String detailsText;
        // Counts are joined as "<label> 2  /  <label> 1" and end with a newline. When both counts
        // are 0, the text starts empty.
        if (primaryCount > 0) {
            detailsText = act.getString(2131821272) + " " + primaryCount;
        } else {
            detailsText = "";
        }
        if (secondaryCount > 0) {
            if (!detailsText.isEmpty()) {
                detailsText = detailsText + "  /  ";
            }
            detailsText = detailsText + act.getString(2131821320) + " " + secondaryCount;
        }
        if (!detailsText.isEmpty()) {
            detailsText = detailsText + "\n";
        }

        // list the assigned users
        ArrayList<Long> userIdsList = DiscountRecords.parseIds(aptDetails.getAsString(act.getString(2131821092)));
        // Each found user adds a line after a newline. With counts present, the first user
        // therefore follows a blank line, e.g. "<label> 2\n\nA B / C".
        for (Long userId : userIdsList) {
            ContentValues userValues = BookmarksBackup.findUser(userId, act, dbHelper);
            if (null == userValues) {continue;}
            if (detailsText.length() > 0) {
                detailsText = detailsText + "\n";
            }
            if (userValues.getAsString(act.getString(2131821140)).length() > 0) {
                detailsText = detailsText + userValues.getAsString(act.getString(2131821140)) + " ";
            }
            detailsText = detailsText + userValues.getAsString(act.getString(2131821137)) + " / "
                    + userValues.getAsString(act.getString(2131821141));
        }
        ((TextView) act.findViewById(2131296740)).setText(detailsText);

        // price table
        if (aptDetails.getAsDouble(act.getString(2131821090)).doubleValue() == 0.0
                && aptDetails.getAsDouble(act.getString(2131821087)).doubleValue() == 0.0
                && aptDetails.getAsDouble(act.getString(2131821088)).doubleValue() == 0.0) {
            // When the three price values are all 0, the four price views are cleared and the
            // table is hidden. Otherwise PriceTableFormatter fills the table with five stored
            // values.
            int[] priceViewIds = {2131297479, 2131297118, 2131297121, 2131297119};
            for (int i = 0; i < 4; i++) {
                ((TextView) act.findViewById(priceViewIds[i])).setText("");
            }
            act.findViewById(2131297135).setVisibility(View.GONE);
        } else {
            new PriceTableFormatter()
                    .showTotals((TableLayout) act.findViewById(2131297135),
                    aptDetails.getAsString(act.getString(2131821091)),
                    aptDetails.getAsDouble(act.getString(2131821090)),
                    aptDetails.getAsDouble(act.getString(2131821089)),
                    aptDetails.getAsDouble(act.getString(2131821087)),
                    aptDetails.getAsDouble(act.getString(2131821088)));
            act.findViewById(2131297135).setVisibility(View.VISIBLE);
        }

        // The info line is shown only when both the stored text and the built description are
        // non-empty.
        String infoText = DiscountRecords.buildDescription(appointmentId, aptDetails.getAsString(act.getString(2131821098)), act, dbHelper);
        if (!aptDetails.getAsString(act.getString(2131821098)).isEmpty() && !infoText.isEmpty()) {
            ((TextView) act.findViewById(2131296763)).setVisibility(View.VISIBLE);
            ((TextView) act.findViewById(2131296763)).setText(infoText);
        } else {
            ((TextView) act.findViewById(2131296763)).setVisibility(View.GONE);
        }
        ((TextView) act.findViewById(2131296765)).setText(aptDetails.getAsString(act.getString(2131821069)));
        ((TextView) act.findViewById(2131296766)).setText(aptDetails.getAsString(act.getString(2131821094)));
        // The panel background comes from the colour entry. Without one, the previous background
        // stays.
        ContentValues colorValues = ColorLookup.getEntry(aptDetails.getAsLong(act.getString(2131821086)), act, dbHelper);
        if (colorValues != null) {
            int backgroundRes = ColorLookup.getBackgroundResource(act, colorValues.getAsInteger(act.getResources().getString(2131821100)));
            ((LinearLayout) act.findViewById(2131296738)).setBackgroundResource(backgroundRes);
        }

        // date and time of the appointment
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(aptDetails.getAsLong(act.getString(2131821065)));
        // The date text is the two-letter weekday, then the day and short month on the next line,
        // then the formatted time on a third line.
        String dayName = String.format(Locale.getDefault(), "%ta", startCal, startCal).substring(0, 1).toUpperCase();
        String dateText = (String.format(Locale.getDefault(), "%ta", startCal, startCal).length() > 1
                ? dayName + String.format(Locale.getDefault(), "%ta", startCal, startCal).substring(1, 2).toLowerCase() : dayName)
                + "\n" + String.format(Locale.getDefault(), "%te %tb", startCal, startCal);
        String dateTimeText = dateText + "\n" + TimeFormat.formatTime(act, startCal);
        // The duration is formatted from the stored duration field and shown in bold in its own
        // view.
        String durationText = TimeFormat.formatDuration(act, aptDetails.getAsLong(act.getString(2131821064)));

        // Service text and notes are shown only when the service exists and has values. Otherwise
        // that view keeps its earlier text and visibility.
        ContentValues serviceItem = AppointmentDataAccess.getService(aptDetails.getAsLong(act.getString(2131821070)), act, dbHelper);
        if (serviceItem != null && serviceItem.size() > 0) {
            String serviceNotes = serviceItem.getAsString(act.getString(2131821061));
            // Service notes longer than 150 characters are cut to the first 150 plus " ...", e.g.
            // a 200-character note becomes 154 characters.
            String shortNotes = !serviceNotes.isEmpty() && serviceNotes.length() > 150 ? serviceNotes.substring(0, 150) + " ..." : serviceNotes;
            ((TextView) act.findViewById(2131296753))
                    .setText(serviceItem.getAsString(act.getString(2131821062)) + "  /  " + shortNotes);
            ((TextView) act.findViewById(2131296753)).setVisibility(View.VISIBLE);
        }
        // The cached strip passes calcPrice true and gets the alternate label colour and a fixed
        // highlight colour. Grid blocks get the normal label colour and white.
        if (calcPrice) {
            ((TextView) act.findViewById(2131296753)).setTextColor(ThemeUtils.getThemeColor(act, R.attr.labelTextColorAlt));
            ((TextView) act.findViewById(2131296747)).setText(dateTimeText);
            ((TextView) act.findViewById(2131296747)).setTextColor(0xfff0ff00);
        } else {
            ((TextView) act.findViewById(2131296753)).setTextColor(ThemeUtils.getThemeColor(act, R.attr.labelTextColor));
            ((TextView) act.findViewById(2131296747)).setText(dateTimeText);
            ((TextView) act.findViewById(2131296747)).setTextColor(Color.WHITE);
        }
        ((TextView) act.findViewById(2131296741)).setText(durationText);
        ((TextView) act.findViewById(2131296741)).setTypeface(null, Typeface.BOLD);
        ((TextView) act.findViewById(2131296741)).setVisibility(View.VISIBLE);

        if (act instanceof CsAppMl22Activity) {
            // new Handler() binds to the calling thread's looper, so this method must run on a
            // thread that has one, such as the UI thread.
            Handler handler = new Handler();
            CsAppMl22Activity mainActivity = (CsAppMl22Activity) act;
            // An existing elapsed-time view is refreshed for this appointment. A new one is
            // created and stored on the activity only when none is set.
            if (mainActivity.getPopupMenu() != null) {
                mainActivity.getPopupMenu().refresh(act, dbHelper, handler, null, (TextView) act.findViewById(2131297278), appointmentId, false);
            } else {
                mainActivity.setPopupMenu(new ElapsedTimeView(act, dbHelper, handler, null, (TextView) act.findViewById(2131297278), appointmentId,
                        false));
            }
        }
        showAppointmentPanel(act);
    }

    /**
     * Sets the appointment panel to a fixed height, makes it visible, and starts the pull_up
     * animation on its inner layout.
     */
    public static void showAppointmentPanel(Activity self) {

        ViewGroup.LayoutParams appPnlParam = ((LinearLayout) self.findViewById(2131296951)).getLayoutParams();
        int widthPixels = self.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = self.getResources().getDisplayMetrics().heightPixels;
        appPnlParam.height = (self.getResources().getDimensionPixelSize(2131165297));
        ((LinearLayout) self.findViewById(2131296951)).setLayoutParams(appPnlParam);
        ((LinearLayout) self.findViewById(2131296951)).setLayoutParams(appPnlParam);
        ((LinearLayout) self.findViewById(2131296951)).invalidate();

        self.findViewById(2131296951).setVisibility(View.VISIBLE);
        // animate the appearance
        Animation animation = AnimationUtils.loadAnimation(self, R.anim.pull_up);
        LinearLayout pdfLayout = (LinearLayout)  self.findViewById(2131296952);
        pdfLayout.startAnimation(animation);
    }
}
