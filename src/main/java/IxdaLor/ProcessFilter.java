package IxdaLor;

/**
 * Tells which stub processes may not take a plugin.
 */
interface ProcessFilter {

    boolean isFiltered(String processName);
}
