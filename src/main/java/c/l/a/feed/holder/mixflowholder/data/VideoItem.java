package c.l.a.feed.holder.mixflowholder.data;

public class VideoItem extends MixFlowData {
}
