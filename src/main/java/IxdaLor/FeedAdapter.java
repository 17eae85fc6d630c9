/*
 * Binds feed items from the list loader into holders built by FeedViewHolderFactory. Each
 * FeedAdItem's viewType serves both as the RecyclerView view type and as the selector for click
 * behaviour. Type 5 asks the listener to refresh, type 18 opens a reward dialog and broadcasts the
 * claim, a listed set of types gets no row click, and other types launch the feed item and notify
 * the listener. Type 19 rows supply the aggregation top view, which is reported to
 * TopViewListener. On recycling, images are cleared through ImageHelper using the stored fragment,
 * ads are cleared and video players are released.
 */
package IxdaLor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.home.AggregationTopView;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.customviews.DialogHelper;

import java.util.HashMap;

public class FeedAdapter extends BaseRecyclerAdapter {

    private FeedViewHolderFactory holderFactory = new FeedViewHolderFactory();
    /**
     * When set, every view type passed through coverGetItemViewType gets a recycled-view cap of 10
     * in this pool.
     */
    RecyclerView.RecycledViewPool viewPool;
    private String source;
    /**
     * Non-null only when the fragment constructor was used. It is passed to every
     * ImageHelper.clear call.
     */
    private Fragment fragment = null;
    /**
     * Blocks a second reward dialog until the first dialog's single-button callback runs. No other
     * path in this adapter resets it.
     */
    private boolean rewardPending = false;
    private AggregationTopView topView; // 动态获取顶部View
    private TopViewListener topViewListener;
    // 添加监听器接口
    public interface TopViewListener {
        void onTopViewChanged(boolean isVisible);
    }
    public FeedAdapter(Context context, BaseListLoader cachingListLoader) {
        super(context, cachingListLoader);
    }

    /**
     * A non-empty source switches clicks to launchFeedItem, which receives the source and the bind
     * position.
     */
    public FeedAdapter(Context context, BaseListLoader cachingListLoader, String source) {
        super(context, cachingListLoader);
        this.source = source;
    }

    public FeedAdapter(Fragment fragment, BaseListLoader cachingListLoader) {
        super(fragment.getActivity(), cachingListLoader);
        this.fragment = fragment;
    }

    @Override
    public BaseViewHolder coverViewHolder(ViewGroup parent, int viewType) {

        return holderFactory.createViewHolder(parent, viewType);
    }

    @Override
    public void coverOnBindViewHolder(BaseViewHolder holder, int position) {
        // The loader can return null for a position, in which case the row is left unbound.
        final FeedAdItem feedAd = (FeedAdItem) mBaseCommonDataLoader.getItem(position);
        if (feedAd == null) return;

        // The item's position is stored on the item so the home-launch branch of the click handler
        // can report it.
        feedAd.adPosition = position;
        holder.setUpView(feedAd, position, this);

        final int viewType = feedAd.viewType;
        // 这些类型的条目不响应整条点击
        if (4 == viewType ||
                13 == viewType ||
                101 == viewType ||
                102 == viewType ||
                103 == viewType ||
                104 == viewType ||
                105 == viewType ||
                14 == viewType) {
        } else {
            // Each view type is recycled in its own pool, so a holder of one of the excluded types
            // never receives a listener from this method.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (5 == viewType) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onRefresh();
                        }
                    } else if (18 == viewType) {
                        // Clicks are ignored when the item has no report or when a reward dialog
                        // is already open.
                        if(feedAd.report != null && !rewardPending){
                            rewardPending = true;
                            HashMap<String, String> map = new HashMap<>();
                            map.put("receive_times", feedAd.report.receiveTimes);
                            map.put("reward", String.valueOf(feedAd.report.reward));
                            EventTracker.onEvent("u_click_feed_reward", map);
                            // The button callback uses the position captured at bind time. The
                            // broadcast goes through LocalBroadcastManager, so only receivers
                            // inside this app see the reward, position and receive_times.
                            DialogHelper.showRewardDialog(holder.itemView.getContext(), feedAd.report.reward, feedAd.report.rewardDesc, new DialogHelper.DialogSingleBtnClickListener() {
                                @Override
                                public void onBtnClick() {
                                    rewardPending = false;
                                    Intent intent = new Intent("action_feed_new_reward");
                                    intent.putExtra("position", position);
                                    intent.putExtra("reward", feedAd.report.reward);
                                    intent.putExtra("receive_times", feedAd.report.receiveTimes);
                                    LocalBroadcastManager.getInstance(AppBoxApplication.getAppContext()).sendBroadcast(intent);
                                }


                                @Override
                                public void onBtnClick(Dialog dialog, String btnName1, String btnName2) {

                                }


                            });
                        }
                    } else if (19 != viewType) {
                        // The item is marked as read and its top state is copied before launching,
                        // so the launch sees those values.
                        if (feedAd.feedItem != null) {
                            feedAd.feedItem.is_feed_top = feedAd.isTop;
                            feedAd.feedItem.isReade = true;
                        }

                        if (!TextUtils.isEmpty(source)) {
                            FeedHelper.launchFeedItem(mContext, feedAd.feedItem, v, source, position + "");
                        } else {
                            FeedHelper.launchFeedItemFromHome(mContext, feedAd.feedItem, v, feedAd.adPosition + "");
                        }

                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(feedAd.feedItem, v, position);
                        }

