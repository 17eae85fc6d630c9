/*
 * Binds a feed row made of a title, up to three images and a source label. When the item carries
 * ad info the row shows the ad; otherwise it shows the item's regular content. setUpView casts the
 * item to FeedItem and delegates to bindData.
 */
package IxdaLor;

import android.graphics.Rect;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;

public class MultiImageViewHolder extends BaseViewHolder {
    TextView title;
    ImageView image1;
    ImageView image2;
    ImageView image3;
    TextView fromText;

    public MultiImageViewHolder(final View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        image1 = (ImageView) itemView.findViewById(R.id.image1);
        image2 = (ImageView) itemView.findViewById(R.id.image2);
        image3 = (ImageView) itemView.findViewById(R.id.image3);
        fromText = (TextView) itemView.findViewById(R.id.from_text);
        ViewHelper.setBackgroundSafely(itemView, R.drawable.ripple_bg);
    }

    @Override
    public void setUpView(Object item, final int position, RecyclerView.Adapter adapter) {
        bindData((FeedItem) item, position, adapter);
    }

    public void bindData(final FeedItem item, int position, RecyclerView.Adapter adapter) {
        // A non-null extra selects the ad branch; otherwise item.detail is used, and it must hold
        // at least one picture because pics.get(0) is read unconditionally.
        final GdtAdInfo adInfo = item.extra;
        if (adInfo != null) {
            ImageLoader2.loadUrlImage(image1, adInfo.imageUrl, R.drawable.feed_default_bg);
            ImageLoader2.loadUrlImage(image2, adInfo.clickUrl, R.drawable.feed_default_bg);
            ImageLoader2.loadUrlImage(image3, adInfo.landingUrl, R.drawable.feed_default_bg);
            title.setText(adInfo.appId + "");
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first rect is the view's bounds in its parent's coordinates and the
                    // second is its visible area on screen; both are passed to the ad's listener
                    // along with the view's string form.
                    Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    Rect rect2 = new Rect();
                    v.getGlobalVisibleRect(rect2);
                    try {
                        adInfo.listener.onAdClicked(rect, rect2, v.toString());
                        // Reported only after the listener call returns; a RemoteException from
                        // that call skips the report.
                        GdtAdHelper.reportGdtClick(adInfo);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            fromText.setText(itemView.getContext().getString(R.string.ad_text));
        } else {
            title.setText(item.detail.title);
            int picCount = item.detail.pics.size();
            ImageLoader2.loadUrlImage(image1, item.detail.pics.get(0), R.drawable.feed_default_bg);
            // The second and third image slots load only when the list holds that many pictures.
            if (picCount > 1) {
                ImageLoader2.loadUrlImage(image2, item.detail.pics.get(1), R.drawable.feed_default_bg);
            }
            if (picCount > 2) {
                ImageLoader2.loadUrlImage(image3, item.detail.pics.get(2), R.drawable.feed_default_bg);
            }
            fromText.setText("" + item.detail.appName);
        }
    }
}
