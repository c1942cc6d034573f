/*
 * Binder client interface for a remote identifier service. Stub.asInterface turns an IBinder into
 * a ZuiIdService, and the private proxy implements getId as one transaction. That transaction
 * sends only the interface token and reads back a single string.
 */
package device.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ZUI 设备 ID 服务
 */
public interface ZuiIdService extends IInterface {
    String getId() throws RemoteException;

    abstract class Stub extends Binder implements ZuiIdService {
        /**
         * Returns null for a null binder. It returns the local object directly when the binder
         * already implements this interface in-process; otherwise it wraps the binder in Proxy2.
         */
        public static ZuiIdService asInterface(IBinder IBinder) {
            if (IBinder == null) {
                return null;
            }

            IInterface local_interface = IBinder.queryLocalInterface(
                    "com.zui.deviceidservice.IDeviceidInterface");
            if (local_interface == null || !(local_interface instanceof ZuiIdService)) {
                return new Proxy2(IBinder);
            }
            return (ZuiIdService) local_interface;
        }

        private static class Proxy2 implements ZuiIdService {
            
            private IBinder remote;

            Proxy2(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * 获取 ZUI 设备 ID
             * <p>
             * Java 层通过 Binder 调用远程服务的读取方法
             *
             * @return key, ZUI 设备 ID
             * @throws RemoteException
             */
            @Override
            public String getId() throws RemoteException {
                // Transaction code 1 must match the remote side's method numbering. readException
                // rethrows any exception the service reported before the string is read, and the
                // finally block recycles both parcels on every path.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(
                            "com.zui.deviceidservice.IDeviceidInterface");
                    this.remote.transact(1, _data, _reply,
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
