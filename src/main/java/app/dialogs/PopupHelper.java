/*
 * Builds a popup from a layout and shows it centred with a dimmed background, and applies the same
 * dim to an activity or dialog window. createPopup must run first, because it fills contentView
 * and popupWindow, which showPopup, setMessage and the getters read. Each dim amount comes from
 * two tests: whether the orientation value is below 4, and whether the SDK level is below 36.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupHelper {

    /**
     * Set by createPopup and null until then.
     */
    View contentView;
    PopupWindow popupWindow;
    /**
     * Legacy values apply below SDK 36; Near values apply when the orientation value is under 4.
     */
    private final float dimAmountLegacyNear=0.75f;
    private final float dimAmountLegacyFar=0.67f;
    private final float dimAmountNear=0.55f;
    private final float dimAmountFar=0.44f;

    public void showPopup(Activity activity, View parentView, int pOrientation) {
        // Measures the popup content with unspecified specs (0, 0) before it is shown.
        contentView.findViewById(ViewIds.popupContent).measure(0, 0);
        popupWindow.setAnimationStyle(Styles.popupAnimation);
        // The popup is shown before the dim is set, because its container only gets a parent
        // window and window layout params once it is attached.
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
        int apiLevel_=Build.VERSION.SDK_INT;
        // The parent of the content view is the popup's window root. If that parent is null, no
        // dim is applied.
        View container=(View)popupWindow.getContentView().getParent();
        if (container!=null) {
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams)container.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // Example: orientation 2 on SDK 34 gives 0.75; orientation 5 on SDK 36 gives 0.44.
            if (pOrientation < 4) {
                if (apiLevel_ < 36) {
                    params.dimAmount = dimAmountLegacyNear;
                } else {
                    params.dimAmount = dimAmountNear;
                }
            } else {
                if (apiLevel_ < 36) {
                    params.dimAmount = dimAmountLegacyFar;
                } else {
                    params.dimAmount = dimAmountFar;
                }
            }
            // Pushes the changed flags and dim amount to the popup window that is already on
            // screen.
            wm.updateViewLayout(container, params);
        }
    }



    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void createPopup(Activity activity, int layout) {
        contentView = LayoutInflater.from(activity).inflate(layout, null, false);
        // The popup is focusable and wraps its content in both directions.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A tap anywhere on the content view closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void applyActivityDim(Activity activity, int pOrientation) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity=Gravity.CENTER_VERTICAL;
        // This assignment replaces every other flag the activity window had with FLAG_DIM_BEHIND
        // alone.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        if (pOrientation < 4) {
            if (Build.VERSION.SDK_INT < 36) {
                params.dimAmount = dimAmountLegacyNear;
            } else {
                params.dimAmount = dimAmountNear;
            }
        } else {
            if (Build.VERSION.SDK_INT < 36) {
                params.dimAmount = dimAmountLegacyFar;
            } else {
                params.dimAmount = dimAmountFar;
            }
        }
        // setAttributes applies the gravity, flags and dim to the live activity window.
        window.setAttributes(params);
    }

    public void applyDialogDim(Dialog dialog, int pOrientation) {
        Window dialogWindow=dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.gravity=Gravity.CENTER_VERTICAL;
        // As in applyActivityDim, the dialog window's flags are replaced rather than added to.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        if (pOrientation < 4) {
            if (Build.VERSION.SDK_INT < 36) {
                params.dimAmount = dimAmountLegacyNear;
            } else {
                params.dimAmount = dimAmountNear;
            }
        } else {
            if (Build.VERSION.SDK_INT < 36) {
                params.dimAmount = dimAmountLegacyFar;
            } else {
                params.dimAmount = dimAmountFar;
            }
        }
        dialogWindow.setAttributes(params);
    }

    public void setMessage(String msg) {
        // Works only after createPopup, and the inflated layout must contain the popupMessage
        // view.
        TextView message=contentView.findViewById(ViewIds.popupMessage);
        message.setText(msg);
    }


}
