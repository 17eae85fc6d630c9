/*
 * Supplies shared string constants for the package: preference key names passed to PrefsHelper,
 * digit strings, and six getters that turn base-33 literals into text. CpaWebHandler reads the
 * values stored under userIdKey, appIdKey and appImeiKey, and posts its reward requests to the
 * second and third decoded values. The getters keep no cache, so each call rebuilds its string
 * from the literal.
 */
package IxdaLor;

import java.math.BigInteger;

/**
 * Holds the preference key names, for example the ones CpaWebHandler reads through PrefsHelper,
 * plus digit strings and encoded constants. The fields are public and not final, so reassigning
 * one changes it for every reader.
 */
public class ConfigKeys {

    public static String appKeyName = "app_key";
    public static String accountIdKey = "account_id";
    /**
     * The value stored under this key goes into both signed request strings as cuid.
     */
    public static String userIdKey = "user_id";
    public static String activityUrlKey = "mdtec_activity_url";
    public static String newsH5UrlKey = "newsh5_url";
    public static String cpaH5UrlKey = "cpah5_url";
    public static String miniH5UrlKey = "minih5_url";
    public static String cplH5UrlKey = "cplh5_url";
    public static String novelUrlKey = "novel_url";
    public static String oaidKey = "md_oaid";
    public static String adImeiKey = "md_ad_imei";
    /**
     * CpaWebHandler sends the value stored under this key as the imei field of both signed request
     * strings.
     */
    public static String appImeiKey = "app_imei";
    public static String appVimeiKey = "app_vimei";
    public static String appCimeiKey = "app_cimei";
    public static String kfEnableKey = "kfenable";
    public static String kfUrlKey = "kfurl";
    public static String titleColorKey = "mdtec_title_color";
    public static String bgColorKey = "mdtec_bg_color";
    public static String backButtonKey = "mdtec_backbutton";
    public static String newsTitleKey = "metec_news_title";
    public static String cplTitleKey = "metec_cpl_title";
    public static String taskTitleKey = "metec_task_title";
    public static String wechatTitleKey = "metec_wechat_title";
    public static String novelTitleKey = "metec_novel_title";
    public static String adConfigKey = "md_ad_config";
    public static String activityTitleKey = "mdtec_activity_title";
    /**
     * The value stored under this key goes into the signed strings as cid, not as from, which is
     * always the fixed text SDK.
     */
    public static String appIdKey = "app_id";
    public static String usagePermissionDescKey = "usage_permisssion_desc";
    public static String logTagsKey = "log_tags";
    public static String logUrlKey = "log_url";
    public static String odidEnableKey = "odid_enable";

    /**
     * The digits "0" to "9" as strings, matching the field names.
     */
    public static String indexZero = "0";
    public static String indexOne = "1";
    public static String indexTwo = "2";
    public static String indexThree = "3";
    public static String indexFour = "4";
    public static String indexFive = "5";
    public static String indexSix = "6";
    public static String indexSeven = "7";
    public static String indexEight = "8";
    public static String indexNine = "9";

    // Each value is stored as a base-33 number and decoded to its bytes at runtime.
    public static String getFirstEncodedValue() {
        // toByteArray returns the big-endian two's-complement bytes and adds a leading zero byte
        // when the first byte's top bit would otherwise read as a sign. new String then decodes
        // them with the platform default charset.
        return new String(new BigInteger("pa0q23l92l3dnrlosdglaq73ep78d0ft8ccapbel4ep81ms1sekwbfk79ua9u6tqrgct", 33).toByteArray());
    }

    public static String getSecondEncodedValue() {
        // requestSignByDomain passes this value to HttpClient.post as the address for its request.
        return new String(new BigInteger("1t04tltvqg3t4ri9ehlg4s3h0t3f7n2c1jr7kpilvp23s932spcp4pkbn6mmlo6a", 33).toByteArray());
    }

    public static String getThirdEncodedValue() {
        // requestSignByPkg passes this value to HttpClient.post as the address for its request.
        return new String(new BigInteger("1t04tltvqg3t4ri9ehlg4s3h0t3f7n2c1jr7kpilvp23s932spcp4rr3ikatkbf8", 33).toByteArray());
    }

    public static String getFourthEncodedValue() {
        return new String(new BigInteger("3e2e5qulv46cns6vr15d6f06tg1hiie0uvk0kgqapk0fswei7l72gfts8a49r1hmi80", 33).toByteArray());
    }

    public static String getFifthEncodedValue() {
        return new String(new BigInteger("2md60ee8w98vd3figd2domc5bktivk9371l9tic2naqcct6aw56bhiahwgtg7jc02aqp0taaao9", 33).toByteArray());
    }

    public static String getSixthEncodedValue() {
        return new String(new BigInteger("4ckvc8194dqk1wvpd1esaca4nddk1aq6srh7atpvdp958kmd1p8cdpje6q8", 33).toByteArray());
    }

}
