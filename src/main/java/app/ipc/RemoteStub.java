/*
 * Server-side Binder base: the constructor registers this object as the local interface for the
 * descriptor, and onTransact checks each incoming call before handing it to handleTransaction,
 * which subclasses override.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String str) {
        attachInterface(this, str);
    }

    /**
     * By default, reports every code as unhandled.
     */
    protected boolean handleTransaction(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // Codes outside the user range are offered to the system handler first
        if (code <= IBinder.LAST_CALL_TRANSACTION) {
            // Throws SecurityException when the caller's interface token does not match this
            // stub's descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, parcel, reply, flags)) {
            return true;
        }
        // System codes that super did not handle also reach here, without an interface check.
        return handleTransaction(code, parcel, reply, flags);
    }
}
