package IxdaLor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import c.l.a.R;
import c.l.a.utils.glideprofile.RoundCornersTransformation;

/**
 * 图片加载
 */
public class ImageLoader2 {

    public static void load(ImageView imageView, String url) {
        load(imageView, url, R.drawable.feed_default_bg);
    }

    public static void load(ImageView imageView, String url, int placeholder) {
        loadWith(imageView, url, new RequestOptions().placeholder(placeholder).error(placeholder));
    }

    public static void display(ImageView imageView, String url, int placeholder) {
        load(imageView, url, placeholder);
    }

    public static void displayImage(ImageView imageView, String url, int placeholder) {
        load(imageView, url, placeholder);
    }

    public static void displayIcon(ImageView imageView, String url, int placeholder) {
        load(imageView, url, placeholder);
    }

    public static void loadImage(ImageView imageView, String url) {
        load(imageView, url);
    }

    public static void loadImage(ImageView imageView, String url, int placeholder) {
        load(imageView, url, placeholder);
    }

    public static void loadImage(ImageView imageView, String url, int radius, int placeholder) {
        loadRoundImage(imageView, url, radius, placeholder);
    }

    public static void loadImage(ImageView imageView, int resId) {
        loadResource(imageView, resId);
    }

    public static void loadUrlImage(ImageView imageView, String url, int placeholder) {
        load(imageView, url, placeholder);
    }

    public static void loadTransformedImage(ImageView imageView, String url, int radius, int placeholder) {
        loadRoundImage(imageView, url, radius, placeholder);
    }

    public static void loadRoundImage(ImageView imageView, String url, int radius, int placeholder) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder);
        if (radius > 0) {
            options = options.transform(new RoundedCorners(radius));
        }
        loadWith(imageView, url, options);
    }

    public static void loadRoundedImage(ImageView imageView, String url, int radius, int placeholder) {
        loadRoundImage(imageView, url, radius, placeholder);
    }

    public static void loadRoundedImage(ImageView imageView, String url, int placeholder, int radius,
                                        RoundCornersTransformation.CornerType cornerType, RequestListener<Drawable> listener) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder)
                .transform(new RoundCornersTransformation(radius, cornerType));
        if (listener == null || imageView == null || TextUtils.isEmpty(url)) {
            loadWith(imageView, url, options);
        } else {
            Glide.with(imageView).load(url).apply(options).listener(listener).into(imageView);
        }
    }

    public static void loadImageWithRadius(ImageView imageView, String url, int radius, int placeholder) {
        loadRoundImage(imageView, url, radius, placeholder);
    }

    public static void loadCircleImage(ImageView imageView, String url, int placeholder) {
        loadWith(imageView, url, new RequestOptions().placeholder(placeholder).error(placeholder).transform(new CircleCrop()));
    }

    public static void loadCircleImage(ImageView imageView, String url, int size, int placeholder) {
        loadWith(imageView, url, new RequestOptions().placeholder(placeholder).error(placeholder)
                .override(size * 2, size * 2).transform(new CircleCrop()));
    }

    public static void loadCircle(ImageView imageView, String url, int placeholder) {
        loadCircleImage(imageView, url, placeholder);
    }

    public static void loadAvatar(ImageView imageView, String url) {
        loadCircleImage(imageView, url, R.drawable.is_login);
    }

    public static void loadPlaceholder(ImageView imageView, int placeholder) {
        loadResource(imageView, placeholder);
    }

    public static void loadResource(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * 列表滑动时暂停加载，停下后恢复
     */
    public static void setScrollState(Context context, int newState) {
        if (context == null) {
            return;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Glide.with(context).resumeRequests();
        } else {
            Glide.with(context).pauseRequests();
        }
    }

    private static void loadWith(ImageView imageView, String url, RequestOptions options) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(options.getPlaceholderDrawable());
            if (options.getPlaceholderId() != 0) {
                imageView.setImageResource(options.getPlaceholderId());
            }
            return;
        }
        try {
            Glide.with(imageView).load(url).apply(options).into(imageView);
        } catch (IllegalArgumentException e) {
            // 页面已销毁
        }
    }
}
