package IxdaLor;

import android.app.ActivityManager;

import java.util.Iterator;
import java.util.List;

public final class RunningServiceUtils {
    private RunningServiceUtils() {
    }

    /**
     * Drops from list every service that pluginList also reports, so that adding pluginList
     * afterwards lists each service once.
     */
    public static void mergeRunningServiceInfoList(List<?> list, List<ActivityManager.RunningServiceInfo> pluginList) {
        Iterator<?> iterator = list.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (!(item instanceof ActivityManager.RunningServiceInfo)) {
                continue;
            }
            ActivityManager.RunningServiceInfo info = (ActivityManager.RunningServiceInfo) item;
            for (ActivityManager.RunningServiceInfo pluginInfo : pluginList) {
                if (pluginInfo != null && info.service != null && info.service.equals(pluginInfo.service)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}
