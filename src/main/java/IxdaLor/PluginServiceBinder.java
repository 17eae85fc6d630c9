package IxdaLor;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The plugin manager service as a stub process tells it of its activities' lifecycle.
 */
public interface PluginServiceBinder extends IInterface {

    void onActivityResumed(int pid, String packageName, IBinder token) throws RemoteException;

    void onActivityPaused(int pid, String packageName, IBinder token) throws RemoteException;

    void onActivityStopped(int pid, String packageName, IBinder token) throws RemoteException;

    void onActivitySlept(int pid, String packageName, IBinder token) throws RemoteException;

    void onActivityDestroyed(int pid, String packageName, IBinder token) throws RemoteException;

    void moveActivityTaskToBack(int pid, String packageName, IBinder token, boolean nonRoot, boolean moved)
            throws RemoteException;
}
