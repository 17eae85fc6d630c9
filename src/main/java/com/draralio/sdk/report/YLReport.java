/*
 * Builds and sends analytics reports. A caller passes an event and a body, the shared ReportParam
 * supplies the base entity for that event name and timestamp, and ReportRequest posts it as JSON
 * to a URL that carries the same timestamp and its m value. init must run first so that
 * ReportParam is set up and has a load id. The video show and click helpers fill body fields from
 * a MediaInfo, and a show is sent at most once per MediaInfo through its reported flag.
 */
package com.draralio.sdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.draralio.sdk.common.util.FSDevice;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.common.util.FSUdid;
import com.draralio.sdk.entity.MediaInfo;
import com.draralio.sdk.net.Urls;

public class YLReport {

    private static YLReport instance;

    private final static String TAG = YLReport.class.getSimpleName();

    private final static String BASE_PATH = "/log?";

    private ReportRequest mRequest;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static YLReport instance() {
        if (instance == null) {
            instance = new YLReport();
        }
        return instance;
    }


    private YLReport() {
        mRequest = new ReportRequest();
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        ReportParam.instance().init(context);
        // A new load id is started each time init runs, after ReportParam has been given the
        // context.
        ReportParam.instance().newLoadId();

    }

    /**
     * 上报统一处理
     */
    public void report(EVENT event, ReportBody body) {
        if (event == null || body == null) {
            return;
        }
        // Seconds since the epoch; the same value goes into both the entity and the URL, so the
        // two are built from one timestamp.
        long ts = System.currentTimeMillis() / 1000;

        //构建上报的数据
        ReportEntity reportEntity = ReportParam.instance().getBaseEntity(event.getEventName(), ts);
        reportEntity.setBody(body);
        // Any throwable from sending is logged and swallowed, so report never throws to its
        // caller.
        try {
            mRequest.sendReport(getReportUrl(ts), reportEntity);
        } catch (Throwable e) {
            FSLogcat.e(TAG, "report cause error:" + event.eventName + " : " + e.getMessage());
            e.printStackTrace();
        }
    }

    public enum EVENT {
        ACTION("event/action"),
        VIDEO_SHOW("videoshow"),
        VIDEO_PLAY("videoplay"),
        VIDEO_BUFFER("videobuffer"),
        VIDEO_STUCK("videostuck"),
        VIDEO_VIDEODRAG("videodrag"),
        VIDEO_PLAY_TM("videoplaytm"),
        VIDEO_PAUSE("videopause"),
        AD_REPORT("adreport"),
        AD_SHOW("adshow"),
        AD_CLICK("adclick"),
        ;

        /**
         * Path-like name passed to ReportParam as the event of each report.
         */
        private String eventName;

        public String getEventName() {
            return eventName;
        }

        private EVENT(String eventName) {
            this.eventName = eventName;
        }
    }


    /**
     * 点击类型上报，目前不做任何处理
     */
    public void reportAction(String clickId, String aid, String clickType, String eventType, String msg) {

    }

    /**
     * 视频被点击的时候才上报
     *
     * @param partner 任务id
     */
    public void reportVideoClick(MediaInfo mediaInfo, String partner) {
        if (mediaInfo == null) {
            FSLogcat.w(TAG, "report video click , media info is null ");
            return;
        }
        VideoClickReportBody body = new VideoClickReportBody();
        body.setVideoid(mediaInfo.getVideo_id());
        body.setLogid(mediaInfo.getLog_id());
        body.setReferpage(mediaInfo.getReferpage());
        body.setTaskid(partner);
        // prid is set only when it is present, so an empty one leaves the body's default.
        if(!TextUtils.isEmpty(mediaInfo.getPrid())){
            body.setPrid(mediaInfo.getPrid());
        }

        // A click is sent under the VIDEO_PLAY event.
        report(EVENT.VIDEO_PLAY, body);
    }

    /**
     * 视频内容被展示的时候才上报，每条只上报一次
     */
    public void reportVideoShow(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            FSLogcat.w(TAG, "report video show , media info is null ");
            return;
        }
        if (mediaInfo.isReported()) {
            FSLogcat.w(TAG, "report video show , media info has reported ");
            return;
        }
        // The flag is set before sending, so a second call for the same MediaInfo returns early
        // even if this send fails.
        mediaInfo.setReported(true);
        VideoShowReportBody body = new VideoShowReportBody();
        body.setLogid(mediaInfo.getLog_id());
        body.setVideoid(mediaInfo.getVideo_id());
        body.setReferpage(mediaInfo.getReferpage());
        if(!TextUtils.isEmpty(mediaInfo.getPrid())){
            body.setPrid(mediaInfo.getPrid());
        }
        report(EVENT.VIDEO_SHOW, body);
    }


    /**
     * 构建上报地址
     */
    private String getReportUrl(long ts) { //ts=xxx&access_key=xxx&udid=xxx&m=xxx
        // m comes from ReportParam for the same ts; for ts 1000 the URL is the base report path
        // with /log? followed by ts=1000&access_key=..&udid=..&m=..
        String m = ReportParam.instance().getM(ts);
        String url = Urls.getReportUrl(BASE_PATH)
                + "ts=" + ts
                + "&access_key=" + FSDevice.Client.getAccessKey()
                + "&udid=" + FSUdid.getInstance().get()
                + "&m=" + m;
        return url;
    }


}
