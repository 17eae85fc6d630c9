package IxdaLor;

import android.content.Context;
import android.content.Intent;

/**
 * supplier that reads the oaid from a vendor's id service.
 *
 * @param <S> the vendor service interface
 */
abstract class ServiceSupplier<S> implements IdSupplier2 {

  // package of the vendor service.
  private final String packageName;

  ServiceSupplier(String packageName) {
    this.packageName = packageName;
  }

  protected abstract ServiceConnector.Transformer<S, String> createConverter();

  protected abstract Intent createServiceIntent(Context context);

  @Override
  public boolean isSupported(Context context) {
    if (null == context) {
      return false;
    }
    try {
      return null != context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (Throwable throwable) {
      return false;
    }
  }

  @Override
  public IdInfo getIdInfo(Context context) {
    final ServiceConnector<S, String> connector = new ServiceConnector<>(
      context,
      createServiceIntent(context),
      createConverter()
    );
    final IdInfo info = new IdInfo();
    info.oaid = connector.call();
    return info;
  }
}
