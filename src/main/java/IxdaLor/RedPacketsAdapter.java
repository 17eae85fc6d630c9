package IxdaLor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.mall.util.LiteMallImageLoader;
import c.l.a.model.RedPacket;
import c.l.a.model.RedpacketSigned_entity;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.SpecialRedPacketOpenGuideActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Rows of the red-packets tab: the banner and account rows that the page puts first, then each
 * packet with its action, and the expanded detail of a packet after it. The check-in (view type 8),
 * daily group (9), novice group (10) and novice list (11) rows list their days or tasks.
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
        View view = LayoutInflater.from(activity).inflate(viewType >= 8 ? R.layout.item_red_packet_group : R.layout.item_red_packets, parent, false);
        return new PacketHolder(view);
    }

    @Override
    public void onBindViewHolder(PacketHolder holder, int position) {
        RedPacket packet = data.get(position);
        if (packet.view_type >= 8) {
            bindGroup(holder, packet);
            return;
        }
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
            holder.banner.setImageLoader(new LiteMallImageLoader());
            holder.banner.setImages(BannerManager.getAppNames());
            holder.banner.start();
            holder.banner.setOnBannerListener(new OnBannerListener() {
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
            // The hot-seat packet shows its guide until it is finished, then 已领取, disabled.
            boolean hotSeat = "hot_seat_icon_task".equals(packet.getType());
            boolean claimed = hotSeat && "finished".equals(packet.getStatus());
            holder.actionBtn.setText(claimed ? activity.getString(R.string.red_packets_state_extracted)
                    : hotSeat ? activity.getString(R.string.view_detail) : actionText(packet.getStatus()));
            holder.actionBtn.setEnabled(!claimed);
            holder.actionBtn.setTextColor(claimed ? activity.getResources().getColor(R.color.enable_text_false) : Color.WHITE);
            holder.actionBtn.setOnClickListener(this);
            holder.itemView.setOnClickListener(this);
        }
    }

    private void bindGroup(PacketHolder holder, RedPacket packet) {
        holder.taskList.removeAllViews();
        holder.taskList.setOrientation(packet.view_type == 8 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        holder.descView.setText("");
        if (packet.view_type == 8) {
            holder.nameView.setText(R.string.red_packets_checkin);
            for (RedpacketSigned_entity day : packet.getList()) {
                int title = day.isIfIsToday() ? R.string.red_packets_checkin_today : day.isIfhasReceive() ? R.string.red_packets_checkin_signed : R.string.red_packets_checkin_day;
                addTask(holder.taskList, String.format(activity.getString(title), day.getDay_num() + ""), "+" + day.getNum());
            }
        } else if (packet.view_type == 11) {
            holder.nameView.setText(R.string.red_packets_novice_list);
            for (NoviceItem item : packet.getNovice_list()) {
                addTask(holder.taskList, item.getName(), String.format(activity.getString(R.string.red_packets_novice_expire), item.getExpireTime()));
            }
        } else {
            holder.nameView.setText(packet.view_type == 9 ? activity.getString(R.string.hot_seat_task_daily_title) : packet.getName());
            holder.descView.setText(packet.view_type == 9 ? String.format(activity.getString(R.string.red_packets_daily_earned), packet.getReward_flash() + "") : packet.getRemark());
            for (DailyTask task : packet.getDailyTaskItems()) {
                if (task.getViewType() == 1001) {
                    String state = "finished".equals(task.getStats()) ? " " + activity.getString(R.string.red_packets_state_extracted) : "";
                    View row = addTask(holder.taskList, task.getName(), (task.getDescription() + rewardText(task.getRewardCash(), task.getRewardFlashCoin()) + state).trim());
                    if (!TextUtils.isEmpty(task.getBtnText())) {
                        TextView button = (TextView) row.findViewById(R.id.task_btn);
                        button.setVisibility(View.VISIBLE);
                        button.setText(task.getBtnText());
                        button.setTag(task);
                        button.setOnClickListener(this);
                    }
                }
            }
        }
    }

    private View addTask(LinearLayout list, String title, String desc) {
        View row = LayoutInflater.from(activity).inflate(R.layout.item_red_packet_task, list, false);
        if (list.getOrientation() == LinearLayout.HORIZONTAL) {
            row.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        ((TextView) row.findViewById(R.id.task_title)).setText(title);
        ((TextView) row.findViewById(R.id.task_desc)).setText(desc);
        list.addView(row);
        return row;
    }

    private String rewardText(String cash, String flashCoin) {
        String text = "";
        if (!TextUtils.isEmpty(cash) && Double.parseDouble(cash) > 0) {
            text += " +" + String.format(activity.getString(R.string.money), cash);
        }
        if (!TextUtils.isEmpty(flashCoin) && Double.parseDouble(flashCoin) > 0) {
            text += " +" + String.format(activity.getString(R.string.flash_coin), flashCoin);
        }
        return text;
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
        if (v.getTag() instanceof DailyTask) {
            openTask((DailyTask) v.getTag());
            return;
        }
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
        if ("hot_seat_icon_task".equals(packet.getType())) {
            if (!"finished".equals(packet.getStatus())) {
                activity.startActivity(new Intent(activity, SpecialRedPacketOpenGuideActivity.class));
            }
            return;
        }
        // An app task is started and claimed through the plugin-task calls, its description going with them.
        boolean appTask = packet.getType().startsWith("activity_task");
        if ("initial".equals(packet.getStatus()) && appTask) {
            RedPacketManager.getInstance().submitTaskResult(packet.getDesc(), packet.getPacketId());
        } else if ("finished".equals(packet.getStatus()) && appTask) {
            RedPacketManager.getInstance().extractPluginReward(activity, packet.getPacketId(), packet.getDesc());
        } else if ("initial".equals(packet.getStatus())) {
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

    /**
     * A task's button opens its page, or goes back to the home's tab that its dest_key names.
     */
    private void openTask(DailyTask task) {
        if (!TextUtils.isEmpty(task.getUrl())) {
            X5WebViewActivity.startWebViewActivity(activity, task.getUrl());
        } else if (!TextUtils.isEmpty(task.getDestKey())) {
            Intent intent = new Intent(activity, AppBoxHomeActivity.class);
            intent.putExtra("from", "daily_task");
            intent.putExtra("dest_key", task.getDestKey());
            activity.startActivity(intent);
        }
    }

    static class PacketHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView descView;
        final TextView actionBtn;
        final Banner banner;
        final LinearLayout taskList;

        PacketHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.red_packet_name);
            descView = (TextView) itemView.findViewById(R.id.red_packet_desc);
            actionBtn = (TextView) itemView.findViewById(R.id.action_btn);
            banner = (Banner) itemView.findViewById(R.id.banner);
            taskList = (LinearLayout) itemView.findViewById(R.id.task_list);
        }
    }

    public interface PageListener {
        void refreshPage();

        void scrollTo(int position);
    }
}
