package IxdaLor;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

/**
 * One package in the plugin store (PackageRegistry): it answers the lookups into that package.
 */
public interface PackageEntry {

    String getPackageName();

    File getApkFile();

    PackageInfo getPackageInfo(int flags);

    ActivityInfo getActivityInfo(ComponentName component, int flags);

    ActivityInfo getReceiverInfo(ComponentName component, int flags);

    ServiceInfo getServiceInfo(ComponentName component, int flags);

    ProviderInfo getProviderInfoByComponent(ComponentName component, int flags)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    Signature[] getSignatures();
}
