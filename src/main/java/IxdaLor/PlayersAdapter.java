package IxdaLor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.saisai.entry.PayMatchGameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配页的玩家头像列表
 */
public class PlayersAdapter extends RecyclerView.Adapter<PlayersAdapter.PlayerViewHolder> {

    private Context context;

    private final List<PayMatchGameInfo.Players> players = new ArrayList<>();

    public PlayersAdapter(Context context) {
        this.context = context;
    }

    public void setPlayers(List<PayMatchGameInfo.Players> players) {
        this.players.clear();
        this.players.addAll(players);
        notifyDataSetChanged();
    }

    public void addPlayer(PayMatchGameInfo.Players player) {
        players.add(player);
        notifyItemInserted(players.size() - 1);
    }

    public void addPlayers(List<PayMatchGameInfo.Players> more) {
        if (more == null) {
            return;
        }
        for (PayMatchGameInfo.Players player : more) {
            player.setStatus("unstart");
            players.add(player);
        }
        more.clear();
        notifyDataSetChanged();
    }

    /**
     * 最多count个还未开始的对手进入游戏中
     */
    public void updatePlayerStates(int count) {
        for (PayMatchGameInfo.Players player : players) {
            if (count == 0) {
                break;
            }
            if ("unstart".equals(player.getStatus())) {
                player.setStatus("ongoing");
                count--;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayerViewHolder(LayoutInflater.from(context).inflate(R.layout.saisai_players_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {
        PayMatchGameInfo.Players player = players.get(position);
        ImageLoader2.load(holder.avatarImage, player.getHeadimg(), R.drawable.saisai_default_head);
        holder.nameText.setText(player.getNick_name());
        if ("unstart".equals(player.getStatus())) {
            holder.statusText.setText(R.string.saisai_unstart);
        } else if ("ongoing".equals(player.getStatus())) {
            holder.statusText.setText(R.string.saisai_ongoing);
        } else {
            holder.statusText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    static class PlayerViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImage;
        TextView nameText;
        TextView statusText;

        PlayerViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.iv_head);
            nameText = itemView.findViewById(R.id.tv_name);
            statusText = itemView.findViewById(R.id.tv_status);
        }
    }
}
