package IxdaLor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shares a picture from the network through the system's share screens: the picture is fetched
 * first, then handed over with its title.
 */
public class IntentShareUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final OkHttpClient client = new OkHttpClient();

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Call call;

    private IntentShareUtils(Activity activity) {
        this.activity = activity;
    }

    public static IntentShareUtils create(Activity activity) {
        return new IntentShareUtils(activity);
    }

    /**
     * Lets the user pick the app to share with.
     */
    public void share(String imgUrl, String title, String from) {
        load(imgUrl, title, false);
    }

    /**
     * Shares to the WeChat timeline when WeChat is there, else lets the user pick.
     */
    public void shareBigPic(String imgUrl, String title, String from) {
        load(imgUrl, title, activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE) != null);
    }

    /**
     * Drops a fetch still running, so nothing is shared once the screen is gone.
     */
    public void release() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private void load(String imgUrl, final String title, final boolean toTimeline) {
        release();
        call = client.newCall(new Request.Builder().url(imgUrl).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(activity, "分享失败，请稍后再试", Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                response.close();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            shareBitmap(bitmap, title, toTimeline);
                        }
                    }
                });
            }
        });
    }

    private void shareBitmap(Bitmap bitmap, String title, boolean toTimeline) {
        String imageUri = bitmap == null ? null : MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, title);
        if (imageUri == null) {
            ToastUtils.show(activity, "分享失败，请稍后再试", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        intent.putExtra(Intent.EXTRA_TEXT, title);
        try {
            if (toTimeline) {
                intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, title));
            }
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "分享失败，请稍后再试", Toast.LENGTH_SHORT);
        }
    }
}
