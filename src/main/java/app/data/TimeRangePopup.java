/*
 * Maps time range codes to start times, labels and icons, and shows a popup of range buttons that
 * reports the picked range. Codes 1 to 6 count back 5, 15, 30, 60, 120 and 240 minutes. Codes 7 to
 * 10 start at a fixed hour of the previous day, and -1 means no lower bound. showRangePopup
 * relabels each listed button with rangeLabel(buttonIdToRange(id)). A click dismisses the popup,
 * and sendRangeMessage posts the code in arg1 and the label in obj to the caller's callback.
 */
package app.data;

import app.dialogs.PopupHelper;
import gmin.app.reservations.dds.free.R;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import java.util.Calendar;

/**
 * Popup for selecting a time range.
 */
public abstract class TimeRangePopup {

    /**
     * Gets the start time in ms of a time range, counted back from the given time value
     * @param timeRange time range constant
     * @param currentTimeMS time value
     * @return time in ms, -1 for all
     */
    public static long rangeStartMillis(final int timeRange, long currentTimeMS) {

        // Calendar.getInstance uses the default time zone, so the previous-day hours in cases 7 to
        // 10 are local wall-clock times.
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(currentTimeMS);

        // Only seconds are cleared; milliseconds are kept. Example for code 3 at 14:37:42.500:
        // clearing seconds gives 14:37:00.500, and going 30 minutes back gives 14:07:00.500.
        calendar.set(Calendar.SECOND, 0);

        switch (timeRange) {
            // Cases 7 to 10 step back one calendar day, which rolls over month and year ends, so 1
            // March becomes the last day of February. They then set the hour and zero the minute.
            case 7: // from 08:00 previous day
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                break;
            case 8: // from 11:00 previous day
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 11);
                calendar.set(Calendar.MINUTE, 0);
                break;
            case 9: // from 16:00 previous day
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 16);
                calendar.set(Calendar.MINUTE, 0);
                break;
            case 10: // from 19:00 previous day
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 19);
                calendar.set(Calendar.MINUTE, 0);
                break;

            // Cases 1 to 6 subtract minutes, and Calendar.add crosses midnight as needed: code 4
            // at 00:20 gives 23:20 of the day before.
            case 1:
                calendar.add(Calendar.MINUTE, -5);
                break;
            case 2:
                calendar.add(Calendar.MINUTE, -15);
                break;
            case 3:
                calendar.add(Calendar.MINUTE, -30);
                break;
            case 4:
                calendar.add(Calendar.MINUTE, -60);
                break;
            case 5:
                calendar.add(Calendar.MINUTE, -120);
                break;
            case 6:
                calendar.add(Calendar.MINUTE, -240);
                break;

            // Any other code, including -1, leaves the time unchanged apart from the cleared
            // seconds.
            default:
                break;

        }

        long result = calendar.getTimeInMillis();

        // -1 is turned into -1 only after the calendar work, so callers can treat it as no start
        // limit. An unknown code such as 0 or 11 instead returns the given time with seconds
        // cleared.
        if (timeRange == -1) {
            result = -1;
        }

        return result;
    } //rangeStartMillis() END


    /**
     * Gets label for a time range
     * @param context app context
     * @param timeRange time range constant
     * @return label text, empty for unknown range
     */
    public static String rangeLabel(Context context, final int timeRange) {
        // The calendar is only used to build the hour and minute for cases 7 to 10. The day shift
        // there does not change the label, which shows just the fixed hour; case 9, for example,
        // formats 16 and 0.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        // Unknown codes return this empty string.
        String text = "";

        switch (timeRange) {
            case -1: // all
                text = context.getString(2131821469);
                break;
            case 1:
                // Cases 1 to 3 pair a minute count with one unit string, and cases 4 to 6 pair an
                // hour count with another. This matches the offsets in rangeStartMillis, where 60,
                // 120 and 240 minutes are shown as 1, 2 and 4.
                text = 5 + " " +
                        context.getString(
                                2131821962);
                break;
            case 2:
                text = 15 + " " +
                        context.getString(
                                2131821962);
                break;
            case 3:
                text = 30 + " " +
                        context.getString(
                                2131821962);
                break;
            case 4:
                text = 1 + " " +
                        context.getString(
                                2131821961);
                break;
            case 5:
                text = 2 + " " +
                        context.getString(
                                2131821961);
                break;
            case 6:
                text = 4 + " " +
                        context.getString(
                                2131821961);
                break;
            case 7:
                calendar.add(Calendar.DATE, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                // The formatted hour is followed by one suffix string shared by all four
                // previous-day cases.
                text = (TimeFormat.formatHourMinute(
                        context,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE))) +
                        " " + context.getString(2131821874);
                break;
            case 8:
                calendar.add(Calendar.DATE, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 11);
                calendar.set(Calendar.MINUTE, 0);
                text = (TimeFormat.formatHourMinute(
                        context,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE))) +
                        " " + context.getString(2131821874);
                break;
            case 9:
                calendar.add(Calendar.DATE, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 16);
                calendar.set(Calendar.MINUTE, 0);
                text = (TimeFormat.formatHourMinute(
                        context,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE))) +
                        " " + context.getString(2131821874);
                break;
            case 10:
                calendar.add(Calendar.DATE, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 19);
                calendar.set(Calendar.MINUTE, 0);
                text = (TimeFormat.formatHourMinute(
                        context,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE))) +
                        " " + context.getString(2131821874);
                break;
            default:
                break;
        }

        return text;
    }  // rangeLabel()  END

    /**
     * Gets icon for a time range
     * @param context app context
     * @param range time range constant
     * @return resource id resolved from the theme
     */
    public static int rangeIconRes(Context context, int range) {
        // Each code selects a theme attribute, which ThemeUtils resolves to a resource id for the
        // current theme. -1 and every unknown code share the same icon.
        switch (range) {
            case -1: // all
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRangeAll);
            case 1: // 5 min
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRange5Min);
            case 2: // 15 min
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRange15Min);
            case 3: // 30 min
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRange30Min);
            case 4: // 1 h
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRange1Hour);

            case 5: // 2 h
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRange2Hours);
            case 6: // 4 h
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRange4Hours);
            case 7: // from 08:00
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRangeFrom8);
            case 8: // from 11:00
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRangeFrom11);
            case 9: // from 16:00
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRangeFrom16);
            case 10: // from 19:00
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRangeFrom19);
            default:   // all
                return
                        ThemeUtils.getThemeResourceId(
                                context, R.attr.iconRangeAll);
        }
    } // rangeIconRes() END

    // maps a button view id to its time range constant
    static int buttonIdToRange(Context context, int vid) {
        // Maps the buttons' view ids to range codes; the ids are not listed in code order. An id
        // that is not listed falls through to -1, so it is reported as the all range, like the one
        // id mapped to -1 explicitly.
        switch (vid) {
            case 2131297227:
                return 1;
            case 2131297218:
                return 2;
            case 2131297225:
                return 3;
            case 2131297223:
                return 4;
            case 2131297224:
                return 5;
            case 2131296437:
                return -1;
            case 2131297222:
                return 7;
            case 2131297226:
                return 6;
            case 2131297219:
                return 8;
            case 2131297220:
                return 9;
            case 2131297221:
                return 10;


            default:
                break;
        }
        return -1;
    }


    /**
     * Posts one message to the callback: arg1 is the range code derived from the button's id, and
     * obj is the button's current text, which showRangePopup set to that code's label. viewPush
     * must be a Button, since it is cast without a check.
     */
    public static boolean sendRangeMessage(View viewPush,
                                           Handler.Callback atrackTimeRangeHandle) {

// Handler auto uses the Looper for the thread it's created in
        Handler handler = new Handler(atrackTimeRangeHandle);

// creates a Message object, containing the selected time range
        Message message = new Message();
        Context context = viewPush.getContext();

// puts our selected time range value constant into the message
        message.arg1 = buttonIdToRange(context, ((Button) viewPush).getId());
        message.obj = ((Button) viewPush).getText().toString();
// Sends a message to the Handler on the UI
        handler.sendMessage(message);
        // Always returns true; the callback runs later on the Looper of the thread that created
        // the Handler.
        return true;
    } // sendRangeMessage(..) END

    /**
     * Shows a range popup from the caller's layout and binds only the ids in vids, so only those
     * buttons are relabelled and respond to clicks.
     */
    public static void showRangePopup(final Activity activity,
                                      View alarmButtonPreset, String title, int aLayout,
                                      int[] vids,
                                      final Handler.Callback atrackTimeRangeHandle) {
        final PopupHelper popup = new PopupHelper();
        popup.createPopup(activity, aLayout);

        View contentView = popup.getContentView();
        final PopupWindow popupDialog = popup.getPopupWindow();

        popup.setMessage(title);
        Button btn;

        // Ids in vids that the layout does not contain are skipped by the null check; any id that
        // is found is cast to Button.
        for (int i = 0; i < vids.length; i++) {
            int vid = vids[i];
            btn = (Button) contentView.findViewById(vid);
            if (btn != null) {
                // The button text is replaced with the label for the button's mapped code, so the
                // layout's own text is not shown; an unmapped id gets the all label.
                btn.setText(rangeLabel(
                        activity,
                        buttonIdToRange(activity, vid)));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss runs before the message is posted, and the clicked view is
                        // passed on so its id and new text reach the callback.
                        popupDialog.dismiss();
                        sendRangeMessage(view, atrackTimeRangeHandle);
                    }
                });
            }
        }
        // Anchored to the opening view and styled by the current theme mode.
        popup.showPopup(activity, alarmButtonPreset,
                ThemeUtils.getThemeMode(activity));
    } // showRangePopup() END

} // abstract class TimeRangePopup END
