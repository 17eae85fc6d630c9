package IxdaLor;

import org.json.JSONObject;

/**
 * 控制音频：播放、暂停、跳转、停止、销毁
 */
public class OperateAudio extends JsApiHandler {
    public static final String NAME = "operateAudio";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        AudioPlayerManager manager = service.getInterfaceManager().getBeaconManager();
        AudioPlayer player = getPlayer(manager, data);
        String type = data.optString("operationType");
        if (player == null) {
            sendMessage(service, callbackId, "fail:no player");
            return;
        } else if ("play".equals(type)) {
            player.startSource();
        } else if ("pause".equals(type)) {
            player.pause();
        } else if ("seek".equals(type)) {
            player.seekTo(data.optInt("currentTime"));
        } else if ("stop".equals(type)) {
            player.stop();
        } else if ("destroy".equals(type)) {
            manager.removePlayer(data.optString("audioId"));
        } else {
            sendFail(service, callbackId);
            return;
        }
        sendSuccess(service, callbackId);
    }

    AudioPlayer getPlayer(AudioPlayerManager manager, JSONObject data) {
        return manager.getPlayer(data.optString("audioId"));
    }
}
