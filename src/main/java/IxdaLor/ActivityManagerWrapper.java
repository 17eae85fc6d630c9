package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import c.l.a.AppBoxApplication;

import com.dralerio.droidplugin.DroidPluginProxyActivity;

/**
 * The client of the plugin manager service (PluginManagerImpl, which DroidPluginContentProvider
 * hands out): connects to it through that provider and asks it what the activity manager hook
 * cannot ask the system.
 */
final class ActivityManagerWrapper {

    private static final String SERVICE_NAME = "com.dralerio.droidservice.droidplugin";
    private static ActivityManagerWrapper instance;

    private final PluginManager2 manager;
    PluginManagerImpl activityManager;

    private ActivityManagerWrapper(PluginManager2 manager) {
        this.manager = manager;
    }

    static synchronized ActivityManagerWrapper getInstance(PluginManager2 manager) {
        if (instance == null) {
            instance = new ActivityManagerWrapper(manager);
        }
        return instance;
    }

    /** What a handler throws when the plugin manager service cannot be reached. */
    static RemoteException throwLostException() {
        return new DeadObjectException("Lost the plugin manager service");
    }

    /** Connects to the plugin manager service unless connected; false when it cannot be reached. */
    synchronized boolean ensureConnected() {
        if (activityManager != null && activityManager.isBinderAlive()) {
            return true;
        }
        activityManager = null;
        try {
            Context context = AppBoxApplication.getHostContext();
            Bundle answer = context.getContentResolver().call(Uri.parse("content://" + context.getPackageName()
                    + ".droidplugin"), BinderProvider.METHOD_GET_SERVICE, SERVICE_NAME, null);
            IBinder binder = answer != null ? answer.getBinder(BinderProvider.EXTRA_BINDER) : null;
            if (binder instanceof PluginManagerImpl) {
                activityManager = (PluginManagerImpl) binder;
            }
        } catch (Exception e) {
            // the provider is not there (yet): not connected
        }
        return activityManager != null;
    }

    /** The activity is finishing: it no longer stands for its task. */
    void attachClient(IBinder token) {
        if (ensureConnected()) {
            activityManager.setFinishing(token, true);
        }
    }

    /** The activity came back to the front: it stands for its task again. */
    void detachClient(IBinder token) {
        if (ensureConnected()) {
            activityManager.setFinishing(token, false);
        }
    }

    ProviderHolder getContentProvider(IBinder caller, String name, int userId, boolean stable) {
        return ensureConnected() ? activityManager.getContentProvider(name) : null;
    }

    TaskActivityInfo getTaskInfo(int taskId) {
        return ensureConnected() ? activityManager.getTaskInfo(taskId) : null;
    }

    boolean isPackageSuspended(String packageName) {
        return ensureConnected() && activityManager.isPackageSuspended(packageName);
    }

    void forceStopPackage(String packageName) throws RemoteException {
        if (!ensureConnected()) {
            throw throwLostException();
        }
        activityManager.forceStopPackage(packageName);
    }

    void killApplicationProcess(String packageName) throws RemoteException {
        forceStopPackage(packageName);
    }

    /**
     * A plugin activity starts through the proxy activity: stubIntent gets the proxy with the
     * original intent and the answer is 0. A disabled plugin is answered -1, so its caller gets a
     * canceled result; an intent for no plugin activity, or the proxy's start of its target, is
     * answered 2 and goes on unchanged.
     */
    int startActivity(IBinder caller, String callingPackage, Intent intent, String resolvedType, IBinder resultTo,
            String resultWho, int requestCode, int flags, Bundle options, Intent stubIntent) throws RemoteException {
        Context context = AppBoxApplication.getHostContext();
        ActivityInfo target = intent.resolveActivityInfo(context.getPackageManager(), 0);
        if (target == null || !PluginManager2.isPluginPackage(target.packageName)
                || resultTo != null && ActivityHelper.getActivity(resultTo) instanceof DroidPluginProxyActivity) {
            return 2;
        }
        if (!manager.isEnabled(target.packageName)) {
            return -1;
        }
        if (!ensureConnected()) {
            throw throwLostException();
        }
        manager.getActivityPriority(target);
        ComponentName component = new ComponentName(target.packageName, target.name);
        activityManager.onActivityStarting(component, callingPackage, resultTo);
        stubIntent.setClassName(context, DroidPluginProxyActivity.class.getName());
        stubIntent.addFlags(intent.getFlags());
        IntentRedirector.wrapIntent(stubIntent, new Intent(intent).setComponent(component));
        return 0;
    }
}
