/*
 * Keeps OkHttp web sockets keyed by caller-chosen ids, all opened through one client with
 * 30-second connect and 60-second read and write timeouts. connect replaces any socket under the
 * same id, builds request headers from the params' "header" object, and stores the new socket
 * wrapped so its open state can be queried. closeAll closes every socket but leaves the map
 * entries, which removeSocket drops.
 */
package IxdaLor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

public class WebSocketManager {
    private Map<String, WebSocketWrapper> sockets = new HashMap<>();

    private OkHttpClient client;

    public WebSocketManager() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS);

        client = builder.build();
    }

    private Map<String, String> parseHeaders(JSONObject params) {
        Map<String, String> headers = new HashMap<>();

        try {
            JSONObject header = params.optJSONObject("header");
            if (header != null) {
                Iterator<String> keys = header.keys();

                while (keys.hasNext()) {
                    String name = keys.next();
                    // Referer is dropped in any letter case, and names are lowercased. So "Accept"
                    // and "accept" collapse into one entry holding whichever value is iterated
                    // last.
                    if (name != null && !"referer".equalsIgnoreCase(name)) {
                        String value = header.getString(name);

                        name = name.toLowerCase();
                        headers.put(name, value);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway returns the headers read so far rather than none.
            Logger.error("WebSocketManager", "get header error, exception : " + e.getMessage());
        }

        return headers;

    }

    public WebSocket getSocket(String socketId) {
        if (TextUtils.isEmpty(socketId)) {
            return null;
        }

        return sockets.get(socketId);
    }

    /*
     * 关闭所有webSocket
     * */
    public void closeAll() {
        if (sockets != null && sockets.size() > 0){
            for (Map.Entry<String, WebSocketWrapper> entry : sockets.entrySet()) {
                WebSocket webSocket = entry.getValue();
                if(webSocket != null){
                    webSocket.close(1000, null);
                }
            }
        }

    }

    public void connect(JSONObject params, String socketId, WebSocketListener listener) {
        WebSocket existedSocket = sockets.get(socketId);
        if (existedSocket != null) {
            // Code 1000 is a normal closure. OkHttp closes asynchronously, so the old listener can
            // still get callbacks after the new socket is stored.
            existedSocket.close(1000, "");

            sockets.remove(socketId);
        }

        String url = params.optString("url");
        Map<String, String> headers = parseHeaders(params);

        Headers headers1 = Headers.of(headers);
        Request request = new Request
            .Builder()
            .url(url)
            .headers(headers1)
            .build();

        WebSocket webSocket = client.newWebSocket(request, listener);
        sockets.put(socketId, new WebSocketWrapper(webSocket));
    }

    public static class IdGenerator {
        private static AtomicInteger id = new AtomicInteger(1);

        /**
         * The counter starts at 1 and incrementAndGet adds before returning, so the first id
         * handed out is 2.
         */
        public static int nextId() {
            return id.incrementAndGet();
        }
    }

    public void removeSocket(String socketId) {
        sockets.remove(socketId);
    }
}
