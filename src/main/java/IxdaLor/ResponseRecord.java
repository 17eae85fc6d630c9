/*
 * Describes one request to send: title, url, path, type, body, content, a numeric code and maps of
 * params and headers. TaskScheduler.submit overwrites code with the sequence number it returns, so
 * a code set before submission doesn't survive it.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

public class ResponseRecord {
    private String title;
    private String url;
    private String path;
    private String type;
    private String body;
    private String content;
    private int code;
    private Map<String, Object> params;
    private HashMap<String, String> headers;

    /**
     * Both maps start empty rather than null, so putParam and getParams work on a fresh record.
     */
    public ResponseRecord() {
        params = new HashMap<>();
        headers = new HashMap<>();
    }

    /**
     * Returns the live map, so the caller's changes show up in the record.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public String getTitle() {
        return title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getContent() {
        return content;
    }

    public String getBody() {
        return body;
    }
}
