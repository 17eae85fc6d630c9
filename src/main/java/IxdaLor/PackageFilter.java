package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Decides which packages are hidden from code running in a sub-process. A package is never hidden
 * if it is itself a plugin.
 */
public final class PackageFilter
{
  private static final Set<String> blockedPackages = new StringList();
  private static final Set<String> googlePackages = new StringList();
  private static final Set<String> healthDataActions = new StringList();
  private static final Set<String> newsPackages;
  private static final Set<String> socialPackages;
  private static final Set<String> storePackages = new StringList();
  
  static
  {
    googlePackages.add("com.google.android.gsf");
    googlePackages.add("com.google.android.gms");
    googlePackages.add("com.google.android.gsf.login");
    googlePackages.add("com.google.android.backuptransport");
    googlePackages.add("com.google.android.backup");
    googlePackages.add("com.google.android.configupdater");
    googlePackages.add("com.google.android.syncadapters.contacts");
    googlePackages.add("com.google.android.feedback");
    googlePackages.add("com.google.android.onetimeinitializer");
    googlePackages.add("com.google.android.partnersetup");
    googlePackages.add("com.google.android.setupwizard");
    googlePackages.add("com.google.android.syncadapters.calendar");
    googlePackages.add("com.google.android.wearable.app");
    googlePackages.add("com.google.android.wearable.app.cn");
    storePackages.add("com.android.vending");
    storePackages.add("com.google.android.play.games");
    storePackages.add("com.google.android.wearable.app");
    storePackages.add("com.google.android.wearable.app.cn");
    socialPackages = new StringList();
    socialPackages.add("com.tencent.mm");
    socialPackages.add("com.facebook.katana");
    socialPackages.add("com.instagram.android");
    socialPackages.add("com.tencent.mobileqq");
    socialPackages.add("com.sina.weibo");
    blockedPackages.add("com.taobao.qianniu");
    blockedPackages.add("com.meizu.gamecenter.service");
    blockedPackages.add("com.xiaomi.gamecenter.sdk.service");
    blockedPackages.add("com.huawei.gamebox");
    blockedPackages.add("com.amap.android.ams");
    blockedPackages.add("com.taobao.taobao");
    blockedPackages.add("com.eg.android.AlipayGphone");
    blockedPackages.add("com.xiaomi.vip");
    blockedPackages.add("com.sec.android.service.health");
    blockedPackages.add("com.sec.android.app.shealth");
    // Every group set is merged into blockedPackages, so being listed in any group blocks a
    // package. Each group must be filled before its addAll. That is why socialPackages is created
    // and filled above instead of at its declaration.
    blockedPackages.addAll(socialPackages);
    blockedPackages.addAll(googlePackages);
    blockedPackages.addAll(storePackages);
    healthDataActions.add("com.samsung.android.sdk.healthdata.IHealthDataStore");
    newsPackages = new HashSet();
    newsPackages.add("com.ss.android.article.news");
  }
  
  /**
   * The health-data action check ignores the process and plugin rules in isBlockedPackageName. An
   * intent with that action is blocked even in the main process. An intent with no package and
   * another action is not blocked.
   */
  public static boolean isBlockedIntent(Context context, Intent intent)
  {
    return (isBlockedPackageName(context, intent.getPackage())) || (healthDataActions.contains(intent.getAction()));
  }
  
  /**
   * True for the health-data actions, the same ones isBlockedIntent blocks.
   */
  public static boolean isBlockedAction(String action)
  {
    return healthDataActions.contains(action);
  }
  
  public static boolean isBlockedPackageInfo(Context context, PackageInfo packageInfo)
  {
    return isBlockedPackageName(context, packageInfo.packageName);
  }
  
  public static boolean isBlockedPackageItem(Context context, PackageItemInfo packageItemInfo)
  {
    return isBlockedPackageName(context, packageItemInfo.packageName);
  }
  
  /**
   * All four conditions must hold: the name is non-empty, listed, the caller is a sub-process, and
   * the name is not a plugin. In the main process no package name is ever blocked.
   */
  public static boolean isBlockedPackageName(Context context, String packageName)
  {
    return (!TextUtils.isEmpty(packageName)) && (blockedPackages.contains(packageName)) && (ApplicationBootstrap.isSubProcess(context)) && (!PluginManager2.isPluginPackage(packageName));
  }
  
  /**
   * Only the first non-null component is checked, in the order service, activity, provider.
   * providerInfo is read only from API 19.
   */
  public static boolean isBlockedResolveInfo(Context context, ResolveInfo resolveInfo)
  {
    if (resolveInfo.serviceInfo != null) {
      return isBlockedPackageItem(context, resolveInfo.serviceInfo);
    }
    if (resolveInfo.activityInfo != null) {
      return isBlockedPackageItem(context, resolveInfo.activityInfo);
    }
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (resolveInfo.providerInfo != null)) {
      return isBlockedPackageItem(context, resolveInfo.providerInfo);
    }
    return false;
  }
  
  /**
   * Removes blocked entries in place through the iterator and returns true if anything was
   * removed. Outside a sub-process, or for a null or empty list, it returns false without touching
   * the list.
   */
  public static boolean removeBlockedEntries(Context context, List<?> entries)
  {
    boolean removed;
    if ((ApplicationBootstrap.isSubProcess(context)) && (entries != null) && (entries.size() > 0))
    {
      Iterator<?> iterator = entries.iterator();
      removed = false;
      while (iterator.hasNext())
      {
        Object entry = iterator.next();
        String packageName;
        if ((entry instanceof PackageInfo))
        {
          // For PackageInfo the name is read from applicationInfo, not from
          // PackageInfo.packageName.
          packageName = ((PackageInfo)entry).applicationInfo.packageName;
        }
        else if ((entry instanceof ApplicationInfo))
        {
          packageName = ((ApplicationInfo)entry).packageName;
        }
        else if ((entry instanceof PermissionInfo))
        {
          packageName = ((PermissionInfo)entry).packageName;
        }
        else if ((entry instanceof PermissionGroupInfo))
        {
          packageName = ((PermissionGroupInfo)entry).packageName;
        }
        else if ((entry instanceof ActivityInfo))
        {
          packageName = ((ActivityInfo)entry).packageName;
        }
        else if ((entry instanceof ServiceInfo))
        {
          packageName = ((ServiceInfo)entry).packageName;
        }
        else if ((entry instanceof ProviderInfo))
        {
          packageName = ((ProviderInfo)entry).packageName;
        }
        else if ((entry instanceof ResolveInfo))
        {
          ResolveInfo resolveInfo = (ResolveInfo)entry;
          if (resolveInfo.activityInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
          } else if (resolveInfo.serviceInfo != null) {
            packageName = resolveInfo.serviceInfo.packageName;
          } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && (resolveInfo.providerInfo != null)) {
            packageName = resolveInfo.providerInfo.packageName;
          } else {
            packageName = null;
          }
        }
        else if ((entry instanceof ComponentInfo))
        {
          packageName = ((ComponentInfo)entry).packageName;
        }
        else if ((entry instanceof PackageItemInfo))
        {
          packageName = ((PackageItemInfo)entry).packageName;
        }
        else
        {
          packageName = null;
        }
        if (isBlockedPackageName(context, packageName))
        {
          iterator.remove();
          removed = true;
        }
      }
    }
    else
    {
      removed = false;
    }
    return removed;
  }
}
