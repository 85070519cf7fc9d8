/*
 * Launches the dial action for a stored contact id. It turns the listener's id into a URI, sets
 * the dial mimetype and target package on the shared Intent, and starts it for a result with
 * request code 21223.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

/**
 * message callback for the first action ("call with")
 */

class FirstActionCallback implements Handler.Callback {
    final FirstActionClickListener outer;

    FirstActionCallback(FirstActionClickListener firstActionClickListener) {
        outer = firstActionClickListener;
    }

    @Override
    public boolean handleMessage(Message msg2) {
        // With id 42 the URI string is the tel_suffix resource followed by "42".
        Uri data = Uri.parse(outer.activity.getString(R.string.tel_suffix) + outer.contactId);
        outer.intent.setDataAndType(data, outer.activity.getString(R.string.android_prefix) + outer.activity.getString(R.string.android_suffix_dial));

        outer.intent.setPackage(outer.activity.getString(R.string.action_name));

        // A missing target activity is caught and ignored, so the click then has no visible
        // effect.
        try {
            outer.activity.startActivityForResult(outer.intent, 21223);
        } catch (ActivityNotFoundException e) {
            // The target app is not installed.
        }
        return false;
    }
}
