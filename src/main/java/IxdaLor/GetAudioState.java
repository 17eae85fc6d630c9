package IxdaLor;

import org.json.JSONObject;

/**
 * 音频的播放状态、时长和进度
 */
public class GetAudioState extends JsApiHandler {
    public static final String NAME = "getAudioState";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        AudioPlayer player = service.getInterfaceManager().getBeaconManager().getPlayer(data.optString("audioId"));
        if (player == null) {
            sendMessage(service, callbackId, "fail:no player");
        } else {
            player.getStatus(resultCallback(service, callbackId));
        }
    }
}
