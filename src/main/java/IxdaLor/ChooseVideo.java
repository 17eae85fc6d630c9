package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 从相册选视频，回传路径、时长、大小和宽高
 */
public class ChooseVideo extends JsApiHandler {
    public static final String NAME = "chooseVideo";

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, final int callbackId) {
        service.getInterfaceManager().getServiceBridge().chooseVideo(new VideoCallback() {
            @Override
            public void onSuccess(String path, int duration, long size, int height, int width) {
                Map<String, Object> result = new HashMap<>();
                result.put("tempFilePath", path);
                result.put("duration", duration);
                result.put("size", size);
                result.put("height", height);
                result.put("width", width);
                sendOk(service, callbackId, result);
            }

            @Override
            public void onError(String errMsg) {
                sendMessage(service, callbackId, "fail:" + errMsg);
            }
        }, data.optString("sourceType"), data.optInt("maxDuration", 60), data.optBoolean("compressed", true),
                service.getInterfaceManager().getInterfaceManager().getTmpDir());
    }
}
