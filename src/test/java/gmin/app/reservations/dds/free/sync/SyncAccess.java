/*
 * Both helpers treat a missing session as nothing set up: serverSocket then gives null and
 * connected gives false, without touching the session.
 */
package gmin.app.reservations.dds.free.sync;

import android.bluetooth.BluetoothServerSocket;

/** Test access to BTmainActivity's session, which the activity keeps package-private. */
public class SyncAccess {
    public static BluetoothServerSocket serverSocket(BTmainActivity activity) {
        return activity.session == null ? null : activity.session.getSocket();
    }

    public static boolean connected(BTmainActivity activity) {
        return activity.session != null && activity.session.isConnected();
    }
}
