/*
 * Turns a feed view-type code into a holder: createViewHolder picks the layout for that code,
 * inflates it against the parent's context and wraps the view in the holder class that binds that
 * layout. The factory keeps no state, so one instance can serve any number of calls. Each branch
 * tests distinct values, so at most one branch runs per call.
 */
package IxdaLor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;

/**
 * Maps feed view types to a layout and a holder class.
 */
public class FeedViewHolderFactory {

    /**
     * Types 1 to 12, the in-list video 14, the reward row 18, the header type 19 and the ad row 100
     * are handled; any other value returns null, so the adapter must only report these types. Types
     * 1, 3, 5, 6 and 18 share FeedItemViewHolder with different layouts.
     */
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Stays null when no branch matches, and that null is what the method returns.
        BaseViewHolder holder = null;

        // The branch order carries no meaning, because no value can match two branches; a new type
        // can go anywhere in the chain.
        if (viewType == 1) {
            // Inflated with attachToRoot false: the parent supplies layout params, but the list
            // attaches the view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_one_image_layout, parent, false);
            holder = new FeedItemViewHolder(itemView);

        } else if (viewType == 6) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_big_image_layout, parent, false);
            // Type 6 differs from type 1 only in the layout it inflates.
            holder = new FeedItemViewHolder(itemView);

        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_mul_image_layout, parent, false);
            // Items given type 2 need ad data or at least one picture, because
            // MultiImageViewHolder otherwise reads the first picture of item.detail.
            holder = new MultiImageViewHolder(itemView);

        } else if (viewType == 3) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_text_layout, parent, false);
            holder = new FeedItemViewHolder(itemView);

        } else if (viewType == 4) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_two_image_layout, parent, false);
            // Items given type 4 need both detail and summary, each with a picture, because
            // TwoImageViewHolder reads the first picture of each.
            holder = new TwoImageViewHolder(itemView);

        } else if (viewType == 5) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_refresh_layout, parent, false);
            holder = new FeedItemViewHolder(itemView);

        } else if (viewType == 7) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_view_type_7_layout, parent, false);
            holder = new ArticleHolder(itemView);

        } else if (viewType == 8) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_view_type_8_layout, parent, false);
            holder = new ImageGridHolder(itemView);

        } else if (viewType == 9) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_view_type_9_layout, parent, false);
            holder = new ApkGridHolder(itemView);

        } else if (viewType == 10) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_view_type_10_layout, parent, false);
            holder = new FeedItemViewHolder2(itemView);

        } else if (viewType == 11) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_view_type_11_layout, parent, false);
            holder = new HorizontalVideoHolder(itemView);

        } else if (viewType == 12) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_view_type_12_layout, parent, false);
            holder = new NewsCardHolder(itemView);

        } else if (viewType == 19) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_view_type_19_layout, parent, false);
            holder = new AggregationViewHolder(itemView);

        } else if (viewType == 14 || viewType == 18 || viewType == 100) {
            // The nested ternary picks the layout: 14 gives the video layout, 18 the reward
            // layout, and the only other value reaching here, 100, the ad layout.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType == 14 ? R.layout.feed_view_type_14_layout
                    : viewType == 18 ? R.layout.feed_view_type_18_layout : R.layout.feed_view_type_100_layout, parent, false);
            // This ternary repeats the layout choice in the same order, so the two must change
            // together; for example, 18 inflates the type-18 layout and wraps it in
            // FeedItemViewHolder.
            holder = viewType == 14 ? new VideoPlayerHolder(itemView) : viewType == 18 ? new FeedItemViewHolder(itemView) : new AdViewHolder2(itemView);
        }

        // A null result means the type was not recognised, and the caller has to handle it.
        return holder;
    }
}
