/*
 * Gives an activity the system wallpaper as its window background when its theme's window
 * attributes request it; any failure is swallowed and the window keeps its background.
 */
package IxdaLor;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.res.TypedArray;

public final class WallpaperBackground
{
  private static final String logTag = WallpaperBackground.class.getSimpleName();

  private WallpaperBackground()
  {
  }

  public static void setWallpaperBackground(Activity activity)
  {
    try
    {
      TypedArray ta = activity.obtainStyledAttributes(WindowStyleables.getWindowStyleable());
      if(null != ta)
      {
        // The attribute defaults to false, so a theme that does not set it keeps its own
        // background.
        if(ta.getBoolean(WindowStyleables.getWindowShowWallpaper(), false))
        {
          activity.getWindow().setBackgroundDrawable(WallpaperManager.getInstance(activity).getDrawable());
        }
        ta.recycle();
      }
    }
    catch(Throwable e)
    {
    }
  }
}
