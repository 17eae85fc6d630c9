package IxdaLor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The plugin manager service that DroidPluginContentProvider registers: its binder carries the
 * plugin manager's descriptor, and its start-up scans the plugin storage so that the installed
 * plugins are known before the first request. It is also the plugin activity manager that
 * ActivityManagerWrapper connects to: it records the plugin services of each process with their
 * connections, the activities with their callers and tasks, the published plugin providers and
 * the plugin behind each pending intent.
 */
public class PluginManagerImpl extends Binder implements PluginServiceBinder {

    private static final String TAG = PluginManagerImpl.class.getSimpleName();

    private final Context context;
    private volatile boolean ready;

    private final ProcessRegistry registry;
    // by token, in the order they last resumed
    private final Map<IBinder, ActivityRecord> activities = new LinkedHashMap<IBinder, ActivityRecord>();
    // plugin activities started and not yet resumed, by target
    private final Map<ComponentName, ActivityRecord> launches = new HashMap<ComponentName, ActivityRecord>();
    private final Map<IBinder, ServiceConnectionRecord> senders = new WeakHashMap<IBinder, ServiceConnectionRecord>();
    private final Map<String, ProviderHolder> providers = new HashMap<String, ProviderHolder>();
    private final Map<IBinder, Integer> foregroundIds = new HashMap<IBinder, Integer>();

    public PluginManagerImpl(Context context) {
        this.context = context;
        this.registry = new ProcessRegistry(context);
    }

    @Override
    public String getInterfaceDescriptor() {
        return PluginManager.DESCRIPTOR_PRIMARY;
    }

