/*
 * Image view built from page JSON. create reads the required viewId, then loadIcon fills the
 * picture in one of two ways: a network URL goes through the shared image loader, and any other
 * path is read from the app package and its bytes are decoded into a bitmap when they arrive.
 * Clicks go through a ClickGateHelper that this view owns, which setClick, setClickListener,
 * setDoClick and isDoClick all reach.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.dralerio.weapp.WeAppImageLoaderHolder;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeImageView extends AppCompatImageView implements ClickGate {

    private InterfaceManager pageContext;
    private ClickGate.ClickGateHelper clickHandler = null;
    private int viewId;

    public NativeImageView(Context context, InterfaceManager pageContext) {
        super(context);
        this.pageContext = pageContext;
        this.clickHandler = new ClickGate.ClickGateHelper(this);
        // FIT_XY stretches the image to the view's bounds and ignores its aspect ratio.
        setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Returns null when data has no integer viewId, so callers must check the result; the icon is
     * loaded only after the id has been set.
     */
    public static NativeImageView create(Context context, InterfaceManager pageContext, JSONObject data) {
        NativeImageView imageView = new NativeImageView(context, pageContext);
        try {
            int viewId = data.getInt("viewId");
            imageView.setViewId(viewId);
        } catch (JSONException e) {
            return null;
        }
        imageView.loadIcon(data);
        return imageView;
    }

    public int getViewId() {
        return this.viewId;
    }

    public void setClick(boolean click) {
        this.clickHandler.enabled = click;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickHandler.setClickListener(listener);
    }

    public void setViewId(int id) {
        this.viewId = id;
    }

    public void loadIcon(JSONObject data) {
        try {
            String iconPath = data.getString("iconPath");
            if (URLUtil.isNetworkUrl(iconPath)) {
                WeAppImageLoaderHolder.getLoader().displayImage(getContext(), iconPath, this);
            } else {

                // Package paths are read from the root, so "img/a.png" becomes "/img/a.png".
                if (!iconPath.startsWith("/")) {
                    iconPath = "/" + iconPath;
                }

                this.pageContext.getAppInfo().readPageAsync(iconPath, new ValueCallback<byte[]>() {

                    @Override
                    public void onReceiveValue(byte[] value) {
                        setIconBytes(value);
                    }

                    // Runs when the async read finishes, which may be after the view has been
                    // attached; the parent is invalidated so it redraws with the new bitmap.
                    public void setIconBytes(byte[] data){
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        NativeImageView.this.setImageBitmap(bitmap);
                        if (getParent() != null) {
                            ((View) getParent()).invalidate();
                        }
                    }

                });

            }
            JSONObject style = data.optJSONObject("style");
            // The style is applied to the parent, not to this view, and only if the view already
            // has a parent at the time of the call.
            if (style != null && getParent() != null) {
                RoundCornerLayout.applyStyle((View) getParent(), style);
            }
        } catch (Exception e) {
            Logger.error("NativeImageView", "errMsg=" + e);
        }
    }

    @Override
    public void setDoClick(boolean clickable) {
        clickHandler.setClickable(clickable);
    }

    @Override
    public boolean isDoClick() {
        return clickHandler.isDoClick();
    }
}
