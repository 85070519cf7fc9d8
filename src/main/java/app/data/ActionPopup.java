/*
 * Builds a popup that lists one coloured button for each enabled record loaded through
 * ColorLookup, and reports the chosen record's timestamp back to the caller. showActions creates
 * the popup with PopupHelper, refills its LayoutList container with generated buttons and shows it
 * at the anchor view. Each button's click closes the popup, then calls postLongMessage, which
 * wraps the timestamp in Message.obj and sends it to a Handler built on the supplied callback.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

public abstract class ActionPopup {

    /**
     * Each record must carry integer values under the enabled and colour-index keys; records whose
     * enabled value is 0 get no button.
     */
    public static void showActions(final Activity activity, final View anchorView, final DatabaseHelper dbHelper, final Handler.Callback callback) {
        final PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.popup_message_right);
        final View contentView=popupHelper.getContentView();
        final PopupWindow popupWindow=popupHelper.getPopupWindow();
        popupHelper.setMessage(activity.getString(R.string.action_select));

        final ArrayList<ContentRecord> recordsList= ColorLookup.loadRecords(activity,dbHelper);

        // The popup is already created at this point but is never shown, so an empty or null
        // record list leaves nothing on screen.
        if (recordsList==null || recordsList.size()==0) return;

        //prepare view popup
        LinearLayout layout=contentView.findViewById(R.id.LayoutList);
        // Clears any views the layout brought with it, so the list holds only the buttons added
        // below.
        layout.removeAllViews();

        //layout settings
        final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The side margins are 0.6 and the bottom margin 0.52 of list_button_margin, and the top
        // margin is 0; the int cast truncates, so a 10 px margin gives 6 px sides and a 5 px
        // bottom.
        buttonParams.setMargins(
                (int)(activity.getResources().getDimensionPixelSize(R.dimen.list_button_margin)*0.6f) ,
                0,
                (int)(activity.getResources().getDimensionPixelSize(R.dimen.list_button_margin)*0.6f) ,
                (int)(activity.getResources().getDimensionPixelSize(R.dimen.list_button_margin)*0.52f)
        );

        for (int index=0; index<recordsList.size(); index++) {

            if (recordsList.get(index).getValues().getAsInteger(activity.getString(R.string.key_button_enabled))!=0) {

                // The record's timestamp is the value sent on click; it is a final local, so each
                // listener keeps its own record's value.
                final long recordId=recordsList.get(index).getTimestamp();
                int colorIndex=recordsList.get(index).getValues().getAsInteger(activity.getString(R.string.key_button_color_index));
                // Title and name are joined with no separator, and a missing value appears as the
                // text "null" through string concatenation.
                String buttonTitle=recordsList.get(index).getValues().getAsString(activity.getString(R.string.key_button_title))+
                        recordsList.get(index).getValues().getAsString(activity.getString(R.string.key_button_name));

                //add button
                Button button=new Button(activity);
                button.setBackgroundResource(ColorLookup.getBackgroundResource(activity, colorIndex));
                ThemeUtils.setTextViewAppearance(activity, button, R.style.ButtonColor);
                // Single line with an end ellipsis, so long titles are cut off rather than
                // wrapping.
                button.setSingleLine();
                button.setEllipsize(TextUtils.TruncateAt.END);
                button.setTextColor(Color.WHITE);
                button.setText(buttonTitle);
                button.setPadding(
                        activity.getResources().getDimensionPixelSize(R.dimen.default_margin),
                        activity.getResources().getDimensionPixelSize(R.dimen.default_padding),
                        activity.getResources().getDimensionPixelSize(R.dimen.default_margin),
                        activity.getResources().getDimensionPixelSize(R.dimen.default_padding)

                );
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The popup is dismissed before the message is posted, so it is already
                        // closed when the callback runs.
                        popupWindow.dismiss();
                        postLongMessage(view,callback,recordId);
                    }
                });

                ((LinearLayout) contentView.findViewById(R.id.LayoutList)).addView(button,buttonParams);

            }

        }

        popupHelper.showPopup(activity, anchorView, ThemeUtils.getThemeMode(activity));
    }

    /**
     * The Handler binds to the calling thread's Looper, so the callback runs later from that
     * thread's message queue, not inside onClick. The method always returns true.
     */
    public static boolean postLongMessage(View view, Handler.Callback callback, long data) {
        Handler Handler=new Handler(callback);
        Message Msg=new Message();
        Msg.obj=new Long(data);
        Handler.sendMessage(Msg);
        return true;
    }



}
