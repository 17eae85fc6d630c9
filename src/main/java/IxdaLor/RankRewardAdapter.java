package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.saisai.entry.MatchGameConfigInfo;

import java.util.List;

/**
 * 比赛各名次的奖励
 */
public class RankRewardAdapter extends RecyclerView.Adapter<RankRewardAdapter.RewardViewHolder> {

    private Context context;

    private List<MatchGameConfigInfo.RankReward> rewards;

    private int type;

    public RankRewardAdapter(Context context, List<MatchGameConfigInfo.RankReward> rewards, int type) {
        this.context = context;
        this.rewards = rewards;
        this.type = type;
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RewardViewHolder(LayoutInflater.from(context).inflate(R.layout.saisai_rank_reward_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        MatchGameConfigInfo.RankReward reward = rewards.get(position);
        holder.rankText.setText(reward.getRank());
        holder.coinText.setText(reward.getReward());
    }

    @Override
    public int getItemCount() {
        return rewards == null ? 0 : rewards.size();
    }

    static class RewardViewHolder extends RecyclerView.ViewHolder {
        TextView rankText;
        TextView coinText;

        RewardViewHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.tv_rank);
            coinText = itemView.findViewById(R.id.tv_coin);
        }
    }
}
