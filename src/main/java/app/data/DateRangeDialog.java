/*
 * Shows a bottom popup with three view options and, when optional is set, three checkboxes bound
 * to boolean preferences. Any option tap or checkbox change reports a view id to the
 * Handler.Callback through sendResult and closes the popup. A checkbox's new state is committed to
 * the package-named shared preferences before the message is posted, so the receiver can read it
 * from there.
 */
package app.data;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import java.util.Calendar;

import gmin.app.reservations.dds.free.R;

public class DateRangeDialog {

    private void sendResult(int id, PopupWindow popupWindow, Handler.Callback callback ) {
        // Posted to the calling thread's looper, so the callback runs after the popup has been
        // dismissed.
        Handler handler = new Handler(callback);
        Message message = new Message();

        message.arg1 = id;

        handler.sendMessage(message);
        popupWindow.dismiss();
    }

    public void showOptionsPopup(Activity activity, Handler.Callback callback, Calendar dim, Calendar calendar,
                                 boolean optional) {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it

        // Inflated with a null parent, so the popup's size comes from the PopupWindow arguments
        // rather than the layout root's parameters.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_date_option, null, false);
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        // With optional false the checkbox section stays hidden and no preference listeners are
        // attached, leaving only the three options.
        if (optional == false) {
            popupView.findViewById(R.id.layoutOptional).setVisibility(View.GONE);
        }
        else {
            popupView.findViewById(R.id.layoutOptional).setVisibility(View.VISIBLE);

            // Each checkbox gets its saved state, defaulting to checked, before any listener is
            // attached, so loading the state neither writes preferences nor closes the popup.
            SharedPreferences settings = activity.getSharedPreferences(activity.getPackageName(), 0);

            ((CheckBox) popupView.findViewById(R.id.checkBoxShowCal)).setChecked(
                    settings.getBoolean(activity.getString(R.string.key_show_cal), true));
            ((CheckBox) popupView.findViewById(R.id.checkBoxShowAlpha)).setChecked(
                    settings.getBoolean(activity.getString(R.string.key_show_alpha), true));
            ((CheckBox) popupView.findViewById(R.id.checkBoxShowTrash)).setChecked(
                    settings.getBoolean(activity.getString(R.string.key_show_trash), true));

            ((CheckBox) popupView.findViewById(R.id.checkBoxShowCal)).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // The setting is re-read from the activity here and committed
                            // synchronously, so the preference holds the new state before the
                            // callback is messaged.
                            SharedPreferences settings = activity.getSharedPreferences (activity.getPackageName(), 0 );
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean(activity.getString(R.string.key_show_cal), b);
                            // Commit the edits!
                            editor.commit ();

                            sendResult(R.id.checkBoxShowCal, popupWindow, callback);
                        }
                    });

            ((CheckBox) popupView.findViewById(R.id.checkBoxShowAlpha)).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            SharedPreferences settings = activity.getSharedPreferences (activity.getPackageName(), 0 );
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean(activity.getString(R.string.key_show_alpha), b);
                            // Commit the edits!
                            editor.commit ();

                            sendResult(R.id.checkBoxShowCal, popupWindow, callback);
                        }
                    });

            ((CheckBox) popupView.findViewById(R.id.checkBoxShowTrash)).setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            SharedPreferences settings = activity.getSharedPreferences (activity.getPackageName(), 0 );
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean(activity.getString(R.string.key_show_trash), b);
                            // Commit the edits!
                            editor.commit ();

                            sendResult(R.id.checkBoxShowCal, popupWindow, callback);
                        }
                    });
        }

        // Each option reports its own view id, so the callback tells them apart by arg1.
        int[] options = new int[] {R.id.textViewAll, R.id.textViewAppointments, R.id.textViewReservations };

        for(int idx = 0; idx < options.length; idx ++) {
            // Copied to a final local so each listener keeps its own id rather than reading the
            // loop index.
            final int id = options[idx];
            popupView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendResult(id, popupWindow, callback);
                }
            });
        }

        // Set an animation style for popup window
        popupWindow.setAnimationStyle (R.style.PopupAnimation);

        // Show the popup window at the bottom of the host area
        popupWindow.showAtLocation((View) activity.findViewById(R.id.hostArea), Gravity.BOTTOM, 0,0);
    }
}
