package IxdaLor;

import android.content.Context;
import android.os.Binder;

/**
 * The plugin manager service that DroidPluginContentProvider registers: its binder carries the
 * plugin manager's descriptor, and its start-up scans the plugin storage so that the installed
 * plugins are known before the first request.
 */
public class PluginManagerImpl extends Binder {

    private final Context context;
    private volatile boolean ready;

    public PluginManagerImpl(Context context) {
        this.context = context;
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
}
