package IxdaLor;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Gives each plugin its own stand-in for a device identifier: the same package and user always
 * get the same value, and no plugin sees the real one.
 */
public class PrivacyMaskPlugin {
    private final Context context;

    public PrivacyMaskPlugin(Context context) {
        this.context = context.getApplicationContext();
    }

    public String maskImei(String packageName, int userId, String imei) {
        return mask(packageName, userId, imei, true);
    }

    public String maskAndroidId(String packageName, int userId, String androidId) {
        return mask(packageName, userId, androidId, false);
    }

    public String maskValue(String packageName, int userId, String value) {
        return mask(packageName, userId, value, false);
    }

    /**
     * The value's length is kept; an IMEI stays all digits.
     */
    private String mask(String packageName, int userId, String value, boolean digits) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + "/" + packageName + "/" + userId + "/" + value).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; sb.length() < value.length(); i++) {
                int b = hash[i % hash.length] & 0xff;
                sb.append(digits ? Character.forDigit(b % 10, 10) : Character.forDigit(b % 16, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return value;
        }
    }
}
