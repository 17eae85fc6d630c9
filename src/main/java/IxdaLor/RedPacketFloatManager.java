/*
 * Keeps at most one floating reward widget for each activity and adds it to that activity's window
 * through a shared WindowManager. The key is the activity's component name string. show builds a
 * ReadTimeFloatView, routes its clicks to a global listener and to any per-activity listener,
 * places it at ReadTimeFloatView's saved coordinates and records it in floatViews.
 * updateRewardInfo later parses a JSON string and pushes counts, progress, a hint animation and
 * reward text into that stored view. removeFloatWindow detaches the view and forgets it, and it
 * always nulls the shared WindowManager and global listener, so show fetches a fresh WindowManager
 * after any removal.
 */
package IxdaLor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.customviews.RoundProgressView;

import java.util.HashMap;

import org.json.JSONObject;

public class RedPacketFloatManager {
    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static RedPacketFloatManager instance = null;
    private FloatClickListener clickListener;
    private WindowManager windowManager = null;
    /**
     * Keyed by activity.getComponentName().toString(), so each activity component holds at most
     * one widget and a second show for it replaces the first.
     */
    private HashMap<String, View> floatViews = new HashMap<>();
    /**
     * Per-activity click listeners, keyed the same way as floatViews. While this map is null, a
     * click reaches only the global clickListener.
     */
    private HashMap<String, FloatClickListener> activityClickListeners;
    /**
     * Set once the tier hint has played, so repeated updates with nonzero reward_count and
     * reward_num don't replay it. Cleared whenever either value is zero, which lets the next
     * nonzero update animate again.
     */
    private boolean animationShown = false;

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists yet.
     */
    public static RedPacketFloatManager getInstance() {
        if (instance == null) {
            synchronized (RedPacketFloatManager.class) {
                if (instance == null) {
                    instance = new RedPacketFloatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns early for a null or destroyed activity. Any exception during creation or addView is
     * swallowed, so floatViews gets no entry for that activity. The state string goes straight to
     * the new view, and context is used for inflation and for resources in getWindowParams.
     */
    public void show(final Context context, final Activity activity, String state) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        try {
            if (floatViews.containsKey(activity.getComponentName().toString())) {
                removeFloatWindow(activity);
                // removeFloatWindow always sets windowManager to null, so it must be fetched again
                // before addView.
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            }
            // 新建悬浮窗控件
            ReadTimeFloatView windowView = new ReadTimeFloatView(context, activity, false, true, "", state, false);
            // One click fans out to the global listener first and then to the listener registered
            // for this activity's component, if any.
            windowView.setOnClickListener(new ReadTimeFloatView.FloatClickListener() {
                @Override
                public void onFloatClick(View clickView) {
                    if (clickListener != null) {
                        clickListener.onClick(clickView);
                    }
                    if (activityClickListeners != null
                            && activityClickListeners.containsKey(activity.getComponentName().toString())) {
                        activityClickListeners.get(activity.getComponentName().toString()).onClick(clickView);
                    }
                }
            });

            ImageView imageView = windowView.findViewById(R.id.read_redpacket);
            TextView rewardTxt = windowView.findViewById(R.id.read_text);
            // Picks the small-circle icon with the label "红包" or the mid-circle icon with "大红包",
            // depending on ExchangeRate.shouldHideRedPacket().
            if (ExchangeRate.shouldHideRedPacket()){
                imageView.setImageResource(R.drawable.img_small_circle);
                rewardTxt.setText("红包");
            }else {
                imageView.setImageResource(R.drawable.img_mid_circle);
                rewardTxt.setText("大红包");
            }
            // 设置LayoutParam
            WindowManager.LayoutParams windowParams = null;
            int screenHeight = 0;
            // screenHeight stays 0 when no WindowManager is available. It only feeds the default
            // vertical position computed in getWindowParams.
            if (windowManager != null) {
                screenHeight = windowManager.getDefaultDisplay().getHeight();
            }
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            windowParams = this.getWindowParams(context, screenHeight, activity.getPackageName());
            // A TYPE_APPLICATION_PANEL window needs the token of the window it attaches to, here
            // the activity's decor view.
            windowParams.token = activity.getWindow().getDecorView().getWindowToken();
            windowManager.addView(windowView, windowParams);
            windowView.setParams(windowParams);
            // Recorded only after addView succeeded, so every map entry is a view that is
            // attached.
            floatViews.put(activity.getComponentName().toString(), windowView);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Does nothing when the activity has no widget or the view has no read_count text.
     */
    public void setReadCountTextSize(Activity activity, float textSize) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        View windowView = floatViews.get(activity.getComponentName().toString());
        if (windowView != null) {
            TextView mReadCount = windowView.findViewById(R.id.read_count);
            if (mReadCount != null) {
                mReadCount.setTextSize(textSize);
            }
        }
    }

    /**
     * Missing JSON keys fall back to the opt* defaults: 0, "", false, or true for need_click. A
     * parse failure is printed and changes nothing. Nothing happens if the activity has no widget.
     */
    public void updateRewardInfo(Activity activity, String rewardInfo) {
        try {
            JSONObject jsonObject = new JSONObject(rewardInfo);
            final int readCount = jsonObject.optInt("readCount");
            final int totalCount = jsonObject.optInt("totalCount");
            final int maxTime = jsonObject.optInt("maxTime");
            final int remainingTime = jsonObject.optInt("remainingTime");
            final String reward = jsonObject.optString("reward_coin");
            final boolean isShowReward = jsonObject.optBoolean("if_need");
            final String rewardTopText = jsonObject.optString("rewardTopText");
            final String rewardBottomText = jsonObject.optString("rewardBottomText");
            final String rewardButtonText = jsonObject.optString("rewardButtonText");
            final int rewardCount = jsonObject.optInt("reward_count", 0);
            final int rewardNum = jsonObject.optInt("reward_num", 0);
            final int totalTime = jsonObject.optInt("video_flash", 0);
            final int totalTime2 = jsonObject.optInt("reward_flash", 0);
            final boolean needClick = jsonObject.optBoolean("need_click", true);

            if (activity == null || activity.isDestroyed()) {
                return;
            }

            View view = floatViews.get(activity.getComponentName().toString());

            if (view != null) {
                // A non-blank rewardButtonText puts the view into button mode with the three texts
                // and the JSON need_click flag. A blank one resets the texts and forces needClick
                // to true.
                if(StringUtils.isNotBlank(rewardButtonText)){
                    if(view instanceof ReadTimeFloatView){
                        ReadTimeFloatView windowView = (ReadTimeFloatView) view;
                        windowView.updateRewardData(true, rewardButtonText, rewardTopText, rewardBottomText, totalTime, totalTime2, "a", needClick);
                    }
                }else{
                    if(view instanceof ReadTimeFloatView){
                        ReadTimeFloatView windowView = (ReadTimeFloatView) view;
                        windowView.updateRewardData(false, "", "", "", totalTime, totalTime2, "a", true);
                    }
                }

                // The ring's maximum is maxTime and its value is remainingTime, both 0 when
                // absent.
                RoundProgressView mRoundProgressView = (RoundProgressView) view.findViewById(R.id.roundProgress);
                if (mRoundProgressView != null) {
                    mRoundProgressView.setMaxProgress(maxTime);
                    mRoundProgressView.setProgress(remainingTime);
                }
                TextView mReadCount = (TextView) view.findViewById(R.id.read_count);
                TextView mRewardText = (TextView) view.findViewById(R.id.reward_text);
                ImageView mRedPack = (ImageView) view.findViewById(R.id.read_redpacket);
                TextView tvRedHint = ((ReadTimeFloatView) view).findViewById(R.id.tv_red_hint);
                // The hint shows only when both reward_count and reward_num are nonzero. For
                // example, reward_count 3 fills in "3" in the hint, and the tier number is
                // rendered by ChineseNumerals.toChineseWan.
                if (rewardCount != 0 && rewardNum != 0 && tvRedHint != null) {
                    if (!animationShown) {
                        tvRedHint.setVisibility(View.VISIBLE);
                        tvRedHint.setText(String.format("已转满%d圈，到达第%s阶梯奖励", rewardCount, ChineseNumerals.toChineseWan(rewardNum)));
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(tvRedHint, "alpha", 0f, 1f);
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(tvRedHint, "alpha", 1f, 0f);
                        fadeOut.setStartDelay(2800);
                        AnimatorSet anim = new AnimatorSet();
                        anim.play(fadeIn).before(fadeOut);
                        // The set's 500 ms duration applies to each child. The fade-in runs from 0
                        // to 500 ms, the fade-out starts 2800 ms after that at 3300 ms, and it
                        // ends at 3800 ms, when the hint is hidden.
                        anim.setDuration(500);
                        anim.start();
                        // The listener is attached after start(), but onAnimationEnd still fires
                        // because the set ends about 3.8 s later.
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (tvRedHint != null) {
                                    tvRedHint.setVisibility(View.GONE);
                                }
                            }
                        });
                        animationShown = true;
                    }
                } else {
                    if (tvRedHint != null) {
                        tvRedHint.setVisibility(View.GONE);
                    }
                    animationShown = false;
                }

                // A blank button text shows the mid-circle icon, and only when both the reward
                // text and the icon exist. Otherwise the reward icon is shown.
                if(StringUtils.isBlank(rewardButtonText)){
                    if (mRewardText != null && mRedPack != null) {

                        mRedPack.setImageResource(R.drawable.img_mid_circle);
                    }
                }else{
                    if (mRedPack != null) {
                        mRedPack.setImageResource(R.drawable.icon_reward_mid);
                    }
                }

                // if_need slides the reward text up 100 px while its alpha rises from 0.5 to 1
                // over 1500 ms. setFillAfter keeps the final frame. The getAnimation() check stops
                // repeated updates from restarting the slide.
                if (isShowReward) {
                    if (mRewardText != null) {
                        mRewardText.setVisibility(View.VISIBLE);
                        if (mRewardText.getAnimation() == null) {
                            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 100f, 0f);
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
                            AnimationSet set = new AnimationSet(true);
                            set.addAnimation(alphaAnimation);
                            set.addAnimation(translateAnimation);
                            set.setDuration(1500);
                            set.setRepeatCount(0);
                            set.setFillAfter(true);
                            mRewardText.setAnimation(set);
                            set.start();
                        }
                    }
                } else {
                    // Without a reward to show, the reward text is hidden and its animation
                    // dropped so the next if_need update animates again. Only in this branch is
                    // the read count refreshed.
                    if (mRewardText != null) {
                        mRewardText.setVisibility(View.INVISIBLE);
                        mRewardText.clearAnimation();
                    }
                    // The count is capped at the total. For example, readCount 7 with totalCount 5
                    // gives "5/5", readCount 3 gives "3/5", and totalCount 0 shows just "3".
                    if (readCount >= totalCount && totalCount != 0) {
                        mReadCount.setText(String.format("%d/%d", totalCount, totalCount));
                    } else if (totalCount != 0) {
                        mReadCount.setText(String.format("%d/%d", readCount, totalCount));
                    } else {
                        mReadCount.setText(String.format("%d", readCount));
                    }
                }
                // Always refreshed. A reward_coin of "50" becomes "+50", and a missing key gives
                // "+".
                if (mRewardText != null) {
                    mRewardText.setText(String.format("+%s", reward));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * FLAG_NOT_FOCUSABLE leaves key input with the activity, and FLAG_NOT_TOUCH_MODAL passes
     * touches outside the widget through to it. LEFT|TOP gravity makes x and y offsets from the
     * top-left corner.
     */
    private WindowManager.LayoutParams getWindowParams(Context context, int screenHeight, String packageName) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.packageName = packageName;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // 设置悬浮窗的开始位置
        ReadTimeFloatView.restorePosition(context,0, screenHeight - context.getResources().getDimensionPixelOffset(R.dimen.read_time_window_margin_bottom), false, false);
        lp.x = ReadTimeFloatView.savedX;
        lp.y = ReadTimeFloatView.savedY;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        return lp;
    }

    /**
     * A null activity only clears the shared listener and WindowManager. The finally block clears
     * the shared WindowManager, the global listener and this activity's listener even when removal
     * throws.
     */
    public void removeFloatWindow(Activity activity) {
        if (activity == null) {
            windowManager = null;
            clickListener = null;
            this.removeClickListener(activity);
            return;
        }
        try {
            if (floatViews.containsKey(activity.getComponentName().toString())) {
                View view = floatViews.get(activity.getComponentName().toString());
                if (windowManager == null) {
                    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                }
                if (windowManager != null && view != null) {
                    // removeViewImmediate detaches the view synchronously, before show may add a
                    // replacement for the same activity.
                    windowManager.removeViewImmediate(view);
                }
                // The entry is dropped even when the stored view was null, so the key never
                // lingers.
                floatViews.remove(activity.getComponentName().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            windowManager = null;
            clickListener = null;
            this.removeClickListener(activity);
        }
    }

    public void setClickListener(FloatClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * A missing map, null activity or absent key is a no-op, and any exception is swallowed.
     */
    public void removeClickListener(Activity activity) {
        try {
            if (activity == null || activityClickListeners == null) {
                return;
            }
            if (activityClickListeners.containsKey(activity.getComponentName().toString())) {
                activityClickListeners.remove(activity.getComponentName().toString());
            }
        } catch (Exception e) {
        }
    }

    public interface FloatClickListener {
        void onClick(View view);
    }
}
