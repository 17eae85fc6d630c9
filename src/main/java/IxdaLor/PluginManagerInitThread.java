package IxdaLor;

/**
 * The thread that starts the plugin manager service off the provider's onCreate.
 */
public class PluginManagerInitThread extends Thread {

    private final PluginManagerImpl pluginManager;

    public PluginManagerInitThread(PluginManagerImpl pluginManager, String name) {
        super(name);
        this.pluginManager = pluginManager;
    }

    @Override
    public void run() {
        pluginManager.onCreate();
    }
}
