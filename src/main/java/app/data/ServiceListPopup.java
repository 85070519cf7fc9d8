/*
 * Builds a popup listing services read from the database and returns the chosen service's value to
 * the caller. showServicePopup inflates a layout and adds children, in order, to one container.
 * First comes a top line; then, for each record that passes a two-column filter, a row of a
 * colored label and a text button followed by a separator line; and finally a bottom line. Tapping
 * a row dismisses the popup and calls sendIdMessage, which posts that row's value as a Long to the
 * caller's Handler.Callback.
 */
package app.data;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * ServiceListPopup utility class, shows the service selection popup
 * and returns the selected service to the caller
 */
public abstract class ServiceListPopup {

    /**
     * Shows selection popup with information from database
     *
     * @param activity            activity from where popup was initiated
     * @param alarmButtonPreset   button from which popup is starting
     * @param dbh                 AlarmDbHelper with loaded services
     * @param return2CallerHandle call back when service selected
     */
    public static void showServicePopup(final Activity activity,
                                        final View alarmButtonPreset,
                                        DatabaseHelper dbh,
                                        final Handler.Callback return2CallerHandle) {
        // The popup is built from its layout first; the content view, window and list container
        // are all read from it afterwards.
        final PopupHelper popup = new PopupHelper();
        popup.createPopup(activity, 2131493071);
        View contentView = popup.getContentView();
        final PopupWindow popupDialog = popup.getPopupWindow();

        popup.setMessage(activity.getString(2131820716));

        Resources res = activity.getResources();
        LinearLayout listLayout =
                (LinearLayout) contentView.findViewById(
                        2131297382);


// apply margins to each menu item

        int marginLR2 = res.getDimensionPixelSize(2131165389);
        // One params object is shared by every service row: full width, wrapped height, equal
        // margins on all four sides from one dimension, and centered horizontally.
        LinearLayout.LayoutParams lParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.setMargins(marginLR2,
                marginLR2, marginLR2, marginLR2);
        lParams.gravity = Gravity.CENTER_HORIZONTAL;


        // horizontal line, top of list
        LinearLayout.LayoutParams lParamsTopSpacer = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(
                        2131166130));

        // Top line: side margins from one dimension, a top margin from another, and no bottom
        // margin. Its height uses the same line-thickness dimension as the other two kinds of
        // line.
        lParamsTopSpacer.setMargins(activity.getResources().getDimensionPixelSize(2131165392),
                activity.getResources().getDimensionPixelSize(2131165421),
                activity.getResources().getDimensionPixelSize(2131165392), 0);

