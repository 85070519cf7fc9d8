/*
 * Launches a plain-text share through the action_name package. It builds a URI from the
 * phone_suffix resource, the listener's name and a text parameter, then starts the shared Intent
 * without asking for a result.
 */
package app.data;

import gmin.app.reservations.dds.free.R;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * message callback for the "share message" action
 */

class ShareMessageCallback implements Handler.Callback {
    final ShareClickListener outer;

    ShareMessageCallback(ShareClickListener shareClickListener) {
        outer = shareClickListener;
    }

    @Override
    public boolean handleMessage(Message msg2) {
        outer.intent.setPackage(outer.activity.getString(R.string.action_name));

        String uriStr = outer.activity.getString(R.string.phone_suffix) + outer.displayName;
        // The text ends with milliseconds since boot, so each share differs; at 123456 ms it reads
        // "&text=Unique Code - 123456".
        uriStr += "&text=" + "Unique Code - " + SystemClock.elapsedRealtime();

        outer.intent.setType("text/plain");
        Uri data = Uri.parse(uriStr);
        outer.intent.setData(data);

        // A missing target activity is caught and ignored, leaving the dialog already dismissed.
        try {
            outer.activity.startActivity(outer.intent);
        } catch (ActivityNotFoundException e) {
            // The target app is not installed; nothing to share with.
        }
        return false;
    }
}
