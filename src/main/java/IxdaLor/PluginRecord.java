package IxdaLor;

/**
 * The record of a plugin that a package entry is initialized for. Package entries only keep it.
 */
public final class PluginRecord {
}