        // horizontal line, bottom of list
        LinearLayout.LayoutParams lParamsBottomSpacer = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(
                        2131166130));

        // The bottom line differs from the top one only in its top margin.
        lParamsBottomSpacer.setMargins(activity.getResources().getDimensionPixelSize(2131165392),
                activity.getResources().getDimensionPixelSize(2131165398),
                activity.getResources().getDimensionPixelSize(2131165392), 0);

        // spacer line between list items
        LinearLayout.LayoutParams lParamsBetweenSrv = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize(
                        2131166130));
        // Separator lines between rows have side margins only, so each sits directly under the row
        // before it.
        lParamsBetweenSrv.setMargins(activity.getResources().getDimensionPixelSize(2131165392),
                0,
                activity.getResources().getDimensionPixelSize(2131165392), 0);

        // One resolved color is shared by the top line and every separator line.
        int lineColor = activity.getColor(2131100517);

        //------------- SPACER, LINE at TOP -------------//

        Button lineView = new Button(activity);

        // A Button with only a background color and the line params is used here as a drawn
        // horizontal line.
        lineView.setBackgroundColor(lineColor);
        listLayout.addView(lineView, lParamsTopSpacer);

        //------------- MENU ITEM -------------//

        LinearLayout.LayoutParams lParamsIcon = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The label fills the row height and is centered vertically. Its left margin comes from
        // the spacers' side dimension, and its other three margins come from a second dimension.
        lParamsIcon.gravity = Gravity.CENTER_VERTICAL;
        lParamsIcon.setMargins(
                activity.getResources().getDimensionPixelSize(2131165392),
                activity.getResources().getDimensionPixelSize(2131165391),
                activity.getResources().getDimensionPixelSize(2131165391),
                activity.getResources().getDimensionPixelSize(2131165391));

        //------------- NOW READ ALL SERVICES and DISPLAYS THEM -------------//


        ArrayList<ContentRecord> data = AppointmentDataAccess.loadRecords(
                activity,
                dbh);
        // k counts only the rows actually shown, so content descriptions run srvcBtn0, srvcBtn1
        // and so on in display order, with no gaps for filtered records.
        int k = 0;
        // Rows appear in the order loadRecords returns the records.
        for (ContentRecord cr : data) {

            // only active services of the listed type are shown
            if ((cr.getValues().getAsInteger(
                    res.getString(2131821054)) != 0)
                    &&
                    (cr.getValues().getAsInteger(
                            res.getString(2131821058)) != 1)) {

                // Each row is a horizontal LinearLayout that receives the click; its children are
                // a color label and a text button.
                LinearLayout srvMenuItem = new LinearLayout(activity);

                srvMenuItem.setBackgroundResource(2131231713);

                srvMenuItem.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

//-------------------------------------------------------------------------
                TextView colorLabel = new TextView(activity);
                // -1 marks a record with no stored label color. Any other stored value is used
                // directly as the background color, with the text color read from a second column;
                // otherwise a default background resource and white text are used.
                int colrVal = -1;

                if (colrVal != cr.getValues().getAsInteger(
                        activity.getString(
                                2131821056))) {
                    // use user defined color

                    colorLabel.setBackgroundColor(cr.getValues().getAsInteger(
                            activity.getString(2131821056)));

                    colorLabel.setTextColor(cr.getValues().getAsInteger(
                            activity.getString(2131821063)));
                } else {
                    //  use default color of label background
                    colorLabel.setBackgroundResource(
                            2131231674);
                    colorLabel.setTextColor(Color.WHITE);
                }


                // setEms(2) sets the label width to two ems, so the labels line up across rows.
                colorLabel.setEms(2);
                srvMenuItem.addView(colorLabel, lParamsIcon);
//--------------------------------------------------------------------------
                Button btn = new Button(activity);
                // The button is not clickable, so taps on it are not consumed there and reach the
                // row's listener below.
                btn.setClickable(false);
                btn.setTextAppearance(activity, 2131887309);
                // 0x112233 has a zero alpha byte, so the button background is fully transparent
                // and the row's background resource shows behind its text.
                btn.setBackgroundColor(0x112233);
                btn.setMinWidth(res.getDimensionPixelSize(2131165396));
                btn.setMaxLines(1);
                btn.setContentDescription("srvcBtn" + k);
                btn.setGravity(Gravity.CENTER);
                k++;

                btn.setPadding(res.getDimensionPixelSize(2131165392),
                        res.getDimensionPixelSize(2131165391),
                        res.getDimensionPixelSize(2131165392),
                        res.getDimensionPixelSize(2131165391));

                // The button text is the record's value for one column, read as a String.
                btn.setText(cr.getValues().getAsString(
                        res.getString(2131821062)));

                srvMenuItem.addView(btn);

//------------------------------------------------------------------------

                listLayout.addView(srvMenuItem, lParams);

                // Captured per row as a final local, so each row's listener sends its own record's
                // getTimestamp() value, not the value of the last record in the loop.
                final long rowId = cr.getTimestamp();

                //----------------- LISTENER --------------------//
                srvMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The popup is dismissed before the message is posted; the callback then
                        // runs later on the Handler's Looper.
                        popupDialog.dismiss();
                        sendIdMessage(rowId,
                                return2CallerHandle);
                    }
                });
                //------------- SPACER after each menu item -------------//

                lineView = new Button(activity);

                lineView.setBackgroundColor(lineColor);
                listLayout.addView(lineView, lParamsBetweenSrv);
            } // if (cr.getValues().getAsInteger(.. END
        }//for (ContentRecord cr : data)


        //------------- SPACER at BOTTOM -------------//

        lineView = new Button(activity);

        lineView.setBackgroundColor(0xaaaaaa);
        // The bottom line is added after the loop, so a list with no matching records still shows
        // the top and bottom lines with no rows between them.
        listLayout.addView(lineView, lParamsBottomSpacer);

        // Shown anchored to the view that opened it, in the current theme mode.
        popup.showPopup(activity, alarmButtonPreset,
                ThemeUtils.getThemeMode(activity));
    }

    /**
     * Unlike ActionMenuPopup.sendIdMessage, this puts the id only in obj, as a Long, and leaves
     * arg1 at 0, so the callback must read msg.obj. It always returns true.
     */
    public static boolean sendIdMessage(long id,
                                        Handler.Callback return2CallerHandle) {

// Handler auto uses the Looper for the thread it's created in
        Handler handler = new Handler(return2CallerHandle);

// creates a Message object, containing the selected id
        Message message = new Message();

// puts the id into the message
        message.obj = new Long(id);
// Sends a message to the Handler on the UI
        handler.sendMessage(message);
        return true;
    } // sendIdMessage(..) END
}
