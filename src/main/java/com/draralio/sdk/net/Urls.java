package com.draralio.sdk.net;

/**
 * 各业务域名，初始化接口返回后由YLInitRequest替换
 */
public class Urls {

    public static String COMMON_URL = "https://common.vendor.example";
    public static String CORE_URL = "https://core.vendor.example";
    public static String COMMENT_URL = "https://comment.vendor.example";
    public static String STATIC_URL = "https://static.vendor.example";
    public static String REPORT_URL = "https://report.vendor.example";
    public static String AD_URL = "https://ad.vendor.example";

    public static String getCommonUrl(Path path) {
        return COMMON_URL + path.getPath();
    }

    public static String getCoreUrl(Path path) {
        return CORE_URL + path.getPath();
    }

    public static String getStaticUrl(Path path) {
        return STATIC_URL + path.getPath();
    }

    public static String getReportUrl(String path) {
        return REPORT_URL + path;
    }
}
