package com.draralio.sdk.entity;

public class MediaDetail {

    private MediaInfo data;

    public MediaInfo getData() {
        return data;
    }
}
