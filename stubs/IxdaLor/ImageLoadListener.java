// Stand-in for the Meiqia customer-service SDK's listener of a picture fetched ahead of showing.
package IxdaLor;

import android.graphics.Bitmap;

public interface ImageLoadListener {

    void onImageLoaded(String url, Bitmap bitmap);

    void onImageCleared(String url);
}
