package IxdaLor;

/**
 * Fixed names of the host's configuration.
 */
public class AppConfig {
    public static final String DESCRIPTOR_PRIMARY = "com.dralerio.droidplugin.IPluginManager";
    public static final String DESCRIPTOR_SECONDARY = "com.dralerio.droidplugin.IApplicationCallback";
    public static final String DESCRIPTOR_TERTIARY = "com.dralerio.droidplugin.IPackageDataObserver";

    /**
     * The coin clock of the aggregation page runs in mode 3 only.
     */
    public static int coinMode;

    /**
     * Exposure and page-time statistics of the follow list are sent only when set.
     */
    public static boolean trackingEnabled;
}
