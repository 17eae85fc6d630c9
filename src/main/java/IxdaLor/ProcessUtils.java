/*
 * Classifies the current process, or a given process name, by comparing it with the app's package
 * name and its process suffixes. The current name comes from PluginManager2, and a lookup error
 * makes the checks return false.
 */
package IxdaLor;

import android.content.Context;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;

/**
 * 统一管理项目中进程的判断
 */

public class ProcessUtils {

    public static boolean isMainProcess() {
        try {
            String processName = getProcessName(AppBoxApplication.getAppContext());
            // Exact match only, so a secondary process such as one named with the appbrand suffix
            // is not main.
            return TextUtils.equals(processName, "c.l.a");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isAppBrandProcess() {
        try {
            String processName = getProcessName(AppBoxApplication.getAppContext());
            return processName != null && processName.startsWith("c.l.a:appbrand");
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isAppBrandProcessName(String processName) {
        return !TextUtils.isEmpty(processName) && processName.startsWith("c.l.a:appbrand");
    }

    public static boolean isCoreProcessName(String process) {
        return !TextUtils.isEmpty(process) && process.startsWith("c.l.a:corefornetease");
    }

    /**
     * True for names with the ":P" suffix or outside the package: "c.l.a:P1" and "other.app" give
     * true, while "c.l.a", "c.l.a:appbrand" and null or empty give false.
     */
    public static boolean isNonMainProcessName(String processName) {
        return !TextUtils.isEmpty(processName) &&
                ((processName.startsWith("c.l.a:P")) || !processName.startsWith("c.l.a"));
    }

    /**
     * The context is not used; the name comes from PluginManager2. Returns null on error.
     */
    public static String getProcessName(Context context) {
        try {
            return PluginManager2.getInstance().getCurrentProcessName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
