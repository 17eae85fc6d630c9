package c.l.a.feed.holder.mixflowholder.data;

public class NewsItem extends MixFlowData {
}
