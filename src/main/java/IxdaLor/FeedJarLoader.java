package IxdaLor;

/**
 * State of the feed module. Its classes are built into the app, so it is ready from the start;
 * pendingFeedUpdate holds a feed start asked for while it was not.
 */
public class FeedJarLoader {
    public static volatile boolean jarReady = true;
    public static volatile int pendingFeedUpdate = 0;
}
