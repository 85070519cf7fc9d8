/*
 * Shows a popup that closes on touch, with a message and four choice buttons, and reports the
 * chosen button to a Handler.Callback as an asynchronous Message.
 */
package app.data;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import gmin.app.reservations.dds.free.R;

public abstract class ChoiceDialog {

    /**
     * arg1 carries the clicked view's ID and obj its label, so the callback can tell which button
     * was pressed. v must be a Button, and the Handler is bound to the calling thread's Looper.
     */
    public static boolean sendButtonResult(View v, Handler.Callback handlerCallback) {

        Handler messageHandler = new Handler(handlerCallback);
        Message msg = new Message();
        msg.arg1 = v.getId();

        msg.obj = ((Button) v).getText().toString();

        messageHandler.sendMessage(msg);

        return true;
    }
    public static void showChoiceDialog(final Activity activity, final View view, String message,
                                        Handler.Callback handlerCallback){

        PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.popup_touchclose_3_buttons);

        final View layout = popupHelper.getContentView();

        final PopupWindow popupWindow = popupHelper.getPopupWindow();

        popupHelper.setMessage(message);

        int[] resIds = new int[] { R.id.button_choice_negative, R.id.button_choice_cancel,
                R.id.button_choice_add_another, R.id.button_choice_positive};

        // Each of the four buttons dismisses the popup before its result is queued, so the
        // callback runs after the popup is gone.
        for(int counter=0; counter < resIds.length; counter++) {
            layout.findViewById(resIds[counter]).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    sendButtonResult(v, handlerCallback);
                }
            });
        }

        popupHelper.showPopup(activity, view, ThemeUtils.getThemeMode(activity));
    }
}
