/*
 * Binder interface for an open device identifier service, with a Stub that serves incoming
 * transactions and a Proxy that sends them. Transaction 1 returns the identifier string, and
 * transaction 2 returns a boolean limit flag encoded as an int. Both sides write or check the same
 * interface descriptor, so the descriptor, the codes and the order of parcel writes and reads must
 * match the remote service.
 */
package IxdaLor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * OPEN-DEVICE-IDENTIFIER-SERVICE.
 *
 */
public interface OpenDeviceIdService extends IInterface {
  /**
   * fetch oaid.
   * @return oaid
   * @throws RemoteException RemoteException
   */
  String getId() throws RemoteException;

  /**
   * oaid open-anonymous field.
   * @return true if enabled
   * @throws RemoteException RemoteException
   */
  boolean isLimitEnabled() throws RemoteException;

  /**
   * AIDL'S LOCAL PROXY.
   *
   */
  abstract class Stub extends Binder implements OpenDeviceIdService {

    @SuppressWarnings("unused")
    public static OpenDeviceIdService asInterface(IBinder iBinder) {
      // A null binder gives a null service rather than a Proxy.
      if (null == iBinder) {
        return null;
      }
      // A local object comes back only when the binder lives in this process; otherwise a Proxy
      // wraps the remote binder.
      final IInterface iInterface = iBinder.queryLocalInterface(
        "com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
      if (null != iInterface && iInterface instanceof OpenDeviceIdService) {
        return (OpenDeviceIdService) iInterface;
      }
      return new Proxy(iBinder);
    }

    @Override
    public boolean onTransact(
      int code,
      Parcel data,
      Parcel reply,
      int flags) throws RemoteException {
      // INTERFACE_TRANSACTION asks for the descriptor, which the else branch writes back.
      if (code != INTERFACE_TRANSACTION) {
        switch (code) {
          case 1: {
            // enforceInterface rejects a parcel whose leading token differs from this descriptor.
            data
              .enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            final String id = getId();
            // The no-exception marker goes before the payload, matching readException on the Proxy
            // side.
            reply.writeNoException();
            reply.writeString(id);
            return true;
          }
          case 2: {
            data
              .enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            final boolean limitEnabled = isLimitEnabled();
            reply.writeNoException();
            // The Proxy reads any nonzero int as true.
            reply.writeInt(limitEnabled ? 1 : 0);
            return true;
          }
          default:
            break;
        }
      } else {
        reply.writeString("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
        return true;
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * local PROXY WRAPPER.
     *
     */
    static class Proxy implements OpenDeviceIdService {
      private IBinder remote;

      Proxy(IBinder remoteIn) {
        this.remote = remoteIn;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public String getId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
          // Flags 0 make this a blocking two-way call that waits for the reply.
          remote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          // Recycling in finally returns both parcels even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isLimitEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
          remote.transact(2, data, reply, 0);
          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

    }
  }
}
