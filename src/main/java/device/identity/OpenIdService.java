/*
 * Binder client for a remote open ID service. getOpenId sends three strings under a fixed
 * interface descriptor as transaction code 1 and reads back one string. asInterface uses a
 * same-process implementation when the binder exposes one for that descriptor, and otherwise wraps
 * the binder in a proxy.
 */
package device.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdService extends IInterface {
    String getOpenId(String first, String second, String third) throws RemoteException;

    abstract class OpenIdStub extends Binder implements OpenIdService {
        public static OpenIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                // Same descriptor that the proxy writes as its interface token; a local match
                // skips marshalling altogether.
                IInterface local = binder.queryLocalInterface("com.heytap.openid.IOpenID");
                return (OpenIdService) (local != null && local instanceof OpenIdService ? (OpenIdService) local : new OpenIdStub.OpenIdProxy(binder));
            }
        }

        private static class OpenIdProxy implements OpenIdService {
            private IBinder remote;

            OpenIdProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOpenId(String first, String second, String third) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // The service reads the three strings in the order they are written, so the
                    // argument order here must not change.
                    data.writeString(first);
                    data.writeString(second);
                    data.writeString(third);
                    this.remote.transact(1, data, reply, 0);
                    // readException rethrows an exception the service placed in the reply, before
                    // the result string is read.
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
