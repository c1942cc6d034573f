package device.identity;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class RemoteIdProxy implements IInterface {
    private final IBinder remote;

    public RemoteIdProxy(IBinder binder) {
        remote = binder;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    public String getRemoteId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken((String) Strings.get(16777217, 0, 0L, "", new byte[]{}));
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
