package IxdaLor;

import android.content.Context;

import java.io.File;

/**
 * Where the compiled form of a plugin's dex goes: the plugins' dalvik-cache beside the plugin
 * storage, named after the dex path, and the swap file that dex2oat uses while it compiles.
 */
public class DexPathHelper {

    private static File dalvikCacheDir(Context context) {
        File dir = new File(context.getFilesDir().getParent(), "plugin/dalvik-cache");
        dir.mkdirs();
        return dir;
    }

    private static String cacheName(String dexPath) {
        String name = dexPath.startsWith("/") ? dexPath.substring(1) : dexPath;
        return name.replace('/', '@');
    }

    public static String getOptimizedDexPath(Context context, String dexPath) {
        return new File(dalvikCacheDir(context), cacheName(dexPath) + "@classes.dex").getPath();
    }

    public static File getSwapFile(Context context, String dexPath) {
        return new File(dalvikCacheDir(context), cacheName(dexPath) + ".swap");
    }

    /** The oat file the platform's loader looks for: oat/<isa>/<name>.odex beside the apk. */
    public static File getOatFile(String dexPath) {
        File apk = new File(dexPath);
        String name = apk.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String isa = System.getProperty("os.arch", "").contains("64") ? "arm64" : "arm";
        return new File(new File(new File(apk.getParentFile(), "oat"), isa), base + ".odex");
    }
}
