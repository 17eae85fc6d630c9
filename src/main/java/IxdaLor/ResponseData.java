/*
 * Holds the result of one request: status code, content length, response text, request id, headers
 * and an extras map, each stored and read through plain accessors.
 */
package IxdaLor;

import java.util.List;
import java.util.Map;

public class ResponseData {
    private int statusCode;
    /**
     * Set separately from responseText, so the two are not tied to each other.
     */
    private int contentLength;
    private String responseText;
    private String requestId;
    /**
     * Stays null until setExtras is called; like headers, it keeps the reference passed in.
     */
    private Map<String, Object> extras = null;
    private Map<String, List<String>> headers;

    public String getRequestId() {
        return requestId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public String getResponseText() {
        return responseText;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public int getContentLength() {
        return contentLength;
    }
}
