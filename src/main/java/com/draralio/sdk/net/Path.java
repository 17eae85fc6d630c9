package com.draralio.sdk.net;

public enum Path {
    BOOT_APPINIT("/boot/appinit"),
    VIDEO_FEED("/video/feed"),
    VIDEO_SUB_FEED("/video/subfeed"),
    VIDEO_UGC_FEED("/video/ugcfeed"),
    VIDEO_CHANNEL_LIST("/video/channels"),
    VIDEO_RELATE("/video/relate"),
    VIDEO_DETAIL_FEED("/video/detailfeed"),
    VIDEO_DETAIL("/video/detail"),
    VIDEO_PLAY("/video/play"),
    PRE_PLAY("/video/preplay"),
    USER_LOGIN("/user/login"),
    USER_CHECK_TOKEN("/user/checktoken");

    private final String path;

    Path(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
