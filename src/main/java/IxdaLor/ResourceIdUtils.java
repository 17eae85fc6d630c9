package IxdaLor;

import android.content.res.Resources;

public final class ResourceIdUtils {
    private ResourceIdUtils() {
    }

    /**
     * True when the id names a resource of the system's own resources, which every package can
     * use. An id of a plugin's resources is not found there.
     */
    public static boolean isResourceId(int resid) {
        try {
            return Resources.getSystem().getResourceName(resid) != null;
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
