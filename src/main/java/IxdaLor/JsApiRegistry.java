/*
 * Puts a JsApi handler into a caller-supplied map under its own name.
 */
package IxdaLor;

import android.text.TextUtils;

import java.util.Map;

/**
 * 按名字登记 JsApi，名字为空时抛出异常
 */
public class JsApiRegistry {
    public static void register(Map<String, JsApiBase2> operations, JsApiBase2 handler) {
        // A null or empty name throws a RuntimeException. A repeated name replaces the earlier
        // handler.
        if (TextUtils.isEmpty(handler.getName())) {
            throw new RuntimeException(handler.getClass() + " unknow jsapi name");
        } else {
            operations.put(handler.getName(), handler);
        }
    }
}
