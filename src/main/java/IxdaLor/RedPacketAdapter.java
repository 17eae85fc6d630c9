/*
 * Shows a list of red-packet tasks. A row whose type is "redpacket_active" shows a banner
 * carousel, and every other row shows an icon, a name, a description, an action button and an
 * optional countdown and buff tag. bindHolder draws each row from its type and status, and stores
 * the row's position as a view tag so that the single onClick can find the item again. onClick
 * first checks four special task types, each of which opens a screen or dialog, and then checks
 * the status of the other tasks: it claims through ChannelManager.finishTask, opens through
 * openRedPacket, or shows a toast. The static targetPage is shared across instances and decides
 * which dialog the next successful normal claim shows.
 */
package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.mall.util.LiteMallImageLoader;
import c.l.a.views.AppShareActivity;
import c.l.a.views.DialogUtil;
import c.l.a.views.SpecialRedPacketOpenGuideActivity;
import c.l.a.views.WXLoginDetailActivity;
import c.l.a.views.customviews.DialogHelper;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedPacketAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Static, so it is shared across all adapters. The normal-task success callback reads it, and
     * clears it to "" in its two later branches but not in the first-time broadcast branch.
     */
    public static String targetPage = "";   // 点击去领取后 跳转到哪个tab

    private int layoutRes;
    private Activity activity;
    /**
     * Replaced wholesale by setItems; position lookups in bind and click both index into this
     * list.
     */
    private ArrayList<RedPacketItem> items = new ArrayList<RedPacketItem>();;
    private LayoutInflater inflater;
    /**
     * Kept in a field so the button callback can dismiss the dialog; each feed-task click replaces
     * it.
     */
    private Dialog dialog = null;


    public RedPacketAdapter(Activity activity, int layoutRes){
        this.activity = activity;
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 1 selects the banner layout in createHolder and type 0 selects the layout passed to the
     * constructor. For example, an item of type "novice" gets 0.
     */
    @Override
    public int getItemViewType(int position) {
        return "redpacket_active".equals(items.get(position).getType()) ? 1:0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns a RedPacketHolder for both view types.
        bindHolder((RedPacketHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer that bindHolder stored, which is the row position at bind time.
        // Banner rows return before the tag and this listener are set, so they never reach this
        // method.
        final int position = (int) v.getTag();
        final RedPacketItem item = items.get(position);
        // Type checks come before status checks, so the four special types never reach the status
        // branches, whatever their status.
        if("hot_seat_icon_task".equals(item.getType())) {
            // A finished hot-seat task does nothing on click, which matches the disabled button
            // that bindHolder shows.
            if(!"finished".equals(item.getStatus())) {
                Intent intent = new Intent(activity, SpecialRedPacketOpenGuideActivity.class);
                this.activity.startActivity(intent);

                StatsReporter.reportCrash("click_special_task", "c.l.a");
            }
        } else if("feed_flow_task".equals(item.getType())) {
            // 浏览推荐页
            dialog = DialogUtil.getDialogType1(this.activity, R.drawable.feed_dialog_type_1_header_img,  "",
                    "认真浏览信息流中的所有内容，均有机会获得大量闪电币。","前往首页", null, new DialogUtil.OnSingleBtnClickListener() {
                @Override
                public void onSingleBtnClick() {
                    // Closes the dialog before sending the broadcast that asks the home screen to
                    // select the feed tab.
                    dialog.dismiss();

                    Intent intent = new Intent();
                    intent.setAction("action_home_select_page");
                    intent.putExtra("reason", "reason_select_tab_feed");
                    AppBoxApplication.getRootContext().sendBroadcast(intent);

                    // Called after the broadcast, when the user leaves for the feed.
                    ChannelManager.getInstance().syncState();
                }
            });
            dialog.show();

            StatsReporter.reportCrash("click_feed_task", "c.l.a");
        } else if("apprentice_task".equals(item.getType())) {
            // 分享任务
            activity.startActivity(new Intent(activity, AppShareActivity.class));

            StatsReporter.reportCrash("click_share_task", "c.l.a");
        } else if("wx_login_task".equals(item.getType())) {
            // 微信登陆任务
            activity.startActivity(new Intent(activity, WXLoginDetailActivity.class));
        } else if(StringUtils.isEqual(item.getStatus(), "initial")){
            // Novice tasks show the novice guide dialog on success. Other tasks go through the
            // first-time and target-page logic below.
            if(StringUtils.isEqual(item.getType(), "novice")){  // 新手任务
                ChannelManager.getInstance().finishTask(item.getId(), new ChannelManager.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        PopupHelper.showNoviceGuideDialog(activity);
                    }

                    @Override
                    public void onFailed(String message) {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {    // 普通任务
                ChannelManager.getInstance().finishTask(item.getId(), new ChannelManager.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // 第一次领取时发送广播, 之后不再发送
                        if(SharedPrefs.getBoolean2("file_user_data",
                                "key_has_show_first_daily_red_packets_window", true)) {
                            // The flag defaults to true when it is missing, so the first
                            // successful claim sends this broadcast and then stores false. Later
                            // successes fall through to the targetPage checks.
                            Intent intent = new Intent();
                            intent.setAction("action_first_open_daily_red_packets");
                            intent.putExtra("reason", "reason_select_tab_one");
                            AppBoxApplication.getRootContext().sendBroadcast(intent);
                            SharedPrefs.putBoolean("file_user_data",
                                    "key_has_show_first_daily_red_packets_window", false);
                        } else if(TextUtils.equals(RedPacketAdapter.targetPage, "page_withdraw")){
                            // When the user came from the withdraw page, the choose-app dialog
                            // opens in "choose_app" mode instead of "normal". Both modes then
                            // clear targetPage, so the choice applies to one claim only.
                            PopupHelper.showChooseAppDialog(activity, item, "choose_app");
                            RedPacketAdapter.targetPage = "";
                        } else {
                            PopupHelper.showChooseAppDialog(activity, item, "normal");
                            RedPacketAdapter.targetPage = "";
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // The click event is built and sent right after finishTask returns, whatever the
            // callback reports, so it counts attempts and not successes.
            Map<String, String> map = new HashMap<>();
            map.put("redpacket_type", item.getType());
            // Concatenating the boolean gives the string "true" or "false".
            map.put("has_login", UserManager.getInstance().isLoggedIn()+"");
            StatsReporter.reportLabelEvent("redpacket_home_click", "get_redpacket", map);
        } else if(StringUtils.isEqual(item.getStatus(), "ongoing")) {
            // An ongoing task is still counting down and cannot be claimed yet, so a click only
            // shows a toast.
            Toast.makeText(activity, activity.getString(R.string.red_packets_toast_ongoing), Toast.LENGTH_SHORT).show();
        } else if(StringUtils.isEqual(item.getStatus(), "finished")){
            // The callback passes the coin amount, totals, next charge time and progress values
            // straight through to the result dialog, together with the item's type.
            ChannelManager.getInstance().openRedPacket(item.getId(), new ChannelManager.OpenCallback() {
                @Override
                public void onSucceed(double coins, String title, long coins_count, long next_charge_time, int progress, int total_progress) {
                    PopupHelper.showRedPacketResultDialog(activity, coins, title, coins_count, next_charge_time, progress, total_progress, item.getType());
                }

                @Override
                public void onFailed(String message) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });

            // Same event as the claim click, with the label "open" instead of "get_redpacket".
            Map<String, String> map = new HashMap<>();
            map.put("redpacket_type", item.getType());
            map.put("has_login", UserManager.getInstance().isLoggedIn()+"");
            StatsReporter.reportLabelEvent("redpacket_home_click", "open", map);
        } else if(StringUtils.isEqual(item.getStatus(), "extracted")){
            // Statuses outside the four handled here make a click do nothing.
            Toast.makeText(activity, activity.getString(R.string.red_packets_state_extracted), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RedPacketHolder createHolder(ViewGroup parent, int viewType){
        // viewType 1 matches the value that getItemViewType returns for "redpacket_active".
        if(viewType == 1) {
            return new RedPacketHolder(inflater.inflate(R.layout.redpacket_fragment_active_layout, parent, false));
        } else {
            return new RedPacketHolder(inflater.inflate(layoutRes, parent, false));
        }
    }

    /**
     * Holders are recycled, so every view state one branch changes (visibility, enabled, listener,
     * text) must be set again by the other branches, or a reused holder keeps the old row's state.
     */
    public void bindHolder(RedPacketHolder holder, int position) {
        final RedPacketItem item = items.get(position);
        if("redpacket_active".equals(item.getType())) {
            // The banner's images are the strings returned by BannerManager.getAppNames, each
            // loaded through LiteMallImageLoader.
            final ArrayList<String> list = BannerManager.getAppNames();

            holder.banner.setImageLoader(new LiteMallImageLoader());
            //设置图片集合
            holder.banner.setImages(list);
            // Autoplay with a 3000 ms delay, so each slide shows for three seconds. start() comes
            // after the images and settings are set.
            holder.banner.isAutoPlay(true);
            //设置轮播时间
            holder.banner.setDelayTime(3000);
            //设置指示器位置（当banner模式中有指示器时）
            holder.banner.setIndicatorGravity(6);
            holder.banner.start();
            // With two or more images the click listener gets the tapped index. Otherwise a plain
            // view click listener always reports index 0.
            if(list.size() > 1) {
                holder.banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        BannerManager.handleBannerClick(activity,"red_envelope_page", position);
                    }
                });
            } else {
                holder.banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BannerManager.handleBannerClick(activity, "red_envelope_page",0);
                    }
                });
            }

            // Banner rows stop here and do not get the text fields, the position tag or the row
            // click listener.
            return;
        }

        holder.nameView.setText(item.getName());
        holder.descView.setText(item.getDescription());
        // Hidden by default; only the ongoing branch below makes it visible again, so a recycled
        // holder does not keep an old countdown.
        holder.timeView.setVisibility(View.INVISIBLE);

        // onClick reads this tag to find the item.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        // Reset here; only a non-novice regular task with a finished buff shows it again.
        holder.buffText.setVisibility(View.GONE);

        // The four special types share the stroke background and clear any buff-icon listener left
        // by a recycled regular row.
        if("hot_seat_icon_task".equals(item.getType())) {
            holder.actionBtn.setBackgroundResource(R.drawable.comm_btn_stroke_selector);
            // A finished hot-seat task is disabled and greyed out; the other branch turns it back
            // on for recycled holders.
            if("finished".equals(item.getStatus())){
                holder.actionBtn.setText(activity.getString(R.string.red_packets_state_extracted));
                holder.actionBtn.setTextColor(activity.getResources().getColor(R.color.enable_text_false));
                holder.actionBtn.setEnabled(false);
            } else {
                holder.actionBtn.setEnabled(true);
                holder.actionBtn.setText(activity.getString(R.string.view_detail));
                holder.actionBtn.setTextColor(activity.getResources().getColor(R.color.color_7363ff));
            }
            holder.iconView.setImageResource(R.drawable.special_redpacket);
            holder.iconView.setOnClickListener(null);
        } else if("feed_flow_task".equals(item.getType())) {
            holder.actionBtn.setBackgroundResource(R.drawable.comm_btn_stroke_selector);
            holder.actionBtn.setEnabled(true);
            holder.actionBtn.setText(activity.getString(R.string.view_detail));
            holder.actionBtn.setTextColor(activity.getResources().getColor(R.color.color_7363ff));
            holder.iconView.setImageResource(R.drawable.red_packet_feed);
            holder.iconView.setOnClickListener(null);
        } else if("apprentice_task".equals(item.getType())) {
            holder.actionBtn.setBackgroundResource(R.drawable.comm_btn_stroke_selector);
            holder.actionBtn.setEnabled(true);
            holder.actionBtn.setText(activity.getString(R.string.view_detail));
            holder.actionBtn.setTextColor(activity.getResources().getColor(R.color.color_7363ff));
            holder.iconView.setImageResource(R.drawable.redpacket_invitation);
            holder.iconView.setOnClickListener(null);
        } else if("wx_login_task".equals(item.getType())) {
            holder.actionBtn.setBackgroundResource(R.drawable.comm_btn_stroke_selector);
            holder.actionBtn.setEnabled(true);
            holder.actionBtn.setText(activity.getString(R.string.view_detail));
            holder.actionBtn.setTextColor(activity.getResources().getColor(R.color.color_7363ff));
            holder.iconView.setImageResource(R.drawable.redpacket_wx_login);
            holder.iconView.setOnClickListener(null);
        }
        else {
            // 显示buff说明
            if(!TextUtils.equals(item.getBuffStatus(), "finished")){
                // The icon responds to taps only when the buff is "finished"; otherwise any
                // earlier listener is removed.
                holder.iconView.setOnClickListener(null);
            } else {
                // 点击红包图标显示buff说明
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Casting truncates the buff: 0.25 becomes 25 and "25%", and 0.157 becomes
                        // 15 and "15%".
                        int percent = (int) (item.getBuff()*100);
                        DialogHelper.getGoldMode(activity, percent +"%");
                    }
                });
            }

            // Re-enables the button, because a recycled holder may have been disabled by a
            // finished hot-seat row.
            holder.actionBtn.setEnabled(true);
            if(StringUtils.isEqual(item.getStatus(), "initial")){
                holder.actionBtn.setBackgroundResource(R.drawable.comm_main_color_drawable);
                holder.actionBtn.setText(activity.getString(R.string.red_packets_state_initial));
                holder.actionBtn.setTextColor(Color.WHITE);
            } else if(StringUtils.isEqual(item.getStatus(), "ongoing")) {
                holder.actionBtn.setBackgroundResource(R.drawable.comm_main_color_stroke_drawable);
                holder.actionBtn.setText(activity.getString(R.string.red_packets_state_ongoing));
                holder.actionBtn.setTextColor(activity.getResources().getColor(R.color.color_7363ff));

                // 显示倒计时
                holder.timeView.setVisibility(View.VISIBLE);

                // Seconds split into minutes and seconds: 125 gives 2 and 5, so "2:05". Minutes
                // are not capped at 59, so 3700 gives "61:40".
                long need_charge_time = item.getNeedChargeTime();   // seconds
                long minutes = need_charge_time/60;
                long seconds = need_charge_time%60;

                String time_text = null;
                // Only the seconds are padded to two digits: 9 seconds gives ":09", while minutes
                // print without padding.
                if(seconds < 10) {
                    time_text = minutes + ":0" + seconds;
                } else {
                    time_text = minutes + ":" + seconds;
                }

                // The countdown is drawn once at bind time; this adapter does not update it while
                // the row is on screen.
                holder.timeView.setText(activity.getString(R.string.red_packets_time_left) + time_text);
            } else if(StringUtils.isEqual(item.getStatus(), "finished")) {
                holder.actionBtn.setBackgroundResource(R.drawable.comm_main_color_stroke_drawable);
                holder.actionBtn.setText(activity.getString(R.string.red_packets_state_finished));
                holder.actionBtn.setTextColor(activity.getResources().getColor(R.color.color_7363ff));
            } else if(StringUtils.isEqual(item.getStatus(), "extracted")) {
                holder.actionBtn.setBackgroundResource(R.drawable.comm_main_color_stroke_drawable);
                holder.actionBtn.setText(activity.getString(R.string.red_packets_state_extracted));
            }

            // Novice tasks use their own icon and never show the buff tag, but the icon click
            // listener set above still applies if their buff is finished.
            if(StringUtils.isEqual(item.getType(), "novice")){
                holder.iconView.setImageResource(R.drawable.red_packet_novice);
            } else {
                holder.iconView.setImageResource(R.drawable.red_packet_comm);

                // 判断是否有 buff 加成
                if(TextUtils.equals(item.getBuffStatus(), "finished")){
                    holder.buffText.setVisibility(View.VISIBLE);
                    int percent = (int) (item.getBuff()*100);
                    holder.buffText.setText(percent +"%");
                    holder.buffText.setBackgroundResource(R.drawable.red_pack_buff_text_bg);

                    // setCompoundDrawables uses the drawable's own bounds, so they are set to its
                    // minimum size first; without this the arrow would have empty bounds.
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.arrow_up_light);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    holder.buffText.setCompoundDrawables(null, null, drawable, null);
                    holder.buffText.setTextColor(activity.getResources().getColor(R.color.color_ffcb2c));
                } else {
                    holder.buffText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Swaps in the caller's list by reference and does not notify the adapter, so the caller must
     * trigger a redraw.
     */
    public void setItems(ArrayList<RedPacketItem> items){
        this.items = items;
    }

    /**
     * One holder class serves both layouts. findViewById returns null for ids the inflated layout
     * lacks, and each bind path uses only the fields of its own layout: banner for active rows,
     * the rest for task rows.
     */
    class RedPacketHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView descView;
        TextView actionBtn;
        TextView timeView;
        TextView buffText;
        ImageView iconView;
        Banner banner;


        public RedPacketHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.red_packet_name);
            descView = (TextView) itemView.findViewById(R.id.red_packet_desc);
            actionBtn = (TextView) itemView.findViewById(R.id.action_btn);
            timeView = (TextView) itemView.findViewById(R.id.time);
            iconView = (ImageView) itemView.findViewById(R.id.red_packet_icon);
            buffText = (TextView) itemView.findViewById(R.id.buff_text);
            banner = (Banner) itemView.findViewById(R.id.banner);
        }
    }
}
