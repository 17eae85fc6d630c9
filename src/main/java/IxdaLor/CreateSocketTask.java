package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * 连接 WebSocket；连上、收到消息、关闭和出错都经 onSocketTaskStateChange 通知小程序
 */
public class CreateSocketTask extends SyncJsApi {
    public static final String NAME = "createSocketTask";

    public static class OnSocketTaskStateChange extends JsEvent {
        public static final String NAME = "onSocketTaskStateChange";
    }

    @Override
    public String invokeSyncApp(final ServiceWebView service, JSONObject data) {
        final String socketTaskId = String.valueOf(WebSocketManager.IdGenerator.nextId());
        try {
            service.getInterfaceManager().getAudioManager().connect(data, socketTaskId, new WebSocketListener() {
                private void notify(String state, String key, Object value) {
                    Map<String, Object> event = new HashMap<>();
                    event.put("socketTaskId", socketTaskId);
                    event.put("state", state);
                    if (key != null) {
                        event.put(key, value);
                    }
                    new OnSocketTaskStateChange().setTargetPage(service).setData(event).dispatch();
                }

                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    notify("open", null, null);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    notify("message", "data", text);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    service.getInterfaceManager().getAudioManager().removeSocket(socketTaskId);
                    notify("close", "code", code);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    service.getInterfaceManager().getAudioManager().removeSocket(socketTaskId);
                    notify("error", "errMsg", String.valueOf(t.getMessage()));
                }
            });
        } catch (IllegalArgumentException e) {
            return buildResult("fail:invalid url", null);
        }
        Map<String, Object> ret = new HashMap<>();
        ret.put("socketTaskId", socketTaskId);
        return buildResult("ok", ret);
    }
}
