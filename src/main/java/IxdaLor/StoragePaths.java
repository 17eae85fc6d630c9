package IxdaLor;

import android.content.Context;

import c.l.a.AppBoxApplication;

import java.io.File;

/**
 * Where the host keeps plugins, mini apps and shared files.
 */
public class StoragePaths {
    public static final String AUTHORITY = "c.l.a.fileprovider";
    public static String baseDir = "/data/data/c.l.a";
    public static String weAppDir = baseDir + "/weapp";

    static {
        Context context = AppBoxApplication.getAppContext();
        if (context != null) {
            baseDir = context.getFilesDir().getParent();
            weAppDir = baseDir + "/weapp";
        }
        new File(weAppDir).mkdirs();
    }
}
