/*
 * Shows an ad entry from the FeedItem's extra info as a card with an image, a title and a
 * subtitle. Its click handler passes the clicked area to the ad's listener and then reports the
 * click.
 */
package IxdaLor;

import android.graphics.Rect;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.customviews.ProportionImageView;

public class NewsCardHolder extends BaseViewHolder {
    private ProportionImageView image;
    private TextView title;
    private TextView subDesc;

    public NewsCardHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        subDesc = (TextView) view.findViewById(R.id.sub_desc);
        image = (ProportionImageView) view.findViewById(R.id.image);
    }

    @Override
    public void setUpView(Object data, int position, RecyclerView.Adapter adapter) {
        FeedItem feedItem = (FeedItem) data;
        bindData(feedItem, position, adapter);
    }

    public void bindData(FeedItem feedItem, int position, RecyclerView.Adapter adapter) {
        final GdtAdInfo adInfo = feedItem.extra;
        // The image URL is read from desc, the title from appId and the subtitle from posId.
        ImageLoader2.loadUrlImage(image, adInfo.desc, R.drawable.feed_default_bg);
        title.setText(adInfo.appId + "");
        subDesc.setText(adInfo.posId);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect rStart = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());//点击的view实际区域
                Rect rNow = new Rect();//如果有缩放动画等，使用getGlobalVisibleRect得到相对屏幕的实际区域。
                v.getGlobalVisibleRect(rNow);
                try {
                    // If onAdClicked throws RemoteException, the report call is skipped and the
                    // exception is only printed.
                    adInfo.listener.onAdClicked(rStart, rNow, v.toString());
                    GdtAdHelper.reportGdtClick(adInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
