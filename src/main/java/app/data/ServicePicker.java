/*
 * Shows a popup listing one contact's items as buttons and reports the chosen item's id to a
 * Handler.Callback. showItemPopup titles the popup with the contact's name when the contact row
 * has one. It fills the layoutMain container from ItemStore.getAllItems with a button and a
 * divider for each item. A button's click closes the popup and passes that item's id to
 * sendIdMessage.
 */
package app.data;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import gmin.app.reservations.dds.free.R;

abstract public class ServicePicker {

    /**
     * Plain Button that also records the id of the item it stands for.
     */
    static class ItemButton extends Button {
        long itemId;

        public ItemButton(Context context, long itemId) {
            super(context);

            this.itemId = itemId;
        }
    }

    public static boolean sendIdMessage (long id, Handler.Callback callback ) {
        // The Handler binds to the calling thread's looper, so the callback runs after the click
        // handler returns; the id arrives boxed as a Long in obj.
        Handler handler = new Handler(callback);
        Message message = new Message();

        message.obj = new Long (id);

        handler.sendMessage(message);
        return true;
    }

    public static void showItemPopup (long contactId, Activity activity, View anchor, PrefStore settingsStore,
                                      DatabaseHelper databaseHelper, Handler.Callback callback) {
        String currency = settingsStore.getSetting(activity.getString(R.string.key_currency));

        // Without a currency setting no popup is shown at all and the callback never fires.
        if ( currency == null || currency.isEmpty () ) return;

        PopupHelper popupHelper = new PopupHelper ();
        popupHelper.createPopup(activity, R.layout.popup_item_selection);

        View view = popupHelper.getContentView ();
        PopupWindow popupWindow = popupHelper.getPopupWindow ();

        ContentValues values = AppointmentDataAccess.readRow(contactId, activity, databaseHelper );

        if (values != null && values.containsKey(activity.getString(R.string.field_name))) {
                popupHelper.setMessage(values.getAsString(activity.getString(R.string.field_name)) +
                                       " / " + activity.getString(R.string.dialog_selection_of_items_title));
        }
        else
            popupHelper.setMessage(activity.getString(R.string.dialog_selection_of_items_title));

        // Margins
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Buttons get small margins on every side; dividers get normal horizontal margins, no
        // vertical ones, and a height of item_picker_separator.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.padding_small);
        paramsButton.setMargins(margin, margin, margin, margin);

        LinearLayout.LayoutParams paramsSeparator = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                activity.getResources().getDimensionPixelSize (R.dimen.item_picker_separator));

        int marginHor = activity.getResources().getDimensionPixelSize(R.dimen.padding_normal);
        paramsSeparator.setMargins(marginHor, 0, marginHor, 0);

        // Create separator
        Button separator;
        int color = activity.getColor(R.color.colorDivider);

        separator = new Button (activity);
        separator.setBackgroundColor(color);

        LinearLayout linearLayoutContainer = view.findViewById(R.id.layoutMain);
        // Clears whatever the layout declares in the container before the item buttons are added.
        linearLayoutContainer.removeAllViews();

        ArrayList<ContentRecord> items = ItemStore.getAllItems(contactId, activity, databaseHelper);

        for (int i = 0; i < items.size(); i++) {
            // Each item's timestamp serves as the id sent to the callback.
            final long itemId = items.get(i).getTimestamp();
            ItemButton button = new ItemButton (activity, itemId);
            ThemeUtils.setTextViewAppearance(activity, button, R.style.TextAppearance_PopupItem);
            button.setMinWidth (activity.getResources().getDimensionPixelSize(R.dimen.popup_item_min_w));
            button.setSingleLine();
            button.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.colorFourth));
            button.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_normal),
                              activity.getResources().getDimensionPixelSize(R.dimen.padding_item_vertical),
                              activity.getResources().getDimensionPixelSize(R.dimen.padding_normal),
                              activity.getResources().getDimensionPixelSize(R.dimen.padding_item_vertical));
            button.setBackgroundResource (R.drawable.ic_menu_item);
            button.setText(items.get(i).getValues().getAsString(activity.getString(R.string.field_title)));

            // Dismisses before sending, so the popup is gone by the time the callback runs.
            button.setOnClickListener(view1 -> {
                popupWindow.dismiss();

                sendIdMessage(itemId, callback);
            });
            ((LinearLayout) view.findViewById(R.id.layoutMain)).addView(button, paramsButton);

            // Separator between items
            separator = new Button (activity);
            // A new divider is created for each item because an Android view can have only one
            // parent.
            separator.setBackgroundColor(color);

            ((LinearLayout) view.findViewById(R.id.layoutMain)).addView(separator, paramsSeparator);
        }

        // With no items, a single divider given the item button's minimum width is the only
        // content, so the popup keeps that width.
        if ( items.size() == 0 ) {
            separator = new Button (activity);
            separator.setBackgroundColor(color);
            separator.setMinimumWidth(activity.getResources().getDimensionPixelSize (R.dimen.popup_item_min_w));

            ((LinearLayout) view.findViewById(R.id.layoutMain)).addView(separator, paramsSeparator);
        }

        int themeMode = ThemeUtils.getThemeMode(activity);
        popupHelper.showPopup(activity, anchor, themeMode);
    }
}
