/*
 * Shows a centred two-button confirmation dialog with an optional do-not-ask-again checkbox and
 * reports the choice to a Handler.Callback. Both buttons go through sendResultAndDismiss, which
 * puts the clicked button's id in arg1 and the checkbox state in arg2, so the callback tells the
 * buttons apart by id.
 */
package app.data;

import app.dialogs.PopupHelper;
import app.dialogs.TitleSizedDialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import gmin.app.reservations.dds.free.R;

abstract public class ConfirmDialog {

    public static boolean sendResultAndDismiss(View anchor, Dialog dialog, Handler.Callback callback) {
        // The Handler binds to the calling thread's looper, here the UI thread handling the click,
        // so the callback runs only after this click handler and the dismiss have finished.
        Handler handler = new Handler(callback);
        Message message = new Message();

        message.arg1 = anchor.getId();
        CheckBox checkBoxDoNotAskAgain = dialog.findViewById(R.id.checkBoxDoNotAskAgain);
        // Read even when the checkbox row is hidden; a dialog layout without this view would throw
        // here.
        message.arg2 = checkBoxDoNotAskAgain.isChecked() ? 1 : 0;

        handler.sendMessage(message);
        dialog.dismiss();
        return true;
    }

    public static void showConfirmDialog (View anchor, String title, String description,
                                          Handler.Callback callback, boolean showDoNotAsk) {
        final Dialog dialog = new TitleSizedDialog(anchor.getContext(), R.style.Theme_SimpleDialog);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.setTitle(title);

        ThemeUtils.applyDialogTitleStyle(dialog);

        dialog.setCancelable(true);

        // Set to center of activity window
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);

        int themeMode = ThemeUtils.getThemeMode(anchor.getContext());
        // Apply dim
        PopupHelper popupHelper = new PopupHelper();
        popupHelper.applyDialogDim(dialog, themeMode);

        if (description != null && !description.isEmpty())
            ((TextView) dialog.findViewById(R.id.message)).setText(description);

        dialog.findViewById(R.id.button_1).setOnClickListener(view -> {
            sendResultAndDismiss (view, dialog, callback);
        });

        dialog.findViewById(R.id.button_2).setOnClickListener(view -> {
            sendResultAndDismiss (view, dialog, callback);
        });

        // Visibility is set on both paths, so the layout's default never decides it.
        if (showDoNotAsk) {
            dialog.findViewById(R.id.layoutDoNotAskAgain).setVisibility(View.VISIBLE);
        }
        else
            dialog.findViewById(R.id.layoutDoNotAskAgain).setVisibility(View.GONE);

        dialog.show();
    }

}
