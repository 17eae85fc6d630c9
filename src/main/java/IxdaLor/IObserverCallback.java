package IxdaLor;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An observer that the plugin manager's observer registry tells of changes to a plugin provider's
 * uris, as a binder interface in the form AIDL gives.
 */
public interface IObserverCallback extends IInterface {

    void onChange(boolean selfChange, Uri uri, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IObserverCallback {
        private static final String DESCRIPTOR = "IxdaLor.IObserverCallback";
        static final int TRANSACTION_onChange = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onChange) {
                data.enforceInterface(DESCRIPTOR);
                boolean selfChange = data.readInt() != 0;
                Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                onChange(selfChange, uri, data.readInt());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
