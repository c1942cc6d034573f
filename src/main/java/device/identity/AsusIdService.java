/*
 * Binder client interface for a remote identifier service. Stub.asInterface turns an IBinder into
 * an AsusIdService, and the private proxy implements getId as one transaction. That transaction
 * sends only the interface token and reads back a single string.
 */
package device.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Asus
 * <p>
 * 华硕
 */
public interface AsusIdService extends IInterface {
    String getId() throws RemoteException;

    abstract class Stub extends Binder implements AsusIdService {
        /**
         * Returns null for a null binder. It returns the local object directly when the binder
         * already implements this interface in-process; otherwise it wraps the binder in Proxy2.
         */
        public static AsusIdService asInterface(IBinder IBinder) {
            if (IBinder == null) {
                return null;
            }

            IInterface local_interface = IBinder.queryLocalInterface(
                    "com.asus.msa.SupplementaryDID.IDidAidlInterface");
            if (local_interface == null || !(local_interface instanceof AsusIdService)) {
                return new Proxy2(IBinder);
            }
            return (AsusIdService) local_interface;
        }

        private static class Proxy2 implements AsusIdService {

            private IBinder remote;

            Proxy2(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * 获取华硕设备 ID
             * <p>
             * Java 层通过 Binder 调用远程服务的读取方法
             *
             * @return key, 华硕设备 ID
             * @throws RemoteException
             */
            @Override
            public String getId() throws RemoteException {
                // Transaction code 3 must match the remote side's method numbering. readException
                // rethrows any exception the service reported before the string is read, and the
                // finally block recycles both parcels on every path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(
                            "com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    this.remote.transact(3, _data, _reply,
                            0);
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
