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

    /**
     * Which providers' data a plugin may read and write, by authority. An authority is allowed
     * unless it has been denied.
     */
    public static class ProviderRules {
        private static final Set<String> readDenied = new HashSet<String>();
        private static final Set<String> writeDenied = new HashSet<String>();

        public static synchronized boolean canRead(String authority) {
            return !readDenied.contains(authority);
        }

        public static synchronized boolean canWrite(String authority) {
            return !writeDenied.contains(authority);
        }

        public static synchronized void setAllowed(String authority, boolean read, boolean write) {
            if (read) {
                readDenied.remove(authority);
            } else {
                readDenied.add(authority);
            }
            if (write) {
                writeDenied.remove(authority);
            } else {
                writeDenied.add(authority);
            }
        }
    }
}
