package IxdaLor;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder a plugin process registers with the plugin manager service.
 */
interface PluginAppThread extends IInterface {

    String getProcessName() throws RemoteException;

    int getProcessId() throws RemoteException;

    int getPluginVersion() throws RemoteException;
}
