/*
 * Shows a popup for a list row with a message and three checkboxes that mirror boolean
 * preferences, and passes the close button's click back to the caller. show seeds each checkbox
 * from the app_preferences_class preferences file before attaching listeners, and each listener
 * writes only its own key back on change. The close click is posted as a Message through
 * dispatchClick, so the caller's Handler.Callback runs later on the looper, after the popup has
 * already been dismissed.
 */
package app.appointments;

import app.data.ThemeUtils;
import app.dialogs.PopupHelper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import gmin.app.reservations.dds.free.R;

/**
 * Popup menu for a list row
 */
public abstract class ActionMenu
{
    /**
     * Puts the clicked view's id in arg1 and sends the Message through a Handler bound to the
     * calling thread's looper, so the callback runs after this call returns. It must be called on
     * a thread with a Looper, or the Handler constructor throws. It always returns true.
     */
    public static boolean dispatchClick(View v, Handler.Callback callback) {
        Handler handler = new Handler(callback);

        Message message = new Message();
        message.arg1 = v.getId();
        handler.sendMessage(message);

        return true;
    }

    public static void show(final Activity activity, final Handler.Callback callback,
                            String text, View anchor)
    {
        final PopupHelper popup = new PopupHelper();

        popup.createPopup(activity, R.layout.lay_appointment_listing_item_menu);
        View popupLayout = popup.getContentView();
        popup.getPopupWindow();

        // An empty text shows "?" instead, so the popup never has a blank message.
        if(text.isEmpty())
            popup.setMessage("?");
        else
            popup.setMessage(text);

        // Each of the three flags defaults to true while its key has never been written.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.app_preferences_class),
                activity.MODE_PRIVATE);

        ((CheckBox)popupLayout.findViewById(R.id.lay_appointment_listing_item_menu_local_launch)).
                setChecked(prefs.getBoolean(activity.getString(R.string.app_preferences_client_display_direct), true));
        ((CheckBox)popupLayout.findViewById(R.id.lay_appointment_listing_item_menu_local_notify)).
                setChecked(prefs.getBoolean(activity.getString(R.string.app_preferences_client_display_reminders), true));
        ((CheckBox)popupLayout.findViewById(R.id.lay_appointment_listing_item_menu_local_wallpaper)).
                setChecked(prefs.getBoolean(activity.getString(R.string.app_preferences_client_display_wallpaper), true));


        ((CheckBox)popupLayout.findViewById(R.id.lay_appointment_listing_item_menu_local_launch)).setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    // The listeners are attached only after the setChecked calls above, so seeding
                    // the boxes does not write the preferences back.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each change opens a fresh editor, and commit() writes synchronously
                        // before returning.
                        SharedPreferences.Editor prefsEd = activity.getSharedPreferences(
                                activity.getString(R.string.app_preferences_class),
                                activity.MODE_PRIVATE).edit();

                        prefsEd.putBoolean(activity.getString(R.string.app_preferences_client_display_direct), isChecked);

                        prefsEd.commit();
                    }
                });

        ((CheckBox)popupLayout.findViewById(R.id.lay_appointment_listing_item_menu_local_notify)).setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences.Editor prefsEd = activity.getSharedPreferences(
                                activity.getString(R.string.app_preferences_class),
                                activity.MODE_PRIVATE).edit();

                        prefsEd.putBoolean(activity.getString(R.string.app_preferences_client_display_reminders), isChecked);

                        prefsEd.commit();
                    }
                });

        ((CheckBox)popupLayout.findViewById(R.id.lay_appointment_listing_item_menu_local_wallpaper)).setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SharedPreferences.Editor prefsEd = activity.getSharedPreferences(
                                activity.getString(R.string.app_preferences_class),
                                activity.MODE_PRIVATE).edit();

                        prefsEd.putBoolean(activity.getString(R.string.app_preferences_client_display_wallpaper), isChecked);

                        prefsEd.commit();
                    }
                });

        popupLayout.findViewById(R.id.lay_appointment_listing_item_menu_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The Message carries the close button's own id, which the callback
                        // receives in arg1.
                        dispatchClick(v, callback);

                        // Dismissal happens here directly; the posted message is handled only
                        // after this listener returns.
                        popup.getPopupWindow().dismiss();
                    }
                });

        // Anchors the popup to the given row view, using the current theme mode.
        popup.showPopup(activity, anchor, ThemeUtils.getThemeMode(activity));
    }
}
