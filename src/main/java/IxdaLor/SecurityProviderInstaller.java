/*
 * On Android N (API 24) and above, removes the security provider named "AndroidNSSP" if one is
 * registered. It then invokes install with the context on
 * android.security.net.config.NetworkSecurityConfigProvider through the reflection helpers.
 * Earlier versions do nothing, and any Throwable is swallowed.
 */
package IxdaLor;

import android.content.Context;
import android.os.Build;

import java.security.Provider;
import java.security.Security;

public class SecurityProviderInstaller
{
  private static final String TAG = "r";

  public static void install(Context context)
  {
    try
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
        // removeProvider takes a name, so the lookup first confirms that such a provider exists.
        Provider provider = Security.getProvider("AndroidNSSP");
        if (null != provider)
          Security.removeProvider(provider.getName());
        ReflectMethods.invokeMethod(ReflectUtils2.forName("android.security.net.config.NetworkSecurityConfigProvider"), "install", new Object[] { context });
        return;
      }
    }
    catch (Throwable throwable)
    {
      return;
    }
  }
}
