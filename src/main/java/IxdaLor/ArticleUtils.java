/*
 * Static helpers: one parses a JSON value as a long with a zero fallback, the other tests a MIME
 * type against a config-gated constant.
 */
package IxdaLor;

import org.json.JSONObject;

public class ArticleUtils {
    public static long optLongValue(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }

        String value = json.optString(key);
        long result = 0;
        try {
            // "42" gives 42. "4.2", plain text, a missing key or a number beyond long range all
            // throw here and leave 0.
            result = Long.valueOf(value);
        } catch (NumberFormatException e) {
            // ignore parsing errors and return default
        }
        return result;
    }

    public static boolean isApkUpdateMime(AppConfig config, String mimeType) {
        if (config != null) {
            int apkUpdateHandlerEnable = config.getInt("apk_update_handler_enable", 1);
            if (apkUpdateHandlerEnable == 1) {
                return "application/ttpatch".equals(mimeType);
            }
        }
        return false;
    }
}
