/*
 * Plugs Glide into the banner library's image loading, so each banner image is center-cropped and
 * shown without animation.
 */
package c.l.a.mall.util;

import android.content.Context;
import android.widget.ImageView;

import c.l.a.R;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class LiteMallImageLoader extends ImageLoader {
  @Override
  public void displayImage(Context context, Object path, ImageView imageView) {

    // The same holder drawable stands in while loading, after a failed load and when path is null.
    Glide.with(imageView.getContext())
        .load(path)
        .placeholder(R.drawable.litemall_banner_holder)
        .error(R.drawable.litemall_banner_holder)
        .dontAnimate()
        .centerCrop()
        .fallback(R.drawable.litemall_banner_holder)//这里可以加载默认图片
        .into(imageView);
  }
}
