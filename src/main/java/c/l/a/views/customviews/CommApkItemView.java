/*
 * Shows one app entry in a grid: it inflates a layout with an icon, an icon container and an
 * animation image, fills the icon from a SuperApk, and on click passes the item, its position and
 * a source label to PluginLaunchManager. Callers set the label and position through the setters,
 * and refreshData keeps the current SuperApk in a field that updateItemState reads. The view owns
 * a Handler whose pending work is cleared when the view leaves the window.
 */
package c.l.a.views.customviews;

import IxdaLor.PluginLaunchManager;
import IxdaLor.ImageLoader2;
import IxdaLor.StringUtils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import c.l.a.R;
import c.l.a.model.SuperApk;

public class CommApkItemView extends LinearLayout {
    public ImageView apk_icon;
    ImageView gif_anim;
    View icon_content;
    public int position;
    private SuperApk superApk;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view.
     */
    final Handler handler = new Handler();
    /**
     * Source label sent with each launch; it stays "page_feed" until setFrom replaces it.
     */
    public String from = "page_feed";

    public CommApkItemView(final Context context) {
        this(context, null);
    }

    public CommApkItemView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.comm_apk_grid_item, this);
        apk_icon = (ImageView) findViewById(R.id.apk_icon);
        icon_content = findViewById(R.id.icon_content);
        gif_anim = (ImageView) findViewById(R.id.gif_anim);
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A null token removes every pending callback and message, so none runs after detachment.
        handler.removeCallbacksAndMessages(null);
    }

    public void refreshData(SuperApk superApk) {
        this.superApk = superApk;
        // With a null item, the field becomes null and the view keeps what it showed before.
        if (superApk != null) {
            // A blank URL falls back to the item's own drawable; otherwise the image is loaded
            // from the URL, with app_default_icon as the fallback image.
            if (StringUtils.isBlank(superApk.getIconUrlOrDefault())) {
                apk_icon.setImageDrawable(superApk.getIcon());
            } else {
                ImageLoader2.display(apk_icon, superApk.getIconUrlOrDefault(), R.drawable.app_default_icon);
            }
            updateItemState(superApk.getAppName(), superApk.getState());
            // Each refresh shows the icon and hides the animation image.
            apk_icon.setVisibility(View.VISIBLE);
            gif_anim.setVisibility(View.GONE);
        }
    }

    public void updateItemState(String apkName, SuperApk.ApkState state, boolean isForceShowState) {
        updateItemState(apkName, state, 0, isForceShowState);
    }

    /**
     * Every overload ends in the four-argument form, with progress defaulting to 0 and the force
     * flag to false.
     */
    public void updateItemState(String apkName, SuperApk.ApkState state) {
        updateItemState(apkName, state, 0);
    }

    public void updateItemState(String apkName, SuperApk.ApkState state, int downloadProgress) {
        updateItemState(apkName, state, downloadProgress, false);
    }

    public void updateItemState(String apkName, SuperApk.ApkState state, int downloadProgress, boolean isForceShowState) {
        // Debug message is built but not used
        String message = "updateItemState apkName=" + apkName + "   state=" + state + "  code=" + hashCode()+ "  progress=" +downloadProgress + "  superApk code=" + superApk.hashCode();
    }

    public void updateItemDownloadProgress(int downloadProgress) {

    }

    /**
     * Uses the item and position passed in, not the stored superApk or position fields.
     */
    public void onItemClick(SuperApk data, int position) {
        // Passes the from field as the source label.
        PluginLaunchManager.launchByType(getContext(), data, from, position);
    }

}
