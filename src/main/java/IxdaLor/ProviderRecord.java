package IxdaLor;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One stub process as the plugin manager service records it: the pid it registered under (uid),
 * the stub's provider, the plugin process name it was given (authority), the plugin packages
 * loaded in it with their permissions, and the plugin services and connections it holds.
 */
final class ProviderRecord {
    final int uid;
    final String processName;
    String authority;
    final IBinder token;
    final PluginAppThread provider;
    final ProviderInfo providerInfo;
    long lastSeen;

    final Map<IBinder, ConnectionHolder> serviceConnections = new HashMap<IBinder, ConnectionHolder>();
    final Map<ComponentName, ServiceRecord> services = new HashMap<ComponentName, ServiceRecord>();
    // package name -> permission the package was loaded with
    private final Map<String, String> packages = new LinkedHashMap<String, String>();

    ProviderRecord(int pid, int uid, String processName, IBinder token, PluginAppThread thread, ProviderInfo providerInfo) {
        this.uid = pid;
        this.processName = processName;
        this.token = token;
        this.provider = thread;
        this.providerInfo = providerInfo;
    }

    boolean isAlive(Context context) {
        return provider != null && provider.asBinder().isBinderAlive();
    }

    void addPermission(String permission, String packageName) {
        synchronized (packages) {
            packages.put(packageName, permission);
        }
    }

    List<String> getPermissions() {
        synchronized (packages) {
            return new ArrayList<String>(packages.keySet());
        }
    }

    boolean hasPermission(String packageName) {
        synchronized (packages) {
            return packages.containsKey(packageName);
        }
    }

    boolean containsPermission(String packageName) {
        return hasPermission(packageName);
    }

    /** Whether the stub's provider was started for this package. */
    boolean matchesPackage(String packageName) {
        return providerInfo != null && packageName != null && packageName.equals(providerInfo.packageName);
    }

    /** The packages of the plugin services that run in this process. */
    Set<String> getProviderNames() {
        Set<String> names = new StringList();
        synchronized (services) {
            for (ComponentName name : services.keySet()) {
                names.add(name.getPackageName());
            }
        }
        return names;
    }

    ServiceRecord getServiceConnection(ServiceInfo serviceInfo) {
        synchronized (services) {
            return services.get(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        }
    }

    /** Drops the connections of this process that are bound to the service. */
    void removeConnections(ServiceRecord service) {
        synchronized (serviceConnections) {
            Iterator<ConnectionHolder> it = serviceConnections.values().iterator();
            while (it.hasNext()) {
                if (it.next().service == service) {
                    it.remove();
                }
            }
        }
    }
}
