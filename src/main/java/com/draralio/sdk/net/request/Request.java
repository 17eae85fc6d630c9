/*
 * Base for the SDK's HTTP calls over the shared OkHttpClient from Net. request builds a GET with
 * query parameters and an optional host override, and post sends a JSON body. Both enqueue
 * asynchronously, read the body on OkHttp's callback thread, and then post the outcome through
 * MainHandler, where Callback.success or Callback.error runs. Only HTTP 200 counts as success, and
 * transport failures and unparsable URLs report code 100.
 */
package com.draralio.sdk.net.request;

import android.text.TextUtils;

import com.draralio.sdk.common.MainHandler;
import com.draralio.sdk.common.util.FSLogcat;
import com.draralio.sdk.net.Net;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class Request {

    public static final String TAG = "YLSDK.Request";

    protected void request(final String url, Map<String, String> parms, final Callback callback) {
        // A null host keeps the host already written in the URL.
        request(url, null, parms, callback);
    }

    protected void request(final String url, String host, Map<String, String> parms, final Callback callback) {
        // An empty or null URL only logs, and the callback is never invoked.
        if(TextUtils.isEmpty(url)) {
            FSLogcat.e(TAG, "request url is empty");
            return;
        }
        OkHttpClient mOkHttpClient  = Net.getInstance().getClient();

        HttpUrl httpUrl = HttpUrl.parse(url);
        // parse gives null for malformed or non-http(s) URLs, and the error is still posted
        // through MainHandler, so it arrives asynchronously just like network results.
        if (httpUrl == null) {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sendFail(url, 100, new Exception("url illegal"), callback);
                }
            });
            return;
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();
        if(parms != null) {
            // Each entry becomes a query parameter, and a null value is sent as an empty one, for
            // example {"pg": null} gives "pg=". HashMap keys have no fixed order, so the order of
            // the parameters can vary.
            for(String key : parms.keySet()) {
                Object serializable = parms.get(key);
                builder.addQueryParameter(key, (serializable == null ? "" : serializable.toString()));
            }
        }

        if (!TextUtils.isEmpty(host)) {
            // Only the host is replaced, while the scheme, port, path and the query added above
            // are kept.
            builder.host(host);
        }

        okhttp3.Request request = new okhttp3.Request.Builder().
                url(builder.build()).
                build();

        Call call = mOkHttpClient
                .newCall(request);

        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        sendFail(url, 100, e, callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() does blocking reads and consumes the body, so it runs here on OkHttp's
                // thread before the hop, even for non-200 responses.
                final String data = response.body().string();
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Any other code, such as 201 or 204, is reported as a failure carrying
                        // that HTTP code.
                        if (response.code() != 200) {
                            sendFail(url, response.code(), new Exception("net not avaialbe"), callback);
                        } else {
                            sendSuccess(data, callback);
                        }
                    }
                });
            }
        });
    }

    private void sendSuccess(String data, Callback callback) {
        if(callback != null) {
            callback.success(data);
        }
    }

    private void sendFail(String url, int code, Exception e, Callback callback) {
        // The error is logged only when a callback exists.
        if(callback != null) {
            FSLogcat.e(TAG, "request " + url +" cause error: code:" + code + ", errormsg:" + e.getMessage());
            callback.error(code, e.getMessage());
        }
    }

    /**
     * Unlike request there is no parse check, because OkHttp's Request.Builder.url throws
     * IllegalArgumentException for an invalid URL instead of reporting it through the callback.
     */
    protected void post(final String url, String data, final Callback callback) {
        if(TextUtils.isEmpty(url)) {
            FSLogcat.e(TAG, "request url is empty");
            return;
        }
        OkHttpClient mOkHttpClient  = Net.getInstance().getClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The data string is sent unchanged as a UTF-8 JSON body.
        RequestBody requestBody = FormBody.create(JSON, data);
        okhttp3.Request request = new okhttp3.Request.Builder().
                url(url).
                post(requestBody).
                build();
        Call call = mOkHttpClient
                .newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        sendFail(url, 100, e, callback);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String data = response.body().string();
                MainHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code() != 200) {
                            sendFail(url, response.code(), new Exception("net not avaialbe"), callback);
                        } else {
                            sendSuccess(data, callback);
                        }
                    }
                });
            }
        });
    }

    /**
     * Both methods are called from the Runnable posted through MainHandler, never directly on
     * OkHttp's thread.
     */
    public interface Callback {

        /**
         * use when success
         * @param data string data
         */
        void success(String data);

        /**
         * use when error
         * @param code http code
         * @param errorMsg http error message
         */
        void error(int code, String errorMsg);

    }

}
