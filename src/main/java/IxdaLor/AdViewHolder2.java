/*
 * Shows one feed ad inside a container view. setUpView casts the bound object to FeedAdItem and
 * passes it to bind. bind empties the container looked up in the constructor, adds the ad's view
 * if it has one, then calls render. clearAd empties the same container without rendering anything.
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;

public class AdViewHolder2 extends BaseViewHolder{

    private ViewGroup adContainer;
    @Override
    public void setUpView(Object holder, int position, RecyclerView.Adapter adapter) {
        FeedAdItem feedItem = (FeedAdItem) holder;
        bind(feedItem, position, adapter);
    }

    public AdViewHolder2(View itemView) {
        super(itemView);

        adContainer = (ViewGroup) itemView.findViewById(R.id.ad_container);

    }

    public void bind(FeedAdItem item, int position, RecyclerView.Adapter adapter) {

        // A missing item or ad returns before the container is touched, so whatever the last
        // binding added stays on screen.
        if (item == null || item.unionAd == null) {

            return;
        }

        if (adContainer != null) {
            adContainer.removeAllViews();

            if (item.unionAd.getView() != null) {
                adContainer.addView(item.unionAd.getView());
            }

            item.unionAd.render();
        }
    }

    public void clearAd() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

}
