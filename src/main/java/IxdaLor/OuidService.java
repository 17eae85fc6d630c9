package IxdaLor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * HEYTAP OPEN-ID-SERVICE.
 *
 */
public interface OuidService extends IInterface {
  /**
   * fetch an id of the given type for the calling package.
   * @param packageName caller's package
   * @param signatureSha1 sha1 of the caller's signing certificate
   * @param type id type, e.g. "OUID"
   * @return the id
   * @throws RemoteException RemoteException
   */
  String getOuid(String packageName, String signatureSha1, String type) throws RemoteException;

  /**
   * AIDL'S LOCAL PROXY.
   *
   */
  abstract class Stub extends Binder implements OuidService {

    static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    public static OuidService asInterface(IBinder iBinder) {
      if (null == iBinder) {
        return null;
      }
      final IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
      if (null != iInterface && iInterface instanceof OuidService) {
        return (OuidService) iInterface;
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
        final String id = getOuid(data.readString(), data.readString(), data.readString());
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
    static class Proxy implements OuidService {
      private IBinder remote;

      Proxy(IBinder remoteIn) {
        this.remote = remoteIn;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public String getOuid(String packageName, String signatureSha1, String type)
        throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(packageName);
          data.writeString(signatureSha1);
          data.writeString(type);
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
