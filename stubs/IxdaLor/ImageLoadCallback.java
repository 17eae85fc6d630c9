// Stand-in for the Meiqia customer-service SDK's callback of a picture shown in a view.
package IxdaLor;

import android.widget.ImageView;

public interface ImageLoadCallback {

    void onImageReady(ImageView imageView, String url);
}
