package IxdaLor;

import java.util.HashSet;
import java.util.Set;

/**
 * Which guarded operations a plugin may use. An op is allowed unless it has been denied.
 */
public class PluginOps {
    private static final Set<Integer> denied = new HashSet<Integer>();

    public static synchronized boolean isOpAllowed(int op) {
        return !denied.contains(op);
    }

    public static synchronized void setOpAllowed(int op, boolean allowed) {
        if (allowed) {
            denied.remove(op);
        } else {
            denied.add(op);
        }
    }
}
