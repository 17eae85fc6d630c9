/*
 * Defines a cross-process service for reporting an ad with two strings and fetching a GdtAdInfo,
 * in the same Binder stub-and-proxy form as GdtAdListener. GdtServiceManagerStub.onTransact
 * unpacks incoming calls into a subclass's reportAd and fetchAdInfo, while GdtServiceManagerProxy
 * packs calls on the caller's side. asInterface chooses between the local object and a proxy, and
 * both sides must share the descriptor string, the code constants and the argument order.
 */
package IxdaLor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Gdt service manager.
 */
public interface GdtServiceManager extends IInterface {

    void reportAd(String adInfo, String reason) throws RemoteException;

    GdtAdInfo fetchAdInfo() throws RemoteException;


    public abstract static class GdtServiceManagerStub extends Binder implements GdtServiceManager {

        /**
         * Returns null for a null binder, the local object when the binder's local interface in
         * this process is a GdtServiceManager, and a new proxy otherwise.
         */
        public static GdtServiceManager asInterface(IBinder ibinder) {
            GdtServiceManager serviceManager;

            if (ibinder == null) {
                serviceManager = null;
            } else {
                IInterface iinterface = ibinder.queryLocalInterface("com.zenbevel.inner.gdt.GDTServiceManager");
                serviceManager = (iinterface != null && iinterface instanceof GdtServiceManager) ?
                        (GdtServiceManager) iinterface : new GdtServiceManagerProxy(ibinder);
            }

            return serviceManager;
        }

        /**
         * Handled codes return true; unknown codes fall through to Binder.onTransact and its
         * result is returned.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.zenbevel.inner.gdt.GDTServiceManager");
                    break;
                }
                case TRANSACTION_reportAd: {
                    data.enforceInterface("com.zenbevel.inner.gdt.GDTServiceManager");
                    // The two strings are read in the order the proxy wrote them, the first
                    // becoming reportAd's first argument and the second its second.
                    this.reportAd(data.readString(), data.readString());
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_fetchAdInfo: {
                    data.enforceInterface("com.zenbevel.inner.gdt.GDTServiceManager");
                    GdtAdInfo adInfo = this.fetchAdInfo();
                    // The no-exception marker precedes the result, matching the proxy, which calls
                    // readException before reading the presence int.
                    reply.writeNoException();
                    // A present result is preceded by int 1 and a missing one is sent as int 0
                    // alone, so the proxy returns null without reading any GdtAdInfo fields.
                    if (adInfo != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value;
                        // GdtAdInfo.writeToParcel does not read its flags argument.
                        adInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                default: {
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return result;
        }

        /**
         * reportAd uses FIRST_CALL_TRANSACTION + 0 and fetchAdInfo + 1; only these values must
         * match between stub and proxy, not the declaration order.
         */
        private static final int TRANSACTION_fetchAdInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_reportAd = IBinder.FIRST_CALL_TRANSACTION + 0;

        static class GdtServiceManagerProxy implements GdtServiceManager {

            private IBinder remote;

            GdtServiceManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public GdtAdInfo fetchAdInfo() throws RemoteException {
                // adInfo is read completely from reply inside the try block, before both parcels
                // are recycled in finally.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                GdtAdInfo adInfo;

                try {
                    data.writeInterfaceToken("com.zenbevel.inner.gdt.GDTServiceManager");
                    // Flag 0 blocks until the service replies; readException then rethrows any
                    // exception the service reported.
                    remote.transact(TRANSACTION_fetchAdInfo, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        adInfo = GdtAdInfo.CREATOR.createFromParcel(reply);
                    } else {
                        adInfo = null;
                    }

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return adInfo;
            }

            @Override
            public void reportAd(String id, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.zenbevel.inner.gdt.GDTServiceManager");
                    data.writeString(id);
                    data.writeString(type);
                    remote.transact(TRANSACTION_reportAd, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
