package IxdaLor;

import okhttp3.WebSocket;

import org.json.JSONObject;

/**
 * 经 createSocketTask 建立的连接发送文本消息（send）或关闭连接（close）
 */
public class OperateSocketTask extends JsApiHandler {
    public static final String NAME = "operateSocketTask";

    @Override
    public void invokeService(ServiceWebView service, JSONObject data, int callbackId) {
        WebSocket socket = service.getInterfaceManager().getAudioManager().getSocket(data.optString("socketTaskId"));
        if (socket == null) {
            sendMessage(service, callbackId, "fail:socket not exists");
            return;
        }
        boolean done;
        if ("close".equals(data.optString("operationType"))) {
            done = socket.close(data.optInt("code", 1000), data.optString("reason"));
        } else {
            done = socket.send(data.optString("data"));
        }
        if (done) {
            sendSuccess(service, callbackId);
        } else {
            sendFail(service, callbackId);
        }
    }
}
