// Stand-in for the app's native helper library (libhelper on a device): the path redirection that
// maps a plugin's paths onto its storage, the packed-library check and the dex2oat options. A
// native library on a device can't be had here; this keeps the redirect table in Java, reports no
// packed library, and leaves the device-only dex2oat calls without effect.
package com.dralerio.helper;

import java.util.LinkedHashMap;
import java.util.Map;

public class NativeHelper {

    private static final Map<String, String> redirects = new LinkedHashMap<>();

    public static synchronized void redirectPath(String from, String to) {
        if (from != null && to != null) {
            redirects.put(from, to);
        }
    }

    public static synchronized void removeRedirect(String from) {
        redirects.remove(from);
    }

    /** The redirected path, or null when no redirect covers it. */
    public static synchronized String ʾ(String path) {
        return map(path, true);
    }

    /** The original path of a redirected one; other paths come back unchanged. */
    public static synchronized String ᐧ(String path) {
        String original = map(path, false);
        return original != null ? original : path;
    }

    /** Whether the library at this path is a packer's shell; none is here. */
    public static boolean ˋ(String libPath) {
        return false;
    }

    public static void setDex2oatOptions(String dexPath, String compilerFilter, int threadCount,
                                         String swapPath, String classLoaderContext) {
    }

    public static void runDex2oat(Object[] args) {
        throw new UnsupportedOperationException("dex2oat runs on a device only");
    }

    private static String map(String path, boolean forward) {
        if (path == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : redirects.entrySet()) {
            String from = forward ? entry.getKey() : entry.getValue();
            String to = forward ? entry.getValue() : entry.getKey();
            if (path.equals(from) || path.startsWith(from.endsWith("/") ? from : from + "/")) {
                return to + path.substring(from.length());
            }
        }
        return null;
    }
}
