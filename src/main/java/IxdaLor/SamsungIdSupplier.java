/*
 * Supplies the identifier from a vendor device ID service through the ServiceSupplier base class,
 * which receives the service package name. This subclass gives the explicit intent to bind and the
 * transformer that turns the binder into a SamsungIdService and reads getId.
 */
package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * SAMSUNG OPEN-DEVICE-IDENTIFIER
 *
 */
final class SamsungIdSupplier extends ServiceSupplier<SamsungIdService> {

  SamsungIdSupplier() {
    super("com.samsung.android.deviceidservice");
  }

  @Override
  protected ServiceConnector.Transformer<SamsungIdService,
    String> createConverter() {
    return new ServiceConnector.Transformer<SamsungIdService, String>() {
      @Override
      public SamsungIdService asObject(IBinder raw) {
        return SamsungIdService.Stub.asInterface(raw);
      }

      @Override
      public String convert(SamsungIdService service) throws RemoteException {
        return service.getId();
      }
    };
  }

  @Override
  protected Intent createServiceIntent(Context context) {
    final Intent intent = new Intent();
    // The class name is the package name followed by ".DeviceIdService".
    intent.setClassName(
      "com.samsung.android.deviceidservice",
      "com.samsung.android.deviceidservice" + ".DeviceIdService"
    );
    return intent;
  }
}
