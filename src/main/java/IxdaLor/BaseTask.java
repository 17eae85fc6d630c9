/*
 * Runs one HTTP request described by a ResponseRecord and reports the outcome through a
 * RequestCallback. run hands the stored record to performRequest. performRequest maps the record's
 * method name to a method code, copies in the body, the JSON-encoded headers and a referer header,
 * and executes an HttpRequest. The response callback packs the status, body text, headers, params
 * and code into a TaskResult. A 301 or 302 instead rewrites the record's title from the response
 * and calls performRequest again, counting hops in redirectCount. setListener must be called
 * before a response arrives: while the listener is null, onResponse delivers nothing and follows
 * no redirect.
 */
package IxdaLor;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTask implements Runnable {
    private final int maxRedirects;
    private RequestCallback listener;
    private ResponseRecord request;
    /**
     * Counts the redirects followed over the task's whole life; only the constructors reset it, so
     * running the same task twice shares one budget of 20.
     */
    protected int redirectCount;

    public void setListener(RequestCallback defListener) {
        this.listener = defListener;
    }

    /**
     * Pre-increments the task's counter and returns the new value, e.g. 0 becomes 1 on the first
     * redirect.
     */
    static int incrementRedirects(BaseTask task) {
        int i = task.redirectCount + 1;
        task.redirectCount = i;
        return i;
    }

    public BaseTask(ResponseRecord request) {
        this.redirectCount = 0;
        this.maxRedirects = 20;
        this.request = request;
    }

    /**
     * Leaves request null, so run on a task built this way returns without any callback.
     */
    public BaseTask() {
        this.redirectCount = 0;
        this.maxRedirects = 20;
    }

    /**
     * Called again for each redirect, so each hop builds a fresh HttpRequest from the same record
     * after it has been changed.
     */
    private void performRequest(final ResponseRecord request) {
        if (request != null) {
            // The method name is read from getUrl and upper-cased, so "post" and "POST" both map
            // to 1.
            String upperCase = request.getUrl().toUpperCase();
            // HTTP method name to request method code; OPTIONS and unknown methods use 3
            int method = 3;
            switch (upperCase) {
                case "GET":
                    method = 0;
                    break;
                case "POST":
                    method = 1;
                    break;
                case "HEAD":
                    method = 2;
                    break;
                case "PUT":
                    method = 4;
                    break;
                case "DELETE":
                    method = 5;
                    break;
                case "TRACE":
                    method = 6;
                    break;
                case "OPTIONS":
                default:
                    break;
            }
            // getTitle supplies the target passed to HttpRequest; a redirect replaces it before
            // this method is entered again.
            HttpRequest httpRequest = new HttpRequest(request.getTitle(), (byte) method, new HttpRequest.ResponseCallback() {
                @Override
                public void onError(KeyValueStore httpCall, int statusCode) {
                    // A transport error gives a result holding only text such as "errCode=5" for
                    // statusCode 5, with no task id, extras or status code set.
                    TaskResult result = new TaskResult();
                    StringBuilder sb = new StringBuilder();
                    sb.append("errCode=");
                    sb.append(statusCode);
                    result.setResponseText(sb.toString());
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }

                @Override
                public void onResponse(KeyValueStore httpCall, HttpResponse httpResponse) {
                    if (listener != null) {
                        TaskResult result = new TaskResult();
                        result.setExtras(request.getParams());
                        result.setTaskId(request.getCode());
                        String readStream = "";
                        int responseCode = httpResponse.getStatusCode();
                        result.setStatusCode(responseCode);
                        try {
                            // The counter is bumped first, so hops 1 through 20 are followed; on
                            // the 21st 301 or 302 the count is 21, and the result carries the "too
                            // many" text and an empty body.
                            if (responseCode == 301 || responseCode == 302) {
                                incrementRedirects(BaseTask.this);
                                if (redirectCount <= 20) {
                                    // The new target comes from the response's getEncoding value.
                                    // Returning here means the listener only hears about the final
                                    // hop.
                                    request.setTitle(httpResponse.getEncoding());
                                    BaseTask.this.performRequest(request);
                                    return;
                                }
                                result.setResponseText("Redirected too many times.");
                            } else {
                                // Bodies for statuses 400 to 599 come from the error stream; every
                                // other status reads the normal stream.
                                if (responseCode >= 400 && responseCode < 600) {
                                    readStream = BaseTask.this.readStream(httpResponse.getErrorStream());
                                } else {
                                    readStream = BaseTask.this.readStream(httpResponse.getStream());
                                }
                            }
                        } catch (IOException e) {
                            // A read failure leaves readStream empty, so the exception message
                            // goes into responseText and the body field stays "".
                            result.setResponseText(e.getMessage());
                        }
                        // The decoded body text is stored through setRequestId, not
                        // setResponseText.
                        result.setRequestId(readStream);
                        result.setHeaders(httpResponse.getTrailers());
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                }
            });
            // A body is sent only when getPath is neither empty nor the literal "{}", so an empty
            // JSON object is never sent.
            if (!TextUtils.isEmpty(request.getPath()) && !"{}".equals(request.getPath())) {
                httpRequest.setBody(request.getPath().getBytes());
            }
            // getType carries headers as a JSON object string; e.g. {"accept":"text/plain"} adds
            // one header, and malformed JSON is logged and no headers are added from it.
            String type = request.getType();
            if (!TextUtils.isEmpty(type)) {
                try {
                    JSONObject headers = new JSONObject(type);
                    Iterator keys = headers.keys();
                    while (keys.hasNext()) {
                        String name = (String) keys.next();
                        httpRequest.addHeader(name, headers.getString(name));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            httpRequest.getParams().setEnabled(false);
            // The referer is added after the caller's headers and is filled from getContent and
            // then getBody.
            httpRequest.addHeader("referer", String.format("https://servicewechat.com/%s/%s/page-frame.html", new Object[]{request.getContent(), request.getBody()}));
            httpRequest.setStatusCode(60000);
            httpRequest.setErrorCode(60000);
            httpRequest.execute();
        }
    }

    public void run() {
        ResponseRecord params = this.request;
        if (params != null) {
            performRequest(params);
        }
    }

    /**
     * Reads to the end in 4096-byte chunks and decodes all the bytes as UTF-8 in one go, so a
     * multi-byte character split across chunks still decodes correctly. An empty stream gives "",
     * and closing the stream is left to the caller.
     */
    protected String readStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            int read = inputStream.read(buffer);
            if (read == -1) {
                return new String(byteArrayOutputStream.toByteArray(), Charset.forName("UTF-8"));
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
    }

    /**
     * Receives every outcome: a normal response, an HTTP error body, redirect overflow, a read
     * failure or a transport error.
     */
    public interface RequestCallback {
        void onResult(TaskResult result);
    }
}
