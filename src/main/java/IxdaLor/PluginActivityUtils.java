package IxdaLor;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

/**
 * 插件的启动页进程是否已是插件登记的进程，是则可以直接打开
 */
public class PluginActivityUtils {

    public static boolean isPluginRunning(Context context, String packageName) {
        try {
            ActivityInfo launchInfo = context.getPackageManager().getLaunchIntentForPackage(packageName)
                    .resolveActivityInfo(context.getPackageManager(), 0);
            for (PluginManager.PluginInfo pluginInfo : PluginManager2.getInstance().getPluginComponents(packageName)) {
                if (TextUtils.equals(pluginInfo.getPluginPath(), launchInfo.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.logException(null, e);
        }
        return false;
    }
}
