package IxdaLor;

/**
 * The plugin data a package entry is initialized with. Package entries only keep it.
 */
public final class PluginData {
}
