/*
 * Drives a RecyclerView of home news rows from a list of HomeNewsItem. getItemViewType picks a
 * type per row from infoTag, createHolder inflates the matching layout, NewsViewHolder looks up
 * that type's views, and bindHolder fills them and sets a click listener. A news row reports the
 * click and then opens the video or ordinary detail screen for a feed item, or the feed detail for
 * a plain news item. The list is stored as given, not copied, and can be swapped with setItems.
 */
package IxdaLor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.feed.wyyl.FeedVideoDetailActivity;
import c.l.a.presenters.FeedHelper;

import java.util.List;

/**
 * Adapter for the home news strip. Each row's view type comes from HomeNewsItem.infoTag: 0 is a news
 * card, 1 is the "red" card and 2 is the "back" card. Both type 1 and type 2 open the feed list.
 */
public class HomeNewsAdapter extends RecyclerView.Adapter {

    /**
     * Null is allowed: getItemCount then reports 0 and getItemViewType returns 0.
     */
    private List<HomeNewsItem> items;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a NewsViewHolder for every view type.
        bindHolder((NewsViewHolder) holder, position);
    }

    public HomeNewsAdapter( List<HomeNewsItem> newsItems) {
        items = newsItems;

    }

    /**
     * Any viewType other than 0 or 1 gets the pull layout; getItemViewType only produces 0, 1 and
     * 2, so in practice that branch serves type 2.
     */
    public NewsViewHolder createHolder(final ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_news_layout, parent, false);
            NewsViewHolder holder = new NewsViewHolder(root, viewType);
            return holder;
        } else if (viewType == 1) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_tab_item_red, parent, false);
            NewsViewHolder holder = new NewsViewHolder(root, viewType);
            return holder;
        } else {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pull_layout, parent, false);
            NewsViewHolder holder = new NewsViewHolder(root, viewType);
            return holder;
        }
    }

    /**
     * Each branch touches only the views that NewsViewHolder looked up for its own type, because
     * the views of other types are null. Any exception is caught and logged, so the row keeps
     * whatever was set before the failure.
     */
    public void bindHolder(final NewsViewHolder holder, final int position) {
        try {
            final HomeNewsItem newsItem = items.get(position);
            // A null entry returns before any view of the row is set.
            if (newsItem == null) return;
            if (holder.getItemViewType() == 0) {
                // Rows backed by a feed item read title, source and cover from feedItem; other
                // rows use the item's own title, source and images.
                if (newsItem.feedItem != null) {
                    // Only the first picture is used as the cover. With no pictures the image view
                    // shows the default background.
                    if (newsItem.feedItem.pics != null && newsItem.feedItem.pics.size() > 0) {
                        // Feed covers use loadRoundImage with games_default_bg as fallback, while
                        // plain news rows use loadImage with news_home_item_default_bg.
                        ImageLoader2.loadRoundImage(holder.coverImage, newsItem.feedItem.pics.get(0).img, holder.cornerRadius, R.drawable.games_default_bg);
                    } else {
                        holder.coverImage.setImageResource(R.drawable.games_default_bg);
                    }
                    holder.titleView.setText(newsItem.feedItem.title);
                    // The source line is the app name followed by whatever FeedItem.getEmptyTag
                    // returns for this feed item.
                    holder.sourceView.setText(newsItem.feedItem.apkName + FeedItem.getEmptyTag(newsItem.feedItem));
                    holder.readCountView.setText(newsItem.readCount + " 阅");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            HomeEventReporter.reportChildClick(position, newsItem, "news");
                            final Context context = holder.itemView.getContext();
                            final FeedHelper.FeedItem feedItem = newsItem.feedItem;
                            String from = "feed,feed_home";
                            // The detail type comes from feedItem.infoType, else from the it query
                            // parameter of feedItem.url, else stays empty. For example, a url
                            // ending in ?it=svideo with a blank infoType opens the video detail
                            // screen.
                            String it = "";
                            if (StringUtils.isNotBlank(feedItem.infoType)) {
                                it = feedItem.infoType;
                            } else if (StringUtils.isNotBlank(feedItem.url)) {
                                // A url that fails to parse leaves it empty, and a missing
                                // parameter gives null; both fall through to the ordinary detail
                                // screen.
                                try {
                                    it = Uri.parse(feedItem.url).getQueryParameter("it");
                                } catch (Exception ignore) {
                                }
                            }

                            // Only a logged-in user marks the feed as launched; the reward call
                            // then depends on TabConfig.hasKeyFirstPage, resetting the auto stop
                            // when it is true and starting a read session otherwise.
                            if (UserManager.getInstance().isLogin()) {
                                if (TabConfig.hasKeyFirstPage()) {
                                    FeedHelper.feedLaunched = true;
                                    RewardManager.resetAutoStop();
                                } else {
                                    FeedHelper.feedLaunched = true;
                                    RewardManager.startReadSession("c.l.a", false);
                                }
                            }

                            // Only video and svideo open FeedVideoDetailActivity; every other
                            // value, empty and null included, goes to FeedDetailLauncher.
                            if ("video".equals(it) || "svideo".equals(it)) {
                                FeedVideoDetailActivity.startDetail(context, feedItem, from, false);
                            } else {
                                FeedDetailLauncher.launch(context, feedItem, from, false);
                            }

                        }
                    });
                } else {
                    // With no images the cover shows the default background, the same as for feed
                    // items.
                    if (newsItem.images != null) {
                        ImageLoader2.loadImage(holder.coverImage, newsItem.images.url, holder.cornerRadius, R.drawable.news_home_item_default_bg);
                    } else {
                        holder.coverImage.setImageResource(R.drawable.news_home_item_default_bg);
                    }
                    holder.titleView.setText(newsItem.title);
                    holder.sourceView.setText(newsItem.source);
                    holder.readCountView.setText(newsItem.readCount + " 阅");
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            HomeEventReporter.reportChildClick(position, newsItem, "news");
                            // Plain news items open by infoId and infoType with the same
                            // feed,feed_home source tag the feed branch uses.
                            FeedNavigator.openFeedDetail(holder.itemView.getContext(), newsItem.infoId, newsItem.infoType, newsItem.source, "feed,feed_home", true);
                        }
                    });
                }
            } else if (holder.getItemViewType() == 1) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedNavigator.openFeedList(holder.itemView.getContext());
                        HomeEventReporter.reportChildClick(position, newsItem, "new,news_first_item");
                    }
                });
                // The red row shows text as its title and redText as the highlighted count, over
                // the red feed background.
                holder.redTitleView.setText(newsItem.text);
                holder.redCountView.setText(newsItem.redText);
                holder.redCountView.setTextColor(Color.rgb(255,229,21));

                holder.backLayout.setBackgroundResource(R.drawable.home_new_red_feed);

            } else if (holder.getItemViewType() == 2) {
                // The back row sets only a click listener, because its holder has no looked-up
                // views.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeEventReporter.reportChildClick(position, newsItem, "new,news_last_item");
                        FeedNavigator.openFeedList(holder.itemView.getContext());
                    }
                });
            }
        } catch (Exception e) {
            String error = "HomeTabNewsItemAdapter onBindViewHolder error:" + e.getMessage();
            Log.e("HomeNewsAdapter", error, e);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // "red" maps to 1 and "back" to 2; any other tag, null included, maps to 0. position must
        // be in range, because the size check only guards the empty list.
        if ((items != null) && (items.size() > 0)) {
            if ("red".equals(items.get(position).infoTag)) {
                return 1;
            }
            if ("back".equals(items.get(position).infoTag)) {
                return 2;
            }
        }
        return 0;
    }

    public void setItems(List<HomeNewsItem> newsItems) {
        this.items = newsItems;
        // notifyDataSetChanged redraws every row, since no diff against the old list is made.
        notifyDataSetChanged();
    }

    /**
     * Fields are filled by type: 0 sets the four news views, 1 sets the three red views, and 2
     * leaves all of them null.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;

        public TextView titleView;

        public TextView sourceView;

        public TextView readCountView;

        public TextView redTitleView;
        public RelativeLayout backLayout;
        public TextView redCountView;
        public int cornerRadius;

        public NewsViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                coverImage = (ImageView) itemView.findViewById(R.id.iv_news_cover);
                titleView = (TextView) itemView.findViewById(R.id.tv_news_title);
                sourceView = (TextView) itemView.findViewById(R.id.tv_news_source);
                readCountView = (TextView) itemView.findViewById(R.id.tv_news_readcount);
            } else if (type == 1) {
                redCountView = (TextView) itemView.findViewById(R.id.tv_red_count);
                backLayout = (RelativeLayout) itemView.findViewById(R.id.layout_back);
                redTitleView = (TextView) itemView.findViewById(R.id.tv_title);
            }
            // cornerRadius is read for every type, though only news rows pass it to the image
            // loader.
            Resources resources = itemView.getContext().getResources();
            cornerRadius = resources.getDimensionPixelSize(R.dimen.home_tab_item_radio);
        }
    }
}
