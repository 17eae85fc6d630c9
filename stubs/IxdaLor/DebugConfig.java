// Stand-in for the mdad task SDK's DebugConfig: the debug switch and the addresses of its H5
// pages, as stored in the SDK's preferences.
package IxdaLor;

import android.content.Context;

public class DebugConfig {

    public static boolean debugEnabled = false;

    public static String getAsoUrl(Context context) {
        return PrefsHelper.getInstance(context).getString(ConfigKeys.newsH5UrlKey);
    }

    public static String getNovelUrl(Context context) {
        return PrefsHelper.getInstance(context).getString(ConfigKeys.novelUrlKey);
    }

    public static String getCpaUrl(Context context) {
        return PrefsHelper.getInstance(context).getString(ConfigKeys.cpaH5UrlKey);
    }
}
