package IxdaLor;

import android.text.TextUtils;

/**
 * Answers from the cloud control settings: the ad channels on the black list are kept, comma
 * separated, under key_black_channels.
 */
public class CloudControl {

    public static boolean isBlackListed(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        String list = SharedPrefs.getString2("file_system_data", "key_black_channels", "");
        for (String item : list.split(",")) {
            if (channel.equals(item.trim())) {
                return true;
            }
        }
        return false;
    }
}
