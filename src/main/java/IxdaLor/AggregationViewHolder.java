package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import c.l.a.home.AggregationTopView;

/**
 * The row of the feed that carries the aggregation top view (view type 19).
 */
public class AggregationViewHolder extends BaseViewHolder<FeedAdItem> {
    public AggregationTopView topContainer;

    public AggregationViewHolder(View itemView) {
        super(itemView);
        topContainer = (AggregationTopView) itemView;
    }

    @Override
    public void setUpView(FeedAdItem item, int position, RecyclerView.Adapter adapter) {
    }

    public void refresh() {
        if (topContainer != null) {
            topContainer.loadAggregationData();
        }
    }
}
