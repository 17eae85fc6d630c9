package IxdaLor;

import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Both methods return their argument unchanged, including null.
 */
final class ListChecks {
    static <T extends ComponentInfo> List<T> ensureComponentList(List<T> compList) {
        if (compList != null) {
            final int size = compList.size();
        }

        return compList;
    }

    static List<ResolveInfo> ensureResolveList(List<ResolveInfo> resolveList) {
        if (resolveList != null) {
            final int size = resolveList.size();
        }

        return resolveList;
    }
}