    /** Runs on the init thread. */
    void onCreate() {
        PluginManager2 manager = PluginManager2.getInstance();
        manager.initialize(context);
        manager.getPluginCount();
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    // plugin services

    /** The plugin service the intent resolves to, or null. */
    private ServiceInfo resolvePluginService(Intent intent) {
        ResolveInfo info = intent != null ? context.getPackageManager().resolveService(intent, 0) : null;
        return info != null && PluginManager2.isPluginPackage(info.serviceInfo.packageName) ? info.serviceInfo : null;
    }

    /** The calling process's record; a process is recorded the first time it calls. */
    private ProviderRecord callingProcess() {
        synchronized (registry.processes) {
            ProviderRecord record = registry.getProcess(Binder.getCallingPid());
            return record != null ? record : registry.addProcess(Binder.getCallingPid(), Binder.getCallingUid(),
                    PluginManager2.getInstance().getProcessName(), null, null, null, null, null);
        }
    }

    private ServiceRecord serviceRecord(ServiceInfo info, boolean create) {
        synchronized (registry.processes) {
            ServiceRecord service = registry.findServiceRecord(info);
            if (service == null && create) {
                ProviderRecord process = callingProcess();
                service = new ServiceRecord(info, process);
                service.startId = -1;
                service.activeSince = SystemClock.elapsedRealtime();
                synchronized (process.services) {
                    process.services.put(service.componentName, service);
                }
                process.addPermission(null, info.packageName);
            }
            return service;
        }
    }

    /** A service that is neither started nor bound is dropped, with the connections to it and its notification. */
    private void removeIfIdle(ServiceRecord service) {
        if (service.startId < 0 && !service.hasConnections()) {
            setServiceForeground(service.componentName, service.token, 0, null, true);
            synchronized (service.process.services) {
                service.process.services.remove(service.componentName);
            }
            registry.attachService(service);
        }
    }

    boolean hasActiveBinder(IBinder token) {
        return registry.findServiceByBinder(token) != null;
    }

    /** startService: one more start of the plugin service; answers its component, or null for no plugin service. */
    synchronized ComponentName startService(IBinder caller, Intent intent, String resolvedType, String callingPackage, int userId) {
        ServiceInfo info = resolvePluginService(intent);
        if (info == null) {
            return null;
        }
        ServiceRecord service = serviceRecord(info, true);
        service.startId = Math.max(service.startId, 0) + 1;
        return service.componentName;
    }

    /** stopService: 1 when a started plugin service was stopped. */
    synchronized int startPluginService(IBinder caller, Intent intent, String resolvedType, int userId) {
        ServiceInfo info = resolvePluginService(intent);
        ServiceRecord service = info != null ? registry.findServiceRecord(info) : null;
        if (service == null || service.startId < 0) {
            return 0;
        }
        service.startId = -1;
        removeIfIdle(service);
        return 1;
    }

    /** stopSelf: the service stops when startId is its last start, or -1. */
    synchronized boolean isServiceBound(ComponentName name, IBinder token, int startId) {
        ServiceRecord service = registry.findServiceByBinder(token);
        if (service == null || startId >= 0 && startId != service.startId) {
            return false;
        }
        service.startId = -1;
        removeIfIdle(service);
        return true;
    }

    /** bindService: 1 for a plugin service; a binder it already published connects at once. */
    synchronized int startActivityWithCallback(IBinder caller, IBinder token, Intent intent, String resolvedType,
            ICallback callback, int flags, String callingPackage, int userId) throws RemoteException {
        ServiceInfo info = resolvePluginService(intent);
        ServiceRecord service = info != null ? serviceRecord(info, (flags & Context.BIND_AUTO_CREATE) != 0) : null;
        if (service == null) {
            return 0;
        }
        IntentBindings binding = service.getOrAddConnection(intent, callback);
        ProviderRecord client = callingProcess();
        synchronized (client.serviceConnections) {
            client.serviceConnections.put(callback.asBinder(), new ConnectionHolder(service, intent));
        }
        if (binding.binder != null) {
            callback.connected(service.componentName, binding.binder);
        }
        return 1;
    }

    /** unbindService: true when the connection was one to a plugin service. */
    synchronized boolean isCallbackRegistered(ICallback callback) {
        ServiceRecord service = registry.findServiceByCallback(callback);
        if (service == null) {
            return false;
        }
        service.removeCallback(callback);
        registry.removeConnection(Binder.getCallingPid(), callback.asBinder());
        removeIfIdle(service);
        return true;
    }

    /** publishService: the service's binder for the intent goes to every connection waiting on it. */
    synchronized void unbindPluginService(IBinder token, Intent intent, IBinder binder) throws RemoteException {
        ServiceRecord service = registry.findServiceByBinder(token);
        if (service == null) {
            return;
        }
        IntentBindings binding = service.getOrAddConnection(intent, null);
        binding.binder = binder;
        binding.bound = true;
        for (ICallback callback : binding.getCallbacks()) {
            callback.connected(service.componentName, binder);
        }
    }

    /** unbindFinished: the binding is no longer bound, and wants a rebind when doRebind. */
    synchronized void publishService(IBinder token, Intent intent, boolean doRebind) {
        ServiceRecord service = registry.findServiceByBinder(token);
        IntentBindings binding = service != null ? service.findConnection(intent) : null;
        if (binding != null) {
            binding.bound = false;
            binding.rebinding = doRebind;
        }
    }

    /** peekService: the binder the plugin service published for the intent, or null. */
    IBinder peekService(Intent intent, String resolvedType, String callingPackage) {
        ServiceInfo info = resolvePluginService(intent);
        ServiceRecord service = info != null ? registry.findServiceRecord(info) : null;
        IntentBindings binding = service != null ? service.findConnection(intent) : null;
        return binding != null ? binding.binder : null;
    }

    /** A foreground plugin service shows its notification until it leaves the foreground. */
    void setServiceForeground(ComponentName name, IBinder token, int id, Notification notification, boolean remove) {
        if (registry.findServiceByBinder(token) == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (foregroundIds) {
            if (id != 0 && notification != null) {
                foregroundIds.put(token, id);
                nm.notify(id, notification);
            } else {
                Integer shown = foregroundIds.remove(token);
                if (remove && shown != null) {
                    nm.cancel(shown);
                }
            }
        }
    }

    /** serviceDoneExecuting: a sticky start is remembered as the time to restart the service from. */
    void setProcessPriority(IBinder token, int type, int startId, int res) {
        ServiceRecord service = registry.findServiceByBinder(token);
        if (service != null && type == 1) {
            service.restartTime = res == Service.START_STICKY ? SystemClock.elapsedRealtime() : 0;
        }
    }

    List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum, int flags) {
        List<ActivityManager.RunningServiceInfo> list = registry.getRunningServices();
        return maxNum > 0 && list.size() > maxNum ? new ArrayList<ActivityManager.RunningServiceInfo>(list.subList(0, maxNum)) : list;
    }

    List<ProcessInfo> getProcessRecords(String packageName) {
        return registry.getProcessInfos(packageName);
    }

    // broadcasts and pending intents

    /**
     * broadcastIntent: a broadcast for a plugin that is not running is taken (1) and dropped, as
     * the system drops broadcasts for stopped packages; others go on (0).
     */
    int startPluginActivity(IBinder caller, Intent intent, String resolvedType, IBinder resultTo, int resultCode,
            String requiredPermission, Bundle options, String[] requiredPermissions, Bundle bOptions,
            boolean serialized, boolean sticky, int userId) {
        if (intent == null || (intent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0) {
            return 0;
        }
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        return PluginManager2.isPluginPackage(pkg) && !PluginManager2.getInstance().isPluginLoaded(pkg) ? 1 : 0;
    }

    /** finishReceiver: the manager keeps no ordered broadcast of its own, so there is none to finish. */
    void sendPluginBroadcast(IBinder receiver, int resultCode, String data, Bundle extras, boolean abort, int sendingUser) {
    }

    void registerObserver(IBinder sender, String packageName) {
        synchronized (senders) {
            senders.put(sender, new ServiceConnectionRecord(packageName));
        }
    }

    ServiceConnectionRecord getPluginInfo(IBinder sender) {
        synchronized (senders) {
            return senders.get(sender);
        }
    }

    // providers

    void updateReceivers(int pid, IBinder caller, List<ProviderHolder> published) {
        synchronized (providers) {
            for (ProviderHolder holder : published) {
                if (holder.info.authority != null) {
                    for (String authority : holder.info.authority.split(";")) {
                        providers.put(authority, holder);
                    }
                }
            }
        }
    }

    /**
     * A published plugin provider, asked of the system under this manager's own provider: the
     * reply then gets the plugin's info and provider. Null when it was not published.
     */
    ProviderHolder getContentProvider(String authority) {
        ProviderHolder published;
        synchronized (providers) {
            published = providers.get(authority);
        }
        ProviderInfo stub = published != null ? context.getPackageManager()
                .resolveContentProvider(context.getPackageName() + ".droidplugin", 0) : null;
        return stub != null ? new ProviderHolder(published.holder, stub, published.info) : null;
    }

    // activities

    static final class ActivityRecord {
        ComponentName component;
        int taskId;
        String callingPackage;
        ComponentName callingActivity;
        boolean resumed;
        boolean finishing;
    }

    /** A plugin activity is starting for a caller; its record takes it when it first resumes. */
    void onActivityStarting(ComponentName target, String callingPackage, IBinder resultTo) {
        ActivityRecord record = new ActivityRecord();
        record.callingPackage = callingPackage;
        Activity caller = resultTo != null ? ActivityHelper.getActivity(resultTo) : null;
        record.callingActivity = caller != null ? caller.getComponentName() : null;
        synchronized (activities) {
            launches.put(target, record);
        }
    }

    private ActivityRecord activity(IBinder token) {
        synchronized (activities) {
            return activities.get(token);
        }
    }

    @Override
    public void onActivityResumed(int pid, String packageName, IBinder token) {
        Activity activity = ActivityHelper.getActivity(token);
        synchronized (activities) {
            ActivityRecord record = activities.remove(token);
            if (record == null) {
                if (activity == null) {
                    return;
                }
                Intent original = IntentRedirector.getWrappedIntent(activity.getIntent());
                ComponentName component = original != null && original.getComponent() != null
                        ? original.getComponent() : activity.getComponentName();
                record = launches.remove(component);
                if (record == null) {
                    record = new ActivityRecord();
                }
                record.component = component;
                record.taskId = activity.getTaskId();
            }
            record.resumed = true;
            activities.put(token, record);
        }
    }

    private void setResumed(IBinder token, boolean resumed) {
        ActivityRecord record = activity(token);
        if (record != null) {
            record.resumed = resumed;
        }
    }

    @Override
    public void onActivityPaused(int pid, String packageName, IBinder token) {
        setResumed(token, false);
    }

    @Override
    public void onActivityStopped(int pid, String packageName, IBinder token) {
        setResumed(token, false);
    }

    @Override
    public void onActivitySlept(int pid, String packageName, IBinder token) {
        setResumed(token, false);
    }

    @Override
    public void onActivityDestroyed(int pid, String packageName, IBinder token) {
        synchronized (activities) {
            activities.remove(token);
        }
    }

    @Override
    public void moveActivityTaskToBack(int pid, String packageName, IBinder token, boolean nonRoot, boolean moved) {
        ActivityRecord moving = activity(token);
        if (moved && moving != null) {
            synchronized (activities) {
                for (ActivityRecord record : activities.values()) {
                    if (record.taskId == moving.taskId) {
                        record.resumed = false;
                    }
                }
            }
        }
    }

    void setFinishing(IBinder token, boolean finishing) {
        ActivityRecord record = activity(token);
        if (record != null) {
            record.finishing = finishing;
        }
    }

    /** The task's oldest and newest activities that are not finishing, or null for a task of none. */
    TaskActivityInfo getTaskInfo(int taskId) {
        ActivityRecord base = null;
        ActivityRecord top = null;
        synchronized (activities) {
            for (ActivityRecord record : activities.values()) {
                if (record.taskId == taskId && !record.finishing) {
                    base = base != null ? base : record;
                    top = record;
                }
            }
        }
        return base != null ? new TaskActivityInfo(base.component, top.component) : null;
    }

    ComponentName getCurrentComponent(int userId, IBinder token) {
        ActivityRecord record = activity(token);
        return record != null ? record.callingActivity : null;
    }

    String getPackageNameForBinder(int userId, IBinder token) {
        ActivityRecord record = activity(token);
        return record != null ? record.callingPackage : null;
    }

    String getPackageForToken(int userId, IBinder token) {
        ActivityRecord record = activity(token);
        return record != null ? record.component.getPackageName() : null;
    }

    ComponentName getActivityClassForToken(int userId, IBinder token) {
        ActivityRecord record = activity(token);
        return record != null ? record.component : null;
    }

    private boolean hasResumedActivity(String packageName) {
        synchronized (activities) {
            for (ActivityRecord record : activities.values()) {
                if (record.resumed && packageName.equals(record.component.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A running plugin with no activity in front. */
    boolean isPackageSuspended(String packageName) {
        return PluginManager2.getInstance().isPluginLoaded(packageName) && !hasResumedActivity(packageName);
    }

    // stopping plugins

    /** Finishes the plugin's activities, drops its services with their notifications and marks it not running. */
    void forceStopPackage(String packageName) throws RemoteException {
        List<IBinder> tokens = new ArrayList<IBinder>();
        synchronized (activities) {
            for (Map.Entry<IBinder, ActivityRecord> entry : activities.entrySet()) {
                if (packageName.equals(entry.getValue().component.getPackageName())) {
                    tokens.add(entry.getKey());
                }
            }
        }
        for (IBinder token : tokens) {
            Activity activity = ActivityHelper.getActivity(token);
            if (activity != null) {
                activity.finish();
            }
        }
        synchronized (registry.processes) {
            for (ProviderRecord process : registry.processes.values()) {
                synchronized (process.services) {
                    Iterator<ServiceRecord> it = process.services.values().iterator();
                    while (it.hasNext()) {
                        ServiceRecord service = it.next();
                        if (packageName.equals(service.componentName.getPackageName())) {
                            setServiceForeground(service.componentName, service.token, 0, null, true);
                            it.remove();
                            registry.attachService(service);
                        }
                    }
                }
            }
        }
        PluginManager2.getInstance().forceStop(packageName);
    }

    /** A plugin in the background is stopped; one with an activity in front goes on. */
    void killBackgroundProcesses(String packageName) throws RemoteException {
        if (!hasResumedActivity(packageName)) {
            forceStopPackage(packageName);
        }
    }

    /** A plugin that crashed is reported and stopped. */
    void setPackageSettings(int pid, String packageName, CrashReport2 report, boolean flag) throws RemoteException {
        Log.e(TAG, String.valueOf(report));
        forceStopPackage(packageName);
    }
}
