/*
 * Sets a view's background resource and silently ignores any exception, including one from a null
 * view.
 */
package IxdaLor;

import android.view.View;

public class ViewUtils {
    public static void setBackgroundResourceSafe(View view, int backgroundRes) {
        try {
            view.setBackgroundResource(backgroundRes);
        } catch (Exception e) {
        }
    }
}
