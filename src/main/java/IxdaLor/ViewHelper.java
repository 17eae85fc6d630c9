/*
 * Sets a view's background from a resource id and swallows any exception it throws.
 */
package IxdaLor;

import android.view.View;

public class ViewHelper {
     public static void setBackgroundSafely(View view, int resid) {
        try {
            view.setBackgroundResource(resid);
        } catch (Exception ignore) {
        }
    }
}
