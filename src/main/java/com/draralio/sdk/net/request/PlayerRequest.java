/*
 * Lazily created singleton that sends the player GET requests through Request.request, each with
 * the video id as the "id" query parameter. getPlayUrl first requires an initialized SDK and a
 * non-null subscriber, and if either is missing it logs and returns without calling back.
 * getPreUrl skips that check. Both pass the timestamp and sign to FFCheck.check before they build
 * the request.
 */
package com.draralio.sdk.net.request;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.util.FFCheck;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.PlayUrlList;
import com.draralio.sdk.entity.PrePlayEntity;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.NSubscriber2;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.HashMap;
import java.util.Map;

public class PlayerRequest extends Request {

    /**
     * volatile makes the double-checked locking in instance() hand other threads a fully
     * constructed object.
     */
    private static volatile PlayerRequest request;

    public static PlayerRequest instance() {
        if(request == null) {
            synchronized (PlayerRequest.class) {
                if(request == null) {
                    request = new PlayerRequest();
                }
            }
        }
        return request;
    }

    private PlayerRequest() {

    }

    /**
     * 获取视频URL
     * @param timestamp FF
     * @param sign FF
     * @param videoId
     */
    public void getPlayUrl(long timestamp, String sign, String videoId, NSubscriber<PlayUrlList> subscriber) {
        // When this fails the subscriber is never called, so the caller gets neither success nor
        // error.
        if(!check(subscriber)) {
            return;
        }
        FFCheck.check(timestamp, sign);

        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        request(Urls.getCoreUrl(Path.VIDEO_PLAY), params, subscriber);
    }

    /**
     * 预获取视频URL接口
     * @param timestamp FF
     * @param sign FF
     * @param videoId
     */
    public void getPreUrl(long timestamp, String sign, String videoId, NSubscriber2<PrePlayEntity> subscriber) {
        // No init or null check is made here, and a null subscriber is passed on, where
        // sendSuccess and sendFail drop the result.
        FFCheck.check(timestamp, sign);

        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        request(Urls.getCoreUrl(Path.PRE_PLAY), params, subscriber);
    }

    /**
     * Reads the global YLInit.hasInit flag, so every request made before SDK setup is dropped with
     * only a log line.
     */
    private boolean check(NSubscriber subscriber) {
        if(!YLInit.hasInit) {
            FSLogcat.e(Request.TAG, "must call YLInit.getInstance().build first");
            return false;
        }

        if(subscriber == null) {
            FSLogcat.e(Request.TAG, "must set callback");
            return false;
        }

        return true;
    }

}