                        // Only pinned items log this extra event, and the title is included only
                        // when the feed item exists.
                        if (feedAd.isTop) {
                            HashMap<String, String> map = new HashMap<>();
                            if (feedAd.feedItem != null) {
                                map.put("feed_title", feedAd.feedItem.title);
                            }
                            EventTracker.onEvent("feed_click_for_top", map);
                        }
                    }
                }
            });
        }

        // Assumes type 19 is always bound to an AggregationViewHolder. The top view is set again
        // on every bind of that row.
        if (19 == viewType) {
            setTopView(((AggregationViewHolder) holder).topContainer);
        }
    }

    // 设置监听器方法
    public void setTopViewListener(TopViewListener listener) {
        this.topViewListener = listener;
    }

    // 设置top视图
    public void setTopView(AggregationTopView topView) {
        // Passing null clears the stored view without notifying the listener.
        this.topView = topView;
        // 当topView设置时通知监听器
        if (topView != null && topViewListener != null) {
            topViewListener.onTopViewChanged(true);
        }
    }

    public AggregationTopView getTopView() {
        return topView;
    }

    @Override
    public int coverGetItemViewType(int position) {
        Object obj = mBaseCommonDataLoader.getItem(position);
        if (obj instanceof FeedAdItem) {
            // The cap is reapplied on every view-type lookup, not once per type.
            if (viewPool != null) {
                viewPool.setMaxRecycledViews(((FeedAdItem) obj).viewType, 10);
            }
            return ((FeedAdItem) obj).viewType;
        } else {
            // Entries that are not FeedAdItem are reported as view type 1.
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no loader is attached, so the list shows no rows.
        return mBaseCommonDataLoader == null ? 0 : mBaseCommonDataLoader.getDataCount();
    }

    public interface FeedItemListener {
        void onItemClick(FeedHelper.FeedItem feedItem, View view, int pos);

        void onRefresh();
    }

    private FeedItemListener mItemClickListener;

    public void setItemClickListener(FeedItemListener listener) {
        mItemClickListener = listener;
    }

    public void setViewPool(RecyclerView.RecycledViewPool viewPool) {
        this.viewPool = viewPool;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The first matching instanceof branch wins, so a holder type that extends one checked
        // earlier is handled by the earlier branch.
        super.onViewRecycled(holder);

        if (holder instanceof FeedItemViewHolder) {
            ImageView imageView = (ImageView) ((FeedItemViewHolder) holder).itemView.findViewById(R.id.image);
            if (imageView != null) {
                ImageHelper.clear(fragment, imageView, 0);
            }
        } else if (holder instanceof MultiImageViewHolder) {
            MultiImageViewHolder s = (MultiImageViewHolder) holder;
            ImageView imageView1 = (ImageView) s.itemView.findViewById(R.id.image1);
            ImageView imageView2 = (ImageView) s.itemView.findViewById(R.id.image2);
            ImageView imageView3 = (ImageView) s.itemView.findViewById(R.id.image3);
            if (imageView1 != null) {
                ImageHelper.clear(fragment, imageView1, 0);
            }
            if (imageView2 != null) {
                ImageHelper.clear(fragment, imageView2, 0);
            }
            if (imageView3 != null) {
                ImageHelper.clear(fragment, imageView3, 0);
            }
        } else if (holder instanceof TwoImageViewHolder) {
            TwoImageViewHolder s = (TwoImageViewHolder) holder;
            ImageView image1 = (ImageView) s.itemView.findViewById(R.id.left_image1);
            ImageView image2 = (ImageView) s.itemView.findViewById(R.id.left_image2);
            if (image1 != null) {
                ImageHelper.clear(fragment, image1, 0);
            }
            if (image2 != null) {
                ImageHelper.clear(fragment, image2, 0);
            }
        } else if (holder instanceof ArticleHolder) {
            ImageHelper.clear(fragment,
                    (ImageView) ((ArticleHolder) holder).getView(R.id.head_img),
                    0);
            ImageHelper.clear(fragment,
                    (ImageView) ((ArticleHolder) holder).getView(R.id.video_image),
                    0);
        } else if (holder instanceof FeedItemViewHolder2) {
            FeedItemViewHolder2 s = (FeedItemViewHolder2) holder;
            ImageView imageView1 = (ImageView) s.itemView.findViewById(R.id.image);
            ImageView imageView2 = (ImageView) s.itemView.findViewById(R.id.star);
            if (imageView1 != null) {
                ImageHelper.clear(fragment, imageView1, 0);
            }
            if (imageView2 != null) {
                ImageHelper.clear(fragment, imageView2, 0);
            }
        } else if (holder instanceof AdViewHolder2) {
            AdViewHolder2 adHolder = (AdViewHolder2) holder;
            // Ad holders release their content through clearAd rather than through image clearing.
            adHolder.clearAd();

        }else if (holder instanceof VideoPlayerHolder) {
            VideoPlayerHolder s = (VideoPlayerHolder) holder;
            ImageHelper.clear(fragment,
                    (ImageView) s.getView(R.id.image),
                    0);
            BaseVideoPlayer videoplayer = (BaseVideoPlayer) s.itemView.findViewById(R.id.videoplayer);
            if (videoplayer !=null){
                // The player is released so it stops using its resources while its row is
                // offscreen.
                videoplayer.release();
            }
        }
    }
}
