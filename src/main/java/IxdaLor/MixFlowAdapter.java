/*
 * Shows a mixed list of game, novel, news, mall, video and movie entries. getItemViewType maps
 * each item's type string to 0 to 5, and onCreateViewHolder inflates the matching layout and
 * holder. onBindViewHolder then casts the item's data to the class for that view type. The list
 * given to the constructor is kept and edited in place by addItems and clearItems; neither one
 * notifies the RecyclerView of the change.
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;
import c.l.a.feed.holder.mixflowholder.data.GameItem;
import c.l.a.feed.holder.mixflowholder.data.MallItem;
import c.l.a.feed.holder.mixflowholder.data.MovieItem;
import c.l.a.feed.holder.mixflowholder.data.NewsItem;
import c.l.a.feed.holder.mixflowholder.data.NovelItem;
import c.l.a.feed.holder.mixflowholder.data.VideoItem;

import java.util.List;

public class MixFlowAdapter extends RecyclerView.Adapter {

    private List<MixFlowItem> items;

    public MixFlowAdapter(List<MixFlowItem> items) {
        this.items = items;
    }

    public void addItems(List<MixFlowItem> items) {
        // Null or empty input is ignored, and nothing is added if the adapter was built with a
        // null list.
        if (items != null && items.size() > 0 && this.items != null) {
            this.items.addAll(items);
        }
    }

    public void clearItems() {
        if (items != null) {
            this.items.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mixing_flow_game_item, parent, false);
                return new GameItemHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mixing_flow_novel_item, parent, false);
                return new NovelItemHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mixing_flow_news_item, parent, false);
                return new NewsItemHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mixing_flow_mall_item, parent, false);
                return new MallItemHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mixing_flow_video_item, parent, false);
                return new VideoItemHolder(view);
            case 5:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.mixing_flow_movie_item, parent, false);
                return new MovieItemHolder(view);
            // An unknown type string falls back to super.getItemViewType, which returns 0 in
            // RecyclerView.Adapter and so reaches the game case. This default is reached only for
            // other integers.
            default:
                return new GameItemHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Rows with null data keep whatever the recycled holder last showed.
        if (items == null || items.size() == 0 ||items.get(position).data == null) return;

        switch (viewHolder.getItemViewType()) {
            case 0:
                ((GameItemHolder) viewHolder).bind((GameItem) items.get(position).data, position);
                break;
            case 1:
                ((NovelItemHolder) viewHolder).bind((NovelItem) items.get(position).data, position);
                break;
            case 2:
                ((NewsItemHolder) viewHolder).bind((NewsItem) items.get(position).data, position);
                break;
            case 3:
                ((MallItemHolder) viewHolder).bind((MallItem) items.get(position).data,position);
                break;
            case 4:
                ((VideoItemHolder) viewHolder).bind((VideoItem) items.get(position).data,position);
                break;
            case 5:
                ((MovieItemHolder) viewHolder).bind((MovieItem) items.get(position).data,position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The matched strings must equal the item's type exactly, including "noval" and "buys".
        switch (items.get(position).type) {
            case "game":
                return 0;
            case "noval":
                return 1;
            case "news":
                return 2;
            case "buys":
                return 3;
            case "video":
                return 4;
            case "movie":
                return 5;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Assumes the list is non-null.
        return items.size();
    }
}
