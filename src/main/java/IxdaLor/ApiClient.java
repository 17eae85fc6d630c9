/*
 * Builds one shared OkHttp and Retrofit client whose requests pass through a chain of
 * interceptors. Default headers are attached first. Signing then appends device, version, expiry,
 * nonce and signature parameters to URLs of the service's hosts, and for shopping hosts also
 * writes them into the form or JSON body. The body is then gzip-compressed, and in the host
 * package each request is timed for an HTTP monitor. The holder builds the client once and callers
 * use the public api field; productName is shared state that the signing interceptor reads when a
 * request runs, and every getInstance call clears it.
 */
package IxdaLor;

import android.os.Build;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.utils.GlobalConfig;

import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.dralerio.weapp.engine.WeApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Read by SignatureInterceptor when each request actually runs, not when it is enqueued; a
     * blank value makes it send the fixed default product name instead.
     */
    String productName;

    /**
     * Initialization-on-demand holder: the JVM initialises InstanceHolder lazily and only once, on
     * the first getInstance call, so the constructor runs a single time without explicit locking.
     */
    static class InstanceHolder {
        public static ApiClient instance = new ApiClient();
    }

    private ApiClient() {
        // Must run before Retrofit is built, because the builder reads httpClient and
        // Retrofit.Builder.client rejects a null client.
        this.buildHttpClient();
        api = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl("https://conf.boxservice.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * 获得单例对象
     *
     * @return instance
     */
    public static ApiClient getInstance() {
        // Every call clears productName, so a name set through setProductName lasts only until the
        // next getInstance call anywhere in the app, including the call that setProductName itself
        // makes just before assigning.
        InstanceHolder.instance.productName = "";
        return InstanceHolder.instance;
    }

    public ApiClient setProductName(String productName) {
        // A blank argument leaves productName unchanged; returning the singleton lets a caller
        // chain getInstance().setProductName(name).api in one expression.
        if ( !StringUtils.isBlank(productName) ) {
            getInstance().productName = productName;
        }
        return InstanceHolder.instance;
    }

    private OkHttpClient httpClient;
    public ApiService api;

    public void buildHttpClient() {
        // This guard makes the method idempotent, so a later call keeps the existing client and
        // any change to the interceptor list only affects the first build.
        if (this.httpClient != null) {
            return;
        }
        // Application interceptors run in the order they are added: headers first, then
        // SignatureInterceptor rewrites the URL and body, then GzipInterceptor compresses the
        // final body. If signing ran after gzip, the JSON branch would read compressed bytes. The
        // timeouts are 5 s to connect and 7 s per read.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(7000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new SignatureInterceptor())
                .addInterceptor(new GzipInterceptor())
                .retryOnConnectionFailure(true);

        try {
            // The monitor is attached only when PluginManager2 reports the host package; an
            // exception from that lookup is printed, and the client is still built without the
            // monitor.
            if ( "c.l.a".equals(PluginManager2.getInstance().getPackageName())) {
                builder.addInterceptor(new BoxInterceptor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.httpClient = builder.build();
    }

    final class GzipInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Requests that already declare a Content-Encoding are not compressed a second time,
            // and bodiless requests such as GET pass through unchanged.
            if (request.body() == null || request.header("Content-Encoding") != null) {
                return chain.proceed(request);
            }

            Request newRequest = request.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(request.method(), gzip(request.body()))
                    .build();
            return chain.proceed(newRequest);
        }

        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    // -1 tells OkHttp the length is unknown, because the compressed size is only
                    // known after writing, so the body is sent with chunked transfer encoding.
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink flushes the deflater and writes the gzip trailer;
                    // without this the server would receive a truncated stream.
                    gzipSink.close();
                }
            };
        }

    }

    /**
     * Writes one set of common fields into the form builder, the map, or both, whichever is
     * non-null. FormBody.Builder.add appends, so a field already present in the form appears
     * twice, while map.put overwrites any key the JSON body already had. The sign value uses the
     * same path, expiry and nonce as the query string, so both copies carry the same signature.
     */
    private static void addCommonParams(ApiClient apiClient, FormBody.Builder fb, HashMap map,
                                        String cts, String nonceStr, String path, String traceId) {

        if (fb != null) {
            fb.add("version_name", GlobalConfig.getInstance().getVersionName())
                    .add("device_id", GlobalConfig.getInstance().getDeviceId())
                    .add("channel_name", GlobalConfig.getInstance().getChannelName())
                    .add("et", cts)
                    .add("device_serial", GlobalConfig.getInstance().getDeviceSerial())
                    .add("nonce_str", nonceStr)
                    .add("box_pkg_name", "c.l.a")
                    .add("min_app_engine_version", WeApp.getVersionName())
                    .add("sign", GlobalConfig.getInstance().sign(path, cts, nonceStr))
                    .add("trace_id", traceId)
                    .add("platform_name", "c.l.a")
                    .add("platform_version", GlobalConfig.getInstance().getVersionName())
                    .add("product_version", "3.9")
                    .add("os_version", GlobalConfig.getInstance().getOsVersion())
                    .add("os_name", "android")
                    .add("device_type", GlobalConfig.getInstance().getDeviceType())
                    .add("session_id", BoxTracker.getSessionId())
                    .add("network_type", NetworkUtils.getNetworkType(AppBoxApplication.getAppContext()));


        }
        if (map != null) {
            map.put("version_name", GlobalConfig.getInstance().getVersionName());
            map.put("device_id", GlobalConfig.getInstance().getDeviceId());
            map.put("channel_name", GlobalConfig.getInstance().getChannelName());
            map.put("et", cts);
            map.put("device_serial", GlobalConfig.getInstance().getDeviceSerial());
            map.put("nonce_str", nonceStr);
            map.put("box_pkg_name", "c.l.a");
            map.put("min_app_engine_version", WeApp.getVersionName());
            map.put("sign", GlobalConfig.getInstance().sign(path, cts, nonceStr));
            map.put("trace_id", traceId);
            map.put("platform_name", "c.l.a");
            map.put("platform_version", GlobalConfig.getInstance().getVersionName());
            map.put("product_version", "3.9");
            map.put("os_version", GlobalConfig.getInstance().getOsVersion());
            map.put("os_name", "android");
            map.put("device_type", GlobalConfig.getInstance().getDeviceType());
            map.put("network_type", NetworkUtils.getNetworkType(AppBoxApplication.getAppContext()));
            map.put("session_id", BoxTracker.getSessionId());
        }
    }

    class SignatureInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request originRequest = chain.request();
            // The signature input is the path of the original URL, taken before any query
            // parameters are added, together with the expiry and the nonce.
            String path = originRequest.url().url().getPath();
            // et is an expiry time in Unix seconds, five minutes ahead: at 1,000,000 ms it is 1000
            // + 300, giving "1300".
            String cts = "" + (System.currentTimeMillis() / 1000 + 300);
            HttpUrl originHttpUrl = originRequest.url();
            String url = originHttpUrl.url().toString();
            // Scheme and host are copied from the original URL, so only the query parameters added
            // below change it.
            HttpUrl.Builder builder = originHttpUrl.newBuilder().scheme(originHttpUrl.scheme()).host(originHttpUrl.host());

            // A fresh random nonce for each request is used both inside sign and as the nonce_str
            // parameter.
            String nonceStr = UUID.randomUUID().toString();
            String traceId = "";
            // This matches substrings of the whole URL text, query included, so any URL that
            // mentions one of these hosts or addresses gets the parameters. Other URLs still reach
            // the final proceed, with the URL unchanged.
            if (url.contains("boxservice.example")
                    || url.contains("203.0.113.11")
                    || url.contains("203.0.113.12")
                    || url.contains("10.0.10.211")
                    || url.contains("203.0.113.13")
                    || url.contains("203.0.113.14")
                    ) {
                builder
                        .addQueryParameter("version_name", GlobalConfig.getInstance().getVersionName())
                        .addQueryParameter("device_id", GlobalConfig.getInstance().getDeviceId())
                        .addQueryParameter("channel_name", GlobalConfig.getInstance().getChannelName())
                        .addQueryParameter("et", cts)
                        .addQueryParameter("device_serial", GlobalConfig.getInstance().getDeviceSerial())
                        .addQueryParameter("nonce_str", nonceStr)
                        .addQueryParameter("phone_brand", Build.BRAND)
                        .addQueryParameter("phone_model", Build.MODEL)
                        .addQueryParameter("box_pkg_name", "c.l.a")
                        .addQueryParameter("min_app_engine_version", WeApp.getVersionName())
                        .addQueryParameter("sign", GlobalConfig.getInstance().sign(path, cts, nonceStr))
                        .addQueryParameter("oaid", GlobalConfig.getInstance().getOaid())
                        .addQueryParameter("device_type", GlobalConfig.getInstance().getDeviceType())
                        .addQueryParameter("network_type", NetworkUtils.getNetworkType(AppBoxApplication.getAppContext()))
                        .addQueryParameter("os_version", GlobalConfig.getInstance().getOsVersion());
                try {
                    // User id, yid and coordinates are added only in the host package; an
                    // exception here is printed, and the parameters after this block are still
                    // added.
                    if ( TextUtils.equals(PluginManager2.getInstance().getPackageName(), "c.l.a")) {
                        builder.addQueryParameter("user_id", UserManager.getInstance().getUserId())
                                .addQueryParameter("yid", UserManager.getInstance().getYid());
                        builder.addQueryParameter("Latitude", GlobalConfig.getInstance().latitude);
                        builder.addQueryParameter("Longitude", GlobalConfig.getInstance().longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (url.contains("behaviors/activate_free_flow")
                        || url.contains("register/submit")
                        || url.contains("behaviors/extract_cash")
                        || url.contains("login/sms_submit")
                        || url.contains("login/password_submit")
                        || url.contains("login/tourists_bind_phone")) {
                }

                // traceId stays empty unless one of these prefixes matches; when set, it is a UUID
                // with the dashes removed, which leaves 32 hex characters.
                if (url.contains("https://api.shopping.boxservice.example/")
                        || url.contains("https://flashshopping-test.boxservice.example/")
                        || url.contains("https://feed.api.boxservice.example/v2/new_first_page_info")
                        || url.contains("https://feed.api.boxservice.example/v2/new_first_page_I_info")
                        ) {
                    traceId = UUID.randomUUID().toString().trim().replaceAll("-", "");
                    builder.addQueryParameter("trace_id", traceId)
                            .addQueryParameter("platform_name", "c.l.a")
                            .addQueryParameter("platform_version", GlobalConfig.getInstance().getVersionName())
                            .addQueryParameter("product_version", "3.9")
                            .addQueryParameter("os_name", "android")
                            .addQueryParameter("session_id", BoxTracker.getSessionId())
                            .addQueryParameter("circle_flag", AppConfigManager.shouldHideRedPacket() ? "0" : "1");
                }


                // This checks the raw URL text, so an existing product_name parameter, or that
                // substring anywhere in the URL, suppresses the added one.
                if (!url.contains("product_name")) {
                    if (StringUtils.isBlank(productName)) {
                        builder.addQueryParameter("product_name", "guangyiguang");
                    } else {
                        builder.addQueryParameter("product_name", productName);
                    }
                }

                builder.addQueryParameter("session_id", BoxTracker.getSessionId());

            }
            try {
                // Only the shopping hosts get their body rewritten; every other request reaches
                // the final proceed with just the new URL.
                if (url.contains("https://api.shopping.boxservice.example/")
                        || url.contains("https://flashshopping-test.boxservice.example/")) {

                    // Form bodies are rebuilt field by field from the encoded names and values, so
                    // their existing percent-encoding is kept rather than encoded again.
                    if (originRequest.body() instanceof FormBody) {
                        FormBody.Builder fb = new FormBody.Builder();
                        FormBody body = (FormBody) originRequest.body();
                        if (body != null) {
                            for (int i = 0; i < body.size(); i++) {
                                fb.addEncoded(body.encodedName(i), body.encodedValue(i));
                            }
                        }
                        //添加公共参数
                        addCommonParams(ApiClient.this, fb, null, cts, nonceStr, path, traceId);

                        Request finalRequest = originRequest.newBuilder()
                                .method(originRequest.method(), fb.build())
                                .url(builder.build())
                                .build();
                        okhttp3.Response response = chain.proceed(finalRequest);
                        return response;
                    } else {
                        // Any non-form body is read as UTF-8 JSON into a map. A null body, as on
                        // GET, throws a NullPointerException here; the RuntimeException catch
                        // swallows it, and the request falls through to the URL-only path.
                        final Buffer buffer = new Buffer();
                        originRequest.body().writeTo(buffer);
                        String requestData = buffer.readUtf8();
                        HashMap hashMap = JsonUtils.getInstance().fromJson(requestData, HashMap.class);
                        // If the JSON helper yields null, the new body contains only the common
                        // parameters.
                        if (hashMap == null) {
                            hashMap = new HashMap();
                        }

                        //添加公共参数
                        addCommonParams(ApiClient.this, null, hashMap, cts, nonceStr, path, traceId);

                        // The rebuilt body is always sent as JSON with an explicit UTF-8 media
                        // type, whatever its original type was.
                        String jsonStr = JsonUtils.getInstance().toJson(hashMap);
                        Request finalRequest = originRequest.newBuilder()
                                .method(originRequest.method(), RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr))
                                .url(builder.build())
                                .build();
                        okhttp3.Response response = chain.proceed(finalRequest);
                        return response;
                    }
                }
            } catch (RuntimeException e) {
            }

            // Reached by non-shopping URLs and after any RuntimeException above: the original body
            // is kept, and only the URL carries the added parameters.
            Request finalRequest = originRequest.newBuilder()
                    .method(originRequest.method(), originRequest.body())
                    .url(builder.build())
                    .build();
            String s = "" + builder.build().url();
            okhttp3.Response response = chain.proceed(finalRequest);
            return response;

        }

    }

    /**
     * Hands the URL, status and duration of each host request to the HTTP monitor.
     */
    final class BoxInterceptor implements Interceptor {
        /**
         * Created lazily on the first response, then reused for every later request through this
         * client.
         */
        private HttpMonitor monitor;

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The timing wraps proceed, so it covers the rest of the chain up to the response
            // headers but not the body download. If proceed throws, no sample is recorded. Because
            // this interceptor runs after signing, the recorded URL includes the added parameters.
            long start = System.currentTimeMillis();
            okhttp3.Response response = chain.proceed(request);
            if (monitor == null) {
                monitor = new HttpMonitor();
            }
            monitor.addData(new HttpMonitor.Sample(request.url().toString(), response.code(), System.currentTimeMillis() - start));
            return response;
        }
    }

    class HeaderInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // addHeader appends rather than replaces, so a value the caller set earlier is kept
            // alongside these. The Cookie value comes from CommonParams on every request.
            Request request = chain.request().newBuilder()
                    .addHeader("User-Agent", GlobalConfig.getInstance().getUserAgent())
                    .addHeader("Accept-Charset", "UTF-8")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Accept", "*/*")
                    .addHeader("Cookie", CommonParams.getCommonParams())
                    .build();
            return chain.proceed(request);
        }

    }
}
