package com.draralio.sdk.entity;

import java.util.List;

public class MediaList {

    private List<MediaInfo> data;

    public List<MediaInfo> getData() {
        return data;
    }
}
