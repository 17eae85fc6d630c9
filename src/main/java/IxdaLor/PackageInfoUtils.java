package IxdaLor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PackageInfoUtils
{
  /**
   * Only plugin packages are changed. The uid becomes the host's uid, and an empty processName
   * becomes the package name.
   */
  public static void prepareApplicationInfo(Context paramContext, ApplicationInfo paramApplicationInfo)
    throws RemoteException
  {
    if (PluginManager2.isPluginPackage(paramApplicationInfo.packageName))
    {
      paramApplicationInfo.uid = paramContext.getApplicationInfo().uid;
      if (TextUtils.isEmpty(paramApplicationInfo.processName)) {
        paramApplicationInfo.processName = paramApplicationInfo.packageName;
      }
      // sourceDir is filled only when it is null, and publicSourceDir is then copied from it. If
      // the plugin loader has no entry or no apk path, this throws instead of leaving sourceDir
      // null.
      if (paramApplicationInfo.sourceDir == null)
      {
        RealPackagePath localPluginEntry = PluginManager2.getInstance().getPluginLoader().getPluginEntry(paramApplicationInfo.packageName);
        if (localPluginEntry == null) {
          throw new RuntimeException(String.format("apk file is null:%s", new Object[] { paramApplicationInfo.packageName }));
        }
        String str = localPluginEntry.apkFile;
        if (str == null) {
          throw new RuntimeException(String.format("apk file is null:%s", new Object[] { paramApplicationInfo.packageName }));
        }
        paramApplicationInfo.sourceDir = localPluginEntry.apkFile;
        paramApplicationInfo.publicSourceDir = paramApplicationInfo.sourceDir;
      }
    }
  }
  
  public static void prepareComponentInfo(Context paramContext, ComponentInfo paramComponentInfo)
    throws RemoteException
  {
    prepareApplicationInfo(paramContext, paramComponentInfo.applicationInfo);
  }
  
  /**
   * Every component present is prepared, not just the first. Their applicationInfo objects may be
   * the same object, which is then prepared more than once.
   */
  public static void prepareResolveInfo(Context paramContext, ResolveInfo paramResolveInfo)
    throws RemoteException
  {
    if (paramResolveInfo.serviceInfo != null) {
      prepareComponentInfo(paramContext, paramResolveInfo.serviceInfo);
    }
    if (paramResolveInfo.activityInfo != null) {
      prepareComponentInfo(paramContext, paramResolveInfo.activityInfo);
    }
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (paramResolveInfo.providerInfo != null)) {
      prepareComponentInfo(paramContext, paramResolveInfo.providerInfo);
    }
  }
  
  /**
   * Removes from paramList1 every element for which paramList2 holds an element of the same class
   * and package. Matches are collected first, then removed, so paramList1 is never changed while
   * it is being iterated. If either list is null or empty, nothing happens.
   */
  public static void removeMatchingEntries(List<?> paramList1, List<?> paramList2)
  {
    if ((paramList1 != null) && ((paramList1 == null) || (paramList1.size() > 0)) && (paramList2 != null) && ((paramList2 == null) || (paramList2.size() > 0)))
    {
      ArrayList localArrayList = new ArrayList();
      Iterator localIterator = paramList1.iterator();
      while (localIterator.hasNext())
      {
        Object localObject = localIterator.next();
        if (containsSamePackage(paramList2, localObject)) {
          localArrayList.add(localObject);
        }
      }
      localIterator = localArrayList.iterator();
      while (localIterator.hasNext()) {
        // remove(Object) deletes the first element equal to each match, so one removal is made per
        // collected match.
        paramList1.remove(localIterator.next());
      }
    }
  }
  
  // true if the list holds an entry of the same class with the same package name
  private static boolean containsSamePackage(List<?> paramList, Object paramObject)
  {
    if (paramObject != null)
    {
      Iterator<?> localIterator = paramList.iterator();
      while (localIterator.hasNext())
      {
        Object localObject = localIterator.next();
        boolean bool;
        if ((localObject == null) && (paramObject == null)) {
          bool = true;
        } else if ((localObject != null) && (paramObject != null) && (localObject.getClass().equals(paramObject.getClass()))) {
          if (((localObject instanceof PackageInfo)) && ((paramObject instanceof PackageInfo))) {
            bool = TextUtils.equals(((PackageInfo)localObject).packageName, ((PackageInfo)paramObject).packageName);
          } else if (((localObject instanceof ApplicationInfo)) && ((paramObject instanceof ApplicationInfo))) {
            bool = TextUtils.equals(((ApplicationInfo)localObject).packageName, ((ApplicationInfo)paramObject).packageName);
          } else if (((localObject instanceof PermissionInfo)) && ((paramObject instanceof PermissionInfo))) {
            bool = TextUtils.equals(((PermissionInfo)localObject).packageName, ((PermissionInfo)paramObject).packageName);
          } else if (((localObject instanceof PermissionGroupInfo)) && ((paramObject instanceof PermissionGroupInfo))) {
            bool = TextUtils.equals(((PermissionGroupInfo)localObject).packageName, ((PermissionGroupInfo)paramObject).packageName);
          } else if (((localObject instanceof ActivityInfo)) && ((paramObject instanceof ActivityInfo))) {
            bool = TextUtils.equals(((ActivityInfo)localObject).packageName, ((ActivityInfo)paramObject).packageName);
          } else if (((localObject instanceof ServiceInfo)) && ((paramObject instanceof ServiceInfo))) {
            bool = TextUtils.equals(((ServiceInfo)localObject).packageName, ((ServiceInfo)paramObject).packageName);
          } else if (((localObject instanceof ProviderInfo)) && ((paramObject instanceof ProviderInfo))) {
            bool = TextUtils.equals(((ProviderInfo)localObject).packageName, ((ProviderInfo)paramObject).packageName);
          } else if (((localObject instanceof ResolveInfo)) && ((paramObject instanceof ResolveInfo))) {
            // ResolveInfo entries are compared by the package of their component, or else by
            // resolvePackageName. An entry with no package name matches nothing.
            String localName1 = getResolvePackageName((ResolveInfo)localObject);
            bool = (localName1 != null) && TextUtils.equals(localName1, getResolvePackageName((ResolveInfo)paramObject));
          } else if (((localObject instanceof ComponentInfo)) && ((paramObject instanceof ComponentInfo))) {
            bool = TextUtils.equals(((ComponentInfo)localObject).packageName, ((ComponentInfo)paramObject).packageName);
          } else if (((localObject instanceof ActivityManager.RunningServiceInfo)) && ((paramObject instanceof ActivityManager.RunningServiceInfo))) {
            // Running services are compared by the package of their service component.
            ComponentName localComponentName1 = ((ActivityManager.RunningServiceInfo)localObject).service;
            ComponentName localComponentName2 = ((ActivityManager.RunningServiceInfo)paramObject).service;
            bool = TextUtils.equals(localComponentName1.getPackageName(), localComponentName2.getPackageName());
          } else {
            bool = false;
          }
        } else {
          bool = false;
        }
        if (bool) {
          return true;
        }
      }
    }
    return false;
  }

  // package of the resolved component, or resolvePackageName when no component is set
  private static String getResolvePackageName(ResolveInfo paramResolveInfo)
  {
    if (paramResolveInfo.activityInfo != null) {
      return paramResolveInfo.activityInfo.packageName;
    }
    if (paramResolveInfo.serviceInfo != null) {
      return paramResolveInfo.serviceInfo.packageName;
    }
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (paramResolveInfo.providerInfo != null)) {
      return paramResolveInfo.providerInfo.packageName;
    }
    return paramResolveInfo.resolvePackageName;
  }
}
