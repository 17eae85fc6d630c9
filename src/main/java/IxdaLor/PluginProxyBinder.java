package IxdaLor;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The plugin process that another process asks first to start an activity or a service, or to
 * publish a provider, of a plugin. Each answers true when that process took the call.
 */
public interface PluginProxyBinder extends IInterface {

    boolean tryStartActivity(int pid, String processName, String activityName, String packageName,
                             Intent intent, String resolvedType) throws RemoteException;

    boolean tryStartService(int pid, String processName, String activityName, String packageName,
                            Intent intent, String resolvedType) throws RemoteException;

    boolean tryStopService(int pid, String processName, String activityName, String packageName,
                           Intent intent, String resolvedType) throws RemoteException;

    boolean tryBindService(int pid, String processName, String activityName, String packageName,
                           Intent intent, String resolvedType) throws RemoteException;

    boolean tryGetProvider(int pid, String processName, String activityName, String packageName,
                           String name) throws RemoteException;
}
