package c.l.a.feed.holder.mixflowholder.data;

public class MallItem extends MixFlowData {
}
