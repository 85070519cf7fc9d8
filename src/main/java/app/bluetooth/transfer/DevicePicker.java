/*
 * Builds a popup that lists paired Bluetooth devices as one button each, and reports the chosen
 * device through a Handler callback. showDevicePicker fills the popup's button layout and routes
 * each button's click to onDeviceSelected. onDeviceSelected dismisses the popup and sends a
 * message whose obj is the clicked DeviceButton. Nothing is shown unless the activity is a
 * BTmainActivity.
 */
package app.bluetooth.transfer;

import app.data.ThemeUtils;
import app.dialogs.PopupHelper;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gmin.app.reservations.dds.free.R;
import gmin.app.reservations.dds.free.sync.BTmainActivity;
import gmin.app.reservations.dds.free.sync.DeviceButton;

import java.util.ArrayList;

public abstract class DevicePicker {

    // show a picker of the given devices; the chosen one is passed to the callback
    public static void showDevicePicker(Activity activity, ArrayList pairedDevices, String message, Handler.Callback callback) {
        // Other activities get no popup, and the callback is never invoked.
        if (!(activity instanceof BTmainActivity))
            return;
        // The popup is anchored to this view of the activity.
        View view = activity.findViewById(R.id.tv_upgrade);

        final PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.popup_btdevlist);
        popupHelper.setMessage(message);
        View contentView = popupHelper.getContentView();
        PopupWindow mPopupWindow = popupHelper.getPopupWindow();

        // prepare the list
        final LinearLayout list = (LinearLayout)contentView.findViewById(R.id.button_layout);
        int height = activity.getResources().getDimensionPixelSize(R.dimen.buttonSmallHeight);
        // One LayoutParams instance is shared by every button added below, so all of them get the
        // same margins, the small-button height and centered gravity.
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin);
        lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin);
        lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin);
        lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin);
        lp.height = height;
        lp.gravity = Gravity.CENTER;

        // Only buttons that are actually added are counted, so content descriptions run btdev0,
        // btdev1 and so on without gaps, even when some devices are skipped.
        int deviceCount = 0;
        // With an empty list the layout is not cleared and keeps whatever the inflated popup
        // already holds.
        if (pairedDevices.size() > 0) {
            list.removeAllViews();
            for (Object obj : pairedDevices) {
                // Every element must be a BluetoothDevice or this cast throws; null entries and
                // devices with a null or empty name are skipped.
                BluetoothDevice device = (BluetoothDevice)obj;
                if (null != device && null != (device.getName()) && !device.getName().isEmpty()) {
                    DeviceButton button = new DeviceButton(activity, device);
                    ThemeUtils.setTextViewAppearance(activity, button, R.style.DialogButton);
                    button.setBackgroundResource(R.drawable.button_common);
                    button.setText("" + device.getName());
                    button.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.text_color));
                    button.setMinWidth(activity.getResources().getDimensionPixelSize(R.dimen.minWidth));
                    button.setContentDescription("btdev" + deviceCount);
                    button.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.smallPadding),
                                      activity.getResources().getDimensionPixelSize(R.dimen.padding),
                                      activity.getResources().getDimensionPixelSize(R.dimen.smallPadding),
                                      activity.getResources().getDimensionPixelSize(R.dimen.padding));

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            onDeviceSelected(clickedView, mPopupWindow, callback);
                        }
                    });
                    list.addView(button, lp);
                    deviceCount++;
                }
            }
        }

        // The popup is shown even when no button was added.
        popupHelper.showPopup(activity, view, ThemeUtils.getThemeMode(activity));
    }

    public static boolean onDeviceSelected(View clickedView, PopupWindow popup, Handler.Callback callback) {
        popup.dismiss();
        // A Handler built here uses the looper of the thread handling the click, so the callback
        // runs after the current click handling returns rather than inside it.
        Handler handler = new Handler(callback);
        Message message = new Message();
        // obj is null if the clicked view is not a DeviceButton.
        message.obj = ((clickedView instanceof DeviceButton)) ?(DeviceButton)clickedView : null;
        handler.sendMessage(message);
        return true;
    }
}
