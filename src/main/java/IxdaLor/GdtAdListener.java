/*
 * Defines a callback interface for ad events that can be called across processes through Binder:
 * closed, clicked with two rectangles and a string, and fetched. GdtAdListenerStub is the
 * receiving side, where a subclass implements the three callbacks and onTransact unpacks each
 * incoming call into them. GdtAdListenerProxy is the sending side: each method packs its arguments
 * into a Parcel, sends them with the matching transaction code and rethrows any exception the
 * receiver reported. asInterface picks between the local object and a new proxy, and both sides
 * rely on the same descriptor string and code constants.
 */
package IxdaLor;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GdtAdListener extends IInterface {

    void onAdClosed() throws RemoteException;

    void onAdClicked(Rect top, Rect bottom, String result) throws RemoteException ;

    void onAdFetched() throws RemoteException;

    public abstract static class GdtAdListenerStub extends Binder
            implements GdtAdListener {

        /**
         * Returns null for a null binder; if the binder's local interface in this process is a
         * GdtAdListener, that object is used directly, otherwise calls go through a new proxy.
         */
        public static GdtAdListener asInterface(IBinder listener) {
            GdtAdListener listener_interface;

            if (listener == null) {
                listener_interface = null;
            } else {
                IInterface localInterface = listener.queryLocalInterface("com.zenbevel.inner.gdt.GDTAdListener");
                listener_interface = (localInterface != null && localInterface instanceof GdtAdListener) ?
                        (GdtAdListener) localInterface : new GdtAdListenerProxy(listener);
            }

            return listener_interface;
        }

        /**
         * Dispatches by transaction code, returning true for handled codes and deferring unknown
         * ones to Binder.onTransact, whose result is returned.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            Rect rect0, rect1;
            switch (code) {
                // Answers an interface query by writing the descriptor string, without invoking
                // any callback.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.zenbevel.inner.gdt.GDTAdListener");
                    break;
                case TRANSACTION_onAdClicked:
                    // enforceInterface checks the caller's interface token against the descriptor
                    // before any argument is read.
                    data.enforceInterface("com.zenbevel.inner.gdt.GDTAdListener");
                    // Each rectangle is preceded by a presence int written by the proxy: 0 means
                    // null, anything else means a Rect follows, so reads must keep the order top,
                    // bottom, then the string.
                    if (data.readInt() != 0) {
                        rect0 = Rect.CREATOR.createFromParcel(data);
                    } else {
                        rect0 = null;
                    }
                    if (data.readInt() != 0) {
                        rect1 = Rect.CREATOR.createFromParcel(data);
                    } else {
                        rect1 = null;
                    }
                    this.onAdClicked(rect0, rect1, data.readString());
                    // writeNoException marks success so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    break;
                case TRANSACTION_onAdClosed:
                    data.enforceInterface("com.zenbevel.inner.gdt.GDTAdListener");
                    this.onAdClosed();
                    reply.writeNoException();
                    break;
                case TRANSACTION_onAdFetched:
                    data.enforceInterface("com.zenbevel.inner.gdt.GDTAdListener");
                    this.onAdFetched();
                    reply.writeNoException();
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: onAdClicked +0, onAdClosed +1,
         * onAdFetched +2; the proxy sends these same constants, so changing one changes what both
         * sides expect.
         */
        private static final int TRANSACTION_onAdClicked = IBinder.FIRST_CALL_TRANSACTION + 0;
        private static final int TRANSACTION_onAdClosed = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_onAdFetched = IBinder.FIRST_CALL_TRANSACTION + 2;


        /**
         * Forwards each callback to a binder that may live in another process.
         */
        static class GdtAdListenerProxy implements GdtAdListener {

            private IBinder remote;

            GdtAdListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public void onAdClosed() throws RemoteException {
                // Parcels come from the shared pool and are recycled in the finally block, even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zenbevel.inner.gdt.GDTAdListener");
                    // Flag 0 makes a blocking call that waits for the receiver's reply.
                    remote.transact(TRANSACTION_onAdClosed, data, reply, 0);
                    // readException rethrows an exception written by the receiving side and
                    // returns normally after writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public void onAdFetched() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zenbevel.inner.gdt.GDTAdListener");
                    remote.transact(TRANSACTION_onAdFetched, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onAdClicked(Rect top, Rect bottom, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.zenbevel.inner.gdt.GDTAdListener");
                    // Example: a non-null top and null bottom produce int 1, top's fields, int 0,
                    // then the string, which onTransact reads back in that order.
                    if (top != null) {
                        data.writeInt(1);
                        top.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (bottom != null) {
                        data.writeInt(1);
                        bottom.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    data.writeString(result);
                    remote.transact(TRANSACTION_onAdClicked, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }
}
