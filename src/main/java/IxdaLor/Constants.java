package IxdaLor;

/**
 * Names of the preferences file and keys that PrefsHelper and LogUtil2 share.
 */
public final class Constants
{
    public static final String adConfigKey = "ad_config";
    public static final String logTagsKey = "log_tags";
    public static final String logUrlKey = "log_url";
    public static final String appIdKey = "app_id";
    public static final String userIdKey = "user_id";
}
