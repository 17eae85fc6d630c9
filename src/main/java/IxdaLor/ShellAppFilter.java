/*
 * Decides whether an app is free of a known shell Application class. A fixed set lists known shell
 * class names. An app also counts as shelled when NativeHelper.ˋ returns true for the path of
 * libtprt.so in its native library directory. Its class name is then added to the set, so later
 * calls return early without the native check.
 */
package IxdaLor;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dralerio.helper.NativeHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ShellAppFilter {


    private static final String TAG = "private";
    private static final Set<String> shellApps;

    static {
        // Synchronized because isNotShelled adds names to the set at runtime.
        shellApps = Collections.synchronizedSet(new HashSet<String>());

        shellApps.add("com.tencent.tpshell.TPShellApplication");
        shellApps.add("com.lizhenda.lib.Application");
        shellApps.add("com.tencent.qgame.livesdk.LiveApplication");
    }

    public static boolean isNotShelled(Context context, ApplicationInfo info) {
        String key = info.className;
        // A relative class name is made absolute: package "com.x" with ".App" becomes "com.x.App",
        // so it can match the full names in the set.
        if (key != null && key.startsWith(".")) {
            key = info.packageName + key;
        }
        if (shellApps.contains(key)) {
            return false;
        }
        String libpath = PathUtils.getNativeLibraryDir(context, info.packageName, false);
        libpath = new File(libpath, "libtprt.so").getPath();

        if (NativeHelper.ˋ(libpath)) {
            // An app with no Application class name is never cached, so the native check runs for
            // it on every call.
            if (key != null) {
                shellApps.add(key);
            }
            return false;
        }
        return true;
    }
}
