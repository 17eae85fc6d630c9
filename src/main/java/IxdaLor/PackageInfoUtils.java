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
  public static void prepareApplicationInfo(Context context, ApplicationInfo applicationInfo)
    throws RemoteException
  {
    if (PluginManager2.isPluginPackage(applicationInfo.packageName))
    {
      applicationInfo.uid = context.getApplicationInfo().uid;
      if (TextUtils.isEmpty(applicationInfo.processName)) {
        applicationInfo.processName = applicationInfo.packageName;
      }
      // sourceDir is filled only when it is null, and publicSourceDir is then copied from it. If
      // the plugin loader has no entry or no apk path, this throws instead of leaving sourceDir
      // null.
      if (applicationInfo.sourceDir == null)
      {
        RealPackagePath pluginEntry = PluginManager2.getInstance().getPluginLoader().getPluginEntry(applicationInfo.packageName);
        if (pluginEntry == null) {
          throw new RuntimeException(String.format("apk file is null:%s", new Object[] { applicationInfo.packageName }));
        }
        String apkFile = pluginEntry.apkFile;
        if (apkFile == null) {
          throw new RuntimeException(String.format("apk file is null:%s", new Object[] { applicationInfo.packageName }));
        }
        applicationInfo.sourceDir = pluginEntry.apkFile;
        applicationInfo.publicSourceDir = applicationInfo.sourceDir;
      }
    }
  }
  
  public static void prepareComponentInfo(Context context, ComponentInfo componentInfo)
    throws RemoteException
  {
    prepareApplicationInfo(context, componentInfo.applicationInfo);
  }
  
  /**
   * Every component present is prepared, not just the first. Their applicationInfo objects may be
   * the same object, which is then prepared more than once.
   */
  public static void prepareResolveInfo(Context context, ResolveInfo resolveInfo)
    throws RemoteException
  {
    if (resolveInfo.serviceInfo != null) {
      prepareComponentInfo(context, resolveInfo.serviceInfo);
    }
    if (resolveInfo.activityInfo != null) {
      prepareComponentInfo(context, resolveInfo.activityInfo);
    }
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (resolveInfo.providerInfo != null)) {
      prepareComponentInfo(context, resolveInfo.providerInfo);
    }
  }
  
  /**
   * Removes from entries every element for which others holds an element of the same class
   * and package. Matches are collected first, then removed, so entries is never changed while
   * it is being iterated. If either list is null or empty, nothing happens.
   */
  public static void removeMatchingEntries(List<?> entries, List<?> others)
  {
    if ((entries != null) && ((entries == null) || (entries.size() > 0)) && (others != null) && ((others == null) || (others.size() > 0)))
    {
      ArrayList matches = new ArrayList();
      Iterator iterator = entries.iterator();
      while (iterator.hasNext())
      {
        Object entry = iterator.next();
        if (containsSamePackage(others, entry)) {
          matches.add(entry);
        }
      }
      iterator = matches.iterator();
      while (iterator.hasNext()) {
        // remove(Object) deletes the first element equal to each match, so one removal is made per
        // collected match.
        entries.remove(iterator.next());
      }
    }
  }
  
  // true if the list holds an entry of the same class with the same package name
  private static boolean containsSamePackage(List<?> list, Object target)
  {
    if (target != null)
    {
      Iterator<?> iterator = list.iterator();
      while (iterator.hasNext())
      {
        Object entry = iterator.next();
        boolean same;
        if ((entry == null) && (target == null)) {
          same = true;
        } else if ((entry != null) && (target != null) && (entry.getClass().equals(target.getClass()))) {
          if (((entry instanceof PackageInfo)) && ((target instanceof PackageInfo))) {
            same = TextUtils.equals(((PackageInfo)entry).packageName, ((PackageInfo)target).packageName);
          } else if (((entry instanceof ApplicationInfo)) && ((target instanceof ApplicationInfo))) {
            same = TextUtils.equals(((ApplicationInfo)entry).packageName, ((ApplicationInfo)target).packageName);
          } else if (((entry instanceof PermissionInfo)) && ((target instanceof PermissionInfo))) {
            same = TextUtils.equals(((PermissionInfo)entry).packageName, ((PermissionInfo)target).packageName);
          } else if (((entry instanceof PermissionGroupInfo)) && ((target instanceof PermissionGroupInfo))) {
            same = TextUtils.equals(((PermissionGroupInfo)entry).packageName, ((PermissionGroupInfo)target).packageName);
          } else if (((entry instanceof ActivityInfo)) && ((target instanceof ActivityInfo))) {
            same = TextUtils.equals(((ActivityInfo)entry).packageName, ((ActivityInfo)target).packageName);
          } else if (((entry instanceof ServiceInfo)) && ((target instanceof ServiceInfo))) {
            same = TextUtils.equals(((ServiceInfo)entry).packageName, ((ServiceInfo)target).packageName);
          } else if (((entry instanceof ProviderInfo)) && ((target instanceof ProviderInfo))) {
            same = TextUtils.equals(((ProviderInfo)entry).packageName, ((ProviderInfo)target).packageName);
          } else if (((entry instanceof ResolveInfo)) && ((target instanceof ResolveInfo))) {
            // ResolveInfo entries are compared by the package of their component, or else by
            // resolvePackageName. An entry with no package name matches nothing.
            String packageName = getResolvePackageName((ResolveInfo)entry);
            same = (packageName != null) && TextUtils.equals(packageName, getResolvePackageName((ResolveInfo)target));
          } else if (((entry instanceof ComponentInfo)) && ((target instanceof ComponentInfo))) {
            same = TextUtils.equals(((ComponentInfo)entry).packageName, ((ComponentInfo)target).packageName);
          } else if (((entry instanceof ActivityManager.RunningServiceInfo)) && ((target instanceof ActivityManager.RunningServiceInfo))) {
            // Running services are compared by the package of their service component.
            ComponentName entryService = ((ActivityManager.RunningServiceInfo)entry).service;
            ComponentName targetService = ((ActivityManager.RunningServiceInfo)target).service;
            same = TextUtils.equals(entryService.getPackageName(), targetService.getPackageName());
          } else {
            same = false;
          }
        } else {
          same = false;
        }
        if (same) {
          return true;
        }
      }
    }
    return false;
  }

  // package of the resolved component, or resolvePackageName when no component is set
  private static String getResolvePackageName(ResolveInfo resolveInfo)
  {
    if (resolveInfo.activityInfo != null) {
      return resolveInfo.activityInfo.packageName;
    }
    if (resolveInfo.serviceInfo != null) {
      return resolveInfo.serviceInfo.packageName;
    }
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (resolveInfo.providerInfo != null)) {
      return resolveInfo.providerInfo.packageName;
    }
    return resolveInfo.resolvePackageName;
  }
}
