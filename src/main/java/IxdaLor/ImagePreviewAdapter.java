package IxdaLor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralerio.weapp.WeAppImageLoaderHolder;
import com.dralerio.weapp.hull.ui.WeAppPreViewImageActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览的分页：每页一张图，加载完成后告诉预览界面；点按图片通知监听器
 */
public class ImagePreviewAdapter extends PagerAdapter {

    public interface PreviewTapListener {
        void onTap(View view, float x, float y);
    }

    private final Activity activity;
    private final ArrayList<ImageItem> images;
    private PreviewTapListener tapListener;

    public ImagePreviewAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images == null ? new ArrayList<ImageItem>() : images;
    }

    public void setTapListener(PreviewTapListener listener) {
        tapListener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null) {
                    tapListener.onTap(v, event.getX(), event.getY());
                }
                return true;
            }
        });
        WeAppImageLoaderHolder.getLoader().displayImage(activity, images.get(position).path, new ImageLoader.OnLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                imageView.setImageBitmap(bitmap);
                if (activity instanceof WeAppPreViewImageActivity) {
                    ((WeAppPreViewImageActivity) activity).markLoaded(position);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
