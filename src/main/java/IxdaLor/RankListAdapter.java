/*
 * Supplies a RecyclerView with match ranking rows. Each row's views are inflated once into a
 * RankViewHolder, then filled on bind from the MatchRankInfo.Ranks at the same position. The
 * adapter keeps the list it was given, so changes to that list show only after the caller notifies
 * the adapter.
 */
package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.saisai.entry.MatchRankInfo;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Must not be null, because getItemCount calls size on it.
     */
    private List<MatchRankInfo.Ranks> ranks;

    public RankListAdapter(Context context, List<MatchRankInfo.Ranks> ranks) {
        this.context = context;
        this.ranks = ranks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildRankViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRankItem((RankViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.ranks.size();
    }

    public RankViewHolder buildRankViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root layout parameters from the row XML are not applied, and
        // RecyclerView supplies default ones instead.
        View container = LayoutInflater.from(this.context).inflate(R.layout.saisai_match_rank_list_item, null, false);
        return new RankViewHolder(container);
    }

    public void bindRankItem(RankViewHolder holder, int position) {

        MatchRankInfo.Ranks item = this.ranks.get(position);

        ImageLoader2.load(holder.avatarImage, item.getHeadimg(), R.drawable.saisai_default_head);
        holder.rankText.setText(item.getRank());
        holder.coinText.setText("闪电币+"+item.getEv_reward_coin());
        holder.nameText.setText(item.getNick_name());
        // Scores go through NumberFormatter, so 95.0 shows as "95" and 95.5 as "95.50".
        holder.scoreText.setText(NumberFormatter.formatDecimal(item.getScore()));
        // Only the status "ongoing" shows the icon; any other status hides it with GONE, so it
        // takes no space.
        holder.statusImage.setVisibility(
                item.getStatus().equals("ongoing") ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the row's views, looked up once in the constructor so binding does not search the
     * layout again.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {

        private TextView rankText;
        private ImageView avatarImage;
        private TextView nameText;
        private TextView coinText;
        private ImageView statusImage;
        private TextView scoreText;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_rank);
            avatarImage = itemView.findViewById(R.id.iv_head);
            nameText = itemView.findViewById(R.id.tv_name);
            coinText = itemView.findViewById(R.id.tv_coin);
            statusImage = itemView.findViewById(R.id.iv_status);
            scoreText = itemView.findViewById(R.id.tv_score);
        }
    }

}
