/*
 * Implements ImageLoader5 with Glide. loadImage binds a request with placeholder, error image and
 * size override to an ImageView, and preloadImage loads into a detached target and reports the
 * drawable through a listener. Both run the url through resolveUrl first and report the resolved
 * url, not the original, to their callbacks.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide的图片加载实现
 */
public class GlideImageLoader extends ImageLoader5 {

    @Override
    public void loadImage(Activity activity, ImageView imageView, String url, int placeholder,
                          int errorRes, int width, int height, final ImageLoadCallback callback) {
        final String realURL = resolveUrl(url);
        // Glide.with(activity) ties the request to that activity's lifecycle.
        Glide.with(activity)
        .load(realURL)
        .apply(new RequestOptions()
                .placeholder(placeholder)
                .error(errorRes)
                .override(width, height))
        .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide show the error drawable; failures are never reported
                // to callback.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // This runs before the drawable is displayed, because returning false leaves Glide
                // to set it into imageView afterwards.
                if (callback != null) {
                    callback.onImageReady(imageView, realURL);
                }
                return false;
            }
        })
        .into(imageView);
    }

    @Override
    public void preloadImage(Context context, String url, final ImageLoadListener listener) {
        final String realURL = resolveUrl(url);
        // The application context keeps the preload independent of any activity, and
        // DrawableConverter converts the result before it reaches the listener.
        Glide.with(context.getApplicationContext())
        .load(realURL)
        .into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (listener != null) {
                    listener.onImageLoaded(realURL, DrawableConverter.convert(resource));
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // Glide calls this when it releases the target's resource, telling the listener
                // the loaded image is no longer held.
                if (listener != null) {
                    listener.onImageCleared(realURL);
                }
            }
        });
    }
}
