/*
 * Manages floating reward-circle overlays that sit above activities as attached dialog windows,
 * one per activity, driven by replies from the app's content provider. showReadTimeView asks the
 * provider whether a view is needed, picks a circle size from the channel type, places and adds a
 * ReadTimeFloatView to the window manager and records it in readViews. scheduleReadTimeUpdate then
 * starts a one-second timer whose ticks call updateReadTimeViewProgress to refresh progress,
 * counts, icons and reward animations for the view already stored for that activity.
 * playRedShowAnimation animates a newly earned icon, while removeReadTimeView,
 * removeAllReadTimeViews and stopCheckTimer tear views and the timer down. The singleton's window
 * manager, view map and animation flags, plus the static timer, are shared by every caller, so
 * showReadTimeView must run for an activity before its ticks find anything to update.
 */
package IxdaLor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.views.customviews.RoundProgressView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 从浏览投放悬浮窗口管理器
 */
public class ReadFloatWindowManager {
    /**
     * Cached by init or, failing that, fetched from the activity on first show; removeReadTimeView
     * skips the window removal while it is still null but still drops the map entry.
     */
    private WindowManager windowManager = null;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ReadFloatWindowManager instance;
    /**
     * Live overlays keyed by activity.hashCode(); each activity has at most one live view because
     * showReadTimeView removes the old one before putting a new one.
     */
    private HashMap<Integer, ReadTimeFloatView> readViews = new HashMap<>();
    /**
     * Static and shared by every caller: scheduling a new update cancels whatever timer is held
     * here, so only the most recently scheduled activity keeps ticking.
     */
    static CountDownTimer countDownTimer;
    /**
     * Set when the "+coins" fade on tv_red_hint starts and cleared only on a tick where the
     * provider stops asking for the reward, so the flash plays once per reward period rather than
     * every second.
     */
    private boolean alphaAnimating = false;
    /**
     * True while the slide-out of reward_text runs, so one-second ticks don't restart it; cleared
     * by the animation listener or when reward_text is found not visible.
     */
    private boolean hideAnimating = false;

