/*
 * Builds request URLs for the content API. Each getter fills a map with its own parameters.
 * appendSignedParams then adds the client identity, a timestamp and a signature over all pairs,
 * and appends every pair to the endpoint. getH5DetailUrl differs: it joins its arguments directly,
 * with no timestamp or signature.
 */
package IxdaLor;

import android.content.Context;
import android.text.TextUtils;

import c.l.a.utils.GlobalConfig;

import java.util.HashMap;
import java.util.Map;

//用于产生不同的接口请求地址
public class ApiUrls {

    public static String BASE_URL = "https://yiyouliao.com";

    /**
     * Every endpoint ends in "?" because appendSignedParams starts each pair with "&", giving URLs
     * of the form ...list?&appkey=...
     */
    public static String APP_INFO_URL = BASE_URL + "/api-server/api/v1/app/info?";
    public static String NEWS_LIST_URL = BASE_URL + "/api-server/api/v1/info/raw/list?";
    public static String H5_DETAIL_URL = BASE_URL + "/h5/detail/?";

    public static String ACTION_UPLOAD_URL = BASE_URL + "/data/api/v1/dataupload/action?";
    public static String WYYL_DETAIL_URL = BASE_URL + "/api-server/api/v1/info/raw/detail?";
    public static String RECOMMEND_URL = BASE_URL + "/api-server/api/v1/info/raw/related?";
    // 获取整个频道列表
    public static String CHANNEL_LIST_URL = BASE_URL + "/api-server/api/v1/channel/list?";

    /**
     * 生成API签名接口
     *
     * @param paramsMap 参数Map表示
     * @param buff      StringBuilder表示url部分
     */
    public static void appendSignedParams(HashMap<String, Object> paramsMap, StringBuilder buff) {
        // A null map is replaced by a fresh one, so only the standard parameters are signed and
        // sent. A map that is passed in is changed in place.
        if (paramsMap == null) {
            paramsMap = new HashMap<>();
        }

        //添加appKey、platform、version、timestamp、signature参数项到paramsMap
        paramsMap.put("appkey", ApiConfig.APP_KEY);
        paramsMap.put("platform", ApiConfig.PLATFORM);
        paramsMap.put("version", ApiConfig.VERSION);
        // The millisecond timestamp changes the signature on every call, so two URLs built from
        // the same parameters differ.
        paramsMap.put("timestamp", System.currentTimeMillis());
        // Signing happens before "signature" is put, so the signature covers every other pair,
        // including the ones just added, but not itself.
        paramsMap.put("signature", ApiSigner.sign(paramsMap));

        // HashMap order is unspecified, so the query pairs can come out in any order; the
        // signature does not depend on that order because ApiSigner sorts by key. Values are
        // written as their string form, with no encoding step here.
        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            buff.append("&").append(key).append("=").append(value);
        }
    }

    public static String getNewsListUrl(Context ctx, String tag, int num, int group) {
        StringBuilder buff = new StringBuilder();
        buff.append(ApiUrls.NEWS_LIST_URL);

        //设置参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", DeviceUtils.getDeviceId(ctx));
        params.put("scene", "f"); //场景 为f
        params.put("channelTag", tag);
        params.put("num", num);
        params.put("group", group);
        // Location is only added when it is set, so requests without a location neither send nor
        // sign these keys.
        if(!TextUtils.isEmpty(GlobalConfig.getInstance().longitude)) {
            params.put("longitude", GlobalConfig.getInstance().longitude);
        }
        if(!TextUtils.isEmpty(GlobalConfig.getInstance().latitude)) {
            params.put("latitude", GlobalConfig.getInstance().latitude);
        }
        // appendSignedParams puts the same version again, so this entry is simply overwritten with
        // an equal value.
        params.put("version", ApiConfig.VERSION);

        ApiUrls.appendSignedParams(params, buff);

        ApiUrls.logUrl("getNewsListForTag", buff.toString());
        return buff.toString();
    }

    /**
     * 详情页地址
     */
    public static String getH5DetailUrl(Context ctx, String ctag, String dt, String id, String info, String it, String p, String rid, String st, String unid) {
        // Arguments are concatenated as they are, so a null argument shows up as the text "null".
        // The query carries the app key but no timestamp or signature, and ctx is not used.
        return H5_DETAIL_URL + "&id=" + id + "&ak=" + ApiConfig.APP_KEY + "&ctag=" + ctag + "&unid=" + unid + "&it=" + it + "&p=" + p + "&rid=" + rid + "&info=" + info + "&st=" + st + "&dt=" + dt +"&s=semi";
    }


    /**
     * 游乐详情页接口
     */
    public static String getWyylDetailUrl(Context ctx, String infoId, String producer, String recId) {
        StringBuilder buff = new StringBuilder();
        buff.append(ApiUrls.WYYL_DETAIL_URL);

        //设置参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", DeviceUtils.getDeviceId(ctx));
        params.put("version", ApiConfig.VERSION);
        params.put("infoId", infoId);
        params.put("producer", producer);
        params.put("recId", recId);

        ApiUrls.appendSignedParams(params, buff);

        String urlString = buff.toString();
        logUrl("getWyylDetailUrl", urlString);
        return urlString;
    }


    /**
     * 游乐相关阅读接口
     */
    public static String getRecommendUrl(Context ctx, String infoId, String infoType) {
        StringBuilder buff = new StringBuilder();
        buff.append(ApiUrls.RECOMMEND_URL);

        //设置参数
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", DeviceUtils.getDeviceId(ctx));
        params.put("scene", "r");
        params.put("infoId", infoId);
        params.put("infoType", infoType);
        params.put("attachPlatform", 1);
        if(!TextUtils.isEmpty(GlobalConfig.getInstance().longitude)) {
            params.put("longitude", GlobalConfig.getInstance().longitude);
        }
        if(!TextUtils.isEmpty(GlobalConfig.getInstance().latitude)) {
            params.put("latitude", GlobalConfig.getInstance().latitude);
        }
        params.put("version", ApiConfig.VERSION);

        ApiUrls.appendSignedParams(params, buff);

        String urlString = buff.toString();
        logUrl("getRecommendUrl", urlString);
        return urlString;
    }

    public static void logUrl(String methodName, String url) {
    }
}
