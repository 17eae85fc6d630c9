/*
 * Wraps an optional map of HTTP header names to values, where isEmpty treats a null map the same
 * as an empty one.
 */
package IxdaLor;

import java.util.Map;

// Http请求头
public class HttpHeaders {
    private Map<String, String> headers;

    @Override
    public String toString() {
        return "HttpHeaders{" +
                "headers=" + headers +
                '}';
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isEmpty() {
        return headers == null || headers.isEmpty();
    }

}
