/*
 * Defines a Binder interface with a single one-way call, onChange, which carries a self-change
 * flag, an optional Uri and a user id. Stub is the receiving side: it registers itself under the
 * interface descriptor and unpacks transaction 1 into onChange. asInterface returns the local Stub
 * when the binder is in this process, and otherwise wraps the binder in Proxy2, which packs the
 * same three values and sends them. The parcel has no field names, so the write order in Proxy2
 * and the read order in onTransact must stay matched.
 */
package IxdaLor;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ContentObserver extends IInterface {
    void onChange(boolean selfChange, Uri uri, int userId) throws RemoteException;

    abstract class Stub extends Binder implements ContentObserver {
        
        public Stub() {
            this.attachInterface(this, "com.dralerio.droidplugin.contentservice.IContentObserver");
        }

        /**
         * Returns null for a null binder. An object in the same process that implements
         * ContentObserver is returned directly, so its calls skip parceling.
         */
        public static ContentObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            
            IInterface localInterface = 
                    binder.queryLocalInterface("com.dralerio.droidplugin.contentservice.IContentObserver");
            
            if (localInterface != null && localInterface instanceof ContentObserver) {
                return (ContentObserver) localInterface;
            }
            
            return new Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.dralerio.droidplugin.contentservice.IContentObserver");
                    return true;
                    
                case 1:
                    data.enforceInterface("com.dralerio.droidplugin.contentservice.IContentObserver");
                    
                    boolean selfChange = data.readInt() != 0;
                    // A leading int of 0 marks a null Uri. Any other value means a Uri follows,
                    // which matches the 1 or 0 that Proxy2 writes.
                    Uri uri = (data.readInt() != 0) ? Uri.CREATOR.createFromParcel(data) : null;
                    
                    // The user id is read last because Proxy2 writes it after the Uri. Nothing is
                    // written to the reply.
                    this.onChange(selfChange, uri, data.readInt());
                    return true;
                    
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy2 implements ContentObserver {
            private IBinder remote;

            Proxy2(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onChange(boolean selfChange, Uri uri, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.contentservice.IContentObserver");
                    data.writeInt((selfChange ? 1 : 0));
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);
                    // Flag 1 is FLAG_ONEWAY, so transact returns without waiting for the receiver,
                    // and no reply parcel is passed.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
