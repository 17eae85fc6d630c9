/*
 * Builds one InitConfig and hands it to WeApp.init, so initWeApp has to run before the engine is
 * used. The engine's image requests go through the nested loader. It turns each string into a
 * network Uri, or otherwise a local file Uri, before passing it to Glide. The nested tracker
 * passes events on unchanged, except that a null parameter map becomes an empty one.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzy.imagepicker.loader.ImageLoader;
import com.dralerio.weapp.WeAppImageLoader;
import com.dralerio.weapp.engine.InitConfig;
import com.dralerio.weapp.engine.WeApp;
import com.dralerio.weapp.engine.export.ITracker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the WeApp engine with logging off, events forwarded to EventTracker, and images loaded
 * through Glide.
 */
public class WeAppInitializer {
    /**
     * Passed as-is to setShareWhiteList.
     */
    static private String[] shareWhiteList = {"YOUR_WEAPP_ID_1", "YOUR_WEAPP_ID_2"};

    public static void initWeApp(Context context) {
        WeApp.init(context, new InitConfig.Builder()
                .setLogEnable (false)
                .setTracker (new WeAppTrackerImpl())
                .setImageLoader (new WeAppImageLoaderImpl())
                .setShareWhiteList (shareWhiteList)
                .build());
    }

    public static class WeAppImageLoaderImpl implements WeAppImageLoader {

        @Override
        public void displayImage(Context context, String url, ImageView imageView) {
            // Only http and https count as network URLs; any other string, including other URI
            // schemes, is treated as a file path.
            Uri uri = URLUtil.isNetworkUrl(url) ? Uri.parse(url) : Uri.fromFile(new File(url));

            RequestManager requestManager = Glide.with (context);
            // Glide ties the request to the context's lifecycle and replaces any earlier request
            // on the same ImageView.
            requestManager.load (uri)
                    .apply (new RequestOptions ())
                    .into (imageView);
        }

        /**
         * Its caller passes drawables: the first shows while loading, the second where it fails.
         */
        @Override
        public void displayImage(Context context, String url, ImageView imageView, int placeholder, int error){
            Uri uri = URLUtil.isNetworkUrl(url) ? Uri.parse(url) : Uri.fromFile(new File(url));

            RequestManager requestManager = Glide.with (context);
            requestManager.load (uri)
                    .apply (new RequestOptions ().placeholder (placeholder).error (error))
                    .into (imageView);
        }

        /**
         * Resolves the image to a File instead of decoding it. onStart runs before the request and
         * onSuccess only when the file is ready. Load failures are not handled, so the listener
         * gets no further call after onStart when loading fails.
         */
        @Override
        public void displayImage(Context context, String url, final ImageLoader.OnLoadListener listener) {
            Uri uri = URLUtil.isNetworkUrl(url) ? Uri.parse(url) : Uri.fromFile(new File(url));

            if (listener != null) {
                listener.onStart ();
            }

            RequestManager requestManager = Glide.with (context);
            requestManager.asFile ()
                    .load (uri)
                    .apply (new RequestOptions ())
                    .into (new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    if (listener != null) {
                        listener.onSuccess (resource);
                    }
                }
            });
        }

        /**
         * Blocks the calling thread until Glide delivers the decoded bitmap, and returns null on
         * any exception, including interruption or a failed load.
         */
        @Override
        public Bitmap getBitmap(Context context, String url) {
            Uri uri = URLUtil.isNetworkUrl(url) ? Uri.parse(url) : Uri.fromFile(new File(url));

            RequestManager requestManager = Glide.with (context);
            final FutureTarget<Bitmap> future = requestManager.asBitmap ()
                    .load (uri)
                    .apply (new RequestOptions ())
                    .submit ();
            try {
                return future.get ();
            }catch (IllegalArgumentException e) {
                return null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    public static class WeAppTrackerImpl implements ITracker {
        @Override
        public void onEvent(String eid, Map<String, String> params) {
            // A null map is replaced so EventTracker always receives a map from this path.
            Map<String, String> map = params;
            if (params == null) {
                map = new HashMap<>();
            }
            EventTracker.onEvent(eid, map);
        }

    }
}
