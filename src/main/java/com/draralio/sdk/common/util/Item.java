package com.draralio.sdk.common.util;

public class Item {

    public static final String PREF_URL_CONFIG = "pref_url_config";
    public static final String PREF_URL_COMMON = "pref_url_common";
    public static final String PREF_URL_CORE = "pref_url_core";
    public static final String PREF_URL_COMMENT = "pref_url_comment";
    public static final String PREF_URL_STATIC = "pref_url_static";
    public static final String PREF_URL_REPORT = "pref_url_report";
    public static final String PREF_URL_AD = "pref_url_ad";
    public static final String PREF_USER = "pref_user";
    public static final String PREF_UDID = "pref_udid";
}
