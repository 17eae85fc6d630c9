package IxdaLor;

import java.util.List;
import java.util.Map;

/**
 * 一次网络任务的结果：任务号、状态码、响应头、响应内容（按本工程的习惯存为 requestId），出错时的说明
 */
public class TaskResult {
    private int taskId;
    private int statusCode;
    private String responseText;
    private Object requestId;
    private Map<String, List<String>> headers;
    private Map<String, Object> extras;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Empty when the task succeeded, otherwise why it failed.
     */
    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public Object getRequestId() {
        return requestId;
    }

    public void setRequestId(Object requestId) {
        this.requestId = requestId;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
