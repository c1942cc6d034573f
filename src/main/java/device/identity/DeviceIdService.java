/*
 * Client-side binder contract for fetching a device ID string from a remote service. asInterface
 * returns a same-process implementation when the binder offers one. Otherwise it returns a proxy
 * that sends the call as transaction code 1 and reads back a single string.
 */
package device.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    abstract class DeviceIdStub extends Binder implements DeviceIdService {
        public static final int defaultValue;

        static {
            defaultValue = 0;
        }

        public static DeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // A local object is used directly and skips the parcel round trip; any other
                // binder is wrapped in a proxy.
                IInterface local = binder.queryLocalInterface("");
                return (DeviceIdService) (local != null && local instanceof DeviceIdService ? (DeviceIdService) local : new DeviceIdStub.DeviceIdProxy(binder));
            }
        }

        private static class DeviceIdProxy implements DeviceIdService {
            private IBinder remote;

            DeviceIdProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("");
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int ignored = DeviceIdStub.defaultValue;
                    }

                    // readException rethrows any exception the remote side wrote into the reply,
                    // so it has to run before the result string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
