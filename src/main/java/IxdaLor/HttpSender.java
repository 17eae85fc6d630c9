package IxdaLor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking GET requests of the feed; the caller runs them off the main thread. The second
 * argument tags the request.
 */
public class HttpSender {

    public interface Callback {
        void onFailure();

        void onComplete(int statusCode, String result);
    }

    public interface HttpCallback {
        void onError(int code, String desc);

        void onComplete();
    }

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private static Response execute(String url, Object tag) throws IOException {
        return client.newCall(new Request.Builder().url(url).tag(tag).build()).execute();
    }

    public static void request(String url, Object tag, Callback callback) {
        try (Response response = execute(url, tag)) {
            callback.onComplete(response.code(), response.body() == null ? "" : response.body().string());
        } catch (Exception e) {
            callback.onFailure();
        }
    }

    public static String requestSync(String url, Object tag) {
        try (Response response = execute(url, tag)) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String send(String url, Object tag, HttpCallback callback) {
        String body = "";
        try (Response response = execute(url, tag)) {
            if (response.isSuccessful() && response.body() != null) {
                body = response.body().string();
            } else {
                callback.onError(response.code(), response.message());
            }
        } catch (Exception e) {
            callback.onError(-1, String.valueOf(e.getMessage()));
        }
        callback.onComplete();
        return body;
    }
}
