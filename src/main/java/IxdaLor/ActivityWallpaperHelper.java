/*
 * Copies the system wallpaper into an activity's window background when the activity's theme asks
 * for it, recycling the styled attributes afterwards and swallowing any failure so the default
 * background stays.
 */
package IxdaLor;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.TypedArray;

public final class ActivityWallpaperHelper {
    private static final String TAG = "new";

    private ActivityWallpaperHelper() {
    }

    public static void applyWallpaperBackground(Activity activity) {
        try {
            TypedArray windowStyle = activity.obtainStyledAttributes(WindowStyleables.getWindowStyleable());
            if (windowStyle == null) {
                return;
            }

            try {
                // Defaults to false, so a theme without the attribute leaves the window background
                // unchanged.
                boolean showWallpaper = windowStyle.getBoolean(WindowStyleables.getWindowShowWallpaper(), false);
                if (showWallpaper) {
                    activity.getWindow().setBackgroundDrawable(WallpaperManager.getInstance(activity).getDrawable());
                }
            } finally {
                // Recycling is reached whether or not anything above threw.
                windowStyle.recycle();
            }
        } catch (Throwable e) {
            // best effort: keep the default window background
        }
    }


}
