/*
 * Shows a popup with one clickable row for each non-empty tag in the tag list setting from
 * PrefStore, split on commas and spaces, and places a divider after each row. A click closes the
 * popup and posts the tag through postTagMessage with action firstTagAction when it equals the
 * first token, or otherTagAction otherwise. No popup appears when the setting is null or empty, or
 * holds only separators.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import app.dialogs.PopupHelper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class TagPopup {
	/**
	 * Action codes sent in Message.arg1: 0 for the first tag in the list and 1 for every other
	 * tag.
	 */
	public static int firstTagAction=0;
	public static int otherTagAction=1;

	/**
	 * Single quotes are removed from the tag before it goes into obj, and data must be non-null.
	 * Delivery happens later through the current thread's Looper.
	 */
	public static boolean postTagMessage(String data, int actionId, Handler.Callback callback) {
		Handler Handler=new Handler(callback);
		Message Msg=new Message();
		Msg.obj=data.replace("'", "");
		Msg.arg1=actionId;
		Handler.sendMessage(Msg);
		return true;
	}

	public static void showTagPopup(final Activity activity, final View anchorView, final PrefStore settingsStore, final Handler.Callback callback) {
		final String tagListSetting=settingsStore.getSetting(activity.getString(R.string.key_report_tag_list));

		// Returns before any popup is created.
		if (tagListSetting==null || tagListSetting.isEmpty()) return;
		
		final PopupHelper popupHelper=new PopupHelper();
		popupHelper.createPopup(activity, R.layout.popup_footer_message);
		final View contentView=popupHelper.getContentView();
		final PopupWindow popupWindow=popupHelper.getPopupWindow();
		popupHelper.setMessage(activity.getString(R.string.tag_popup_message));

		final LinearLayout.LayoutParams popupParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		popupParams.setMargins(
				activity.getResources().getDimensionPixelSize(R.dimen.default_margin_double) ,
				activity.getResources().getDimensionPixelSize(R.dimen.default_margin_double) ,
				activity.getResources().getDimensionPixelSize(R.dimen.default_margin_double) ,
				activity.getResources().getDimensionPixelSize(R.dimen.default_margin_double)
		);

		// Divider rows are base_line_height tall and inset by default_margin on both sides.
		final ViewGroup.MarginLayoutParams lineViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.getResources().getDimensionPixelSize(R.dimen.base_line_height));
		lineViewParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.default_margin), 0,  activity.getResources().getDimensionPixelSize(R.dimen.default_margin),0);
		int lineViewColor=activity.getColor(R.color.navigation_bar_divider);
		Button lineView=new Button(activity);
		lineView.setBackgroundColor(lineViewColor);

		// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT constants.
		final LinearLayout.LayoutParams listItemParams = new LinearLayout.LayoutParams( -1, -2);
		final ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		iconParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.default_text_indent_double), 0, 0, 0);

		LinearLayout layout=contentView.findViewById(R.id.buttons_layout);
		layout.removeAllViews();		

		final String firstTag;
		// split never returns null, but it drops trailing empty tokens, so a setting made only of
		// separators such as ", " yields a length of 0 and returns here.
		if (tagListSetting.split("[,\\ ]")!=null && tagListSetting.split("[,\\ ]").length!=0)
			firstTag=tagListSetting.split("[,\\ ]")[0];
		else return;

		// A comma followed by a space yields an empty token between them: "work, home" gives
		// "work", "" and "home", and only two rows are built.
		for (final String tag : tagListSetting.split("[,\\ ]")) {
			if (!tag.isEmpty()) {
				TextView textView=new TextView(activity);
				textView.setClickable(false);
				ThemeUtils.setTextViewAppearance(activity, textView, R.style.TagButton);
				textView.setMinWidth(
						activity.getResources().getDimensionPixelSize(R.dimen.default_text_checkbox_size)
								- activity.getResources().getDimensionPixelSize(R.dimen.default_text_indent) );
				textView.setSingleLine();
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.bottomNavigationSelectedTextColor));
				textView.setPadding(
						activity.getResources().getDimensionPixelSize(R.dimen.default_margin),
						activity.getResources().getDimensionPixelSize(R.dimen.default_padding),
						activity.getResources().getDimensionPixelSize(R.dimen.default_margin),
						activity.getResources().getDimensionPixelSize(R.dimen.default_padding)
						);
				textView.setBackgroundColor(0x112233);
				// Labels longer than four characters after quote removal show only their first
				// three. For example, "meeting" shows "mee", while "work" is shown whole.
				if ( (tag.replace("'", "")).length()>4)
					textView.setText((tag.replace("'", "")).trim().substring(0, 3));
				else
					textView.setText((tag.replace("'", "")).trim());
				LinearLayout tagButtonLayout=new LinearLayout(activity);
				tagButtonLayout.setBackgroundResource(R.drawable.dock_transparent_dark);
				tagButtonLayout.setClickable(true);
				tagButtonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						popupWindow.dismiss();
						// The trimmed comparison means a later repeat of the first tag also gets
						// firstTagAction.
						if (tag.trim().equals(firstTag.trim() ) ) postTagMessage(tag.trim(), firstTagAction, callback);
						else postTagMessage(tag.trim(), otherTagAction, callback);
					}
				});

				tagButtonLayout.setOrientation(LinearLayout.HORIZONTAL);

				tagButtonLayout.addView(textView, listItemParams);

				// A new divider is created for each row because a View can have only one parent;
				// adding the same instance twice would throw IllegalStateException.
				lineView=new Button(activity);
				lineView.setBackgroundColor(lineViewColor);
				((LinearLayout) contentView.findViewById(R.id.buttons_layout)).addView(tagButtonLayout,listItemParams);
				((LinearLayout) contentView.findViewById(R.id.buttons_layout)).addView(lineView,lineViewParams);
			}

		}

		if (tagListSetting.isEmpty()) {
			lineView=new Button(activity);
			lineView.setBackgroundColor(lineViewColor);
			lineView.setMinimumWidth(activity.getResources().getDimensionPixelSize(R.dimen.default_text_checkbox_size));
			((LinearLayout) contentView.findViewById(R.id.buttons_layout)).addView(lineView,lineViewParams);
		}
		
		// Shown only after every row and divider has been added.
		popupHelper.showPopup(activity, anchorView, ThemeUtils.getThemeMode(activity) );

	}
	
}
