/*
 * Hand-written binder proxy that asks a remote service for an identifier string using transaction
 * code 1.
 */
package device.identity;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class DeviceIdBinderProxy implements IInterface {
    
    private final IBinder remote;


    public DeviceIdBinderProxy(IBinder binder) {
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
        // Any failure, including a RemoteException or an exception rethrown by readException, is
        // printed, and getId returns null instead of throwing. Both parcels are recycled either
        // way.
        try {
            data.writeInterfaceToken((String) Strings.decode(16777217, 0, 0L, "",
                    new byte[]{}));
            remote.transact(
                    1, data, reply, 0
            );
            reply.readException();
            result = reply.readString();
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            data.recycle();
            reply.recycle();
        }

        return result;
    }
}
