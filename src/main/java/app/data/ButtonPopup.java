/*
 * Shows a popup from a caller-supplied layout and wires each listed button so a click closes the
 * popup. The click then sends the clicked view's id in Message.arg1 to a Handler built on the
 * caller's callback.
 */
package app.data;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

public abstract class ButtonPopup {
    /**
     * The id travels in arg1, and obj is left unset. The callback runs later from the current
     * thread's Looper queue, and the method always returns true.
     */
    public static boolean postViewIdMessage(View view, Handler.Callback callback) {
        Handler Handler=new Handler(callback);
        Message Msg=new Message();
        Msg.arg1=view.getId();
        Handler.sendMessage(Msg);
        return true;
    }

    public static void showButtonsPopup(final Activity activity, final Handler.Callback callback, int layoutId, int[] buttonIds, String message , View anchorView) {
        final PopupHelper popupHelper=new PopupHelper();
        popupHelper.createPopup(activity, layoutId);
        final View contentView=popupHelper.getContentView();
        final PopupWindow popupWindow=popupHelper.getPopupWindow();
        popupHelper.setMessage(message);

        // Every id must exist in the inflated layout, because findViewById returning null would
        // make setOnClickListener throw.
        for (final int id : buttonIds) {
            contentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    postViewIdMessage(v, callback);
                }
            });
        }
        popupHelper.showPopup(activity, anchorView, ThemeUtils.getThemeMode(activity) );
    }

}
