package c.l.a.feed.holder.mixflowholder.data;

public class MovieItem extends MixFlowData {
}
