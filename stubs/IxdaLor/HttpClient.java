// Stand-in for the mdad task SDK's HttpClient: GET and form POST requests on OkHttp, with the
// answer's body (or the error) handed to the callback on the main thread.
package IxdaLor;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(String url, TaskStateCallback callback) {
        send(new Request.Builder().url(url).build(), callback);
    }

    public static void sendRequest(String url, TaskStateCallback callback) {
        get(url, callback);
    }

    public static void post(String url, String postData, TaskStateCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), postData);
        send(new Request.Builder().url(url).post(body).build(), callback);
    }

    private static void send(Request request, final TaskStateCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                deliver(callback, false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful()) {
                    deliver(callback, true, body);
                } else {
                    deliver(callback, false, "http " + response.code());
                }
            }
        });
    }

    private static void deliver(final TaskStateCallback callback, final boolean success, final String result) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }
}
