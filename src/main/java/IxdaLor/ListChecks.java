/*
 * Two package-private pass-throughs for lists of component and resolve records, with no copying,
 * filtering or validation.
 */
package IxdaLor;

import android.content.pm.ComponentInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Both methods return their argument unchanged, including null.
 */
final class ListChecks {
    /**
     * The generic bound keeps the caller's element type, so a list of any ComponentInfo subclass
     * comes back typed as passed.
     */
    static <T extends ComponentInfo> List<T> ensureComponentList(List<T> compList) {
        return compList;
    }

    static List<ResolveInfo> ensureResolveList(List<ResolveInfo> resolveList) {
        return resolveList;
    }
}
