/*
 * Slides up a full-width options panel from the bottom of the screen and reports which of its
 * eight buttons was pressed to a Handler.Callback.
 */
package app.data;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gmin.app.reservations.dds.free.R;

public class OptionsPopup  {

    /**
     * arg1 is the button's resource ID, and obj stays unset. The message is queued on the calling
     * thread's Looper before the popup is dismissed, so the callback runs after dismissal.
     */
    private void sendResult(int resId, PopupWindow popup, Handler.Callback handlerCallback) {

        Handler messageHandler = new Handler(handlerCallback);
        Message msg = new Message();
        msg.arg1 = resId;

        messageHandler.sendMessage(msg);

        popup.dismiss();
    }

    public  void showOptionsPopup(final Activity activity, final Handler.Callback handlerCallback) {

        PanelAnimator panelAnimator = new PanelAnimator();
        // Any visible panel is hidden before the popup opens.
        panelAnimator.hidePanelIfVisible(activity);

        final View layout = LayoutInflater.from(activity).inflate(R.layout.popup_options_settings, null, false);

        // The last argument makes the popup focusable, so it takes key input and a tap outside
        // closes it.
        final PopupWindow popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT, true);

        int[] resIds = new int[]{R.id.btu_options_eptt,
                R.id.btu_options_ebis, R.id.btu_options_ptins,
                R.id.btu_options_apdown, R.id.btu_options_sfile,
                R.id.btu_options_afile, R.id.btu_options_iport,
                R.id.btu_options_eport};

        for (int counter = 0; counter < resIds.length; counter++) {
            // Copied into a final local, so each listener reports its own button ID.
            final int id = resIds[counter];
            layout.findViewById(id).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendResult(id, popupWindow, handlerCallback);
                }
            });
        }

        popupWindow.setAnimationStyle(R.style.AnimationPopup);
        // Anchored to the includedPanel view, which must exist in the activity's layout, and
        // placed at the bottom with zero offset.
        popupWindow.showAtLocation((View) activity.findViewById(R.id.includedPanel), Gravity.BOTTOM, 0, 0);
    }
}
