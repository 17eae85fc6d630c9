/*
 * Shows a list of navigation items in a RecyclerView in one of two modes fixed at construction. In
 * big style each item gets a BigNavHolder whose layout is picked from AppConfig2.navigationStyle,
 * homeStyle and the item's seatType. In small style each item gets a SmallNavHolder, and three
 * item types (small_redpacket, zhengdian_redpacket, red_envelope_double) drive countdowns, state
 * listeners and automatic popups through ConfigManager, SessionManager and LuckyRewardManager.
 * These branches share the static AppBoxHomeActivity.autoShowSmallRedpacketWindow flag, the
 * fragments' isResumed flags and per-day markers in SharedPrefs. setHeaderView must supply an
 * anchor before any red packet or lucky window can open.
 */
package IxdaLor;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import IxdaLor.FeedNavigationManager.NavigationItem;
import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.homemall.ui.activity.ApppBoxLiteMallActivity;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.FeedNewsActivity;
import c.l.a.views.customviews.TinyRedPackItemView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class HomeNavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter position of the most recently bound item whose guideType equals
     * AppConfig2.guideTypeValue. It is written only in onBindViewHolder and stays 0 until such an
     * item is bound.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Anchor view for ConfigManager.showWindow and LuckyRewardManager.showLuckyWindow. Click
     * handlers read it when the click happens, so setting it after binding still enables them;
     * while it is null those clicks do nothing.
     */
    View headerView;
    /**
     * Held by reference. getItemCount and getItemViewType treat null as empty, but
     * onBindViewHolder indexes it directly, so it must not become null or shrink without a
     * matching notify call.
     */
    private List<? extends NavigationItem> items;
    /**
     * Decides both the holder class in onCreateViewHolder and the view type scheme in
     * getItemViewType. It is fixed in the constructor, so the two stay consistent and the
     * instanceof dispatch in onBindViewHolder holds.
     */
    private boolean bigStyle;
    /**
     * Static, so it is shared by every adapter instance. Once it is set, no further automatic
     * lucky window is attempted by any instance; nothing shown here resets it.
     */
    public static boolean luckyWindowShown;

    public HomeNavAdapter(List<? extends NavigationItem> items, boolean bigStyle) {
        this.items = items;
        this.bigStyle = bigStyle;
    }

    /**
     * The view type only selects the layout; the holder class depends on bigStyle alone. Big
     * types: 3 circular, 7 rectangle, 8 square, 4 and 6 tile square, 5 tile bottom, 9 white, and
     * any other value (2 from getItemViewType) the default big layout. Small types: 1 red packet
     * layout, 10 lucky layout, anything else the default top layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder holder = null;
        View navView = null;
        if (bigStyle) {
            if(viewType == 3){
                navView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.big_navigation_item_circular, parent,
                        false);
            }else if(viewType == 7) {
                navView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.big_navigation_item_rectangle, parent,
                        false);
            }else if(viewType == 8) {
                navView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.big_navigation_item_square, parent,
                        false);
            }else if(viewType == 4) {
                navView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.big_navigation_item_tile_square, parent,
                        false);
            }else if(viewType == 5){
                navView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.big_navigation_item_tile_bottom, parent,
                        false);
            }else if(viewType == 6) {
                navView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.big_navigation_item_tile_square, parent,
                        false);
            } else if (viewType == 9) {
                navView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.big_navigation_item_white, parent,
                        false);
            }else{
                navView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.big_navigation_item, parent,
                        false);
            }

            // Every big layout gets this holder, and its findViewById lookups run against
            // whichever layout was inflated.
            holder = new BigNavHolder(navView);


        } else {
            if (viewType == 1) {
                navView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.small_navigation_home_top_redpacket_layout, parent,
                                false);
            } else if(viewType == 10) {
                navView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.small_navigation_home_lucky_layout, parent,
                                false);
            }else {
                navView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.small_navigation_home_top_layout, parent,
                                false);
            }
            holder = new SmallNavHolder(navView);
        }


        return holder;
    }

    /**
     * Dispatches first on holder class, then, for small holders, on item.type. It sets the icon,
     * text, timers and click handlers for that item, and at the end records the guide position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 final int position) {
        final NavigationItem item = items.get(position);
        // Written on every bind, so the stat parameters built in the big click handler use the
        // item's current adapter position.
        item.index = position;

        if (holder instanceof SmallNavHolder) {
            final SmallNavHolder vh = (SmallNavHolder) holder;
            // Recorded before the type branch, so a session listener attached during an earlier
            // bind can see that the holder was recycled for another type and ignore updates.
            vh.boundType = item.type;

            item.index = position;
            // A pack waiting to be opened, or a pack count of zero, both show the open icon with
            // the finished text and drop the timer listener. Otherwise the view shows the
            // remaining time and follows it with a listener. For example, a remainingTime of
            // 125000 ms shows secondsToTimeStr(125).
            if ("small_redpacket".equals(item.type)) {
                final ImageView icon = vh.icon;
                final TextView text = vh.text;
                final View itemView = vh.itemView;

                if (ConfigManager.getInstance().hasUnopenedPack()) {
                    icon.setImageResource(R.drawable.feed_redpacket_icon_open);
                    text.setText(itemView.getContext().getResources().getString(R.string.red_packets_state_finished));
                    ConfigManager.getInstance().clearTimerListener();
                } else {
                    if (ConfigManager.getInstance().getRedPackCount() == 0) {
                        icon.setImageResource(R.drawable.feed_redpacket_icon_open);
                        text.setText(itemView.getContext().getResources().getString(R.string.red_packets_state_finished));
                        ConfigManager.getInstance().clearTimerListener();
                    } else {
                        if(ConfigManager.remainingTime > 0) {
                            icon.setImageResource(R.drawable.feed_redpacket_icon_unopen);
                            text.setText(TinyRedPackItemView.secondsToTimeStr(ConfigManager.remainingTime / 1000));
                        }
                        // The listener captures this holder's icon and text views. A tick with
                        // time left shows the seconds remaining; a tick at zero or below, or the
                        // finish callback, switches to the open icon and finished text. The finish
                        // callback also clears the listener.
                        ConfigManager.getInstance().setTimerListener(new ConfigManager.RedPackRefreshListener() {
                            @Override
                            public void onTimerTick(long leftMillis) {
                                if(leftMillis > 0) {
                                    icon.setImageResource(R.drawable.feed_redpacket_icon_unopen);
                                    text.setText(TinyRedPackItemView.secondsToTimeStr(leftMillis / 1000));
                                }else {
                                    icon.setImageResource(R.drawable.feed_redpacket_icon_open);
                                    text.setText(itemView.getContext().getResources().getString(R.string.red_packets_state_finished));
                                }
                            }

                            @Override
                            public void onTimerFinish() {
                                icon.setImageResource(R.drawable.feed_redpacket_icon_open);
                                text.setText(itemView.getContext().getResources().getString(R.string.red_packets_state_finished));
                                ConfigManager.getInstance().clearTimerListener();
                            }
                        });
                    }
                }
                // Date.getDate() returns the day of the month, 1 to 31. That value is compared
                // with, and later stored under, the tiny red pack key.
                Date date = new Date(System.currentTimeMillis());
                String time = date.getDate() + "";

                // The default of -1 never equals a day of the month, so a user with no stored day
                // passes this check.
                int lastShowDay = SharedPrefs.getInt("file_user_data", "key_last_auto_show_tiny_redpack_window_date", -1);

                // The auto-popup is armed only when all of these hold: a pack is unopened, the
                // stored day differs from today, both popup flags are "no_need", and the home
                // activity is not in card mode. The flag is a shared static that the hourly and
                // lucky branches also read.
                if (ConfigManager.getInstance().hasUnopenedPack() && lastShowDay != date.getDate()
                        && Objects.equals(AppConfig2.popupFlagA, "no_need")
                        && Objects.equals(AppConfig2.popupFlagB, "no_need")
                        && !AppBoxHomeActivity.isCard) {
                    AppBoxHomeActivity.autoShowSmallRedpacketWindow = true;
                }

                // Clicking opens the ConfigManager window anchored at headerView. The delayed task
                // below triggers this same handler through performClick.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerView != null) {
                            ConfigManager.getInstance().showWindow(itemView.getContext(), headerView);
                        }
                    }
                });

                // The 50 ms delay lets the view attach first. The task re-checks the flag because
                // another bind may have consumed it in the meantime. It clears the flag before
                // checking the resumed fragments, so if none is resumed the popup is dropped. The
                // day is not stored in that case, so a later bind can arm it again.
                if (AppBoxHomeActivity.autoShowSmallRedpacketWindow) {
                    itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (AppBoxHomeActivity.autoShowSmallRedpacketWindow) {
                                    AppBoxHomeActivity.autoShowSmallRedpacketWindow = false;
                                    // Only when a listed fragment reports resumed is today's day
                                    // of month stored and the click simulated. Any exception in
                                    // the task is swallowed.
                                    if (HomeTabFragment.isResumed || HomeTabFragment.isResumed || AggregationTopFragment.isResumed
                                            || HomeTabFragment.isResumed || HomeTabFragment.isResumed || HomeTabFragment.isResumed
                                            || AggregationTopFragment.isResumed) {
                                        SharedPrefs.putInt("file_user_data", "key_last_auto_show_tiny_redpack_window_date", date.getDate());
                                        itemView.performClick();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, 50);
                }
            } else if ("zhengdian_redpacket".equals(item.type)) {
                // Hourly red packet. The text comes from SessionManager's state text and is marked
                // selected while nothing can be received. The size is 9 dp when a packet is
                // receivable and 11 dp otherwise. The same rules are applied again in the listener
                // below.
                final ImageView icon = vh.icon;
                final TextView text = vh.text;
                final View itemView = holder.itemView;

                icon.setImageResource(R.drawable.feed_redpacket_icon_unopen);
                text.setText(SessionManager.getInstance().getStateText());
                text.setSelected(!SessionManager.getInstance().isCanReceive());
                if (SessionManager.getInstance().isCanReceive()) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                } else {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }

                // Asks SessionManager to refresh. The holder's listener, once added, applies any
                // later state change to the text.
                SessionManager.getInstance().refreshState();
                // The listener is registered at most once per holder, guarded by the holder field.
                // Later binds of the same holder reuse it; it keeps writing to this holder's text
                // view only while boundType is still the hourly type.
                if (vh.sessionListener == null) {
                SessionManager.SessionListener sessionListener = new SessionManager.SessionListener() {
                    @Override
                    public void onStateChanged() {
                        if (!"zhengdian_redpacket".equals(vh.boundType)) {
                            return;
                        }
                        text.setText(SessionManager.getInstance().getStateText());
                        text.setSelected(!SessionManager.getInstance().isCanReceive());
                        if (SessionManager.getInstance().isCanReceive()) {
                            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                        } else {
                            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                        }
                    }
                };
                vh.sessionListener = sessionListener;
                SessionManager.getInstance().addListener(sessionListener);
                }
                // When not in the hourly wait, the click casts the view's context to
                // AppBoxHomeActivity, so this list must live in that activity. It then opens the
                // session window with the current auto-show flag. During the wait it shows a toast
                // instead.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!SessionManager.getInstance().isHourWaiting()) {
                            AppBoxHomeActivity activity = (AppBoxHomeActivity) itemView.getContext();
                            SessionManager.getInstance().openWindow(AppBoxHomeActivity.autoShowSmallRedpacketWindow, activity);
                        } else {
                            ToastUtils.show(AppBoxApplication.getHostContext(), R.string.red_packets_hour_waiting, Toast.LENGTH_SHORT);
                        }
                    }
                });

                // This branch uses Calendar.DAY_OF_YEAR (1 to 366), not the day of the month,
                // under its own preference key. The -1 default again means no day is recorded yet.
                Calendar calendar = Calendar.getInstance();
                int lastShowDate = SharedPrefs.getInt("file_user_data", "key_last_auto_show_hour_redpack_window_date", -1);
                int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
                String s = "lastShowDate = " + lastShowDate + ",currentDay = " + currentDay + ",isCanReceive = "
                        + SessionManager.getInstance().isCanReceive();
                // Same gating as the tiny red pack, but keyed on whether a packet can be received.
                // The day is stored as soon as the flag is armed, not when the popup actually
                // runs.
                if (SessionManager.getInstance().isCanReceive() && currentDay != lastShowDate
                        && Objects.equals(AppConfig2.popupFlagA, "no_need")
                        && Objects.equals(AppConfig2.popupFlagB, "no_need")
                        && !AppBoxHomeActivity.isCard) {
                    AppBoxHomeActivity.autoShowSmallRedpacketWindow = true;
                    SharedPrefs.putInt("file_user_data", "key_last_auto_show_hour_redpack_window_date", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                }

                // Unlike the tiny red pack task, this one clears the flag only after the click is
                // performed. If no listed fragment is resumed, the flag stays armed for a later
                // bind or for the lucky branch to read.
                if (AppBoxHomeActivity.autoShowSmallRedpacketWindow) {
                    itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (AppBoxHomeActivity.autoShowSmallRedpacketWindow) {
                                    if (HomeTabFragment.isResumed
                                            || HomeTabFragment.isResumed || AggregationTopFragment.isResumed) {
                                        itemView.performClick();
                                        AppBoxHomeActivity.autoShowSmallRedpacketWindow = false;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, 50);
                }
            }else if ("red_envelope_double".equals(item.type)) {

                // Double red envelope. It shows a fixed icon and the item name, and, when
                // nextTimes is present, a countdown to the next claim.
                final ImageView icon = vh.icon;
                final TextView text = vh.text;
                final View itemView = vh.itemView;

                ImageLoader2.loadImage(icon,R.drawable.red_envelope_double_icon);
                text.setText(item.name);

                if(StringUtils.isNotBlank(item.nextTimes)){
                    // The holder's previous timer is cancelled before a new one is started, so a
                    // recycled holder does not run two countdowns into the same text view.
                    long leftTime = TimeUtils.parseToMillis(item.nextTimes, "HH:mm:ss");
                    Log.d("navdebug","startCountTimer: leftTime" + leftTime);
                    if(vh.countDownTimer!=null){
                        vh.countDownTimer.cancel();
                    }
                    // A countdown starts only when the parsed value is above 1 and is not
                    // Long.MAX_VALUE; otherwise the name stays and only a log line is written. For
                    // example, with 90000 ms the timer ticks about every 1000 ms with decreasing
                    // remaining millis, then finishes.
                    if (leftTime <= 1 || leftTime == Long.MAX_VALUE) {
                        Log.d("navdebug","startCountTimer: ");
                    }else{
                        // Each tick puts a fixed label on one line and the formatted remaining
                        // time on the next. On finish the name is restored, FeedNavigationManager
                        // is asked to update this type's config, and the whole list is rebound.
                        vh.countDownTimer = new CountDownTimer(leftTime,1000) {
                            @Override
                            public void onTick(long l) {
                                String dateFromSeconds = TimeUtils.formatTime(String.valueOf(l), "HH:mm:ss");
                                Log.d("navdebug","onTick: millisUntilFinished" + l);
                                Log.d("navdebug","onTick: dateFromSeconds" + dateFromSeconds);
                                vh.text.setText("下次领取\n" + dateFromSeconds);
                            }

                            @Override
                            public void onFinish() {
                            vh.text.setText(item.name);
                            FeedNavigationManager.getInstance().updateConfig("red_envelope_double");
                            notifyDataSetChanged();
                            }
                        }.start();
                    }
                }

                // The item's envelope times, rewards and center icon are pushed to
                // LuckyRewardManager on every bind, so its window uses this item's latest values.
                LuckyRewardManager.getInstance().setEnvelopeTimes(item.envelopeTimes);
                LuckyRewardManager.getInstance().setEnvelopeRewards(item.envelopeRewards);
                LuckyRewardManager.getInstance().setCenterIcon(item.centerIcon);

                // Attempted once per process through the static flag. A stored value of 1 shows
                // the window with false, 2 shows it with true, and any other value, including the
                // -1 default, shows nothing. It also requires no armed red packet popup and a
                // resumed AggregationTopFragment. The flag is set before the headerView check, so
                // a null header uses up the attempt.
                if (!luckyWindowShown) {
                    int showLuckyDate = SharedPrefs.getInt("file_user_data", "KEY_LAST_AUTO_SHOW_LUCKY_WINDOW_DATE", -1);
                    Log.d("navdebug", "refreshLuckyReward:itemData.display_status " + item.displayStatus);
                    Log.d("navdebug", "refreshLuckyReward: showLuckyDate" + showLuckyDate);
                    Log.d("navdebug", "refreshLuckyReward: FeedFlowFragmentForHome1.isVisible" + AggregationTopFragment.isResumed);
                    if (showLuckyDate == 1
                            && !AppBoxHomeActivity.autoShowSmallRedpacketWindow
                            && AggregationTopFragment.isResumed) {
                        luckyWindowShown = true;
                        if (headerView != null) {
                            // The window opens 800 ms later, after the view is laid out. The delay
                            // is longer than the 50 ms red packet tasks.
                            itemView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LuckyRewardManager.getInstance().showLuckyWindow(itemView.getContext(), headerView, false);
                                }
                            }, 800);
                        }
                    } else if (showLuckyDate == 2
                            && !AppBoxHomeActivity.autoShowSmallRedpacketWindow
                            && AggregationTopFragment.isResumed) {
                        luckyWindowShown = true;
                        if (headerView != null) {
                            itemView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LuckyRewardManager.getInstance().showLuckyWindow(itemView.getContext(), headerView, true);
                                }
                            }, 800);
                        }
                    }
                }

                // A manual click shows the lucky window with false and records a click event, but
                // only when an anchor is set.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (headerView != null) {
                            LuckyRewardManager.getInstance().showLuckyWindow(itemView.getContext(), headerView, false);
                            EventTracker.onEvent("u_click_time_lucky_double_red", null);
                        }
                    }
                });
            }else {
                // Items without a URL use the bundled resource id. If setting it throws, the
                // default icon is used. Items with a URL load through ImageLoader2 with the
                // default icon as fallback.
                if (TextUtils.isEmpty(item.imgUrl)) {
                    try {
                        vh.icon.setImageResource(item.imgRes);
                    } catch (Exception e) {
                        vh.icon.setImageResource(R.drawable.app_default_icon);
                    }
                } else {
                    ImageLoader2.loadImage(vh.icon, item.imgUrl,
                            R.drawable.app_default_icon);
                }
                vh.text.setText(item.name);
                // BannerClickHandler opens the item, tagged with area "top_area_1". A set new tag
                // is then cleared and the whole list rebound so the badge disappears.
                vh.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        BannerClickHandler.handleClick(item, v.getContext(),
                                position, "top_area_1");
                        if (item.newTag) {
                            item.clearNewTag();
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            // Not every small layout may have the badge view, hence the null check. Visibility is
            // reset on every bind so a recycled holder does not keep a stale badge.
            if (vh.newTag != null) {
                vh.newTag.setVisibility(item.newTag ? View.VISIBLE : View.GONE);
            }
        } else {

            BigNavHolder vh = (BigNavHolder) holder;

            vh.title.setText(item.name);
            // Same icon rules as the default small item.
            if (TextUtils.isEmpty(item.imgUrl)) {
                try {
                    vh.icon.setImageResource(item.imgRes);
                } catch (Exception e) {
                    vh.icon.setImageResource(R.drawable.app_default_icon);
                }
            } else {
                ImageLoader2.loadImage(vh.icon, item.imgUrl,
                        R.drawable.app_default_icon);
            }

            // For items with putOnApp "true": a blank channelType hides the type icon and name,
            // and the listed channel types get a plain label by redType. Other items get the label
            // plus "X", needCount and a suffix. For example, redType "middle" with needCount 3
            // gives the big label followed by "X3" and the suffix. A redType outside big, middle
            // and small leaves the text unchanged.
            if ("true".equalsIgnoreCase(item.putOnApp)) {
                if (StringUtils.isBlank(item.channelType)) {
                    vh.typeIcon.setVisibility(View.GONE);
                    vh.typeName.setVisibility(View.GONE);
                } else if ("small_video".equalsIgnoreCase(item.channelType)
                        || "game_module".equalsIgnoreCase(item.channelType)
                        || "buys".equalsIgnoreCase(item.channelType)
                        || "video_group".equalsIgnoreCase(item.channelType)
                        || "novel".equalsIgnoreCase(item.channelType)
                        || "feed".equalsIgnoreCase(item.channelType)
                        || "app_wall".equalsIgnoreCase(item.channelType)
                        || "app_plugin".equalsIgnoreCase(item.channelType)) {
                    if ("big".equalsIgnoreCase(item.redType)) {
                        vh.typeName.setText(AppBoxApplication.getAppContext().getResources().getString(R.string.home_red_name_type_bigest));
                    } else if ("middle".equalsIgnoreCase(item.redType)) {
                        vh.typeName.setText(AppBoxApplication.getAppContext().getResources().getString(R.string.home_red_name_type_big));
                    } else if ("small".equalsIgnoreCase(item.redType)) {
                        vh.typeName.setText(AppBoxApplication.getAppContext().getResources().getString(R.string.home_red_name_type_normal));
                    }
                }
            } else {
                if ("big".equalsIgnoreCase(item.redType)) {
                    vh.typeName.setText(AppBoxApplication.getAppContext().getResources().getString(R.string.home_red_name_type_bigest) + "X" + item.needCount + "个");
                } else if ("middle".equalsIgnoreCase(item.redType)) {
                    vh.typeName.setText(AppBoxApplication.getAppContext().getResources().getString(R.string.home_red_name_type_big) + "X" + item.needCount + "个");
                } else if ("small".equalsIgnoreCase(item.redType)) {
                    vh.typeName.setText(AppBoxApplication.getAppContext().getResources().getString(R.string.home_red_name_type_normal) + "X" + item.needCount + "个");
                }
            }


            // homeStyle "a" picks the newer drawable set for the red type icon; otherwise the
            // older set is used.
            if ("a".equalsIgnoreCase(AppConfig2.homeStyle)) {
                if ("big".equalsIgnoreCase(item.redType)) {
                    vh.typeIcon.setImageResource(R.drawable.bigest_red_icon_new);
                } else if ("middle".equalsIgnoreCase(item.redType)) {
                    vh.typeIcon.setImageResource(R.drawable.big_red_icon_new);
                } else if ("small".equalsIgnoreCase(item.redType)) {
                    vh.typeIcon.setImageResource(R.drawable.nor_red_icon_new);
                }
            } else {
                if ("big".equalsIgnoreCase(item.redType)) {
                    vh.typeIcon.setImageResource(R.drawable.bigest_red_icon);
                } else if ("middle".equalsIgnoreCase(item.redType)) {
                    vh.typeIcon.setImageResource(R.drawable.big_red_icon);
                } else if ("small".equalsIgnoreCase(item.redType)) {
                    vh.typeIcon.setImageResource(R.drawable.nor_red_icon);
                }
            }

            // This runs after the channel check. With an empty desc the type icon becomes visible
            // even where a blank channelType just hid it, while typeName stays hidden. A non-empty
            // desc replaces the type label and hides the icon.
            if (TextUtils.isEmpty(item.desc)) {
                vh.typeIcon.setVisibility(View.VISIBLE);
            } else {
                vh.typeName.setText(item.desc);
                vh.typeIcon.setVisibility(View.GONE);
            }
            // The lucky result row appears only when both titleRed and lastTime are non-blank.
            // lastTime is parsed with the "mm:ss" pattern. The holder's previous timer is
            // cancelled before a new one starts.
            if(StringUtils.isNotBlank(item.titleRed) && StringUtils.isNotBlank(item.lastTime)){
                vh.luckyResultLayout.setVisibility(View.VISIBLE);
                vh.redTitle.setText(item.titleRed);
                String last_time = item.lastTime;
                long leftTime = TimeUtils.parseToMillis(last_time, "mm:ss");
                Log.d("navdebug1","startCountTimer: last_time" + last_time);
                Log.d("navdebug1","startCountTimer: leftTime" + leftTime);
                if(vh.countDownTimer!=null){
                    vh.countDownTimer.cancel();
                }
                if (leftTime <= 1 || leftTime == Long.MAX_VALUE) {
                    Log.d("navdebug1","startCountTimer: ");
                }else{
                    // Ticks write the formatted remaining time into timeText; on finish the whole
                    // row is hidden.
                    vh.countDownTimer = new CountDownTimer(leftTime,1000) {
                        @Override
                        public void onTick(long l) {
                            String dateFromSeconds = TimeUtils.formatTime(String.valueOf(l), "mm:ss");
                            Log.d("navdebug1","onTick: millisUntilFinished" + l);
                            Log.d("navdebug1","onTick: dateFromSeconds" + dateFromSeconds);
                            vh.timeText.setText(dateFromSeconds);
                        }

                        @Override
                        public void onFinish() {
                            vh.luckyResultLayout.setVisibility(View.GONE);
                        }
                    }.start();
                }
            }else{
                vh.luckyResultLayout.setVisibility(View.GONE);
            }

            // "buys" switches to tab 2 and "feed" to tab 1 through enterHomeTab, each sending a
            // u_click_enter_feed_block event with the page, section, area and name. Any other type
            // goes through BannerClickHandler and clears its new tag, as in small style.
            vh.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ("buys".equalsIgnoreCase(item.type)) {
                        enterHomeTab(2, v);

                        HashMap<String, String> param = StatParamsBuilder.buildStatParams("m_feed_topic", "p_coinmall", null, "i_feed_topic", item.index + "");
                        param.put("section", item.type);
                        param.put("sub_from", "top_area_1");
                        param.put("name", item.name);
                        EventTracker.onEvent("u_click_enter_feed_block", param);

                    } else if ("feed".equalsIgnoreCase(item.type)) {
                        enterHomeTab(1, v);

                        HashMap<String, String> param = StatParamsBuilder.buildStatParams("m_feed_topic", "p_feed_toutiao", null, "i_feed_topic", item.index + "");
                        param.put("section", item.type);
                        param.put("sub_from", "top_area_1");
                        param.put("name", item.name);
                        EventTracker.onEvent("u_click_enter_feed_block", param);

                    } else {
                        BannerClickHandler.handleClick(item, v.getContext(),
                                position, "top_area_1");
                        if (item.newTag) {
                            item.clearNewTag();
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
        // A guide item is matched only when both its guideType and the configured value are
        // non-blank. The last matching bind wins.
        if (StringUtils.isNotBlank(item.guideType) && StringUtils.isNotBlank(AppConfig2.guideTypeValue)
                && item.guideType.equals(AppConfig2.guideTypeValue)) {
            setPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * RecyclerView calls this on every bind, so changes to the AppConfig2 style fields take effect
     * for rebound items. Big style: navigationStyle "a" gives 7 for top seats and 8 otherwise, "b"
     * gives 3, "c" gives 4 top, 5 center and 6 otherwise; any other style gives 9 when homeStyle
     * is "a", else 2. Small style: the two red packet types give 1, red_envelope_double gives 10,
     * and everything else 0.
     */
    @Override
    public int getItemViewType(int position) {
        // Guards against indexing a null or empty list; 0 picks a default layout in either style.
        if (items == null || items.size() == 0) {
            return 0;
        }

        NavigationItem item = items.get(position);
        if (bigStyle) {
            if ("a".equalsIgnoreCase(AppConfig2.navigationStyle)) {
                if ("top".equalsIgnoreCase(item.seatType)) {
                    return 7;
                } else {
                    return 8;
                }
            } else if ("b".equalsIgnoreCase(AppConfig2.navigationStyle)) {
                return 3;
            } else if ("c".equalsIgnoreCase(AppConfig2.navigationStyle)) {
                if ("top".equalsIgnoreCase(item.seatType)) {
                    return 4;
                } else if ("center".equalsIgnoreCase(item.seatType)) {
                    return 5;
                } else {
                    return 6;
                }
            } else {
                if ("a".equalsIgnoreCase(AppConfig2.homeStyle)) {
                    return 9;
                }
                return 2;
            }
        } else {
            if (item == null) {
                return 0;
            }
            if ("zhengdian_redpacket".equals(item.type)
                    || "small_redpacket".equals(item.type)) {
                return 1;
            } else if ("red_envelope_double".equals(item.type)){
                return 10;
            }else {
                return 0;
            }
        }
    }

    // 2 opens the mall, 1 the feed flow; switches the home tab when it exists, else opens a page
    private void enterHomeTab(int fromTab, View view) {
        // Only the new first page configuration can open a page directly. Tab 2 without the mall
        // key opens the mall activity. Tab 1 opens the news feed activity when either feed key is
        // missing. For example, fromTab 1 with the first page key present and no feed flow key
        // opens FeedNewsActivity and returns.
        if (TabConfig.hasKeyFirstPageNew()) {
            if (!TabConfig.hasKeyLitemall() && fromTab == 2) {
                ApppBoxLiteMallActivity.enterApppBoxLiteMallActivity(view.getContext());
                return;
            } else if (!TabConfig.hasKeyFeedFlow() || !TabConfig.hasKeyFeedFlowHome()) {
                if (fromTab == 1) {
                    FeedNewsActivity.enterNewsFeedListActivity(view.getContext());
                    return;
                }
            }
        }

        // && binds tighter than ||, so this reads (both feed keys) || fromTab != 1. Tab 2 that
        // reaches here always broadcasts, and tab 1 broadcasts only when both feed keys exist. The
        // broadcast goes through LocalBroadcastManager with a reason naming the requested tab.
        if (TabConfig.hasKeyFeedFlow() && TabConfig.hasKeyFeedFlowHome() || fromTab != 1) {
            String reason = "";
            if (fromTab == 2) {
                reason = "key_litemall";
            } else if (fromTab == 1) {
                reason = "key_feed_flow";
            }

            Intent intent = new Intent("action_novice_home_select_page");
            intent.putExtra("reason",reason);
            LocalBroadcastManager.getInstance(AppBoxApplication.getAppContext()).sendBroadcast(intent);
        } else {
            FeedNewsActivity.enterNewsFeedListActivity(view.getContext());
        }
    }


    /**
     * The views are looked up once per holder. newTag is null in layouts without the badge, which
     * the bind checks. The ripple background is chosen from homeStyle when the holder is created.
     * The timer and listener fields keep state across rebinds of the same holder.
     */
    class SmallNavHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;
        View newTag;
        CountDownTimer countDownTimer = null;
        /**
         * Session listener registered once for this holder; it updates only while the holder shows
         * the hourly red packet.
         */
        SessionManager.SessionListener sessionListener = null;
        /**
         * Type of the item this holder was last bound to.
         */
        String boundType;

        public SmallNavHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.text);
            newTag = itemView.findViewById(R.id.new_tag);
            if ("a".equalsIgnoreCase(AppConfig2.homeStyle)) {
                ViewUtils.setBackgroundResourceSafe(itemView, R.drawable.ripple_new_bg);
            } else {
                ViewUtils.setBackgroundResourceSafe(itemView, R.drawable.ripple_bg);
            }

        }
    }


     /**
      * The fields are looked up in whichever big layout was inflated. countDownTimer is kept per
      * holder so a rebind can cancel the previous lucky countdown before starting another.
      */
     class BigNavHolder extends RecyclerView.ViewHolder {
         ImageView icon;
         TextView title;
         TextView typeName;
         ImageView typeIcon;
        RelativeLayout background;
         CountDownTimer countDownTimer = null;
         TextView redTitle;
         TextView timeText;
         View luckyResultLayout;

        public BigNavHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.text);
            typeName = (TextView) itemView.findViewById(R.id.red_type_name);
            typeIcon = (ImageView) itemView.findViewById(R.id.red_icon_type);
            background = (RelativeLayout) itemView.findViewById(R.id.big_navigation_bg);
            luckyResultLayout = itemView.findViewById(R.id.layout_lucky_result);
            redTitle = (TextView) itemView.findViewById(R.id.title_red);
            timeText = (TextView) itemView.findViewById(R.id.title_time);

        }
    }

    /**
     * Can be called at any time. Click handlers read the field when clicked, but the automatic
     * lucky popup checks it during binding, so it should be set before the list is first bound.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
