package IxdaLor;

import android.content.Context;

import java.io.File;

/**
 * Paths of the plugins' own files inside the host's data directory.
 */
public final class PathUtils {

    /** The lib directory in the data directory of the named plugin; made first when create is set. */
    public static String getNativeLibraryDir(Context context, String packageName, boolean create) {
        File dir = new File(new File(new File(context.getFilesDir().getParent(), "plugin/data"), packageName), "lib");
        if (create) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}
