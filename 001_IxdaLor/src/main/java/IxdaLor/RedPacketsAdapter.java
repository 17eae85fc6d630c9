package IxdaLor;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.mall.util.LiteMallImageLoader;
import c.l.a.model.RedPacket;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Rows of the red-packets tab: the banner and account rows that the page puts first, then each
 * packet with its action, and the expanded detail of a packet after it.
 */
public class RedPacketsAdapter extends RecyclerView.Adapter<RedPacketsAdapter.PacketHolder> implements View.OnClickListener {
    private final Activity activity;
    private PageListener listener;
    private ArrayList<RedPacket> data = new ArrayList<>();
    /**
     * Keys are type + name, the key the page asks isExpanded with.
     */
    private final Set<String> expandedTypes = new HashSet<>();

    public RedPacketsAdapter(Activity activity, PageListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<RedPacket> data) {
        this.data = data == null ? new ArrayList<RedPacket>() : data;
    }

    public boolean isExpanded(String type) {
        return expandedTypes.contains(type);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).view_type;
    }

    @Override
    public PacketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_red_packets, parent, false);
        return new PacketHolder(view);
    }

    @Override
    public void onBindViewHolder(PacketHolder holder, int position) {
        RedPacket packet = data.get(position);
        holder.itemView.setTag(position);
        holder.actionBtn.setTag(position);
        holder.itemView.setOnClickListener(null);
        holder.actionBtn.setOnClickListener(null);
        holder.actionBtn.setVisibility(View.GONE);
        holder.banner.setVisibility(View.GONE);
        if ("banner".equals(packet.getType())) {
            holder.nameView.setText("");
            holder.descView.setText("");
            holder.banner.setVisibility(View.VISIBLE);
            holder.banner.ʻ(new LiteMallImageLoader());
            holder.banner.ʻ(BannerManager.getAppNames());
            holder.banner.ʻ();
            holder.banner.ʻ(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    BannerManager.handleBannerClick(activity, "red_envelope_page", position);
                }
            });
        } else if ("account_info".equals(packet.getType())) {
            holder.nameView.setText(String.format(activity.getString(R.string.money), UserManager.getInstance().getCashBalance() + ""));
            holder.descView.setText(String.format(activity.getString(R.string.flash_coin), UserManager.getInstance().getFlashCoinBalance() + ""));
        } else if (packet.view_type == 6) {
            holder.nameView.setText(packet.getName());
            holder.descView.setText(packet.getDescription_extra());
        } else {
            holder.nameView.setText(packet.getName());
            holder.descView.setText(packet.getDesc());
            holder.actionBtn.setVisibility(View.VISIBLE);
            holder.actionBtn.setText(actionText(packet.getStatus()));
            holder.actionBtn.setOnClickListener(this);
            holder.itemView.setOnClickListener(this);
        }
    }

    private String actionText(String status) {
        if ("initial".equals(status)) {
            return activity.getString(R.string.red_packets_state_initial);
        } else if ("ongoing".equals(status)) {
            return activity.getString(R.string.red_packets_state_ongoing);
        } else if ("finished".equals(status)) {
            return activity.getString(R.string.red_packets_state_finished);
        } else if ("extracted".equals(status)) {
            return activity.getString(R.string.red_packets_state_extracted);
        }
        return activity.getString(R.string.view_detail);
    }

    @Override
    public void onClick(View v) {
        final int position = (int) v.getTag();
        final RedPacket packet = data.get(position);
        if (v.getId() != R.id.action_btn) {
            // A tap on the row opens or closes its detail row; the page rebuilds the list.
            String key = packet.getType() + packet.getName();
            if (!expandedTypes.remove(key)) {
                expandedTypes.add(key);
            }
            if (listener != null) {
                listener.refreshPage();
                listener.scrollTo(position);
            }
            return;
        }
        if ("initial".equals(packet.getStatus())) {
            RedPacketManager.getInstance().completeTask(packet.getPacketId(), new RedPacketManager.TaskCallback() {
                @Override
                public void onSuccess() {
                    Toast.makeText(activity, activity.getString(R.string.red_packets_toast_ongoing), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailed2(String message) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("ongoing".equals(packet.getStatus())) {
            Toast.makeText(activity, activity.getString(R.string.red_packets_toast_ongoing), Toast.LENGTH_SHORT).show();
        } else if ("finished".equals(packet.getStatus())) {
            RedPacketManager.getInstance().openRedPacket(packet.getPacketId(), new RedPacketManager.OpenPacketCallback() {
                @Override
                public void onSucceed(double balance, String details, long extract_crit, long extract_flash_coin, int extract_diamond, int extract_yomob, long cash_flash_coin, boolean guide_to_cash) {
                    PopupHelper.showRedPacketResultDialog(activity, balance, details, extract_crit, extract_flash_coin, extract_diamond, 0, packet.getType());
                }

                @Override
                public void onFailed(String message) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else if ("extracted".equals(packet.getStatus())) {
            Toast.makeText(activity, activity.getString(R.string.red_packets_state_extracted), Toast.LENGTH_SHORT).show();
        }
    }

    static class PacketHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView descView;
        final TextView actionBtn;
        final Banner banner;

        PacketHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.red_packet_name);
            descView = (TextView) itemView.findViewById(R.id.red_packet_desc);
            actionBtn = (TextView) itemView.findViewById(R.id.action_btn);
            banner = (Banner) itemView.findViewById(R.id.banner);
        }
    }

    public interface PageListener {
        void refreshPage();

        void scrollTo(int position);
    }
}
