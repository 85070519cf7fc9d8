package app.data;

import gmin.app.reservations.dds.free.R;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * message callback for the second action ("send message with")
 */

class SecondActionCallback implements Handler.Callback {
    /**
     * Reads activity, intent and contactId from this listener.
     */
    final SecondActionClickListener outer;

    SecondActionCallback(SecondActionClickListener secondActionClickListener) {
        outer = secondActionClickListener;
    }

    @Override
    public boolean handleMessage(Message msg2) {
        // Builds the URI the same way as FirstActionCallback, from tel_suffix plus the id.
        Uri data = Uri.parse(outer.activity.getString(R.string.tel_suffix) + outer.contactId);
        // Uses the send mimetype, as the lookup that found the id does.
        outer.intent.setDataAndType(data, outer.activity.getString(R.string.android_prefix) + outer.activity.getString(R.string.android_suffix_send));

        outer.intent.setPackage(outer.activity.getString(R.string.action_name));

        // Shares request code 21223 with the call action.
        try {
            outer.activity.startActivityForResult(outer.intent, 21223);
        } catch (ActivityNotFoundException e) {
            // The target app is not installed.
        }
        return false;
    }
}
