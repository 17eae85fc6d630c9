package IxdaLor;

import org.json.JSONObject;

/**
 * 背景音频的播放状态、时长和进度
 */
public class GetBackgroundAudioState extends JsApiHandler {
    public static final String NAME = "getBackgroundAudioState";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        service.getInterfaceManager().getBeaconManager().getDefaultPlayer().getStatus(resultCallback(service, callbackId));
    }
}
