/*
 * Stores the share button's dialog, shared Intent, activity and name. Each click runs
 * handleDialogButton with a ShareMessageCallback that builds the share URI from these fields.
 */
package app.data;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.dialogs.TitleSizedDialog;

/**
 * listener for button "share"
 */

class ShareClickListener implements View.OnClickListener {
    final TitleSizedDialog dialog;
    final Intent intent;
    final Activity activity;
    /**
     * Receives the raw contactName passed to showContactDialog, not the PhoneLookup result.
     */
    final String displayName;

    ShareClickListener(TitleSizedDialog d, Intent i, Activity a, String dName) {
        dialog = d;
        intent = i;
        activity = a;
        displayName = dName;
    }

    @Override
    public void onClick(View v) {
        AccessUtil.handleDialogButton(v, dialog, new ShareMessageCallback(this));
    }
}
