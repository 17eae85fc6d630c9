package IxdaLor;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Drops the picture a recycled row was loading or showing, and shows the placeholder if any.
 */
public class ImageHelper {

    public static void clear(Fragment fragment, ImageView imageView, int placeholder) {
        if (imageView == null) {
            return;
        }
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment).clear(imageView);
        } else {
            Glide.with(imageView.getContext()).clear(imageView);
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
    }
}
