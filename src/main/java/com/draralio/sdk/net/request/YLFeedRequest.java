/*
 * Singleton that sends the feed, channel, related-video and video-detail GET requests. Each method
 * validates its ids, then calls check for an initialized SDK and a non-null subscriber, builds its
 * query map, and hands off to Request.request with a base URL from Urls. When validation fails it
 * logs and returns without calling back. ugcList wraps its subscriber with UGCCallback.check
 * before sending.
 */
package com.draralio.sdk.net.request;

import android.text.TextUtils;

import com.draralio.sdk.YLInit;
import com.draralio.sdk.common.util.FFCheck;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.entity.ChannelList;
import com.draralio.sdk.entity.MediaDetail;
import com.draralio.sdk.entity.MediaList;
import com.draralio.sdk.net.NSubscriber;
import com.draralio.sdk.net.Path;
import com.draralio.sdk.net.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YLFeedRequest extends Request {

    private static volatile YLFeedRequest request;
    private List<String> mUgcList = new ArrayList<>();

    public static YLFeedRequest instance() {
        if(request == null) {
            synchronized (YLFeedRequest.class) {
                if(request == null) {
                    request = new YLFeedRequest();
                }
            }
        }
        return request;
    }

    private YLFeedRequest() {

    }

    /**
     * 获取频道FEED流
     * @param channelId 频道ID
     * @param loadType loadType
     * @param subscriber callback
     */
    public void feedList(String channelId, int loadType, NSubscriber<MediaList> subscriber) {
        // An empty channel id logs and returns, and the subscriber never hears back.
        if(TextUtils.isEmpty(channelId)) {
            FSLogcat.e(TAG, "catagory id 不能为空 ！！！");
            return;
        }
        if(!check(subscriber)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // loadType is sent as its decimal string, so 1 becomes "1".
        params.put("load_type", String.valueOf(loadType));
        params.put("channel_id", channelId);
        request(Urls.getCommonUrl(Path.VIDEO_FEED), params, subscriber);
    }

    /**
     * 用户订阅FEED接口
     * @param timestamp tt
     * @param sign ff
     * @param type filter类型
     * @param num
     * @param subscriber
     */
    public void subFeed(long timestamp, String sign, int type, int num, String channelId, NSubscriber<MediaList> subscriber) {
        if(!check(subscriber)) {
            return;
        }
        // The token check runs only after the init and subscriber check has passed.
        FFCheck.check(timestamp, sign);

        Map<String, String> params = new HashMap<>();
        // The "prid" parameter is fixed at "16" whatever the arguments are, while ugcList sends
        // "10".
        params.put("prid", "16");
        params.put("type", String.valueOf(type));
        // channelId is not validated here, and a null value goes out as an empty parameter.
        params.put("channel_id", channelId);
        params.put("num", String.valueOf(num));
        request(Urls.getCommonUrl(Path.VIDEO_SUB_FEED), params, subscriber);
    }

    /**
     * 获取视屏类别渠道
     * @param subscriber callback
     */
    public void getChannels(NSubscriber<ChannelList> subscriber) {
        if(!check(subscriber)) {
            return;
        }
        // With null params the static channel-list URL is requested without a query string.
        request(Urls.getStaticUrl(Path.VIDEO_CHANNEL_LIST), null, subscriber);
    }


    /**
     * 获取UGC视频
     * @param subscriber callback
     */
    public void ugcList(int loadType, int size, NSubscriber<MediaList> subscriber) {
        if(!check(subscriber)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("prid", "10");
        params.put("load_type", String.valueOf(loadType));
        params.put("sz", String.valueOf(size));
        // The callback returned by UGCCallback.check for this loadType is the one that receives
        // the results.
        request(Urls.getCommonUrl(Path.VIDEO_UGC_FEED), params, UGCCallback.check(loadType, subscriber));
    }

    private void checkUGC() {

    }


    /**
     * 获取相关视频推荐
     * @param videoId videoId
     * @param subscriber callback
     */
    public void getRelateVideos(String videoId, NSubscriber<MediaList> subscriber) {
        if(TextUtils.isEmpty(videoId)) {
            FSLogcat.e(TAG, "videoId 不能为空 ！！！");
            return;
        }
        if(!check(subscriber)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        // Related videos come from the static base URL, while detail requests use the common one.
        request(Urls.getStaticUrl(Path.VIDEO_RELATE), params, subscriber);
    }

    /**
     * 视频详情FEED流
     * @param pg pg值
     * @param subscriber callback
     */
    public void getDetailFeed(String videoId, String pg, NSubscriber<MediaList> subscriber) {
        if(TextUtils.isEmpty(videoId)) {
            FSLogcat.e(TAG, "videoId 不能为空 ！！！");
            return;
        }
        if(!check(subscriber)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        // A missing page falls back to "0", so null or "" both send pg=0.
        params.put("pg", TextUtils.isEmpty(pg) ? "0" : pg);
        request(Urls.getCommonUrl(Path.VIDEO_DETAIL_FEED), params, subscriber);
    }

    /**
     * 获取视频详情
     * @param subscriber callback
     */
    public void getVideoDetail(String videoId, NSubscriber<MediaDetail> subscriber) {
        if(TextUtils.isEmpty(videoId)) {
            FSLogcat.e(TAG, "videoId 不能为空 ！！！");
            return;
        }
        if(!check(subscriber)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", videoId);
        request(Urls.getCommonUrl(Path.VIDEO_DETAIL), params, subscriber);
    }

    /**
     * Reads the global YLInit.hasInit flag and gives the same result as the check in
     * PlayerRequest.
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
