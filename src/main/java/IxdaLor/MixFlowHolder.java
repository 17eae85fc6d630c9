package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.feed.holder.mixflowholder.data.MixFlowData;

/**
 * A card of the mixed flow: the item's title and cover.
 */
public class MixFlowHolder extends RecyclerView.ViewHolder {

    public MixFlowHolder(View itemView) {
        super(itemView);
    }

    public void bind(MixFlowData data, int position) {
        ((TextView) itemView.findViewById(R.id.title)).setText(data.title);
        ImageLoader2.loadImage((ImageView) itemView.findViewById(R.id.image), data.image, R.drawable.feed_default_bg);
    }
}
