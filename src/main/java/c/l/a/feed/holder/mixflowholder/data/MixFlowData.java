package c.l.a.feed.holder.mixflowholder.data;

/**
 * What every card of the mixed flow shows: a title over a cover picture.
 */
public class MixFlowData {
    public String title;
    public String image;
}
