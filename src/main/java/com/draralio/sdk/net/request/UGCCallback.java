package com.draralio.sdk.net.request;

import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;

public class UGCCallback {

    public static Request.Callback check(int loadType, NSubscriber<MediaList> subscriber) {
        return subscriber;
    }
}
