package IxdaLor;

/**
 * The one header row of the news feed (view type 19): the aggregation top view sits in it.
 */
public class FeedHeaderItem {

    private static FeedAdItem headerItem;

    public static synchronized FeedAdItem getHeaderItem() {
        if (headerItem == null) {
            headerItem = new FeedAdItem(19);
        }
        return headerItem;
    }
}
