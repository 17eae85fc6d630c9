// Stand-in for the Banner library's ImageLoader: the app's way of putting one page's image into
// the page's view.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
