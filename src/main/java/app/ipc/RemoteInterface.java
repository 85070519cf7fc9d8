/*
 * Client-side base for Binder proxies: a subclass gets a request from newRequestParcel, writes its
 * arguments and passes it to transactAndRead, which returns the reply.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterface implements IInterface {
    private final IBinder binder;

    private final String interfaceDescriptor;

    protected RemoteInterface(IBinder iBinder, String str) {
        binder = iBinder;
        interfaceDescriptor = str;
    }

    /**
     * The request is always recycled here, but the caller owns the returned reply and must recycle
     * it. readException rethrows any exception the remote side wrote; on a RuntimeException the
     * reply is recycled before rethrowing.
     */
    protected final Parcel transactAndRead(int code, Parcel parcel) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, parcel, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Starts every request with the interface token that the receiving stub checks.
     */
    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(interfaceDescriptor);
        return request;
    }
}
