/*
 * Mirrors the call-button listener for the message button. It keeps the dialog, shared Intent,
 * activity and send-lookup contact id, and each click passes them to handleDialogButton with a
 * SecondActionCallback.
 */
package app.data;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import app.dialogs.TitleSizedDialog;

/**
 * listener for button "send message with"
 */

class SecondActionClickListener implements View.OnClickListener {
    final TitleSizedDialog dialog;
    final Intent intent;
    final Activity activity;
    /**
     * Comes from findContactIdOfFirst and is never 0, because a 0 result leaves the button
     * disabled without this listener.
     */
    final int contactId;

    SecondActionClickListener(TitleSizedDialog dialog, Intent intent, Activity activity, int contactId) {
        this.dialog = dialog;
        this.intent = intent;
        this.activity = activity;
        this.contactId = contactId;
    }

    @Override
    public void onClick(View v) {
        AccessUtil.handleDialogButton(v, dialog, new SecondActionCallback(this));
    }


}
