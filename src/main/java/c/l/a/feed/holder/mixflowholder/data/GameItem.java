package c.l.a.feed.holder.mixflowholder.data;

public class GameItem extends MixFlowData {
}
