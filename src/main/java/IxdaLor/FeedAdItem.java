package IxdaLor;

import c.l.a.presenters.FeedHelper;

import com.lannevel.union.sdk.UnionFeedAd;

import java.util.ArrayList;

/**
 * One row of the news feed lists: a feed item, an ad (viewType 100), a tips row (5), a top feed
 * (17) or a reward row (18). viewType selects the holder.
 */
public class FeedAdItem extends FeedItem {
    /**
     * Numbers the rows of a fresh load; a reload starts it again at 1.
     */
    public static int sequenceCounter = 1;

    public FeedHelper.FeedItem feedItem;
    public UnionFeedAd unionAd;
    public int adSlotId;
    public int adPosition;
    public boolean isLoaded;
    public boolean isTop;
    public ViewReport report;
    public int sequence;

    public FeedAdItem(int viewType) {
        super(viewType);
        this.sequence = sequenceCounter++;
    }

    /**
     * The feed holders bind FeedItem.detail, so the item is also given in that form.
     */
    public FeedAdItem(int viewType, FeedHelper.FeedItem feedItem) {
        super(viewType, feedItem == null ? null : toDetail(feedItem));
        this.sequence = sequenceCounter++;
        this.feedItem = feedItem;
    }

    /**
     * The item's fields as FeedItem.toString writes them, its pictures and its sub-items.
     */
    private static IxdaLor.FeedHelper.FeedItem toDetail(FeedHelper.FeedItem item) {
        IxdaLor.FeedHelper.FeedItem detail = new IxdaLor.FeedHelper.FeedItem(FeedHelper.FeedItem.toString(item));
        for (FeedHelper.PicItem pic : item.pics) {
            detail.pics.add(pic.img);
        }
        if (item.items != null) {
            detail.subItems = new ArrayList<>();
            for (FeedHelper.FeedItem sub : item.items) {
                detail.subItems.add(toDetail(sub));
            }
        }
        return detail;
    }

    /**
     * What a holder reports when it cannot bind this row.
     */
    public String getTrackingParams() {
        return "viewType=" + viewType + ",position=" + adPosition + ",feedItem=" + (feedItem == null ? "null" : feedItem.id);
    }

    /**
     * The reward figures that a reward row shows.
     */
    public static class ViewReport {
        public int reward;
        public String rewardDesc;
        public String receiveTimes;
        public String reportId;
        public String reportTitle;
        public String reportType;
    }
}
