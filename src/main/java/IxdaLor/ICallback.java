package IxdaLor;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * A client's connection callback to a plugin service, kept by the binder it lives behind.
 */
interface ICallback extends IInterface {

    void connected(ComponentName name, IBinder service) throws RemoteException;

    /** A callback living in this process: its own binder. */
    abstract class CallbackStub extends Binder implements ICallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