    private ReadFloatWindowManager() {
    }

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static ReadFloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (ReadFloatWindowManager.class) {
                if (instance == null) {
                    instance = new ReadFloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call, while the field is null, has effect; later calls keep the cached
     * manager even when given a different context.
     */
    public void init(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * Same as the five-argument form with isPluginGame false, which only changes the result for
     * the game_module channel.
     */
    public void showReadTimeView(Context context, Activity activity, String channel_type, boolean isMarket) {
        showReadTimeView(context, activity, channel_type, isMarket, false);
    }


    /**
     * 显示红包view,分为小、中、大红包
     */
    public void showReadTimeView(Context context, Activity activity, String channel_type, boolean isMarket, boolean isPluginGame) {
        // Blank channels return before the provider is contacted and before any resources are
        // touched.
        if (StringUtils.isBlank(channel_type)) {
            return;
        }
        // repairResources runs outside the try, so an exception from it is not swallowed by the
        // catch below and the finally restore does not run.
        ResourceRepairer.repairResources(context);
        Object preloadedDrawables = null;
        try {
            // The object returned here is handed back to restorePreloadedDrawables in finally,
            // which runs on every exit from the try, including the early returns and any
            // exception.
            preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());

            Bundle bundle = new Bundle();
            bundle.putString("channel_type", channel_type);
            bundle.putString("package_name", activity.getPackageName());
            // Asks the provider, by method name, whether this channel and package need a floating
            // view; a null reply skips everything and nothing is shown.
            Bundle result = ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_init_read_float_window", null, bundle);

            if (result != null) {
                final boolean flag = result.getBoolean("need_add_readTime_floatView", false);
                boolean isNoRed = Objects.equals(result.getString("is_no_red"), "1");

                // The view is added only when is_no_red is not "1" and need_add_readTime_floatView
                // is true; a missing flag defaults to false and also suppresses it.
                if (isNoRed) {
                    return;
                }
                if (!flag) {
                    return;
                }


                // Falls back to the activity's window manager when init was never called; the
                // fallback stays in the field for later removals.
                if (windowManager == null) {
                    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                }
                result.getBoolean("isMarket", false);
                boolean showDailyRedpacket = result.getBoolean("showDailyRedpacket", false);
                String game_red_type = result.getString("game_red_type", "a");
                String circle_type;
                boolean isGygPage = false;
                // A daily red packet forces the small circle whatever the channel.
                if ((showDailyRedpacket) || StringUtils.isBlank(channel_type)) {
                    circle_type = "type_small_circle";
                } else {
                    // Maps channel to circle size and may override isMarket. Example:
                    // "game_module" with game_red_type "a" and isPluginGame false gives the mid
                    // circle and isMarket true; with "b" it gives the big circle. Unknown channels
                    // get the small circle and keep the caller's isMarket.
                    switch (channel_type) {
                        case "ssgames":
                        case "fishman":
                        case "emperor_legend":
                        case "doudizhu":
                            // These four game channels force isMarket true, so they take the
                            // plugin-style placement unless circle_flag is "C".
                            circle_type = game_red_type.equals("a") ? "type_mid_circle" : "type_big_circle";
                            isMarket = true;
                            break;
                        case "feed_flow":
                            circle_type = "type_big_circle";
                            break;
                        case "game_module":
                            isMarket = !isPluginGame;
                            circle_type = game_red_type.equals("a") ? "type_mid_circle" : "type_big_circle";
                            break;
                        case "gyg_list":
                        case "gyg_info":
                            circle_type = "type_mid_circle";
                            // Only gyg pages set isGygPage, which pins portrait placement and
                            // skips reporting the position to the provider below.
                            isGygPage = true;
                            break;
                        case "red_game":
                        case "small_video":
                            circle_type = "type_mid_circle";
                            break;
                        default:
                            circle_type = "type_small_circle";
                            break;
                    }
                }

                // can_click_num defaults to 0, which hides all three red icons in the "C" branch
                // below.
                int canClick = result.getInt("can_click_num", 0);
                String show_ad = result.getString("need_show_ad", "0");

                String circle_flag = result.getString("circle_flag");
                String balanceUrl = result.getString("balance_url", "");

                boolean isTypeBigCircle = "type_big_circle".equals(circle_type);

                // 先移除当前activity的ReadTimeFloatView
                if (readViews.containsKey(activity.hashCode())) {
                    // Removing first takes the previous window off the window manager, so repeated
                    // shows for one activity don't stack windows.
                    removeReadTimeView(activity.hashCode());
                }

                // The last argument is the plugin-style flag, isMarket with circle_flag not "C",
                // the same value computed as isNeedShowPluginStyle below.
                ReadTimeFloatView readProgressView = new ReadTimeFloatView(context, activity, isGygPage, isTypeBigCircle, balanceUrl, channel_type, (isMarket && !"C".equals(circle_flag)));
                ImageView redOnScreen = readProgressView.findViewById(R.id.red1);
                ImageView redOnScreen2 = readProgressView.findViewById(R.id.red2);
                ImageView redOnScreen3 = readProgressView.findViewById(R.id.red3);

                // In "C" mode the dialog is shown with -1 for both time values, and can_click_num
                // decides how many of red1, red2 and red3 stay visible: 0 hides all, 1 keeps red1,
                // 2 keeps red1 and red2, any other value leaves the three as inflated.
                if ("C".equals(circle_flag)) {
                    readProgressView.showCircleDialog(canClick, show_ad, -1, -1);
                    if (redOnScreen != null && redOnScreen2 != null && redOnScreen3 != null) {
                        switch (canClick) {
                            case 0:
                                redOnScreen.setVisibility(View.GONE);
                                redOnScreen2.setVisibility(View.GONE);
                                redOnScreen3.setVisibility(View.GONE);
                                break;
                            case 1:
                                redOnScreen2.setVisibility(View.GONE);
                                redOnScreen3.setVisibility(View.GONE);
                                break;
                            case 2:
                                redOnScreen3.setVisibility(View.GONE);
                                break;
                        }
                        // Each visible icon's drawable is cast to AnimationDrawable and started; a
                        // drawable of another type throws, the catch swallows it, and since
                        // addView comes later the view is then never added.
                        if (redOnScreen.getVisibility() == View.VISIBLE) ((AnimationDrawable) redOnScreen.getDrawable()).start();
                        if (redOnScreen2.getVisibility() == View.VISIBLE) ((AnimationDrawable) redOnScreen2.getDrawable()).start();
                        if (redOnScreen3.getVisibility() == View.VISIBLE) ((AnimationDrawable) redOnScreen3.getDrawable()).start();
                    }
                } else if (redOnScreen != null && redOnScreen2 != null && redOnScreen3 != null) {
                    redOnScreen.setVisibility(View.GONE);
                    redOnScreen2.setVisibility(View.GONE);
                    redOnScreen3.setVisibility(View.GONE);
                }

                int screenHeight = 0;
                int screenWidth = 0;
                // Display sizes are in pixels for the current rotation and seed the default
                // coordinates below.
                if (windowManager != null) {
                    screenHeight = windowManager.getDefaultDisplay().getHeight();
                    screenWidth = windowManager.getDefaultDisplay().getWidth();
                }

                // The channel is stored as the view's tag; updateReadTimeViewProgress reads it
                // back as a String to query the provider.
                readProgressView.setTag(channel_type);

                boolean isNeedShowPluginStyle = isMarket && (!"C".equals(circle_flag));
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.packageName = activity.getPackageName();
                lp.width = LayoutParams.WRAP_CONTENT;
                lp.height = LayoutParams.WRAP_CONTENT;
                // NOT_TOUCH_MODAL lets touches outside the small window reach the activity, and
                // NOT_FOCUSABLE keeps key input and the soft keyboard with the activity.
                lp.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | LayoutParams.FLAG_ALT_FOCUSABLE_IM;
                // An attached dialog type needs the token of the activity's window set below;
                // before the decor view is attached the token is null, addView throws, and the
                // catch leaves nothing shown.
                lp.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                lp.format = PixelFormat.RGBA_8888;
                // Top-left gravity makes lp.x and lp.y plain pixel offsets from the top-left
                // corner.
                lp.gravity = Gravity.LEFT | Gravity.TOP;

                // 根据不同方向横坐标和纵坐标
                if (!isNeedShowPluginStyle) {
                    // Non-plugin style starts at the left edge, x 0, with y the screen height
                    // minus the bottom margin; for example 1920 with a 300 px margin gives y 1620.
                    if (isGygPage) {
                        // Gyg pages are always treated as portrait here.
                        ReadTimeFloatView.setLand(false);
                        ReadTimeFloatView.restorePosition(context, 0, (screenHeight - context.getResources().getDimensionPixelOffset(R.dimen.read_time_window_margin_bottom)), isNeedShowPluginStyle, isGygPage);
                    } else {
                        ReadTimeFloatView.restorePosition(context, 0, (screenHeight - context.getResources().getDimensionPixelOffset(R.dimen.read_time_window_margin_bottom)), isNeedShowPluginStyle, isGygPage);
                        // Non-gyg pages report the resulting savedX and savedY to the provider.
                        Bundle params = new Bundle();
                        params.putInt("x_pos", ReadTimeFloatView.savedX);
                        params.putInt("y_pos", ReadTimeFloatView.savedY);
                        ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_update_read_float_position", null, params);
                    }
                } else {
                    // Plugin style places the window near the right edge at the top margin,
                    // choosing which size feeds x by orientation.
                    int ori = activity.getResources().getConfiguration().orientation;
                    if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                        // 横屏
                        ReadTimeFloatView.setLand(true);
                        // In landscape the larger size feeds x: if the display still reports
                        // height 1920 over width 1080, x becomes 1920 - 384 = 1536.
                        if ((screenHeight > screenWidth)) {
                            ReadTimeFloatView.restorePosition(context, (int) (screenHeight - (0.20*screenHeight)), context.getResources().getDimensionPixelOffset(R.dimen.read_time_window_margin_top), isNeedShowPluginStyle, isGygPage);
                        } else {
                            ReadTimeFloatView.restorePosition(context, (int) (screenWidth - (0.20*screenWidth)), context.getResources().getDimensionPixelOffset(R.dimen.read_time_window_margin_top), isNeedShowPluginStyle, isGygPage);
                        }
                    } else {
                        // Portrait uses the width: on a 1080 px wide screen x is 1080 - 216 = 864.
                        ReadTimeFloatView.setLand(false);
                        ReadTimeFloatView.restorePosition(context, (int) (screenWidth - (0.20*screenWidth)), context.getResources().getDimensionPixelOffset(R.dimen.read_time_window_margin_top), isNeedShowPluginStyle, isGygPage);
                    }
                }

                // The window is placed at the static savedX and savedY as they stand after the
                // restorePosition call above, so that call must come first.
                lp.x = ReadTimeFloatView.savedX;
                lp.y = ReadTimeFloatView.savedY;

                lp.token = activity.getWindow().getDecorView().getWindowToken();

                // addView precedes setParams and the map insert: if it throws, the catch skips
                // both and readViews keeps no entry for a window that was never added.
                windowManager.addView(readProgressView, lp);

                readProgressView.setParams(lp);

                String re2 = activity.hashCode() + "  ";

                readViews.put(activity.hashCode(), readProgressView);
                String re3 = "reade_time addReadTimeView--------------------="
                        + activity.getComponentName().toString() + "  size=" + readViews.size() + "   hashcode="
                        + readViews.hashCode();

                // read_count and total_count default to 0 when absent.
                int readCount = result.getInt("read_count");
                int totalCount = result.getInt("total_count");
                boolean is_need_click = result.getBoolean("need_click", true);

                String rewardTopText = result.getString("rewardTopText");
                String rewardBottomText = result.getString("rewardBottomText");
                String rewardButtonText = result.getString("rewardButtonText");
                int video_flash = result.getInt("video_flash", 0);
                int reward_flash = result.getInt("reward_flash", 0);

                final TextView readCountView = readProgressView.findViewById(R.id.read_count);
                final ImageView redRedPacketView = readProgressView.findViewById(R.id.read_redpacket);
                TextView readTextView = readProgressView.findViewById(R.id.read_text);
                String rewardType = result.getString("app_wall_show");

                // The count is capped at the total: 7 read of 5 shows "5/5".
                if (readCountView != null) {
                    if (Integer.valueOf(readCount) > totalCount) {
                        readCountView.setText(totalCount + "/" + totalCount);
                    } else {
                        readCountView.setText(readCount + "/" + totalCount);
                    }
                }

                if (readTextView != null && redRedPacketView != null) {
                    // isMarket picks the "_little" artwork; the circle size picks small, mid or
                    // big images with labels for an ordinary, big and super red packet.
                    if (isMarket) {
                        switch (circle_type) {
                            case "type_small_circle":
                                redRedPacketView.setImageResource(R.drawable.img_small_circle_little);
                                readTextView.setText("普通红包");
                                break;
                            case "type_mid_circle":
                                redRedPacketView.setImageResource(R.drawable.img_mid_circle_little);
                                readTextView.setText("大红包");
                                break;
                            case "type_big_circle":
                                redRedPacketView.setImageResource(R.drawable.img_big_circle_little);
                                readTextView.setText("超级红包");
                                break;
                        }
                    } else {
                        switch (circle_type) {
                            case "type_small_circle":
                                redRedPacketView.setImageResource(R.drawable.img_small_circle);
                                readTextView.setText("普通红包");
                                break;
                            case "type_mid_circle":
                                redRedPacketView.setImageResource(R.drawable.img_mid_circle);
                                readTextView.setText("大红包");
                                break;
                            case "type_big_circle":
                                redRedPacketView.setImageResource(R.drawable.img_big_circle);
                                readTextView.setText("超级红包");
                                break;
                        }
                    }

                }
                // Without button text the reward data is pushed with empty strings and false
                // first, but the flash and click values still pass through.
                if (StringUtils.isNotBlank(rewardButtonText)) {
                    readProgressView.updateRewardData(true, rewardButtonText, rewardTopText, rewardBottomText, video_flash, reward_flash, rewardType, is_need_click);
                } else {
                    readProgressView.updateRewardData(false, "", "", "", video_flash, reward_flash, rewardType, is_need_click);
                }

            }
        } catch (Exception e) {
            // 出错时不显示
        } finally {
            // Restores only what clearPreloadedDrawables returned.
            if (preloadedDrawables != null) {
                ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
            }
        }
    }

    /**
     * Same as the six-argument form with isPluginGame false.
     */
    public void scheduleReadTimeUpdate(final Context context, final Activity activity, final String channel_type, String adId, final boolean isRed) {
        scheduleReadTimeUpdate(context, activity, channel_type, adId, isRed, false);
    }

    /**
     * 定时器跟新内容
     */
    public void scheduleReadTimeUpdate(final Context context, final Activity activity, final String channel_type, String adId, final boolean isRed,
                                       final boolean isPluginGame) {
        // Cancelling first keeps a single timer alive; the previously scheduled activity's view
        // stops updating.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so with a 1000 ms interval the timer
        // in effect ticks every second until cancelled. CountDownTimer delivers onTick on the
        // looper of the thread that built it, so this must be called from a thread with a looper,
        // normally the main one, where views can be touched.
        countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick passes the captured isRed and isPluginGame; the channel comes from the
                // view's tag, not from channel_type.
                updateReadTimeViewProgress(context, activity, isRed, isPluginGame);
            }

            @Override
            public void onFinish() {
                Log.e("ReadFloatWindowManager", "onFinish");
            }
        };
        countDownTimer.start();
    }

    /**
     * synchronized on the manager so ticks don't overlap with each other; it refreshes only the
     * view already stored for this activity and does nothing if none was added.
     */
    private synchronized void updateReadTimeViewProgress(Context context, Activity activity, boolean isRed, boolean isPluginGame) {
        ResourceRepairer.repairResources(context);
        Object preloadedDrawables = null;
        try {
            String re2 = activity.hashCode() + "  updateReadTimeViewProgress";
            preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());

            // No view for this activity means no provider call at all on this tick.
            ReadTimeFloatView item = readViews.get(activity.hashCode());
            if (item != null) {
                String channelType = (String) item.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("channel_type", channelType);
                bundle.putString("package_name", activity.getPackageName());
                // Asks the provider for current state under a different method name from the one
                // used on show; the same bundle is reused for method_start_read_timer below.
                Bundle result = ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_update_read_float_window", null, bundle);
                if (result != null) {
                    // Unlike showReadTimeView, isMarket is read from the reply here.
                    boolean isMarket = result.getBoolean("isMarket", false);
                    boolean showDailyRedpacket = result.getBoolean("showDailyRedpacket", false);
                    String game_red_type = result.getString("game_red_type", "a");
                    String circle_type;

                    if ((showDailyRedpacket) || StringUtils.isBlank(channelType)) {
                        circle_type = "type_small_circle";
                    } else {
                        // This mapping differs from the one on show: game_red_type "b" yields the
                        // mid circle and anything else, including the default "a", the big circle;
                        // red_game joins the game channels and forces isRed true, and game_module
                        // sets isRed to !isPluginGame.
                        switch (channelType) {
                            case "ssgames":
                            case "fishman":
                            case "emperor_legend":
                            case "doudizhu":
                            case "red_game":
                                circle_type = game_red_type.equals("b") ? "type_mid_circle" : "type_big_circle";
                                isRed = true;
                                break;
                            case "gyg_list":
                            case "gyg_info":
                            case "small_video": {
                                circle_type = "type_mid_circle";
                                break;
                            }
                            case "feed_flow":
                                circle_type = "type_big_circle";
                                break;
                            case "game_module":
                                isRed = !isPluginGame;
                                circle_type = game_red_type.equals("b") ? "type_mid_circle" : "type_big_circle";
                                break;
                            default:
                                circle_type = "type_small_circle";
                                break;
                        }
                    }

                    // The possibly overridden isRed is pushed to the view on every tick.
                    item.setPlugin(isRed);
                    // Times are read as longs and cut to int; missing keys give 0.
                    int readMaxTime = (int) result.getLong("read_max_time");
                    int readLeftTime = (int) result.getLong("read_left_time");
                    int readCount = result.getInt("read_count");
                    int totalCount = result.getInt("total_count");
                    String coinNum = result.getString("coin_num");
                    int showNovice;
                    if (Objects.equals(channelType, "app_plugin")) {
                        showNovice = result.getInt("show_novice", 0);
                    } else {
                        showNovice = 0;
                    }


                    final int clickNum = result.getInt("can_click_num", 0);
                    String show_ad = result.getString("need_show_ad", "0");
                    String circle_flag = result.getString("circle_flag", "a");

                    // In "C" mode the dialog gets the real remaining and maximum times, where show
                    // passed -1 for both.
                    if ("C".equals(circle_flag)) {
                        item.showCircleDialog(clickNum, show_ad, readLeftTime, readMaxTime);
                    }

                    String rewardType = result.getString("app_wall_show");
                    String rewardTopText = result.getString("rewardTopText");
                    String rewardBottomText = result.getString("rewardBottomText");
                    String rewardButtonText = result.getString("rewardButtonText");
                    result.getInt("reward_count", 0);
                    result.getInt("reward_num", 0);
                    int video_flash = result.getInt("video_flash", 0);
                    int reward_flash = result.getInt("reward_flash", 0);
                    boolean is_need_click = result.getBoolean("need_click", true);
                    boolean isTimeDraw = result.getBoolean("is_time_draw");
                    String action_display_status = result.getString("status");

                    boolean ifCanNeedShowReward = result.getBoolean("ifneedshow_reward");
                    // Fires only when coin_num is null or empty, the provider asks to show the
                    // reward and circle_flag is not "C"; then every overlay is removed, the
                    // provider is told to stop, and the tick ends before any view update.
                    if (TextUtils.isEmpty(coinNum) && (!"0".equals(coinNum)) && ifCanNeedShowReward && (!"C".equals(circle_flag))) { // 移除所有的view
                        removeAllReadTimeViews(context);
                        return;
                    }
                    // Reward texts are refreshed each tick the same way as on show.
                    if (StringUtils.isNotBlank(rewardButtonText)) {
                        item.updateRewardData(true, rewardButtonText, rewardTopText, rewardBottomText, video_flash, reward_flash, rewardType, is_need_click);
                    } else {
                        item.updateRewardData(false, "", "", "", video_flash, reward_flash, rewardType, is_need_click);
                    }
                    // 展示发放金额
                    TextView sendCoinTv = item.findViewById(R.id.tv_red_hint);

                    String re1 = "reade_time updateReadTimeViewProgress--------------------size="
                            + readViews.size() + "   hashcode=" + readViews.hashCode()
                            + "  maxProgress=" + readMaxTime + "   progress=" + readLeftTime
                            + "  readCount=" + readCount + "   totalCount=" + totalCount;

                    final RoundProgressView roundProgress = item
                            .findViewById(R.id.roundProgress);
                    final ImageView redOnScreen = item.findViewById(R.id.red1);
                    final ImageView redOnScreen2 = item.findViewById(R.id.red2);
                    final ImageView redOnScreen3 = item.findViewById(R.id.red3);
                    final ImageView redRedPacketView = item.findViewById(R.id.read_redpacket);
                    final ImageView redRedPacketView1 = item.findViewById(R.id.read_redpacket1);
                    // 展示红包的底层动画
                    ImageView redBackgroundImageView = item.findViewById(R.id.red_back);
                    // is_time_draw defaults to false when absent; true restarts a 2.5 s linear
                    // full turn of red_back around its centre on every tick, since clearAnimation
                    // runs first.
                    if (isTimeDraw) {
                        if (redBackgroundImageView != null) {
                            redBackgroundImageView.clearAnimation();
                            redBackgroundImageView.setVisibility(View.VISIBLE);
                            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(2500);
                            animation.setFillAfter(true);
                            animation.setRepeatMode(Animation.INFINITE);
                            animation.setRepeatCount(Animation.INFINITE);
                            LinearInterpolator interpolator = new LinearInterpolator();  //线性插值器
                            animation.setInterpolator(interpolator);
                            redBackgroundImageView.setAnimation(animation);
                            animation.start();
                        }
                    } else {
                        if (redBackgroundImageView != null) {
                            redBackgroundImageView.setVisibility(View.GONE);
                            redBackgroundImageView.clearAnimation();
                        }

                    }

                    // The ring's maximum is set before its progress; method_start_read_timer goes
                    // to the provider on every tick where the ring exists.
                    if (roundProgress != null) {
                        roundProgress.setMaxProgress(readMaxTime);
                        roundProgress.setProgress(readLeftTime);
                        ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_start_read_timer", null, bundle);

                    }

                    TextView readCountView = item.findViewById(R.id.read_count);
                    TextView reward_text = item.findViewById(R.id.reward_text);
                    TextView readTextView = item.findViewById(R.id.read_text);
                    // Four artwork sets: isRed without "C" uses "_little" images, otherwise
                    // full-size ones; within each, non-blank button text selects the icon_reward
                    // images instead of the circle images.
                    if (isRed && (!"C".equals(circle_flag))) {
                        if (StringUtils.isBlank(rewardButtonText)) {
                            if (reward_text != null && redRedPacketView != null) {
                                switch (circle_type) {
                                    case "type_small_circle":
                                        redRedPacketView.setImageResource(R.drawable.img_small_circle_little);
                                        readTextView.setText("普通红包");
                                        break;
                                    case "type_mid_circle":
                                        redRedPacketView.setImageResource(R.drawable.img_mid_circle_little);
                                        readTextView.setText("大红包");
                                        break;
                                    case "type_big_circle":
                                        redRedPacketView.setImageResource(R.drawable.img_big_circle_little);
                                        readTextView.setText("超级红包");
                                        break;
                                }

                            }
                        } else {
                            if (redRedPacketView != null && reward_text != null) {
                                switch (circle_type) {
                                    case "type_small_circle":
                                        readTextView.setText("普通红包");
                                        redRedPacketView.setImageResource(R.drawable.icon_reward_small_little);
                                        break;
                                    case "type_mid_circle":
                                        readTextView.setText("大红包");
                                        redRedPacketView.setImageResource(R.drawable.icon_reward_mid_little);
                                        break;
                                    case "type_big_circle":
                                        readTextView.setText("超级红包");
                                        redRedPacketView.setImageResource(R.drawable.icon_reward_little);
                                        break;
                                }

                            }
                        }

                    } else {
                        if (StringUtils.isBlank(rewardButtonText)) {
                            if (reward_text != null && redRedPacketView != null) {
                                switch (circle_type) {
                                    case "type_small_circle":
                                        redRedPacketView.setImageResource(R.drawable.img_small_circle);
                                        readTextView.setText("普通红包");
                                        break;
                                    case "type_mid_circle":
                                        redRedPacketView.setImageResource(R.drawable.img_mid_circle);
                                        readTextView.setText("大红包");
                                        break;
                                    case "type_big_circle":
                                        redRedPacketView.setImageResource(R.drawable.img_big_circle);
                                        readTextView.setText("超级红包");
                                        break;
                                }

                            }
                        } else {
                            if (redRedPacketView != null && reward_text != null) {
                                switch (circle_type) {
                                    case "type_small_circle":
                                        readTextView.setText("普通红包");
                                        redRedPacketView.setImageResource(R.drawable.icon_reward_small);
                                        break;
                                    case "type_mid_circle":
                                        readTextView.setText("大红包");
                                        redRedPacketView.setImageResource(R.drawable.icon_reward_mid);
                                        break;
                                    case "type_big_circle":
                                        readTextView.setText("超级红包");
                                        redRedPacketView.setImageResource(R.drawable.icon_reward);
                                        break;
                                }

                            }
                        }


                    }

                    if ("C".equals(circle_flag)) {
                        if (redOnScreen != null && redOnScreen2 != null && redOnScreen3 != null) {
                            // clickNum sets visibility: 0 hides all three, 1 hides red2 and red3,
                            // 2 shows red1 and hides red3, 3 shows red1 and red2; red2 at 2 and
                            // red3 at 3 are left as they were so the checks below can see whether
                            // they are newly earned.
                            switch (clickNum) {
                                case 0:
                                    redOnScreen.setVisibility(View.GONE);
                                    redOnScreen.clearAnimation();
                                    redOnScreen2.setVisibility(View.GONE);
                                    redOnScreen2.clearAnimation();
                                    redOnScreen3.setVisibility(View.GONE);
                                    redOnScreen3.clearAnimation();
                                    break;
                                case 1:
                                    redOnScreen2.setVisibility(View.GONE);
                                    redOnScreen2.clearAnimation();
                                    redOnScreen3.setVisibility(View.GONE);
                                    redOnScreen3.clearAnimation();
                                    break;
                                case 2:
                                    redOnScreen.setVisibility(View.VISIBLE);
                                    redOnScreen3.setVisibility(View.GONE);
                                    redOnScreen3.clearAnimation();
                                    break;
                                case 3:
                                    redOnScreen.setVisibility(View.VISIBLE);
                                    redOnScreen2.setVisibility(View.VISIBLE);
                                    break;
                            }
                            // An icon still hidden at its count is newly earned and gets the
                            // entrance animation, starting 44, 0 or -44 px off horizontally; the
                            // other two icons are passed so their frame animations pause and
                            // resume with it.
                            if (clickNum == 1 && redOnScreen.getVisibility() == View.GONE) { // 上
                                playRedShowAnimation(redRedPacketView1, redRedPacketView, redOnScreen, redOnScreen2, redOnScreen3, 44, channelType);
                            }
                            if (clickNum == 2 && redOnScreen2.getVisibility() == View.GONE) { // 中
                                playRedShowAnimation(redRedPacketView1, redRedPacketView, redOnScreen2, redOnScreen, redOnScreen3, 0, channelType);
                            }
                            if (clickNum == 3 && redOnScreen3.getVisibility() == View.GONE) { // 下
                                playRedShowAnimation(redRedPacketView1, redRedPacketView, redOnScreen3, redOnScreen2, redOnScreen, -44, channelType);
                            }
                        }
                        // In "C" mode a reward shows "+coin_num" on tv_red_hint.
                        if (ifCanNeedShowReward) {
                            if (sendCoinTv != null) {
                                sendCoinTv.setVisibility(View.VISIBLE);
                                sendCoinTv.setText(String.format("+%s", coinNum));
                                if (false == alphaAnimating) {
                                    // Fade in for 500 ms, wait 2800 ms, fade out for 500 ms; the
                                    // set's duration overrides both children, so the flash lasts
                                    // about 3.8 s.
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sendCoinTv, "alpha", 0f, 1f);
                                    ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(sendCoinTv, "alpha", 1f, 0f);
                                    objectAnimator1.setStartDelay(2800);
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.play(objectAnimator).before(objectAnimator1);
                                    animatorSet.setDuration(500);
                                    animatorSet.start();
                                    alphaAnimating = true;
                                }
                            }
                        } else {
                            if (sendCoinTv != null) {
                                sendCoinTv.setVisibility(View.GONE);
                            }
                            alphaAnimating = false;
                        }
                    } else {
                        // Outside "C" mode the reward appears as reward_text sliding up 100 px
                        // while its alpha goes from 0.5 to 1 over 500 ms.
                        if (ifCanNeedShowReward) {
                            if (reward_text != null) {
                                reward_text.setVisibility(View.VISIBLE);
                                Animation rewardContainerAnim = reward_text.getAnimation();
                                // It starts only when no animation is attached; fillAfter keeps
                                // the set attached, so later ticks leave it alone until the hide
                                // path clears it.
                                if (rewardContainerAnim == null) {
                                    // 设置动画效果
                                    TranslateAnimation rewardContainerAlphaAnim = new TranslateAnimation(
                                            0.0f, 0.0f, 100.0f, 0.0f);
                                    AlphaAnimation rewardContainerHideAnimAlpha = new AlphaAnimation(0.5F,
                                            1.0F);
                                    AnimationSet rewardContainerAnimationSet = new AnimationSet(true);
                                    rewardContainerAnimationSet.addAnimation(rewardContainerHideAnimAlpha);
                                    rewardContainerAnimationSet.addAnimation(rewardContainerAlphaAnim);
                                    rewardContainerAnimationSet.setDuration(500);
                                    rewardContainerAnimationSet.setRepeatCount(0);
                                    rewardContainerAnimationSet.setFillAfter(true);
                                    reward_text.setAnimation(rewardContainerAnimationSet);
                                    rewardContainerAnimationSet.start();
                                }
                            }
                        } else {
                            if (reward_text != null) {
                                if (reward_text.getVisibility() == View.VISIBLE) {
                                    // The reverse slide, up 100 px with alpha 1 to 0.5, starts
                                    // once because hideAnimating is set before it.
                                    if (false == hideAnimating) {
                                        hideAnimating = true;
                                        reward_text.clearAnimation();
                                        // 设置动画效果
                                        TranslateAnimation rewardContainerAlphaAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -100.0f);
                                        AlphaAnimation rewardContainerHideAnimAlpha = new AlphaAnimation(1.0F, 0.5F);
                                        AnimationSet rewardContainerAnimationSet = new AnimationSet(true);
                                        rewardContainerAnimationSet.addAnimation(rewardContainerHideAnimAlpha);
                                        rewardContainerAnimationSet.addAnimation(rewardContainerAlphaAnim);
                                        rewardContainerAnimationSet.setDuration(500);
                                        rewardContainerAnimationSet.setRepeatCount(0);
                                        rewardContainerAnimationSet.setFillAfter(true);
                                        reward_text.setAnimation(rewardContainerAnimationSet);
                                        rewardContainerAnimationSet.start();
                                        // The listener sits on the translate part; when that
                                        // reports its end, reward_text is hidden and cleared, and
                                        // hideAnimating is released.
                                        rewardContainerAlphaAnim
                                                .setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        if (reward_text != null) {
                                                            reward_text.setVisibility(View.GONE);
                                                            reward_text.clearAnimation();
                                                        }
                                                        hideAnimating = false;
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }
                                                });
                                    }
                                } else {
                                    // Already hidden: drop any leftover animation and release the
                                    // flag, so a later reward can animate in.
                                    reward_text.clearAnimation();
                                    hideAnimating = false;
                                }
                            }

                        }
                    }

                    if (readCountView != null) {
                        // A zero total shows the bare count, e.g. "7"; otherwise the count is
                        // capped, so 7 of 5 shows "5/5" and 3 of 5 shows "3/5".
                        if (readCount < totalCount || totalCount == 0) {
                            if (totalCount != 0) {
                                readCountView.setText(String.format("%d/%d", readCount, totalCount));
                            } else {
                                readCountView.setText(String.format("%d", readCount));
                            }
                        } else {
                            readCountView.setText(String.format("%d/%d", totalCount, totalCount));
                        }
                    }
                    if (reward_text != null) {
                        // reward_text gets "+coin_num" every tick, even while hidden, so it is
                        // current when it slides in.
                        reward_text.setText(String.format("+%s", coinNum));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (preloadedDrawables != null) {
                ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
            }
        }
    }

    /**
     * 播放点击出现红包的动画
     *
     * @param startX 将要出现那个位置
     */
    public void playRedShowAnimation(final ImageView redRedPacketView1, final ImageView tempRedPacket,
                                     final ImageView red_show_flag, final ImageView red_front,
                                     final ImageView red_back, float startX, String channel_type) {

        // Returns unless both packet views and the target exist; a target that already has an
        // animation attached is mid-entrance, so repeated ticks don't restart it.
        if (redRedPacketView1 == null || tempRedPacket == null || red_show_flag == null) return;
        if (red_show_flag.getAnimation() != null) return;

        HashMap<String, String> params = new HashMap<>();
        params.put("channel_type", channel_type);
        // The "red_show" event goes out with the channel type before any view changes.
        EventTracker.onEvent("red_show", params);
        // All drawables here are cast to AnimationDrawable; the three icon frame animations are
        // stopped now and restarted only when the entrance ends.
        AnimationDrawable red_show_flag_anim = (AnimationDrawable) redRedPacketView1.getDrawable();
        red_show_flag.clearAnimation();
        red_front.clearAnimation();
        red_back.clearAnimation();

        final AnimationDrawable red_show_flag_anim1 = (AnimationDrawable) red_show_flag.getDrawable();
        if (red_show_flag_anim1 != null) {
            red_show_flag_anim1.stop();
        }
        final AnimationDrawable red_front_anim = (AnimationDrawable) red_front.getDrawable();
        if (red_front_anim != null) {
            red_front_anim.stop();
        }
        final AnimationDrawable red_back_anim = (AnimationDrawable) red_back.getDrawable();
        if (null != red_back_anim) {
            red_back_anim.stop();
        }

        // Without a frame animation on read_redpacket1 nothing further happens and the icons stay
        // stopped.
        if (red_show_flag_anim != null) {
            red_show_flag_anim.start();
            // read_redpacket1 plays its frames in place of read_redpacket for 500 ms before the
            // icon flies in.
            tempRedPacket.setVisibility(View.GONE);
            redRedPacketView1.setVisibility(View.VISIBLE);
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper so the second stage runs on the UI thread after 500 ms,
            // whichever thread called this.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置动画效果
                    ScaleAnimation redRedPacketsScaleAnim = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F);
                    // The icon grows from half size, moves from startX and 100 px below to its
                    // place, and fades in from 0.2 alpha, all in 500 ms; scaling pivots at the
                    // view's top-left since no pivot is given.
                    TranslateAnimation redRedPacketsAlphaAnim = new TranslateAnimation(
                            startX, 0.0f, 100.0f, 0.0f);
                    AlphaAnimation redRedPacketsHideAnimAlpha = new AlphaAnimation(0.2F, 1.0F);
                    AnimationSet redRedPacketsAnimationSet = new AnimationSet(true);
                    redRedPacketsAnimationSet.addAnimation(redRedPacketsScaleAnim);
                    redRedPacketsAnimationSet.addAnimation(redRedPacketsAlphaAnim);
                    redRedPacketsAnimationSet.addAnimation(redRedPacketsHideAnimAlpha);

                    redRedPacketsAnimationSet.setDuration(500);
                    red_show_flag.setAnimation(redRedPacketsAnimationSet);
                    // The target and read_redpacket become visible and read_redpacket1 hidden as
                    // the fly-in starts.
                    red_show_flag.setVisibility(View.VISIBLE);
                    tempRedPacket.setVisibility(View.VISIBLE);
                    redRedPacketView1.setVisibility(View.GONE);
                    redRedPacketsAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Once the icon is in place, the frame animations of all three icons
                            // resume.
                            final AnimationDrawable red_show_flag_anim1 = (AnimationDrawable) red_show_flag.getDrawable();
                            if (red_show_flag_anim1 != null) {
                                red_show_flag_anim1.start();
                            }
                            final AnimationDrawable red_front_anim = (AnimationDrawable) red_front.getDrawable();
                            if (red_front_anim != null) {
                                red_front_anim.start();
                            }
                            final AnimationDrawable red_back_anim = (AnimationDrawable) red_back.getDrawable();
                            if (null != red_back_anim) {
                                red_back_anim.start();
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    redRedPacketsAnimationSet.start();

                }
            }, 500);

        }

    }

    /**
     * Stops the ticks and closes the action window, then tells the provider to stop its check
     * timer; the overlays stay attached until removed.
     */
    public void stopCheckTimer(Context context) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AppBoxFloatWindow.dismissActionWindow();
        ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "stop_check_timer", null, null);
    }

    /**
     * detachActivity runs before the window removal, and removeViewImmediate takes the view off
     * synchronously; any exception is printed and skips the steps after it, including the map
     * removal.
     */
    public void removeReadTimeView(int hashCode) {
        try {
            if (readViews.containsKey(hashCode)) {
                ReadTimeFloatView item = readViews.get(hashCode);

                // 销毁ReadTimeFloatView
                if (item != null) {
                    item.detachActivity();
                }

                if (windowManager != null && item != null) {
                    windowManager.removeViewImmediate(item);
                }
                readViews.remove(hashCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, not even the provider call, when no view is stored.
     */
    public void removeAllReadTimeViews(Context context) {
        if (readViews != null && readViews.size() > 0) {
            // 遍历副本，removeReadTimeView 会修改 readViews
            for (Map.Entry<Integer, ReadTimeFloatView> readTimeFloatViewEntry : new HashMap<>(readViews).entrySet()) {
                removeReadTimeView(readTimeFloatViewEntry.getKey());
            }
            // clear drops any entry left behind when a removal threw inside removeReadTimeView.
            readViews.clear();
            // method_stop_red_circle is sent only after at least one view was removed.
            ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_stop_red_circle", null, null);
        }
    }

}
