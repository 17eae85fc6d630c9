package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Answers package queries for one plugin by asking the system PackageManager about
 * this.packageName. Found results pass through the fix* methods, and lookups that fail come back
 * as null. Most component lists are left to PackageManagerBase.
 */
public final class PackageInfoHelper
  extends PackageManagerBase
{
  /**
   * Declared permissions keyed by (owning package, permission name). Filled by
   * loadDeclaredPermissions and served directly for lookups made with flags 0.
   */
  private Map<ComponentName, PermissionInfo> permissionMap = Collections.synchronizedMap(new ArrayMap<ComponentName, PermissionInfo>());
  /**
   * Guarded by permissionLock. It is only appended to (loadRequestedPermissions) and handed out as
   * copies (getRequestedPermissions).
   */
  private List<String> requestedPermissions = new ArrayList();
  private final ReadWriteLock permissionLock = new ReentrantReadWriteLock();
  private final PackageManager packageManager = ApplicationBootstrap.getPackageManager();
  
  PackageInfoHelper(Context paramContext, File paramFile)
  {
    super(paramContext, paramFile);
  }
  
  /**
   * Appends the system's activity matches for the intent to results. A plugin activity is added
   * only if no entry with the same package and class name is already there. Because results
   * grows as the loop runs, repeats inside the query result are skipped too. Activities from other
   * packages are dropped unless their package is "c.l.a". A null query result leaves results
   * unchanged.
   */
  public static void addUniqueActivities(List<ResolveInfo> results, Intent intent, int flags)
  {
    List<ResolveInfo> matches = ApplicationBootstrap.getPackageManager().queryIntentActivities(intent, flags);
    if (matches != null)
    {
      Iterator<ResolveInfo> iterator = matches.iterator();
      while (iterator.hasNext())
      {
        ResolveInfo resolveInfo = iterator.next();
        if ((resolveInfo != null) && (resolveInfo.activityInfo != null))
        {
          if (PluginManager2.isPluginPackage(resolveInfo.activityInfo.packageName))
          {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            boolean bool = false;
            if (activityInfo != null)
            {
              Iterator<ResolveInfo> resultIterator = results.iterator();
              while (resultIterator.hasNext())
              {
                ResolveInfo result = resultIterator.next();
                if ((result.activityInfo != null) && (TextUtils.equals(result.activityInfo.packageName, activityInfo.packageName)) && (TextUtils.equals(result.activityInfo.name, activityInfo.name)))
                {
                  bool = true;
                  break;
                }
              }
            }
            if (!bool)
            {
              results.add(resolveInfo);
              continue;
            }
          }
          // plugin activities that are already listed also reach this check
          if (TextUtils.equals(resolveInfo.activityInfo.packageName, "c.l.a")) {
            results.add(resolveInfo);
          }
        }
      }
    }
  }
  
  /**
   * Like addUniqueActivities, but for services and without the extra package check. Only plugin
   * services are added, each at most once per package and class name.
   */
  public static void addUniqueServices(List<ResolveInfo> results, Intent intent, int flags)
  {
    List<ResolveInfo> matches = ApplicationBootstrap.getPackageManager().queryIntentServices(intent, flags);
    if (matches != null)
    {
      Iterator<ResolveInfo> iterator = matches.iterator();
      while (iterator.hasNext())
      {
        ResolveInfo resolveInfo = iterator.next();
        if ((resolveInfo != null) && (resolveInfo.serviceInfo != null) && (PluginManager2.isPluginPackage(resolveInfo.serviceInfo.packageName)))
        {
          ServiceInfo serviceInfo = resolveInfo.serviceInfo;
          boolean bool = false;
          if (serviceInfo != null)
          {
            Iterator<ResolveInfo> resultIterator = results.iterator();
            while (resultIterator.hasNext())
            {
              ResolveInfo result = resultIterator.next();
              if ((result.serviceInfo != null) && (TextUtils.equals(result.serviceInfo.packageName, serviceInfo.packageName)) && (TextUtils.equals(result.serviceInfo.name, serviceInfo.name)))
              {
                bool = true;
                break;
              }
            }
          }
          if (!bool) {
            results.add(resolveInfo);
          }
        }
      }
    }
  }
  
  /**
   * queryIntentContentProviders exists only from API 19, so on older releases results is left
   * untouched. Otherwise the rule is the same as for services: only plugin providers, each added
   * once.
   */
  public static void addUniqueProviders(List<ResolveInfo> results, Intent intent, int flags)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      List<ResolveInfo> matches = ApplicationBootstrap.getPackageManager().queryIntentContentProviders(intent, flags);
      if (matches != null)
      {
        Iterator<ResolveInfo> iterator = matches.iterator();
        while (iterator.hasNext())
        {
          ResolveInfo resolveInfo = iterator.next();
          if ((resolveInfo == null) || (resolveInfo.providerInfo == null) || (!PluginManager2.isPluginPackage(resolveInfo.providerInfo.packageName))) {
            continue;
          }
          ProviderInfo providerInfo = resolveInfo.providerInfo;
          boolean bool = false;
          if ((providerInfo != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))
          {
            Iterator<ResolveInfo> resultIterator = results.iterator();
            while (resultIterator.hasNext())
            {
              ResolveInfo result = resultIterator.next();
              if ((result.providerInfo != null) && (TextUtils.equals(result.providerInfo.packageName, providerInfo.packageName)) && (TextUtils.equals(result.providerInfo.name, providerInfo.name)))
              {
                bool = true;
                break;
              }
            }
          }
          if (!bool) {
            results.add(resolveInfo);
          }
        }
      }
    }
  }
  
  public static void emptyInit() {}
  
  @Override
  public final ActivityInfo getActivityInfo(ComponentName component, int flags)
  {
    try
    {
      // A NameNotFoundException becomes null rather than an exception, so callers must check for
      // null.
      return fixComponentInfo(this.packageManager.getActivityInfo(component, flags));
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final ApplicationInfo getApplicationInfo(int flags)
  {
    try
    {
      return fixApplicationInfo(this.packageManager.getApplicationInfo(this.packageName, flags));
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final List<PackageParser.Service> getByteEntries()
  {
    return super.getByteEntries();
  }
  
  /**
   * Prefers the installed publicSourceDir when that file exists and caches it in apkFile. Any
   * failure, including an unknown package, falls back to the base implementation.
   */
  @Override
  public final File getApkFile()
  {
    try
    {
      ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(getPackageName(), 0);
      if (applicationInfo != null)
      {
        File sourceFile = new File(applicationInfo.publicSourceDir);
        if (sourceFile.exists())
        {
          this.apkFile = sourceFile;
          return sourceFile;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return super.getApkFile();
  }
  
  @Override
  public final List<ActivityInfo> getActivities(int flags)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getActivities(flags);
  }
  
  @Override
  public final List<PackageParser.Provider> getForEntries()
  {
    return super.getForEntries();
  }
  
  @Override
  public final List<PackageParser.Activity> getIntEntries()
  {
    return super.getIntEntries();
  }
  
  @Override
  public final List<PackageParser.Activity> getAllIntEntries()
  {
    return super.getAllIntEntries();
  }
  
  @Override
  public final List<IntentFilter> getIntentFilters(ActivityInfo activityInfo)
  {
    return super.getIntentFilters(activityInfo);
  }
  
  @Override
  public final List<String> getRequestedPermissions()
  {
    // The copy is made under the read lock. Callers may modify the result, and it does not change
    // after it is returned.
    try
    {
      this.permissionLock.readLock().lock();
      return new ArrayList(this.requestedPermissions);
    }
    finally
    {
      this.permissionLock.readLock().unlock();
    }
  }
  
  @Override
  public final ProviderInfo getProviderInfo(String authority, int flags)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getProviderInfo(authority, flags);
  }
  
  @Override
  public final List<ProviderInfo> getProviders(int flags)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getProviders(flags);
  }
  
  @Override
  public final PackageInfo getPackageInfo(int flags)
  {
    try
    {
      return fixPackageInfo(this.packageManager.getPackageInfo(this.packageName, flags));
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final List<PermissionGroupInfo> getPermissionGroups(int flags)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getPermissionGroups(flags);
  }
  
  @Override
  public final PermissionInfo getPermissionInfo(ComponentName permission, int flags)
  {
    try
    {
      // Only permissions owned by this package are answered. A ComponentName from another package
      // gets null even if the system knows that permission.
      if (!TextUtils.equals(permission.getPackageName(), getPackageName())) {
        return null;
      }
      PermissionInfo permissionInfo = this.permissionMap.get(permission);
      // the cached entry only answers lookups without flags
      if ((flags != 0) || (permissionInfo == null))
      {
        permissionInfo = this.packageManager.getPermissionInfo(permission.getClassName(), flags);
        // The system lookup goes by permission name alone, so a result declared by another package
        // is discarded.
        if ((permissionInfo == null) || (!TextUtils.equals(permissionInfo.packageName, getPackageName()))) {
          permissionInfo = null;
        }
      }
      return permissionInfo;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final List<PermissionInfo> getPermissions(int flags)
  {
    try
    {
      Object result;
      // With flags 0 the cached declared permissions are returned. Any other value triggers a
      // fresh GET_PERMISSIONS query, and the flag bits themselves are not passed on.
      if (flags == 0) {
        return new ArrayList(this.permissionMap.values());
      }
      result = this.packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
      if ((result == null) || (((PackageInfo)result).permissions == null)) {
        return new ArrayList();
      }
      // Arrays.asList returns a fixed-size view of the system's array, so callers cannot add to or
      // remove from this result.
      result = Arrays.asList(((PackageInfo)result).permissions);
      return (List<PermissionInfo>)result;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return new ArrayList(0);
  }
  
  @Override
  public final ProviderInfo getProviderInfoByComponent(ComponentName component, int flags)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getProviderInfoByComponent(component, flags);
  }
  
  @Override
  public final ActivityInfo getReceiverInfo(ComponentName component, int flags)
  {
    try
    {
      return fixComponentInfo(this.packageManager.getReceiverInfo(component, flags));
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final ServiceInfo getServiceInfo(ComponentName component, int flags)
  {
    try
    {
      return fixComponentInfo(this.packageManager.getServiceInfo(component, flags));
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final Signature[] getSignatures()
  {
    try
    {
      return this.packageManager.getPackageInfo(this.packageName, PackageManager.GET_SIGNATURES).signatures;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final void cleanup() {}
  
  @Override
  public final void initialize(PluginRecord record, RequestContext request, PluginData data, PluginRecord parent)
  {
    setPluginData(data);
    setPluginRecord(parent);
    loadDeclaredPermissions();
    loadComponents();
    loadRequestedPermissions();
  }
  
  @Override
  protected final void loadDeclaredPermissions()
  {
    try
    {
      PackageInfo packageInfo = this.packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
      if ((packageInfo != null) && (packageInfo.permissions != null))
      {
        PermissionInfo[] permissions = packageInfo.permissions;
        int i = permissions.length;
        int j = 0;
        while (j < i)
        {
          PermissionInfo permissionInfo = permissions[j];
          this.permissionMap.put(new ComponentName(permissionInfo.packageName, permissionInfo.name), permissionInfo);
          j += 1;
        }
      }
    }
    catch (Throwable e)
    {
      // Any failure, including an unknown package, escapes initialize as an undeclared checked
      // exception.
      throw sneakyThrow(e);
    }
  }
  
  @Override
  protected final void loadRequestedPermissions()
  {
    try
    {
      // Nothing clears requestedPermissions first, so each call appends another full set of names.
      PackageInfo packageInfo = this.packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
      if ((packageInfo != null) && (packageInfo.requestedPermissions != null)) {
        try
        {
          // Holding the write lock across the whole addAll means getRequestedPermissions never
          // copies a half-filled list.
          this.permissionLock.writeLock().lock();
          Collections.addAll(this.requestedPermissions, packageInfo.requestedPermissions);
        }
        finally
        {
          this.permissionLock.writeLock().unlock();
        }
      }
    }
    catch (Throwable e)
    {
      throw sneakyThrow(e);
    }
  }
  
  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable)
    throws T
  {
    throw (T)throwable;
  }
}
