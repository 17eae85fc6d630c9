package IxdaLor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Shares a picture with its text and link straight to WeChat's share screens, for friends or for
 * the timeline.
 */
public class ShareImageUtils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * Targets as AppShareBaseActivity numbers them.
     */
    private static final int SHARE_TO_TIMELINE = 0;

    /**
     * False when WeChat is missing or the picture could not be handed over; the caller then
     * shares another way.
     */
    public static boolean shareWithImage(Activity activity, String title, String desc, String url, int target, Bitmap bitmap) {
        if (bitmap == null || activity.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE) == null) {
            return false;
        }
        String imageUri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, desc);
        if (imageUri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, target == SHARE_TO_TIMELINE
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
