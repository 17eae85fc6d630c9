/*
 * Sends one HTTP request on a shared cached thread pool through a single shared OkHttp client and
 * reports the result to a ResponseCallback. Callers set the url, the method code and an optional
 * body through a constructor, add headers or params, and then call execute. The worker turns the
 * method code into an OkHttp request, copies the headers, adds a default User-Agent if none was
 * given, and runs the call synchronously. A response with any status reaches onResponse wrapped in
 * HttpResponse, while any exception leads to onError with code 0; both callbacks run on the pool
 * thread.
 */
package IxdaLor;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpRequest {
    private boolean enabled;
    private String url;
    /**
     * The method code is matched in execute against 0 to 6; any other value ends in onError.
     */
    private int method;
    /**
     * Built from the url, this store is the object passed to both callbacks.
     */
    private KeyValueStore params;
    private byte[] body;
    /**
     * The worker thread reads these headers, so set them before execute; the map keeps one value
     * per key, and the last put wins.
     */
    private Map<String, String> headers;
    private ResponseCallback callback;
    private int statusCode;
    private int errorCode;
    /**
     * The cached pool starts a thread when none is idle and reuses idle ones; threads are named
     * NetworkTask-Thread-0, -1 and so on from a shared counter.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread ret = new Thread(r);
            ret.setName("NetworkTask-Thread-" + counter.getAndAdd(1));
            return ret;
        }
    });

    /**
     * While this is false the static block builds a plain client; when true, an interceptor logs
     * full request and response bodies.
     */
    private static boolean debugLogging = false;
    /**
     * All requests use this one client and share its connection pool and settings.
     */
    private static OkHttpClient httpClient;

    static {
        OkHttpClient client;
        if (debugLogging) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            client = new OkHttpClient.Builder()
                    .addInterceptor(loggingInterceptor)
                    .build();
        } else {
            client = new OkHttpClient();
        }
        httpClient = client;
    }

    public HttpRequest(String url, ResponseCallback responseCallback) {
        // Method code 0 makes this a GET request.
        this(url, (byte) 0, responseCallback);
    }

    public HttpRequest(String url, byte method, ResponseCallback responseCallback) {
        this.enabled = false;
        Logger.debug("lakeplugin", "url=" + url + ";mHttpMethodType=" + (int) method);
        this.url = url;
        // The byte widens to the int code; an out-of-range value is only caught when execute runs.
        this.method = method;
        this.callback = responseCallback;
        this.headers = new HashMap<>();
        params = new KeyValueStore(this.url);
    }

    public HttpRequest(String url, byte[] postBody, ResponseCallback responseCallback) {
        this.enabled = false;
        Logger.debug("lakeplugin", "url=" + url + ";mHttpMethodType=" + this.method);
        this.url = url;
        this.body = postBody;
        // Giving a body at construction fixes the method to POST, code 1.
        this.method = 1;
        this.callback = responseCallback;
        this.headers = new HashMap<>();
        params = new KeyValueStore(this.url);
    }

    public KeyValueStore getParams() {
        return params;
    }

    public HttpRequest setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public HttpRequest addHeader(String key, String value) {
        // Returns this so header and param calls can be chained before execute.
        this.headers.put(key, value);
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public HttpRequest setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public HttpRequest addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public void execute() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Everything below runs on a pool thread, and any exception, including the
                // RuntimeException for an unknown method code, is caught at the end.
                try {
                    // method codes: 0 GET, 1 POST, 2 HEAD, 3 OPTIONS, 4 PUT, 5 DELETE, 6 TRACE
                    Request.Builder requestBuild;
                    if (method == 0) {
                        requestBuild = new Request.Builder().url(url).get();
                    } else if (method == 1) {
                        requestBuild = new Request.Builder().url(url);
                        RequestBody postRequestBody;
                        // With a body, the media type comes from the Content-Type header; without
                        // one, an empty body is sent because OkHttp requires a body for POST and
                        // PUT.
                        if (body != null) {
                            String contentType = headers.get("Content-Type");
                            MediaType mediaType =
                                    MediaType.parse(contentType == null ? "UTF-8" : contentType);
                            postRequestBody = RequestBody.create(mediaType, body);
                        } else {
                            postRequestBody = RequestBody.create(null, new byte[0]);
                        }
                        requestBuild.post(postRequestBody);
                    } else if (method == 2) {
                        requestBuild = new Request.Builder().url(url).head();
                    } else if (method == 3) {
                        // OPTIONS and TRACE have no builder shortcut, so they go through method()
                        // with an empty body when none was set.
                        requestBuild = new Request.Builder().url(url);
                        if (body != null) {
                            String contentType = headers.get("Content-Type");
                            MediaType mediaType =
                                    MediaType.parse(contentType == null ? "UTF-8" : contentType);
                            RequestBody requestBody = RequestBody.create(mediaType, body);
                            requestBuild.method("OPTIONS", requestBody);
                        } else {
                            RequestBody requestBody = RequestBody.create(null, new byte[0]);
                            requestBuild.method("OPTIONS", requestBody);
                        }
                    } else if (method == 4) {
                        requestBuild = new Request.Builder().url(url);
                        RequestBody postRequestBody;
                        if (body != null) {
                            String contentType = headers.get("Content-Type");
                            MediaType mediaType =
                                    MediaType.parse(contentType == null ? "UTF-8" : contentType);
                            postRequestBody = RequestBody.create(mediaType, body);
                        } else {
                            postRequestBody = RequestBody.create(null, new byte[0]);
                        }
                        requestBuild.put(postRequestBody);
                    } else if (method == 5) {
                        requestBuild = new Request.Builder().url(url);
                        RequestBody postRequestBody;
                        // DELETE sends the body only when one was set and otherwise uses the
                        // bodiless form.
                        if (body != null) {
                            String contentType = headers.get("Content-Type");
                            MediaType mediaType =
                                    MediaType.parse(contentType == null ? "UTF-8" : contentType);
                            postRequestBody = RequestBody.create(mediaType, body);
                            requestBuild.delete(postRequestBody);
                        } else {
                            requestBuild.delete();
                        }
                    } else if (method == 6) {
                        requestBuild = new Request.Builder().url(url);
                        if (body != null) {
                            String contentType = headers.get("Content-Type");
                            MediaType mediaType =
                                    MediaType.parse(contentType == null ? "UTF-8" : contentType);
                            RequestBody requestBody = RequestBody.create(mediaType, body);
                            requestBuild.method("TRACE", requestBody);
                        } else {
                            RequestBody requestBody = RequestBody.create(null, new byte[0]);
                            requestBuild.method("TRACE", requestBody);
                        }
                    } else {
                        throw new RuntimeException();
                    }
                    for (String key : headers.keySet()) {
                        // addHeader throws IllegalArgumentException on characters OkHttp refuses,
                        // such as non-ASCII text; the value is then retried URL-encoded, so é
                        // becomes %C3%A9. A refused header name throws again and ends in onError.
                        try {
                            requestBuild.addHeader(key, headers.get(key));
                        } catch (IllegalArgumentException e) {
                            requestBuild.addHeader(key, URLEncoder.encode(headers.get(key), "UTF-8"));
                        }
                    }
                    // The default User-Agent is added only when no key exactly equals User-Agent;
                    // the lookup is case-sensitive, so a lowercase user-agent key leads to both
                    // being sent.
                    if (!headers.containsKey("User-Agent")) {
                        requestBuild.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 6.0.1; AOSP on angler Build/MTC20F; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/6.2 TBS/044034 Mobile Safari/537.36 MicroMessenger/6.6.5.1280(0x26060536) NetType/WIFI Language/zh_CN MicroMessenger/6.6.5.1280(0x26060536) NetType/WIFI Language/zh_CN");
                    }
                    Call call = httpClient.newCall(requestBuild.build());
                    // execute blocks this pool thread until the response arrives; an HTTP error
                    // status is not an exception and still reaches onResponse.
                    Response callResponse = call.execute();
                    // The response body is handed over as a stream rather than a byte array.
                    HttpResponse response = new HttpResponse(callResponse.body()
                            .byteStream());
                    response.setStatusCode(callResponse.code());
                    // When the body has a content type, it is stored through setReason.
                    if (callResponse.body().contentType() != null) {
                        response.setReason(callResponse.body().contentType().toString());
                    }
                    // The headers are passed as a multimap from name to values, and the same map
                    // is also given as the trailers.
                    response.setResponseHeaders(callResponse.headers().toMultimap());
                    response.setTrailers(callResponse.headers().toMultimap());
                    callback.onResponse(params, response);
                } catch (Exception e) {
                    Logger.error("lakeweapp", "NetWorkTask", e);
                    // Every failure, from an unknown method code to a network error, reports error
                    // code 0.
                    callback.onError(params, 0);
                }
            }
        });
    }

    /**
     * Receives the outcome of execute on the pool thread; both methods get the request's params
     * store.
     */
    public interface ResponseCallback {
        void onError(KeyValueStore keyValueStore, int errorCode);

        void onResponse(KeyValueStore keyValueStore, HttpResponse response);
    }

}
