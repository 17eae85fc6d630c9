/*
 * Floating overlay, added to a window through WindowManager, that can be dragged, snaps to a
 * screen edge when released after a drag, and opens reward popups when tapped. onTouchEvent
 * separates taps from drags using the touch slop; drags move the window, and EdgeSnapAnimator
 * animates the snap while isAnchoring blocks touches. The static savedX/savedY are shared by every
 * instance and are stored through content-provider calls unless in plugin mode. updateRewardData
 * supplies text for the check-in popup, and showCircleDialog builds the circle popup only after a
 * tap has set isCircleLoading.
 */
package IxdaLor;

import android.os.CountDownTimer;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.views.LotteryViewForAd;
import c.l.a.views.customviews.ProportionImageView;
import c.l.a.views.customviews.RoundProgressView;

import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.union.sdk.UnionFeedAd;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The view is itself the window content. The layoutParams passed to setParams are the window
 * params that dragging, snapping and rotation change and then hand to
 * windowManager.updateViewLayout.
 */
public class ReadTimeFloatView extends FrameLayout implements View.OnClickListener {
    Context appContext;
    private FloatClickListener clickListener;
    private View floatView;
    /**
     * True while an EdgeSnapAnimator runs. onTouchEvent consumes every event in that time so a new
     * drag cannot fight the animation; the animator's last run clears it.
     */
    private boolean isAnchoring = false;
    private static boolean landscape;
    /**
     * Shared by all instances, with -1 meaning no position yet. restorePosition fills them, and
     * every drag frame, animation frame and rotation overwrites them, so they always hold the last
     * window position.
     */
    public static int savedX = -1, savedY = -1;

    /**
     * downRaw* are the screen coordinates of the press and raw* the latest ones; touchOffset* is
     * the finger's position inside the view. The window origin is raw minus offset: a finger 30,40
     * inside the view at screen 500,800 puts the window at 470,760.
     */
    private float downRawX, rawX, downRawY, rawY, touchOffsetX, touchOffsetY;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private int screenHeight = 0;
    /**
     * Taken from the constructor's isShow argument. When true, ACTION_MOVE does not move the
     * window and restorePosition ignores the stored position.
     */
    private boolean isLocked = false;
    private boolean isCompact = false;
    private ContentResolver contentResolver;
    /**
     * Chooses the tap action when circleCount is 0: true opens the check-in popup instead of the
     * income screen.
     */
    private boolean isRewardPending = false;
    private String rewardButtonText, rewardTopText, rewardBottomText;
    /**
     * Set from the start of showCheckinDialog until the popup's dismiss listener or the catch
     * block clears it, so a second call cannot stack a second popup.
     */
    private boolean isCheckinShowing = false;
    /**
     * Static, so at most one circle popup across instances is expected; showCircleDialog returns
     * when it is already showing.
     */
    static PopupWindow circleDialog;
    /**
     * Holds the last circleGetFlash given to showCircleDialog. Any non-zero value turns a tap into
     * a circle-data request instead of the normal tap actions.
     */
    private int circleCount = 0;
    private boolean isPlugin = false;
    private String pageType;
    String channelType;
    /**
     * Set by a tap that requests circle data. showCircleDialog only builds the popup while it is
     * true, and dismissing the popup or failing to build it clears it, which allows the next
     * request.
     */
    boolean isCircleLoading = false;
    /**
     * Shared by both popups' timers and reset to 3 each time a popup is built.
     */
    int countdown = 3;
    private String variant;
    /**
     * updateRewardData only overwrites these with non-zero values. The check-in dismiss listener
     * resets both to 0 after sending rewardFlash.
     */
    int videoFlash;
    private int rewardFlash;
    /**
     * Starts at 1, goes up on each reward-button tap and is never reset here. It is sent as "type"
     * each time the check-in popup is dismissed.
     */
    private int clickCount = 1;

    /**
     * isShow becomes isLocked, which locks dragging. If inflation throws, the exception is
     * dropped, the view is left without its child, and the finally block still releases the parser
     * and restores resources.
     */
    public ReadTimeFloatView(Context context, Activity activity, boolean isShow, boolean isCompact, String pageType, String channelType, boolean isPlugin) {
        super(context);
        appContext = context;

        this.hostActivity = activity;
        this.isLocked = isShow;
        this.isCompact = isCompact;
        this.pageType = pageType;
        this.channelType = channelType;
        this.isPlugin = isPlugin;


        Object originRes = null;
        XmlResourceParser parser = null;
        // repairResources runs before the preloaded drawables are cleared. The finally block
        // restores them from originRes, so the clear step must stay inside the try.
        ResourceRepairer.repairResources(appContext);
        try {
            originRes = ResourceRepairer.clearPreloadedDrawables(appContext.getResources());

            windowManager = (WindowManager) appContext
                    .getSystemService(Context.WINDOW_SERVICE);

            // Captured once here. onConfigurationChanged and snapToEdge read fresh display sizes
            // into locals instead.
            screenHeight = windowManager.getDefaultDisplay().getHeight();

            LayoutInflater inflater = LayoutInflater.from(appContext);
            // The plugin flag picks between two layouts. Inflating from an explicit
            // XmlResourceParser means the parser has to be closed in finally.
            if (this.isPlugin) {
                parser = appContext.getResources().getLayout(R.layout.read_time_window_plugin_layout);
                floatView = inflater.inflate(parser, null);
            } else {
                parser = appContext.getResources().getLayout(R.layout.read_time_window_layout);
                floatView = inflater.inflate(parser, null);
            }

            // The progress ring is recoloured only when the inflated layout contains it.
            RoundProgressView roundProgressView = floatView.findViewById(R.id.roundProgress);
            if(roundProgressView!=null)
                roundProgressView.setOutsideColor(Color.parseColor("#F7453C"));

            contentResolver = appContext.getContentResolver();
            // Added only after inflation succeeds, so a failed inflate adds nothing.
            addView(floatView);
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (parser != null) {
                parser.close();
            }
            if (originRes != null) {
                ResourceRepairer.restorePreloadedDrawables(appContext.getResources(), originRes);
            }
        }
    }

