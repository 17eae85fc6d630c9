package IxdaLor;

import android.content.Context;

public final class LabelUtils {
    private LabelUtils() {
    }

    /**
     * Ends the labels of plugin tasks: the host's name in brackets.
     */
    public static String getLabelSuffix(Context hostContext) {
        CharSequence label = hostContext.getApplicationInfo().loadLabel(hostContext.getPackageManager());
        return "(" + label + ")";
    }
}
