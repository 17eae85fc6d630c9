package IxdaLor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * SAMSUNG DEVICE-ID-SERVICE.
 *
 */
public interface SamsungIdService extends IInterface {
  /**
   * fetch oaid.
   * @return oaid
   * @throws RemoteException RemoteException
   */
  String getId() throws RemoteException;

  /**
   * AIDL'S LOCAL PROXY.
   *
   */
  abstract class Stub extends Binder implements SamsungIdService {

    static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    public static SamsungIdService asInterface(IBinder iBinder) {
      if (null == iBinder) {
        return null;
      }
      final IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if (null != iInterface && iInterface instanceof SamsungIdService) {
        return (SamsungIdService) iInterface;
      }
      return new Proxy(iBinder);
    }

    @Override
    public boolean onTransact(
      int code,
      Parcel data,
      Parcel reply,
      int flags) throws RemoteException {
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      if (code == 1) {
        data.enforceInterface(DESCRIPTOR);
        final String id = getId();
        reply.writeNoException();
        reply.writeString(id);
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * local PROXY WRAPPER.
     *
     */
    static class Proxy implements SamsungIdService {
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
          data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
