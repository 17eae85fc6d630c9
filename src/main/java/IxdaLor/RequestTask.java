/*
 * Runs one ResponseRecord as an HTTP call. The record's title goes to the HttpRequest constructor,
 * its path becomes the body, its type is read as a JSON object of headers, and a referer header is
 * built from its content and body. The response callback follows 301 and 302 by re-running
 * performRequest and reads error bodies as text. It passes the success stream to the
 * ResponseCallback unread, so the listener must consume and close it.
 */
package IxdaLor;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request from ResponseRecord and passes the result to the callback.
 */
public class RequestTask extends BaseTask{

    private ResponseRecord request2 = null;
    private ResponseCallback callback;

    public RequestTask(ResponseRecord requestInfo) {
        this.request2 = requestInfo;
    }

    private void performRequest(ResponseRecord request) {
        HttpRequest.ResponseCallback httpCallback = new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(KeyValueStore call, HttpResponse response) {
                ResponseRecord requestInfo = request;
                // All handling, redirects included, sits inside this check, so with no listener a
                // response is dropped and no redirect is followed.
                if (callback != null) {
                    TaskResult requestTaskResult = new TaskResult();
                    requestTaskResult.setExtras(requestInfo.getParams());
                    // The response text stays empty unless an error body, an IO message or the
                    // redirect-limit message is set.
                    requestTaskResult.setTaskId(requestInfo.getCode());

                    InputStream inputStream = null;

                    int statusCode = response.getStatusCode();
                    requestTaskResult.setStatusCode(statusCode);
                    try {
                        if (statusCode == 301 || statusCode == 302)  {
                            // redirectCount is not reset anywhere in this file, so it counts every
                            // redirect across re-runs of this task. Redirects 1 to 20 each re-run
                            // the request; the 21st reports status 301 or 302 with the limit
                            // message and a null stream.
                            redirectCount++;

                            if (redirectCount > 20) {
                                requestTaskResult.setResponseText("Redirected too many times.");
                            } else {
                                // The title, which the HttpRequest constructor receives, is
                                // replaced with the response's getEncoding value before the
                                // re-run.
                                request.setTitle(response.getEncoding());

                                performRequest(request);
                                return;
                            }
                        } else if (statusCode >= 400 && statusCode < 600) {
                            InputStream errorStream = response.getErrorStream();
                            requestTaskResult.setResponseText(readStream(errorStream));
                        } else {
                            // The stream is neither read nor closed here; ownership passes to the
                            // callback.
                            inputStream = response.getStream();
                        }
                    } catch (IOException ex) {
                        requestTaskResult.setResponseText(ex.getMessage());
                    }

                    requestTaskResult.setHeaders(response.getTrailers());

                    if (callback != null) {
                        callback.onResponse(requestTaskResult, inputStream);
                    }
                }
            }

            @Override
            public void onError(KeyValueStore call, int code) {
                if (callback != null) {
                    TaskResult requestTaskResult = new TaskResult();
                    requestTaskResult.setExtras(request.getParams());
                    requestTaskResult.setTaskId(request.getCode());
                    requestTaskResult.setStatusCode(code);
                    callback.onResponse(requestTaskResult, null);
                }
            }
        };
        HttpRequest httpRequest = new HttpRequest(request.getTitle(), httpCallback);
        // A path of exactly "{}" counts as no body, so an empty JSON object is never sent.
        if (!TextUtils.isEmpty(request.getPath()) && !"{}".equals(request.getPath())) {
            httpRequest.setBody(request.getPath().getBytes());
        }

        String contentText = request.getType();
        if (!TextUtils.isEmpty(contentText)) {
            try {
                JSONObject contentObject = new JSONObject(contentText);
                Iterator keys = contentObject.keys();
                // Headers added before a JSONException stay on the request, and a type string that
                // fails to parse adds none.
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = contentObject.getString(key);
                    httpRequest.addHeader(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        httpRequest.getParams().setEnabled(false);
        String referer = String.format("https://servicewechat.com/%s/%s/page-frame.html", request.getContent(), request.getBody());
        httpRequest.addHeader("referer",  referer);

        httpRequest.setStatusCode(60000);
        httpRequest.setErrorCode(60000);

        httpRequest.execute();
    }

    @Override
    public void run() {
        if (request2 != null) {
            performRequest(request2);
        }
    }

    public void setListener(ResponseCallback listener) {
        callback = listener;
    }

    // 回调接口定义
    public interface ResponseCallback<T> {

        void onResponse(TaskResult requestTaskResult, T result);

    }
}
