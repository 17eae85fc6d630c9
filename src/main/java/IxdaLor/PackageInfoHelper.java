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
   * Appends the system's activity matches for the intent to paramList. A plugin activity is added
   * only if no entry with the same package and class name is already there. Because paramList
   * grows as the loop runs, repeats inside the query result are skipped too. Activities from other
   * packages are dropped unless their package is "c.l.a". A null query result leaves paramList
   * unchanged.
   */
  public static void addUniqueActivities(List<ResolveInfo> paramList, Intent paramIntent, int paramInt)
  {
    List<ResolveInfo> localList = ApplicationBootstrap.getPackageManager().queryIntentActivities(paramIntent, paramInt);
    if (localList != null)
    {
      Iterator<ResolveInfo> localIterator = localList.iterator();
      while (localIterator.hasNext())
      {
        ResolveInfo localResolveInfo = localIterator.next();
        if ((localResolveInfo != null) && (localResolveInfo.activityInfo != null))
        {
          if (PluginManager2.isPluginPackage(localResolveInfo.activityInfo.packageName))
          {
            ActivityInfo localActivityInfo = localResolveInfo.activityInfo;
            boolean bool = false;
            if (localActivityInfo != null)
            {
              Iterator<ResolveInfo> localIterator1 = paramList.iterator();
              while (localIterator1.hasNext())
              {
                ResolveInfo localResolveInfo1 = localIterator1.next();
                if ((localResolveInfo1.activityInfo != null) && (TextUtils.equals(localResolveInfo1.activityInfo.packageName, localActivityInfo.packageName)) && (TextUtils.equals(localResolveInfo1.activityInfo.name, localActivityInfo.name)))
                {
                  bool = true;
                  break;
                }
              }
            }
            if (!bool)
            {
              paramList.add(localResolveInfo);
              continue;
            }
          }
          // plugin activities that are already listed also reach this check
          if (TextUtils.equals(localResolveInfo.activityInfo.packageName, "c.l.a")) {
            paramList.add(localResolveInfo);
          }
        }
      }
    }
  }
  
  /**
   * Like addUniqueActivities, but for services and without the extra package check. Only plugin
   * services are added, each at most once per package and class name.
   */
  public static void addUniqueServices(List<ResolveInfo> paramList, Intent paramIntent, int paramInt)
  {
    List<ResolveInfo> localList = ApplicationBootstrap.getPackageManager().queryIntentServices(paramIntent, paramInt);
    if (localList != null)
    {
      Iterator<ResolveInfo> localIterator = localList.iterator();
      while (localIterator.hasNext())
      {
        ResolveInfo localResolveInfo = localIterator.next();
        if ((localResolveInfo != null) && (localResolveInfo.serviceInfo != null) && (PluginManager2.isPluginPackage(localResolveInfo.serviceInfo.packageName)))
        {
          ServiceInfo localServiceInfo = localResolveInfo.serviceInfo;
          boolean bool = false;
          if (localServiceInfo != null)
          {
            Iterator<ResolveInfo> localIterator1 = paramList.iterator();
            while (localIterator1.hasNext())
            {
              ResolveInfo localResolveInfo1 = localIterator1.next();
              if ((localResolveInfo1.serviceInfo != null) && (TextUtils.equals(localResolveInfo1.serviceInfo.packageName, localServiceInfo.packageName)) && (TextUtils.equals(localResolveInfo1.serviceInfo.name, localServiceInfo.name)))
              {
                bool = true;
                break;
              }
            }
          }
          if (!bool) {
            paramList.add(localResolveInfo);
          }
        }
      }
    }
  }
  
  /**
   * queryIntentContentProviders exists only from API 19, so on older releases paramList is left
   * untouched. Otherwise the rule is the same as for services: only plugin providers, each added
   * once.
   */
  public static void addUniqueProviders(List<ResolveInfo> paramList, Intent paramIntent, int paramInt)
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
      List<ResolveInfo> localList = ApplicationBootstrap.getPackageManager().queryIntentContentProviders(paramIntent, paramInt);
      if (localList != null)
      {
        Iterator<ResolveInfo> localIterator = localList.iterator();
        while (localIterator.hasNext())
        {
          ResolveInfo localResolveInfo = localIterator.next();
          if ((localResolveInfo == null) || (localResolveInfo.providerInfo == null) || (!PluginManager2.isPluginPackage(localResolveInfo.providerInfo.packageName))) {
            continue;
          }
          ProviderInfo localProviderInfo = localResolveInfo.providerInfo;
          boolean bool = false;
          if ((localProviderInfo != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT))
          {
            Iterator<ResolveInfo> localIterator1 = paramList.iterator();
            while (localIterator1.hasNext())
            {
              ResolveInfo localResolveInfo1 = localIterator1.next();
              if ((localResolveInfo1.providerInfo != null) && (TextUtils.equals(localResolveInfo1.providerInfo.packageName, localProviderInfo.packageName)) && (TextUtils.equals(localResolveInfo1.providerInfo.name, localProviderInfo.name)))
              {
                bool = true;
                break;
              }
            }
          }
          if (!bool) {
            paramList.add(localResolveInfo);
          }
        }
      }
    }
  }
  
  public static void emptyInit() {}
  
  @Override
  public final ActivityInfo getActivityInfo(ComponentName paramComponentName, int paramInt)
  {
    try
    {
      // A NameNotFoundException becomes null rather than an exception, so callers must check for
      // null.
      return fixComponentInfo(this.packageManager.getActivityInfo(paramComponentName, paramInt));
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final ApplicationInfo getApplicationInfo(int paramInt)
  {
    try
    {
      return fixApplicationInfo(this.packageManager.getApplicationInfo(this.packageName, paramInt));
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
      ApplicationInfo localApplicationInfo = this.packageManager.getApplicationInfo(getPackageName(), 0);
      if (localApplicationInfo != null)
      {
        File localFile = new File(localApplicationInfo.publicSourceDir);
        if (localFile.exists())
        {
          this.apkFile = localFile;
          return localFile;
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return super.getApkFile();
  }
  
  @Override
  public final List<ActivityInfo> getActivities(int paramInt)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getActivities(paramInt);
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
  public final List<IntentFilter> getIntentFilters(ActivityInfo paramActivityInfo)
  {
    return super.getIntentFilters(paramActivityInfo);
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
  public final ProviderInfo getProviderInfo(String paramString, int paramInt)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getProviderInfo(paramString, paramInt);
  }
  
  @Override
  public final List<ProviderInfo> getProviders(int paramInt)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getProviders(paramInt);
  }
  
  @Override
  public final PackageInfo getPackageInfo(int paramInt)
  {
    try
    {
      return fixPackageInfo(this.packageManager.getPackageInfo(this.packageName, paramInt));
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final List<PermissionGroupInfo> getPermissionGroups(int paramInt)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getPermissionGroups(paramInt);
  }
  
  @Override
  public final PermissionInfo getPermissionInfo(ComponentName paramComponentName, int paramInt)
  {
    try
    {
      // Only permissions owned by this package are answered. A ComponentName from another package
      // gets null even if the system knows that permission.
      if (!TextUtils.equals(paramComponentName.getPackageName(), getPackageName())) {
        return null;
      }
      PermissionInfo localPermissionInfo = this.permissionMap.get(paramComponentName);
      // the cached entry only answers lookups without flags
      if ((paramInt != 0) || (localPermissionInfo == null))
      {
        localPermissionInfo = this.packageManager.getPermissionInfo(paramComponentName.getClassName(), paramInt);
        // The system lookup goes by permission name alone, so a result declared by another package
        // is discarded.
        if ((localPermissionInfo == null) || (!TextUtils.equals(localPermissionInfo.packageName, getPackageName()))) {
          localPermissionInfo = null;
        }
      }
      return localPermissionInfo;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final List<PermissionInfo> getPermissions(int paramInt)
  {
    try
    {
      Object localObject;
      // With flags 0 the cached declared permissions are returned. Any other value triggers a
      // fresh GET_PERMISSIONS query, and the flag bits themselves are not passed on.
      if (paramInt == 0) {
        return new ArrayList(this.permissionMap.values());
      }
      localObject = this.packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
      if ((localObject == null) || (((PackageInfo)localObject).permissions == null)) {
        return new ArrayList();
      }
      // Arrays.asList returns a fixed-size view of the system's array, so callers cannot add to or
      // remove from this result.
      localObject = Arrays.asList(((PackageInfo)localObject).permissions);
      return (List<PermissionInfo>)localObject;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return new ArrayList(0);
  }
  
  @Override
  public final ProviderInfo getProviderInfoByComponent(ComponentName paramComponentName, int paramInt)
    throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
  {
    return super.getProviderInfoByComponent(paramComponentName, paramInt);
  }
  
  @Override
  public final ActivityInfo getReceiverInfo(ComponentName paramComponentName, int paramInt)
  {
    try
    {
      return fixComponentInfo(this.packageManager.getReceiverInfo(paramComponentName, paramInt));
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
    return null;
  }
  
  @Override
  public final ServiceInfo getServiceInfo(ComponentName paramComponentName, int paramInt)
  {
    try
    {
      return fixComponentInfo(this.packageManager.getServiceInfo(paramComponentName, paramInt));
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
  public final void initialize(PluginRecord paramPluginRecord, RequestContext paramRequestContext, PluginData paramPluginData, PluginRecord paramPluginRecord1)
  {
    setPluginData(paramPluginData);
    setPluginRecord(paramPluginRecord1);
    loadDeclaredPermissions();
    loadComponents();
    loadRequestedPermissions();
  }
  
  @Override
  protected final void loadDeclaredPermissions()
  {
    try
    {
      PackageInfo localPackageInfo = this.packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
      if ((localPackageInfo != null) && (localPackageInfo.permissions != null))
      {
        PermissionInfo[] arrayOfPermissionInfo = localPackageInfo.permissions;
        int i = arrayOfPermissionInfo.length;
        int j = 0;
        while (j < i)
        {
          PermissionInfo localPermissionInfo = arrayOfPermissionInfo[j];
          this.permissionMap.put(new ComponentName(localPermissionInfo.packageName, localPermissionInfo.name), localPermissionInfo);
          j += 1;
        }
      }
    }
    catch (Throwable localThrowable)
    {
      // Any failure, including an unknown package, escapes initialize as an undeclared checked
      // exception.
      throw sneakyThrow(localThrowable);
    }
  }
  
  @Override
  protected final void loadRequestedPermissions()
  {
    try
    {
      // Nothing clears requestedPermissions first, so each call appends another full set of names.
      PackageInfo localPackageInfo = this.packageManager.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
      if ((localPackageInfo != null) && (localPackageInfo.requestedPermissions != null)) {
        try
        {
          // Holding the write lock across the whole addAll means getRequestedPermissions never
          // copies a half-filled list.
          this.permissionLock.writeLock().lock();
          Collections.addAll(this.requestedPermissions, localPackageInfo.requestedPermissions);
        }
        finally
        {
          this.permissionLock.writeLock().unlock();
        }
      }
    }
    catch (Throwable localThrowable)
    {
      throw sneakyThrow(localThrowable);
    }
  }
  
  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
}