    /**
     * Plugin or locked mode always uses the given defaults and never calls the provider. Otherwise
     * the stored position is used only when both coordinates differ from -1: a stored x=0, y=-1
     * falls back to both defaults.
     */
    public static void restorePosition(Context context, int defaultX, int defaultY, boolean isPlugin, boolean isLocked) {
        if (isPlugin || isLocked) {
            savedX = defaultX;
            savedY = defaultY;
        } else {
            Bundle bundle = ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_get_read_float_position", null, null);
            int x = bundle.getInt("x_pos", -1);
            int y = bundle.getInt("y_pos", -1);
            if (x != -1 && y != -1) {
                savedX = x;
                savedY = y;
            } else {
                savedX = defaultX;
                savedY = defaultY;
                savedY = defaultY;
            }
        }
    }



    /**
     * Gives the popups their anchor (the decor view) and the package name that chooses between
     * reward paths. detachActivity nulls it; the tap path and the reward buttons check it before
     * use.
     */
    Activity hostActivity;

    public void detachActivity() {
        this.hostActivity = null;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setPlugin(boolean isPlugin) {
        this.isPlugin = isPlugin;
    }

    /**
     * Always returns true, so the gesture stays with this view, except when a guide is showing,
     * which returns false on release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAnchoring) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                rawX = event.getRawX();
                rawY = event.getRawY();
                break;
            // A release counts as a tap when both axes moved no more than the touch slop. With a
            // slop of 16px, a 10px by 5px wobble is a tap, while 20px on either axis snaps to the
            // edge instead.
            case MotionEvent.ACTION_UP:
                //down和up时x、y坐标不变，说明为点击事件
                if (Math.abs(downRawX - rawX) <= ViewConfiguration
                        .get(getContext()).getScaledTouchSlop()
                        && Math.abs(downRawY - rawY) <= ViewConfiguration
                        .get(getContext()).getScaledTouchSlop()) {
                    // The guide check comes first: while the guide is shown, a tap only dismisses
                    // it and no other action runs.
                    Bundle guideBundle = ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_get_guide_status", null, null);
                    boolean display = guideBundle.getBoolean("guide_display", false);
                    if (display) {
                        ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_dissmiss_pop", null, null);
                        return false;
                    }

                    // A pending circle reward takes priority over the check-in popup, the click
                    // listener and the income screen.
                    if (circleCount == 0) {
                        if (isRewardPending) {
                            showCheckinDialog();
                        } else {
                            if (clickListener != null) {
                                clickListener.onFloatClick(this);
                            } else {
                                Bundle bundle = new Bundle();
                                // For app_wall and app_plugin, variant "a" opens the plugin income
                                // screen without arguments. Every other variant or channel opens
                                // the reading income screen with channel_type.
                                switch (channelType) {
                                    case "app_wall":
                                    case "app_plugin":
                                        if ("a".equals(variant)) {
                                            ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_open_plugin_income_activty", null, null);
                                        } else {
                                            bundle.putString("channel_type", channelType);
                                            ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_open_read_income_activty", null, bundle);
                                        }
                                        break;
                                    default:
                                        bundle.putString("channel_type", channelType);
                                        ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_open_read_income_activty", null, bundle);
                                }

                            }
                        }
                    } else {
                        // isCircleLoading blocks repeat requests until the circle popup is
                        // dismissed or fails, and hostActivity is needed for package_name. The
                        // returned bundle is ignored here; the popup comes later through
                        // showCircleDialog.
                        if (!isCircleLoading && hostActivity != null) {
                            isCircleLoading = true;
                            Bundle circleBundle = new Bundle();
                            circleBundle.putString("channel_type", channelType);
                            circleBundle.putString("package_name", hostActivity.getPackageName());
                            ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_get_circle_data", null, circleBundle);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("channel_type", channelType);
                            EventTracker.onEvent("red_click", map);
                        }
                    }

                } else {
                    snapToEdge();
                }
                break;
            // Each move places the window under the finger and records savedX/savedY, so rotation
            // and snapping start from the current spot. Nothing moves while locked or before
            // setParams.
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                if (!isLocked && layoutParams != null) {
                    layoutParams.x = (int) (rawX - touchOffsetX);
                    layoutParams.y = (int) (rawY - touchOffsetY);
                    savedX = layoutParams.x;
                    savedY = layoutParams.y;
                    windowManager.updateViewLayout(ReadTimeFloatView.this, layoutParams);
                }
                break;
        }
        return true;
    }

    /**
     * Returns true only for an explicit landscape orientation. Portrait, undefined orientation and
     * a null context or resources all give false.
     */
    public static boolean isLandscape(Context context) {
        if (context != null && context.getResources() != null) {
            int currentOrientation = context.getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            }
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                return false;
            }
        }
        return false;
    }


    /**
     * Caches the children of the ad popup layout. unionAdContainer takes an SDK-rendered view,
     * while the liquid container's text, image and button are filled field by field.
     */
    class AdViewHolder2 {
        public ViewGroup unionAdContainer, liquidAdContainer;
        public TextView adTitle, adName;
        public ProportionImageView adImage;
        public ImageView adLogo;
        public TextView actionButton;

        private AdViewHolder2() {
        }

        public void bindViews(View view) {
            unionAdContainer = (ViewGroup) view.findViewById(R.id.union_ad);
            liquidAdContainer = (ViewGroup) view.findViewById(R.id.liquid_ad);
            adTitle = (TextView) view.findViewById(R.id.tv_ad_title);
            adLogo = (ImageView) view.findViewById(R.id.logo);
            adName = (TextView) view.findViewById(R.id.tv_ad_name);
            adImage = (ProportionImageView) view.findViewById(R.id.ad_img);
            actionButton = (TextView) view.findViewById(R.id.action);
        }
    }


    /**
     * Replaces whatever the container held with the ad's own view before render. A null ad leaves
     * the container as it was.
     */
    final void bindFeedAd(UnionFeedAd ad, AdViewHolder2 holder2) {
        if (null != ad) {
            holder2.unionAdContainer.removeAllViews();
            holder2.unionAdContainer.addView(ad.getView());
            ad.render();
        }
    }

    private static PopupWindow checkinDialog;

    /**
     * Returns without effect when a check-in popup is open or the button text is blank. The
     * dismiss listener blanks that text, so a closed popup can only reopen after updateRewardData
     * supplies new text.
     */
    public void showCheckinDialog() {
        if (isCheckinShowing || (checkinDialog != null && checkinDialog.isShowing())) {
            return;
        }
        if (StringUtils.isBlank(rewardButtonText)) {
            return;
        }
        // Set before inflation; the dismiss listener or a failure to show clears it.
        isCheckinShowing = true;
        ResourceRepairer.repairResources(appContext);
        Object originRes = null;
        XmlResourceParser parser = null;
        try {
            originRes = ResourceRepairer.clearPreloadedDrawables(appContext.getResources());


            parser = appContext.getResources().getLayout(R.layout.dialog_checkin_video);
            View view = LayoutInflater.from(appContext).inflate(parser, null);
            checkinDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            checkinDialog.setOutsideTouchable(true);
            checkinDialog.setFocusable(true);
            checkinDialog.setClippingEnabled(false);

            TextView mTvTime = (TextView) view.findViewById(R.id.tv_time);
            ImageView mImgClose = (ImageView) view.findViewById(R.id.img_close);
            TextView mTvRewardButton = (TextView) view.findViewById(R.id.tv_rewardButton);
            TextView mTvRewardTop = (TextView) view.findViewById(R.id.tv_rewardTop);
            TextView mTvRewardBottom = (TextView) view.findViewById(R.id.tv_rewardBottom);
            // For the plugin channel with variant "b", the button gets a fixed label instead of
            // the HTML text, and its click later only dismisses the popup.
            if ("app_plugin".equals(channelType) && "b".equals(variant)) {

                mTvRewardButton.setText("确定");

            } else {
                mTvRewardButton.setText(Html.fromHtml(rewardButtonText));
            }

            mTvRewardTop.setText(Html.fromHtml(rewardTopText));
            mTvRewardBottom.setText(Html.fromHtml(rewardBottomText));


            // The reading timer is stopped while the popup is up; the popup itself never restarts
            // it.
            ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "stop_read_timer", null, null);

            HashMap<String, String> map = new HashMap<>();
            map.put("channel_type", channelType);
            EventTracker.onEvent("show_read_reward_video", map);

            mTvTime.setText(String.format("%d秒", 3));
            countdown = 3;

            // A timer lasting Integer.MAX_VALUE ms with 1000 ms ticks works as an open-ended
            // ticker. The first tick comes right away and shows 3, then 2 and 1; at the fourth
            // tick (about 3 s) countdown is 0, so the time hides and the close icon shows. Later
            // ticks keep decrementing until dismiss cancels the timer.
            CountDownTimer countdownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onTick(long s) {
                    mTvTime.setText(String.format("%d秒", countdown));
                    if (countdown <= 0) {
                        mTvTime.setVisibility(GONE);
                        mImgClose.setVisibility(VISIBLE);
                    }
                    countdown--;
                }

                @Override
                public void onFinish() {

                }
            };
            // The close icon only dismisses and logs; the reward reporting happens in the dismiss
            // listener.
            mImgClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkinDialog.dismiss();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("channel_type", channelType);
                    EventTracker.onEvent("close_show_read_reward_video", map);
                }
            });
            // clickCount rises before any branch, so the dismiss that follows reports the
            // incremented count. The three branches are: plugin with variant "b" just dismisses;
            // when the host package name equals the literal, the reward ad loads in-process;
            // anything else is handed to the provider as package "plugin".
            mTvRewardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickCount++;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("channel_type", channelType);
                    EventTracker.onEvent("click_read_reward_video", map);

                    if ("app_plugin".equals(channelType) && "b".equals(variant)) {
                        checkinDialog.dismiss();
                    } else if (hostActivity != null && hostActivity.getPackageName().equals("c.l.a")) {
                        // slotId defaults to 126 and subScene to 11, then channelType overrides
                        // them. For example, "fishman" gives slot 127, subScene 2 and scene
                        // "game"; "toutiao_news" keeps 11 and maps to "feed"; an unlisted channel
                        // gets subScene -1 and scene "other".
                        int slotId = 126;
                        int subScene = 11;
                        switch (channelType) {
                            case "ssgames":
                            case "game_module":
                            case "fishman":
                            case "emperor_legend":
                            case "doudizhu":
                                slotId = 127;
                                break;
                            case "feed_flow":
                                slotId = 125;
                                break;
                            case "small_video":
                                slotId = 131;
                                break;
                            default:
                                break;
                        }
                        switch (channelType) {
                            case "ssgames":
                                subScene = 0;
                                break;
                            case "game_module":
                                subScene = 1;
                                break;
                            case "fishman":
                                subScene = 2;
                                break;
                            case "doudizhu":
                                subScene = 4;
                                break;
                            case "emperor_legend":
                                subScene = 3;
                                break;
                            case "feed_flow":
                                subScene = 12;
                                break;
                            case "video_group":
                                subScene = 5;
                                break;
                            case "video_group_youku":
                                subScene = 6;
                                break;
                            case "comic":
                                subScene = 7;
                                break;
                            case "novel":
                                subScene = 8;
                                break;
                            case "wyyl":
                                subScene = 9;
                                break;
                            case "youku_video":
                                subScene = 10;
                                break;
                            case "toutiao_news":
                                break;
                            case "small_video":
                                subScene = 13;
                                break;
                            case "app_wall":
                                subScene = 14;
                                break;
                            case "app_plugin":
                                subScene = 15;
                                break;
                            default:
                                subScene = -1;
                                break;
                        }

                        // The scene string is derived only from subScene, never straight from
                        // channelType, so both switches must stay in step.
                        String scene = "other";
                        switch (subScene) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                scene = "game";
                                break;
                            case 5:
                            case 6:
                                scene = "video_group";
                                break;
                            case 7:
                                scene = "comic";
                                break;
                            case 8:
                                scene = "novel";
                                break;
                            case 9:
                            case 10:
                                scene = "wyyl";
                                break;
                            case 11:
                            case 12:
                                scene = "feed";
                                break;
                            case 13:
                                scene = "video";
                                break;
                            case 14:
                            case 15:
                                scene = "plugin";
                                break;
                            default:
                                scene = "other";
                                break;
                        }
                        final int closeFlash = videoFlash;
                        AdLoader.getInstance().loadRewardVideoAd2(slotId, 1, new AdController.RewardListener() {
                            @Override
                            public void onError(String s) {
                                ToastUtils.show(appContext, "网络异常，请稍后再试", Toast.LENGTH_LONG);
                            }

                            @Override
                            public void onReward(String s) {

                            }

                            @Override
                            public void pullupRewardedVideoSuccessed(String s) {

                            }

                            // The videoFlash value taken at the tap is sent, because the popup's
                            // dismiss listener resets that field to 0 before onClose runs.
                            @Override
                            public void onClose(String orderId, String requestId) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("video_flash", closeFlash);
                                bundle.putString("package", "main");
                                bundle.putString("channel_type", channelType);
                                bundle.putString("type", "old");
                                ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_show_video_dialog", null, bundle);
                            }
                        }, hostActivity, new JSONObject().toString(), scene, false);
                        // Dismissed right after loadRewardVideoAd2 returns. The callbacks above
                        // use appContext, captured values and the channelType field, and never the
                        // popup.
                        checkinDialog.dismiss();
                    } else {
                        // videoFlash is still set here because the dismiss that resets it comes
                        // after the provider call. A blank channelType is written back to the
                        // field as "feed_flow", so later events and popups see the default too.
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_flash", videoFlash);
                        bundle.putString("package", "plugin");
                        if (StringUtils.isBlank(channelType)) {
                            channelType = "feed_flow";
                        }
                        bundle.putString("channel_type", channelType);
                        bundle.putString("type", "old");
                        ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_show_video_dialog", null, bundle);
                        checkinDialog.dismiss();




                    }
                }
            });
            // Resets the per-popup state: texts are blanked so a reshow needs fresh data,
            // videoFlash is zeroed, and rewardFlash is sent and then zeroed. method_without_video
            // is called on every dismiss, including those that follow a reward tap, with
            // clickCount as "type".
            checkinDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isCheckinShowing = false;
                    rewardButtonText = "";
                    rewardTopText = "";
                    rewardBottomText = "";
                    videoFlash = 0;
                    Bundle bundle = new Bundle();
                    bundle.putInt("reward_flash", rewardFlash);
                    rewardFlash = 0;
                    bundle.putInt("type", clickCount);
                    bundle.putString("channel_type", channelType);
                    ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_without_video", null, bundle);
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }

                }
            });
            // Anchoring to the host's decor view needs its window token. With a null host this
            // throws inside the try, so the catch clears isCheckinShowing even though the reading
            // timer has already been stopped.
            checkinDialog.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The timer starts only once the popup is showing, so the first "3" tick matches what
            // the user sees.
            countdownTimer.start();
            UserManager.getInstance().setDialogShowing(true);
        } catch (Exception e) {
            isCheckinShowing = false;
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
            if (originRes != null) {
                ResourceRepairer.restorePreloadedDrawables(appContext.getResources(), originRes);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The display is read again because width and height swap after rotation. The side
        // midpoint is half the width, or half the height when the new orientation is landscape.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();// 屏幕宽度
        int screenHeight = windowManager.getDefaultDisplay().getHeight();// 屏幕高度
        int screenMiddleX = screenWidth / 2;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenMiddleX = screenHeight / 2;
        }

        // Scales the old y by the new height-to-width ratio. For example, rotating to 1920x1080
        // with savedY 1000 gives 1000*1080/1920 = 562.
        int nowHeight = (savedY * screenHeight) / screenWidth;
        // The window snaps to the left edge (x=0) or to x=screenWidth depending on which side of
        // the midpoint it was on.
        if (layoutParams.x < screenMiddleX) {
            layoutParams.x = 0;
            layoutParams.y = nowHeight;
        } else {
            layoutParams.x = screenWidth;
            layoutParams.y = nowHeight;
        }

        // A y at or past the bottom is pulled up by 200dp rounded to pixels: at density 3 that is
        // 600px, so 1080 becomes 480.
        if (layoutParams.y >= screenHeight) {
            layoutParams.y = screenHeight - (int) (200 * appContext.getResources().getDisplayMetrics().density + 0.5f);
        }

        savedX = layoutParams.x;
        savedY = layoutParams.y;

        Bundle bundle = new Bundle();
        bundle.putInt("x_pos", savedX);
        bundle.putInt("y_pos", savedY);
        // Plugin mode only updates the statics; the provider keeps the position only for the
        // non-plugin overlay.
        if (!isPlugin) {
            ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_update_read_float_position", null, bundle);
        }


        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Sets isAnchoring first so touches are ignored until the animator finishes. The result is
     * always a move to the left or right edge, plus a vertical correction only when the view
     * sticks out of the screen.
     */
    public void snapToEdge() {
        isAnchoring = true;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int distanceX = 0, distanceY = 0;
        //上下左右四个方位距离
        int middleX = layoutParams.x + getWidth() / 2;
        if (middleX <= getWidth() / 2) {
            distanceX = -layoutParams.x;
        } else if (middleX <= screenWidth / 2) {
            distanceX = -layoutParams.x;
        } else if (middleX >= screenWidth - getWidth() / 2) {
            if (isPlugin) {
                distanceX = (int) (screenWidth - layoutParams.x - getWidth() - screenWidth * 0.15);
            } else {
                distanceX = screenWidth - layoutParams.x - getWidth();
            }
        } else {
            if (isPlugin) {
                distanceX = (int) (screenWidth - layoutParams.x - getWidth() - screenWidth * 0.15);
            } else {
                distanceX = screenWidth - layoutParams.x - getWidth();
            }
        }

        // A window above the top moves down to 0, and one overhanging the bottom moves up so its
        // bottom edge meets the screen; otherwise y is left alone.
        if (layoutParams.y < 0) {
            distanceY = -layoutParams.y;
        } else if (layoutParams.y + getHeight() >= screenHeight) {
            distanceY = screenHeight - layoutParams.y - getHeight();
        }
        // Duration scales with the larger offset: 600 ms for a full screen width, or 900 ms for a
        // full height. The 180px move above gives 180/1080*600 = 100 ms. abs removes the sign of
        // leftward or upward moves.
        int duration = 0;
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            duration = (int) (((float) distanceX / screenWidth) * 600);
        } else {
            duration = (int) (((float) distanceY / screenHeight) * 900);
        }
        // A zero duration still runs the animator once; its first run goes straight to the final
        // branch, which clears isAnchoring and stores the position.
        post(new EdgeSnapAnimator(Math.abs(duration), distanceX, distanceY, System.currentTimeMillis()));
    }

    /**
     * An overload taking FloatClickListener, not View.OnClickListener. When set, it replaces the
     * income-screen launch, but only on taps with no circle reward and no pending reward.
     */
    public void setOnClickListener(FloatClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The start position is read from layoutParams when the animator is constructed, which is when
     * snapToEdge posts it.
     */
    class EdgeSnapAnimator implements Runnable {
        private int duration;
        private int deltaX;
        private int deltaY;
        private int startX;
        private int startY;
        private long startTime;
        private Interpolator interpolator;

        public EdgeSnapAnimator(int duration, int deltaX, int deltaY, long startTime) {
            this.duration = duration;
            this.startTime = startTime;
            interpolator = new AccelerateDecelerateInterpolator();
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            startX = layoutParams.x;
            startY = layoutParams.y;
        }

        @Override
        public void run() {
            // Each frame turns elapsed time into a fraction, eases it with the
            // accelerate-decelerate curve and offsets from the start. Halfway through the duration
            // the curve gives 0.5, so a 180px move is at 90px. Frames are re-posted every 16 ms,
            // about 60 per second.
            if (System.currentTimeMillis() < startTime + duration) {
                float factor = interpolator.getInterpolation((System.currentTimeMillis() - startTime) / (float) duration);
                int moveX = (int) (deltaX * factor);
                int moveY = (int) (deltaY * factor);
                layoutParams.x = startX + moveX;
                layoutParams.y = startY + moveY;

                savedX = layoutParams.x;
                savedY = layoutParams.y;

                windowManager.updateViewLayout(ReadTimeFloatView.this, layoutParams);
                postDelayed(this, 16);
            } else {
                // The end of the animation releases touch input and stores the last frame's
                // position through the provider, except in plugin mode.
                isAnchoring = false;
                Bundle bundle = new Bundle();
                bundle.putInt("x_pos", savedX);
                bundle.putInt("y_pos", savedY);
                if (!isPlugin) {
                    ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_update_read_float_position", null, bundle);
                }

            }
        }
    }

    public interface FloatClickListener {
        void onFloatClick(View v);
    }

    public void setIsShowing(boolean isShowing) {

    }

    public static void setLand(boolean isLand) {
        landscape = isLand;
    }


    /**
     * circleCount is set before any check, so a zero circleGetFlash sends taps back to the normal
     * path even when no popup is built. The popup needs circleGetFlash > 0, readCount >= 0 and the
     * circleCount argument greater than readCount: with 5 and 5 nothing is shown.
     */
    public void showCircleDialog(int circleGetFlash, String first, int readCount, int circleCount) {
        this.circleCount = circleGetFlash;
        if (circleGetFlash > 0 && circleCount - readCount > 0 && (readCount >= 0)) {
            if ((circleDialog == null || !circleDialog.isShowing())) {
                Bundle bundle = new Bundle();
                bundle.putString("channel_type", channelType);
                bundle.putString("package_name", hostActivity.getPackageName());

                Bundle circleData = ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_show_circle_data", null, bundle);
                // With no circle data, the circle timer restarts right away. The later early
                // return on empty text or no pending tap does not restart it.
                if (circleData == null) {
                    ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_start_circle_timer", null, null);
                    return;
                }
                String top_text = circleData.getString("top_text");
                String read_count = circleData.getString("read_count");
                int need_show_ad = circleData.getInt("need_show_ad");

                // isCircleLoading has to be true, meaning a tap requested this data, or the popup
                // is skipped.
                if (TextUtils.isEmpty(top_text) || TextUtils.isEmpty(read_count) || !isCircleLoading) {
                    return;
                }


                Object originRes = null;
                XmlResourceParser parser = null;
                ResourceRepairer.repairResources(appContext);
                try {
                    originRes = ResourceRepairer.clearPreloadedDrawables(appContext.getResources());
                    LayoutInflater inflater = LayoutInflater.from(appContext);
                    View view = null;
                    // need_show_ad 0 uses the plain layout with just an OK button; any other value
                    // uses the ad layout with the lottery view, a feed ad and the watch-video
                    // button.
                    if (need_show_ad == 0) {
                        parser = appContext.getResources().getLayout(R.layout.dialog_read);
                        view = inflater.inflate(parser, null);
                        TextView tvFlashNum = (TextView) view.findViewById(R.id.tv_flash_num);
                        tvFlashNum.setText(top_text + "闪电币");
                        view.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                circleDialog.dismiss();
                            }
                        });
                    } else {
                        parser = appContext.getResources().getLayout(R.layout.dialog_ad_read);
                        view = inflater.inflate(parser, null);
                        LotteryViewForAd lotteryView = (LotteryViewForAd) view.findViewById(R.id.lotteryview);

                        final AdViewHolder2 holder = new AdViewHolder2();
                        holder.bindViews(view);

                        // When the host package name equals the literal, the SDK feed ad is used.
                        // An ad returned at once is bound immediately, and the listener binds the
                        // first loaded ad only while the popup is still showing.
                        if (hostActivity.getPackageName().equals("c.l.a")) {
                            holder.unionAdContainer.setVisibility(View.VISIBLE);
                            holder.liquidAdContainer.setVisibility(View.GONE);
                            UnionFeedAd lastFeedAd = AdLoader.getInstance().loadFeedAdType1(102L, new UnionFeedAd.UnionFeedAdListener() {


                                @Override
                                public void onError(int code, String message) {
                                    if (circleDialog != null && circleDialog.isShowing()) {
                                        holder.unionAdContainer.setVisibility(View.GONE);
                                    }

                                }

                                @Override
                                public void onLoad(List<UnionFeedAd> list) {


                                    if (circleDialog != null && circleDialog.isShowing()) {
                                        if (list != null && list.size() > 0) {
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("channel_type", channelType);
                                            EventTracker.onEvent("red_feed_ad", map);
                                            bindFeedAd(list.get(0), holder);
                                        } else {
                                            holder.unionAdContainer.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            });
                            if (lastFeedAd != null) {

                                HashMap<String, String> map = new HashMap<>();
                                map.put("channel_type", channelType);
                                EventTracker.onEvent("red_feed_ad", map);
                                bindFeedAd(lastFeedAd, holder);
                            } else {
                                holder.unionAdContainer.setVisibility(View.GONE);
                            }

                        } else {
                            holder.unionAdContainer.setVisibility(View.GONE);
                            holder.liquidAdContainer.setVisibility(View.VISIBLE);
                            // Otherwise the ad comes serialized in the circle data under "ad_data"
                            // and is filled in field by field. Type 5 gets the download label and
                            // every other type the landing label.
                            LiquidFeedAd lfa = (LiquidFeedAd) circleData.getSerializable("ad_data");
                            if (lfa != null) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("channel_type", channelType);
                                EventTracker.onEvent("red_feed_ad", map);
                                final LiquidFeedAd ad = lfa;
                                if (ad != null) {
                                    holder.adTitle.setText(ad.getDescreption());
                                    holder.adName.setText(ad.getTitle());
                                    holder.adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    ImageLoader2.display(holder.adImage, ad.getImageUrl(), R.drawable.feed_default_bg);
                                    holder.actionButton.setText(ad.getType() == 5 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                                    ad.registerInteraction(holder.liquidAdContainer, holder.liquidAdContainer, null);
                                    holder.adLogo.setVisibility(View.GONE);
                                }
                            } else {
                                holder.liquidAdContainer.setVisibility(View.GONE);
                            }
                        }


                        ((TextView) view.findViewById(R.id.tv_circle_num)).setText("恭喜您获得转圈红包奖励");
                        ((TextView) view.findViewById(R.id.tv_flash_num)).setText(top_text + "闪电币");


                        // The button may be missing from the layout, so its handler is attached
                        // only when found.
                        TextView tvBtnWatchVideo = (TextView) view.findViewById(R.id.btn_watch_video);
                        if (tvBtnWatchVideo != null) {
                            tvBtnWatchVideo.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (lotteryView != null) {
                                        lotteryView.reset();
                                    }
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("channel_type", channelType);
                                    EventTracker.onEvent("red_video_ad", map);

                                    // Same three-step mapping as the check-in button, but the slot
                                    // also depends on orientation. "tv" gives 176 in landscape and
                                    // 175 in portrait; the video-group channels keep the default
                                    // 172 in landscape and use 171 in portrait. "doudizhu" keeps
                                    // the default subScene 4, which maps to "game".
                                    if (hostActivity != null && hostActivity.getPackageName().equals("c.l.a")) {
                                        int slotId = 172;
                                        int subScene = 4;
                                        switch (channelType) {
                                            case "ssgames":
                                            case "game_module":
                                            case "fishman":
                                            case "emperor_legend":
                                            case "doudizhu":
                                                slotId = isLandscape(hostActivity) ? 170 : 169;
                                                break;
                                            case "youku_video":
                                                slotId = isLandscape(hostActivity) ? 192 : 191;
                                                break;
                                            case "video_group_youku":
                                            case "video_group":
                                            case "show":
                                                if (isLandscape(hostActivity)) {
                                                    break;
                                                }
                                                slotId = 171;
                                                break;
                                            case "comic":
                                                slotId = 181;
                                                break;
                                            case "novel":
                                                slotId = 185;
                                                break;
                                            case "tv":
                                                slotId = isLandscape(hostActivity) ? 176 : 175;
                                                break;
                                            case "movie":
                                                slotId = isLandscape(hostActivity) ? 174 : 173;
                                                break;
                                            case "feed_flow":
                                                slotId = 177;
                                                break;
                                            case "small_video":
                                                slotId = 179;
                                                break;
                                            case "app_wall":
                                            case "app_plugin":
                                                slotId = isLandscape(hostActivity) ? 184 : 183;
                                                break;
                                            default:
                                                break;
                                        }

                                        switch (channelType) {
                                            case "ssgames":
                                                subScene = 0;
                                                break;
                                            case "game_module":
                                                subScene = 1;
                                                break;
                                            case "fishman":
                                                subScene = 2;
                                                break;
                                            case "doudizhu":
                                                break;
                                            case "emperor_legend":
                                                subScene = 3;
                                                break;
                                            case "feed_flow":
                                                subScene = 12;
                                                break;
                                            case "video_group":
                                                subScene = 5;
                                                break;
                                            case "video_group_youku":
                                                subScene = 6;
                                                break;
                                            case "comic":
                                                subScene = 7;
                                                break;
                                            case "novel":
                                                subScene = 8;
                                                break;
                                            case "wyyl":
                                                subScene = 9;
                                                break;
                                            case "youku_video":
                                                subScene = 10;
                                                break;
                                            case "toutiao_news":
                                                subScene = 11;
                                                break;
                                            case "small_video":
                                                subScene = 13;
                                                break;
                                            case "app_wall":
                                                subScene = 14;
                                                break;
                                            case "app_plugin":
                                                subScene = 15;
                                                break;
                                            default:
                                                subScene = -1;
                                                break;
                                        }

                                        String scene = "other";
                                        switch (subScene) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                                scene = "game";
                                                break;
                                            case 5:
                                            case 6:
                                                scene = "video_group";
                                                break;
                                            case 7:
                                                scene = "comic";
                                                break;
                                            case 8:
                                                scene = "novel";
                                                break;
                                            case 9:
                                            case 10:
                                                scene = "wyyl";
                                                break;
                                            case 11:
                                            case 12:
                                                scene = "feed";
                                                break;
                                            case 13:
                                                scene = "video";
                                                break;
                                            case 14:
                                            case 15:
                                                scene = "plugin";
                                                break;
                                            default:
                                                scene = "other";
                                                break;
                                        }


                                        AdLoader.getInstance().loadRewardVideoAd2(slotId, 1, new AdController.RewardListener() {
                                            @Override
                                            public void onError(String s) {
                                                ToastUtils.show(appContext, "网络异常，请稍后再试", Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onReward(String s) {

                                            }

                                            @Override
                                            public void pullupRewardedVideoSuccessed(String s) {

                                            }


                                            @Override
                                            public void onClose(String orderId, String requestId) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("video_flash", videoFlash);
                                                bundle.putString("package", "main");
                                                bundle.putString("type", "new");
                                                bundle.putString("channel_type", channelType);
                                                ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_show_video_dialog", null, bundle);
                                            }

                                        }, hostActivity, new JSONObject().toString(), scene, false);
                                        circleDialog.dismiss();
                                    } else {
                                        // The plugin path adds the orientation and type "new" so
                                        // the provider can tell this request from the check-in
                                        // one, which sends "old". A blank channelType is written
                                        // back to the field as "feed_flow".
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("video_flash", videoFlash);
                                        bundle.putString("package", "plugin");
                                        bundle.putString("type", "new");
                                        if (StringUtils.isBlank(channelType)) {
                                            channelType = "feed_flow";
                                        }
                                        bundle.putBoolean("isLandscape", isLandscape(hostActivity));
                                        bundle.putString("channel_type", channelType);
                                        ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_show_video_dialog", null, bundle);
                                        circleDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }


                    // The same three-second countdown as the check-in popup, sharing the countdown
                    // field.
                    final TextView mTvTime = (TextView) view.findViewById(R.id.tv_time);
                    final ImageView mImgClose = (ImageView) view.findViewById(R.id.img_close);
                    mTvTime.setText(String.format("%d秒", 3));
                    countdown = 3;

                    //倒计时
                    CountDownTimer countdownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                        @Override
                        public void onTick(long s) {
                            mTvTime.setText(String.format("%d秒", countdown));
                            if (countdown <= 0) {
                                mTvTime.setVisibility(GONE);
                                mImgClose.setVisibility(VISIBLE);
                            }
                            countdown--;
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    if (mImgClose != null) {
                        mImgClose.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                circleDialog.dismiss();
                            }
                        });
                    }

                    // The popup is created after the click handlers that dismiss it are wired;
                    // those handlers read the static only when clicked, by which time it is
                    // assigned.
                    circleDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    circleDialog.setOutsideTouchable(true);
                    circleDialog.setFocusable(true);
                    circleDialog.setClippingEnabled(false);
                    circleDialog.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    countdownTimer.start();
                    // Dismissing stops the ticker, clears isCircleLoading so the next tap can
                    // request again, and restarts the circle timer.
                    circleDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                            }
                            isCircleLoading = false;
                            ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_start_circle_timer", null, null);
                        }
                    });
                } catch (Exception e) {
                    isCircleLoading = false;
                    e.getMessage();
                    ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_start_circle_timer", null, null);
                } finally {
                    if (parser != null) {
                        parser.close();
                    }
                    if (originRes != null) {
                        ResourceRepairer.restorePreloadedDrawables(appContext.getResources(), originRes);
                    }
                }

            }
        }
    }

    /**
     * Texts and variant are always overwritten, while a zero videoFlash or rewardFlash keeps the
     * previous value. Unless a load is in progress, it then tries the check-in popup, which still
     * returns on blank text or an open popup.
     */
    public void updateRewardData(boolean isRewardPending, String rewardButtonText, String rewardTopText, String rewardBottomText, int videoFlash, int rewardFlash, String variant, boolean isLoading) {
        this.isRewardPending = isRewardPending;
        this.rewardButtonText = rewardButtonText;
        this.rewardTopText = rewardTopText;
        this.rewardBottomText = rewardBottomText;
        this.variant = variant;
        if (videoFlash != 0) {
            this.videoFlash = videoFlash;
        }
        if (rewardFlash != 0) {
            this.rewardFlash = rewardFlash;
        }
        if (!isLoading) {
            showCheckinDialog();
        }
    }
}
