/*
 * Holds the dialog, shared Intent, activity and contact id for the call button. On click it hands
 * them to handleDialogButton with a FirstActionCallback that reads these fields back.
 */
package app.data;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.dialogs.TitleSizedDialog;

/**
 * listener for button "call with"
 */

class FirstActionClickListener implements View.OnClickListener {
    final TitleSizedDialog dialog;
    final Intent intent;
    final Activity activity;
    /**
     * Nonzero here, since showContactDialog attaches this listener only when the dial lookup found
     * an id.
     */
    final int contactId;

    FirstActionClickListener(TitleSizedDialog dialog, Intent intent, Activity activity, int contactId) {
        this.dialog = dialog;
        this.intent = intent;
        this.activity = activity;
        this.contactId = contactId;
    }


    @Override
    public void onClick(View v) {
        AccessUtil.handleDialogButton(v, dialog, new FirstActionCallback(this));
    }


}
