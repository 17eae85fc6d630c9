package c.l.a.feed.holder.mixflowholder.data;

public class NovelItem extends MixFlowData {
}
