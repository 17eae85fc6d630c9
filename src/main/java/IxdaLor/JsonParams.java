package IxdaLor;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsApi 参数里的二进制数据：JS 端把 ArrayBuffer 放在 __nativeBuffers__ 里以 base64 传递
 */
public class JsonParams {

    static final String NATIVE_BUFFERS = "__nativeBuffers__";

    /**
     * Moves each {key, base64} entry of __nativeBuffers__ into data as a base64 string; a call
     * that names no encoding then gets "base64", so the bytes are decoded as they were sent.
     */
    public static void check(JSONObject data) {
        JSONArray buffers = data.optJSONArray(NATIVE_BUFFERS);
        if (buffers == null) {
            return;
        }
        try {
            for (int i = 0; i < buffers.length(); i++) {
                JSONObject buffer = buffers.optJSONObject(i);
                if (buffer != null && buffer.has("key")) {
                    data.put(buffer.optString("key"), buffer.optString("base64"));
                    if (!data.has("encoding")) {
                        data.put("encoding", "base64");
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error("JsonParams", e);
        }
        data.remove(NATIVE_BUFFERS);
    }

    /**
     * Replaces each ByteBuffer value of map by a {key, base64} entry of __nativeBuffers__.
     */
    public static void fill(Map map) {
        List<Map<String, Object>> buffers = new ArrayList<>();
        Iterator<Map.Entry> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            if (entry.getValue() instanceof ByteBuffer) {
                Map<String, Object> buffer = new HashMap<>();
                buffer.put("key", entry.getKey());
                buffer.put("base64", Base64.encodeToString(CharsetRegistry.bytes((ByteBuffer) entry.getValue()), Base64.NO_WRAP));
                buffers.add(buffer);
                iterator.remove();
            }
        }
        if (!buffers.isEmpty()) {
            map.put(NATIVE_BUFFERS, new JSONArray(buffers));
        }
    }
}
