/*
 * Shows a popup with one text field and a confirm button, then sends the trimmed text to a
 * Handler.Callback as a Message whose arg1 is the button's ID.
 */
package app.data;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.reservations.dds.free.R;

public abstract class InputDialog {

    /**
     * Delivery goes through a Handler on the calling thread's Looper, so the callback runs later,
     * not inside this call; the return value is always true.
     */
    public static boolean sendInputResult(String inputValue, View view, Handler.Callback handlerCallback) {

        Handler messageHandler = new Handler(handlerCallback);
        Message msg = new Message();
        msg.arg1 = view.getId();
        msg.obj = inputValue;

        messageHandler.sendMessage(msg);

        return true;
    }

    /**
     * fieldCaption and inputValue must both be non-null, because they are tested and trimmed
     * without checks.
     */
    public static void showInputDialog(final Activity activity, final View view, String fieldCaption, String inputValue,
                                       Handler.Callback handlerCallback){

        PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.popup_touchclose_inputfield_button);

        final View layout = popupHelper.getContentView();

        final PopupWindow popupWindow = popupHelper.getPopupWindow();

        popupHelper.setMessage(fieldCaption);

        // The caption is shown through setMessage, so this separate caption view stays hidden.
        TextView tvFilterCaption = (TextView)layout.findViewById(R.id.text_inputfield_caption);
        tvFilterCaption.setVisibility(View.GONE);

        // When the caption starts with either Wi-Fi password label, the field shows its text as a
        // visible password, gets a password hint and accepts at most 32 characters.
        if(fieldCaption.startsWith(activity.getString(R.string.label_wifi_password)) ||
                        fieldCaption.startsWith(activity.getString(R.string.label_wifi_new_password))) {

            ((EditText)layout.findViewById(R.id.text_inputfield_editor)).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD + InputType.TYPE_CLASS_TEXT);
            ((EditText)layout.findViewById(R.id.text_inputfield_editor)).setHint(R.string.hint_wifi_password);
            ((EditText)layout.findViewById(R.id.text_inputfield_editor)).setFilters(
                    new InputFilter[] {new InputFilter.LengthFilter(32)});
        }
        ((EditText)layout.findViewById(R.id.text_inputfield_editor)).setText(inputValue.trim());

        layout.findViewById(R.id.inputfield_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // The text is trimmed again on the way out, so leading or trailing spaces the user
                // typed never reach the callback.
                sendInputResult(((EditText)layout.findViewById(R.id.text_inputfield_editor)).getText().toString().trim(), v, handlerCallback);
            }
        });

        popupHelper.showPopup(activity, view, ThemeUtils.getThemeMode(activity));
    }
}
