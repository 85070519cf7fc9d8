/*
 * Stops the ConnMonitorSrvc service when its notification sends the stop action.
 */
package gmin.app.reservations.dds.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the close action of ConnMonitorSrvc's notification: "ConnMonitorSrvc:stop" stops that
 * service, whose onDestroy shuts it down.
 */
public class NotyficationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant handles an intent without an action; all other actions
        // are ignored.
        if ("ConnMonitorSrvc:stop".equals(intent.getAction())) {
            context.stopService(new Intent(context, ConnMonitorSrvc.class));
        }
    }
}
