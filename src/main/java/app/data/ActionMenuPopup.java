package app.data;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.reservations.dds.free.srch2.SearchRsv_v2;

/**
 * Utility to display and execute actions on items in various lists
 */
public abstract class ActionMenuPopup {

    /**
     * sends id of the view and id of the item to caller
     * @param viewPush pushed view
     * @param fromUserActionHandle callback receiving the message
     * @param alarmRecord record id
     * @return true
     */
    public static boolean sendIdMessage(View viewPush,
                                        Handler.Callback fromUserActionHandle,
                                        long alarmRecord) {
        // Handler auto uses the Looper for the thread it's created in
        Handler handler = new Handler(fromUserActionHandle);

        Message message = new Message();

        message.arg1 = viewPush.getId();

        // The record id is boxed into a Long in obj, and the view id goes in arg1.
        message.obj = alarmRecord;
        // Sends a message to the Handler on the UI
        handler.sendMessage(message);

        return true;
    } // sendIdMessage(..) END

    private static void bindChildButtons(View contentView, final PopupWindow popupDialog,
                                         final Handler.Callback fromUserActionHandle,
                                         int vid, long alarmRecord) {
        // Ids that do not resolve to a LinearLayout are ignored, so nothing is bound for them.
        if (contentView.findViewById(vid) instanceof LinearLayout) {
            for (int i = 0; i < ((LinearLayout) contentView.findViewById(
                    vid)).getChildCount(); i++) {
                if (((LinearLayout) contentView.findViewById(
                        vid)).getChildAt(i) instanceof Button) {
                    ((Button) ((LinearLayout) contentView.findViewById(
                            vid)).getChildAt(i)).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popupDialog.dismiss();
                                    sendIdMessage(view, fromUserActionHandle, alarmRecord);
                                }
                            });
                }
            }
        }
    }

    /** opens popup to get actions on the item in list / table
     *
     * @param activity source activity
     * @param dbh database helper
     * @param name item name
     * @param number item number
     * @param alarmRecord record ID
     * @param isCellPhone whether call and SMS actions may be offered
     * @param advancedSettingsListener callback receiving the selected action
     * @param title view whose text is the popup title
     */
    public static void showActionPopup(final Activity activity,
                                       DatabaseHelper dbh,
                                       String name,
                                       String number,
                                       final long alarmRecord,
                                       boolean isCellPhone,
                                       final Handler.Callback advancedSettingsListener,
                                       TextView title) {
        final PopupHelper popup = new PopupHelper();
        popup.createPopup(activity, 2131492928);
        final View contentView = popup.getContentView();
        final PopupWindow popupDialog = popup.getPopupWindow();

        popup.setMessage(title.getText().toString());

        // This group is made visible here and is also in the list bound below.
        contentView.findViewById(2131296616).setVisibility(View.VISIBLE);;


        // hide call and SMS actions unless enabled in settings and supported
        String enableSMS = PrefStore.getSettingFor(activity,
                activity.getString(2131820711));

        // Only an exact "Y", after trimming, enables call and SMS; any other value disables both.
        boolean allowSMSfromConfig =
                enableSMS.trim().equals("Y");

        // This hides the call item when it is not enabled or the device has no voice support; the
        // loop may hide it again, but it never shows it again.
        if ((!allowSMSfromConfig) || (!PhoneActions.isVoiceCapable(activity))) {
            contentView.findViewById(2131296506).setVisibility(View.GONE);
        }

        if ((!allowSMSfromConfig) || (!PhoneActions.isSmsCapable(activity))) {
            contentView.findViewById(2131297353).setVisibility(View.GONE);
        }

        // Bit 1 allows call, SMS and add-contact, and bit 2 allows add-to-favorites.
        int bookmMenuItems =
                BookmarksBackup.getMenuFlags(alarmRecord, activity, dbh);

        contentView.findViewById(2131296795).setVisibility(View.GONE);

        int[] k1items = {2131297457, 2131296677, 2131296688,
                2131297353, 2131296506, 2131297536,
                2131296616};

        // The loop bound must match the length of k1items.
        for (int k = 0; k < 7; k++) { // seven items to eval

            int vid = k1items[k];

            if ((vid == 2131296688)) {
                // Add to Favorites  case
                if ((bookmMenuItems & 2) != 0) {
                    bindChildButtons(
                            contentView, popupDialog,
                            advancedSettingsListener, vid, alarmRecord);
                } else {
                    contentView.findViewById(vid).setVisibility(View.GONE);
                }

            } else if ((vid == 2131297353) || (vid == 2131296506)) {
                // SMS and call actions
                if ((isCellPhone) &&
                        ((bookmMenuItems & 1) != 0)) {
                    bindChildButtons(
                            contentView, popupDialog,
                            advancedSettingsListener, vid, alarmRecord);
                } else {
                    contentView.findViewById(vid).setVisibility(View.GONE);
                }

            } else if (vid == 2131297536) { // Add contact menu item
                if ((AccessUtil.isPackageInstalled(activity))
                        && ((bookmMenuItems & 1) != 0)) {
                    // Visibility is set explicitly because the item is only shown when both
                    // conditions hold.
                    contentView.findViewById(2131297536).setVisibility(View.VISIBLE);

                    bindChildButtons(
                            contentView, popupDialog,
                            advancedSettingsListener, vid, alarmRecord);
                } else {
                    contentView.findViewById(vid).setVisibility(View.GONE);
                }

            } else {
                bindChildButtons(
                        contentView, popupDialog,
                        advancedSettingsListener, vid, alarmRecord);
            }  // else ...
        }  // for ...
// search option for selected alarm item
        contentView.findViewById(2131297310).setVisibility(View.VISIBLE);
        contentView.findViewById(2131297309).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupDialog.dismiss();
                        // opens advanced history search
                        Intent intent2 = new Intent(activity, SearchRsv_v2.class);
                        // The record id is passed as a long extra under the key "cid".
                        intent2.putExtra("cid", alarmRecord);
                        activity.startActivity(intent2);
                    }
                });

        // The popup is anchored to the title view.
        popup.showPopup(activity, title, ThemeUtils.getThemeMode(activity));
    } // showActionPopup() END
}
