/*
 * Wraps a raw IBinder as an IInterface; asBinder hands back the stored binder.
 */
package device.identity;

import android.os.IBinder;
import android.os.IInterface;

public class BinderHolder implements IInterface {
    public IBinder binder;

    public BinderHolder(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
