package c.l.a.feed.wyyl;

/**
 * Adds nothing to FeedVideoDetailActivity; launch alternates between the two subclasses.
 */
public class FeedVideoDetailActivitySub2 extends FeedVideoDetailActivity {
}
