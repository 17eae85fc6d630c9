// Stand-in for the Meiqia customer-service SDK's image loader base (served by no registry here),
// under the name the app's GlideImageLoader extends: the chat screen hands it each picture to show
// or to fetch ahead.
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader5 {

    public abstract void loadImage(Activity activity, ImageView imageView, String url, int placeholder,
                                   int errorRes, int width, int height, ImageLoadCallback callback);

    public abstract void preloadImage(Context context, String url, ImageLoadListener listener);

    /**
     * A local path becomes a file uri; any other url stays as it is.
     */
    protected String resolveUrl(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
