/*
 * Gets an open device identifier from a vendor identity service installed as a separate package,
 * and can hand the work to another IdSupplier2 when that package is missing or too old.
 * isSupported and getIdInfo both ask versionCheck with the context; when it says false and a
 * fallback exists, the call is forwarded unchanged. Otherwise getIdInfo builds an explicit service
 * intent and gives it to a ServiceConnector. The connector's transformer turns the binder into an
 * OuidService and queries it with this app's package name and the SHA-1 of its first signing
 * certificate.
 */
package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * HEYTAP OPEN-DEVICE-IDENTIFIER.
 *
 */
final class HeytapIdSupplier implements IdSupplier2 {

  // constants.
  static final String PACKAGE = "com.heytap.openid";

  static final String SERVICE_ACTION = "action.com.heytap.openid.OPEN_ID_SERVICE";

  static final String SERVICE_CLASS = "com.heytap.openid.IdentifyService";

  static final int VERSION_CODE = 1;

  // supplier able to fallback.
  private final IdSupplier2 fallback;

  // heytap package ‘version code checker’.
  private Singleton<Boolean> versionCheck = new Singleton<Boolean>() {
    @Override
    protected Boolean checkVersion(Object... args) {
      try {
        // args[0] must be a Context; any other type throws ClassCastException, which the catch
        // below turns into false.
        Context context = (Context) args[0];
        PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(PACKAGE, 0);
        if (null == packageInfo) {
          return false;
        }
        // getLongVersionCode exists only from API 28; older releases read the int versionCode
        // field instead.
        final long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
        // With VERSION_CODE 1, a package at version 1 or higher passes, while version 0 fails.
        return versionCode >= VERSION_CODE;
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
      return false;
    }
  };

  HeytapIdSupplier(IdSupplier2 fallback) {
    this.fallback = fallback;
  }

  HeytapIdSupplier() {
    this(null);
  }

  @Override
  public boolean isSupported(Context context) {
    if (null == context) {
      return false;
    }
    final boolean supported = versionCheck.get(context);
    // Without a fallback, a false result is returned as is.
    if (null != fallback && !supported) {
      return fallback.isSupported(context);
    }
    return supported;
  }

  @Override
  public IdInfo getIdInfo(Context context) {
    // fallback to supplier.
    if (null != fallback && !versionCheck.get(context)) {
      return fallback.getIdInfo(context);
    }
    // With no fallback, this point is reached even when the version check failed.
    final Intent serviceIntent = new Intent();
    serviceIntent.setComponent(new ComponentName(PACKAGE, SERVICE_CLASS));
    serviceIntent.setAction(SERVICE_ACTION);
    // fetch OUID.
    final ServiceConnector<OuidService, String> connector = new ServiceConnector<>(
      context,
      serviceIntent,
      new ServiceConnector.Transformer<OuidService, String>() {
        @Override
        public String convert(OuidService service) throws RemoteException {
          if (null == service) {
            return null;
          }
          // The digest is recomputed on each conversion; if it is null or empty, the service is
          // not queried and the result is null.
          final String signatureSha1 = getSignatureSha1(context);
          if (!TextUtils.isEmpty(signatureSha1)) {
            return service.getOuid(context.getPackageName(), signatureSha1, "OUID");
          }
          return null;
        }

        @Override
        public OuidService asObject(IBinder raw) {
          return OuidService.Stub.asInterface(raw);
        }
      }
    );
    // The connector's result may be null and is stored as is; limited keeps its default false.
    final String oaid = connector.call(); // fetch.
    // return.
    final IdInfo info = new IdInfo();
    info.oaid = oaid;
    return info;
  }

  /**
   * fetch signature's sha1.
   * @param context context
   * @return sha1
   */
  String getSignatureSha1(Context context) {
    Signature[] signatures = null;
    try {
      // GET_SIGNATURES yields the signing certificates, and only the first is hashed below.
      final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
        context.getPackageName(),
        PackageManager.GET_SIGNATURES
      );
      if (null != packageInfo) {
        signatures = packageInfo.signatures;
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    if (null != signatures && signatures.length > 0) {
      byte[] signature = signatures[0].toByteArray();
      try {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        if (null != digest) {
          byte[] digestBytes = digest.digest(signature);
          StringBuilder builder = new StringBuilder();
          for (byte b : digestBytes) {
            // OR-ing 0x100 forces three hex digits so that substring(1,3) keeps two: 0x0A gives
            // "10a" and then "0a", and -1 masked to 0xFF gives "1ff" and then "ff". The 20 SHA-1
            // bytes make 40 lowercase hex characters.
            builder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
          }
          return builder.toString();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Reached when no signatures were read or hashing threw.
    return null;
  }
}
