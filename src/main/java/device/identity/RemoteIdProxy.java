/*
 * Binder proxy offering two calls to a remote service. Each call sends an interface token and
 * reads back one string: getId uses transaction code 3, and getRemoteId uses code 1.
 */
package device.identity;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class RemoteIdProxy implements IInterface {

    private final IBinder remote;


    public RemoteIdProxy(IBinder binder) {
        remote = binder;
    }


    @Override
    public IBinder asBinder() {
        return remote;
    }

    public String getId() {
        String result = null;

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Any Throwable is ignored, so getId returns null on failure rather than throwing. The
        // parcels are recycled in finally on every path.
        try {
            data.writeInterfaceToken((String) Strings.decode(16777217, 0, 0L, "",
                    new byte[]{}));
            remote.transact(
                    3, data, reply, 0
            );
            reply.readException();
            result = reply.readString();
            return result;
        } catch (Throwable ignored) {
        } finally {
            data.recycle();
            reply.recycle();
        }

        return result;
    }

    public String getRemoteId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        // Only Exception is caught here; it is printed and null is returned. An Error still
        // propagates after the parcels are recycled.
        try {
            data.writeInterfaceToken((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
            remote.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
