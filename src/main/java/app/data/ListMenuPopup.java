/*
 * Shows a popup menu whose visible button group is picked by a kind code, and reports the pressed
 * button back to the caller. showListMenuPopup inflates one layout that holds many button
 * containers and hides eleven of them. It then shows the container that matches the kind and binds
 * every direct Button child of it to dismiss the popup and call sendViewMessage. The caller's
 * Handler.Callback then receives the view id in arg1 and the button text in obj. A kind outside 1
 * to 15, or a container id missing from the layout, ends the method before the popup is shown.
 */
package app.data;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Help to display and create popup menu used from various views
 */
public abstract class ListMenuPopup {

    /**
     * Kind codes accepted by showListMenuPopup. Each is compared with == against the kind
     * argument, so callers may pass either these fields or the plain numbers 1 to 15. KIND_2 and
     * KIND_3 share one container, as do KIND_7 and KIND_8.
     */
    public static int KIND_1 = 1;
    public static int KIND_2 = 2;
    public static int KIND_3 = 3;
    public static int KIND_4 = 4;
    public static int KIND_5 = 5;
    public static int KIND_6 = 6;
    public static int KIND_7 = 7;
    public static int KIND_8 = 8;
    public static int KIND_9 = 9;
    public static int KIND_10 = 10;
    public static int KIND_11 = 11;
    public static int KIND_12 = 12;
    public static int KIND_13 = 13;
    public static int KIND_14 = 14;
    public static int KIND_15 = 15;



    /**
     * Forwards button push message to listener
     * @param viewPush   from user who initiated popup to get some actions
     * @param fromUserActionHandle callback receiving the message
     * @return boolean
     */
    public static boolean sendViewMessage(View viewPush,
                                          Handler.Callback fromUserActionHandle) {
        // Handler auto uses the Looper for the thread it's created in
        Handler handler = new Handler(fromUserActionHandle);

// creates a Message object, containing command
        Message message = new Message();

// puts the view id and the button text into the message
        message.arg1 = viewPush.getId();
        // obj starts as an empty string, so the callback gets a non-null String even when the
        // pushed view is not a Button; only a Button's text replaces it.
        message.obj = "";
        if (viewPush instanceof Button)
            message.obj = (((Button) viewPush).getText().toString());

// Sends a message to the Handler on the UI
        handler.sendMessage(message);

        // Always returns true. The message is handled later by the Looper of the thread that built
        // the Handler, so the callback runs after the click handler has returned.
        return true;
    } // sendViewMessage(..) END

    /**
     * Popup dynamic list of buttons with various commands
     * @param activity from which popup is called
     * @param alarmButtonPreset  from which popup is starting
     * @param title          popup title message caption
     * @param kind           view layout type, determines popup layout, functionality
     * @param fromUserActionHandle    call back  actions
     */
    public static void showListMenuPopup(final Activity activity,
                                         View alarmButtonPreset,
                                         String title,
                                         int kind,
                                         final Handler.Callback fromUserActionHandle) {
        // The popup is built from one layout that holds every kind's container; the content view
        // and window are read only after createPopup has run.
        final PopupHelper popup = new PopupHelper();
        popup.createPopup(activity, 2131492920);

        View contentView = popup.getContentView();
        final PopupWindow popupDialog = popup.getPopupWindow();

        popup.setMessage(title);

        LinearLayout items;

        // All eleven containers are hidden first, so that only the container chosen below ends up
        // visible. The containers selected for KIND_9 and KIND_14 are not in this list;
        // setVisibility below shows them either way.
        items = (LinearLayout) contentView.findViewById(2131296915);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296925);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296918);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296924);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296921);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296917);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296916);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296923);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296922);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296563);
        items.setVisibility(View.GONE);

        items = (LinearLayout) contentView.findViewById(2131296926);
        items.setVisibility(View.GONE);

        // select the layout matching the kind
        if (kind == KIND_1) {
            items = (LinearLayout) contentView.findViewById(2131296915);
        } else if (kind == KIND_2) {
            items = (LinearLayout) contentView.findViewById(2131296925);
        } else if (kind == KIND_3) {
            // KIND_3 reuses the KIND_2 container but hides the extra button that KIND_2 binds on
            // its own further down.
            items = (LinearLayout) contentView.findViewById(2131296925);
            (contentView.findViewById(2131296471)).setVisibility(View.GONE);
        } else if (kind == KIND_4) {
            items = (LinearLayout) contentView.findViewById(2131296918);
        } else if (kind == KIND_5) {
            items = (LinearLayout) contentView.findViewById(2131296924);
        } else if (kind == KIND_6) {
            items = (LinearLayout) contentView.findViewById(2131296921);
        } else if (kind == KIND_7 || kind == KIND_8) {
            items = (LinearLayout) contentView.findViewById(2131296917);
            // KIND_7 shows the same container as KIND_8 minus two of its buttons. The hidden
            // buttons still get listeners in the loop below, but they cannot be pressed.
            if (kind == KIND_7) {
                (contentView.findViewById(2131296419)).setVisibility(View.GONE);
                (contentView.findViewById(2131296426)).setVisibility(View.GONE);
            }
        } else if (kind == KIND_10) {
            items = (LinearLayout) contentView.findViewById(2131296916);
        } else if (kind == KIND_9) {
            items = (LinearLayout) contentView.findViewById(2131296919);
        } else if (kind == KIND_11) {
            items = (LinearLayout) contentView.findViewById(2131296923);
        } else if (kind == KIND_12) {
            items = (LinearLayout) contentView.findViewById(2131296922);
        } else if (kind == KIND_13) {
            items = (LinearLayout) contentView.findViewById(2131296563);
        } else if (kind == KIND_14) {
            items = (LinearLayout) contentView.findViewById(2131297206);
        } else if (kind == KIND_15) {
            items = (LinearLayout) contentView.findViewById(2131296926);
        } else {
            // An unknown kind, such as 0 or 16, returns here. The popup was created but showPopup
            // is never called, so nothing appears and the callback is never invoked.
            return;
        }

        // items is null when the chosen id is not found in the inflated layout; the method then
        // returns without showing the popup.
        if (items != null) {
            items.setVisibility(View.VISIBLE);

            // For KIND_2 this one id is also bound directly, with the same dismiss-then-send
            // listener that the loop below gives to direct Button children of items.
            if (kind == KIND_2) {

                View btn = contentView.findViewById(2131296471);

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismissing first closes the popup before the caller's callback runs. The
                        // clicked view is passed on so its id and text reach the callback.
                        popupDialog.dismiss();
                        sendViewMessage(view, fromUserActionHandle);
                    }
                });
            }

            // Only direct children that are Buttons are bound; buttons nested inside child layouts
            // and non-Button views get no listener from this loop.
            for (int i = 0; i < items.getChildCount(); i++) {
                if (items.getChildAt(i) instanceof Button) {
                    items.getChildAt(i).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popupDialog.dismiss();
                                    sendViewMessage(view, fromUserActionHandle);
                                }
                            });
                } // if (items. ... END
            }   // for ...
        } else {
            return;
        }


        // The popup is anchored to the view that opened it and styled by the current theme mode.
        popup.showPopup(activity, alarmButtonPreset,
                ThemeUtils.getThemeMode(activity));
    } // showListMenuPopup() END
}
