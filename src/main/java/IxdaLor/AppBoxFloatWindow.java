/*
 * Runs a draggable floating button, added to the screen through the WindowManager, that shows
 * red-packet countdown status and opens two kinds of popup over the host activity. Data comes from
 * and goes to a content provider through ProviderCaller.call with string method names, and the
 * result of a packet extraction arrives by a one-shot broadcast. updateState sets the button's
 * text, background and pulse animation from outside. onTouchEvent turns drags into window moves,
 * and taps into an extraction, a return to the host, or the action window that showActionWindow
 * builds and animateViews fades in and out; a release after a drag starts EdgeSnapRunnable, which
 * glides the button to a side edge. The static savedX and savedY keep the last position across
 * instances, and setParams must be called before any drag, snap or configuration change because
 * those paths write the layout params directly.
 */
package IxdaLor;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.model.RedPacket;
import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.MinGameLandscapeX5Activity;
import c.l.a.views.customviews.RedPacketArrayView;
import c.l.a.views.customviews.ShowRedPacketResultView;
import c.l.a.views.customviews.ShowRedPacketResultViewBig;

import java.util.ArrayList;
import java.util.List;

/**
 * FrameLayout wrapper around the inflated float layout that takes its own touches, so the button
 * is moved by updating this view's WindowManager layout params; it also serves as click listener
 * for the hot app buttons in the action window.
 */
public class AppBoxFloatWindow extends FrameLayout implements View.OnClickListener {
    Context context;
    View floatView;
    Activity activity;
    /**
     * True while an edge snap runs; onTouchEvent swallows every event until EdgeSnapRunnable
     * clears it.
     */
    boolean animating = false;
    /**
     * Set only through setIsShowing; EdgeSnapRunnable stops posting frames once it is false.
     */
    boolean showing = false;
    /**
     * Last window position, static so another instance can restore it through applyLastPosition;
     * -1 until the first drag, snap or configuration change writes it. animateViews also reads
     * savedX to pick the slide direction.
     */
    public static int savedX = -1;
    public static int savedY = -1;
    WindowManager windowManager = null;
    /**
     * Supplied by setParams; this same object is mutated and passed back to updateViewLayout on
     * every move.
     */
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * Finger position inside the view at ACTION_DOWN, subtracted on each move so the button keeps
     * the same point under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Screen coordinates at ACTION_DOWN and at the latest move; ACTION_UP compares them against
     * the touch slop to tell a tap from a drag.
     */
    private float rawDownX;
    private float rawDownY;
    private float rawX;
    private float rawY;
    /**
     * Captured once in the constructor; applyLastPosition clamps savedY against it, and later
     * rotations do not update it.
     */
    private int screenHeight = 0;
    /**
     * Repeating shake built by createShakeAnimator; it is null if building failed, so every use
     * checks for null first.
     */
    private ObjectAnimator pulseAnimator = null;
    /**
     * Daily limit in seconds passed in through updateState; showActionWindow divides it by 60 for
     * the paused notice, so the initial -1 prints as 0 minutes.
     */
    private int maxCountDownSeconds = -1;
    /**
     * Exists only while the action window shows a running countdown; that window's dismiss
     * listener cancels and clears it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Views of the current action window, rebound on every showActionWindow call; several of them
     * are set to null when that window is dismissed.
     */
    private View contentView;
    private View countDownContent;
    private ImageView countDownImage;
    private TextView countDownText, pauseText;
    private TextView mainButton;
    private ImageView guideView;
    private View rootView;
    private View redPacketArrayContainer;
    private View pauseContent;

    private View backToHomeView;
    private ImageView menuButton1;
    private ImageView menuButton2;
    private ImageView menuButton3;
    private ImageView menuButton4;
    /**
     * Static so dismissActionWindow works without an instance; only one action window is kept,
     * because showActionWindow dismisses the previous one first.
     */
    private static PopupWindow actionWindow;
    /**
     * Popup for an extraction result, also static; its dismiss listener and a press on the float
     * button both reset it to null.
     */
    static PopupWindow resultWindow;
    private ContentResolver contentResolver;
    /**
     * Parallel lists from the provider; the constructor removes the same position from both, so a
     * menu button's index tag picks the package name that matches its icon.
     */
    private ArrayList<String> hotApkNames;
    private ArrayList<Bitmap> hotApkIcons;
    /**
     * Value written to shared preferences when a press on the button closes the result popup.
     */
    private boolean noviceWindowShown;
    /**
     * Last state applied by updateState. The initial -1 matches no case, so the first call always
     * runs the state switch; 4098 is the paused state according to the code's own comments.
     */
    private int state = -1;


    /**
     * Inflates the float layout, prepares the pulse animator and loads the hot app lists.
     * Everything sits in one try, so any failure, a null provider bundle included, leaves later
     * fields null and can skip addView; the parser and the preloaded drawables are released in
     * finally either way.
     */
    public AppBoxFloatWindow(Context context, Activity activity, boolean noviceWindowShown) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.noviceWindowShown = noviceWindowShown;
        // Resource-heavy blocks throughout this class use the same order: repairResources, then
        // clearPreloadedDrawables, then the work, then restorePreloadedDrawables in finally only
        // when the clear returned something.
        ResourceRepairer.repairResources(context);
        Object preloadedDrawables = null;
        XmlResourceParser parser = null;
        try {
            preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            screenHeight = windowManager.getDefaultDisplay().getHeight();

            parser = context.getResources().getLayout(R.layout.appbox_float_window_layout);
            floatView = LayoutInflater.from(context).inflate(parser, null);
            contentResolver = context.getContentResolver();
            mainButton = (TextView) floatView.findViewById(R.id.main_btn);
            mainButton.setBackgroundResource(R.drawable.float_btn_bg);

            // A rotation factor of 1 gives swings of 3 degrees each way; the animator is only
            // configured here, and updateState starts and stops it.
            pulseAnimator = createShakeAnimator(mainButton, 1);
            if (pulseAnimator != null) {
                // The start delay applies before the first cycle only; later cycles restart back
                // to back for as long as the animator runs.
                pulseAnimator.setStartDelay(500);
                pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
            }
            // check HotApkName
            Bundle result = ProviderCaller.call
                    (contentResolver, Uri.parse(ApkContentProvider.CONTENT_URI),
                            "getHotApksName", null, null);
            // A null bundle makes this line throw, and the empty catch leaves hotApkNames null.
            try {
                hotApkNames = result.getStringArrayList("hotApksName");
            } catch (Exception exception) {
            }
            ;
            String packageName = activity.getPackageName();
            int filteredIndex = -1;
            // remove the current package from the hot list
            if (hotApkNames != null && hotApkNames.contains(packageName)) {
                // The index is read before removal so the icon at the same position can be dropped
                // below; remove by object deletes only the first match.
                filteredIndex = hotApkNames.indexOf(packageName);
                hotApkNames.remove(packageName);
            }

            // check HotApkIcon
            result = ProviderCaller.call
                    (contentResolver, Uri.parse(ApkContentProvider.CONTENT_URI),
                            "getHotApksIcon", null, null);
            try {
                hotApkIcons = result.getParcelableArrayList("hotApksIcon");
            } catch (Exception exception) {
            }
            ;
            // Dropping the same position keeps icons aligned with names, e.g. names [a, host, b]
            // with icons [A, H, B] become [a, b] and [A, B]; nothing is removed when no name
            // matched or no icons came back.
            if (filteredIndex != -1 && hotApkIcons != null) {
                hotApkIcons.remove(filteredIndex);
            }

            // Reached only when every step above succeeded.
            this.addView(floatView);
        } catch (Exception e) {
            // The exception is dropped, as in the similar catch blocks below.
            e.getMessage();
        } finally {
            if (parser != null) {
                parser.close();
            }
            if (preloadedDrawables != null) {
                ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
            }
        }
    }

    /**
     * Static counterpart of hideActionWindow for callers that hold no instance.
     */
    public static void dismissActionWindow() {
        if (actionWindow != null && actionWindow.isShowing()) {
            actionWindow.dismiss();
        }
    }

    /**
     * After this, updateState returns at once because it requires a non-null activity.
     */
    public void clearActivity() {
        activity = null;
    }

    @Override
    public void onClick(View view) {
        // Each of the four hot app buttons carries its list index as an Integer tag set in
        // showActionWindow; the index selects the package name, and the provider is asked to
        // launch it along with the current package. A missing tag, a null list or a provider
        // failure is swallowed by the catch.
        switch (view.getId()) {
            case R.id.menu_sub_btn_1:
            case R.id.menu_sub_btn_2:
            case R.id.menu_sub_btn_3:
            case R.id.menu_sub_btn_4:
                try {
                    Integer indexInteger = (Integer) view.getTag();
                    int index = indexInteger.intValue();
                    // The popup is dismissed before the launch request is sent.
                    hideActionWindow();
                    Bundle result, input = new Bundle();
                    input.putString("packageName", hotApkNames.get(index));
                    input.putString("cur_packageName", activity.getPackageName());
                    result = ProviderCaller.call(contentResolver,
                            Uri.parse(ApkContentProvider.CONTENT_URI),
                            "plugin_start_launch_plugin", null, input);
                } catch (Exception e) {
                }
                break;
        }
    }

    public void hideActionWindow() {
        if (actionWindow != null && actionWindow.isShowing()) {
            actionWindow.dismiss();
        }
    }

    /**
     * Takes the remaining seconds, the packet type, a state code, the novice flag and the daily
     * limit; everything after storing the limit runs on the activity's UI thread. The first block
     * updates the text and the novice backgrounds, and the second runs the state switch only when
     * the state code changes.
     */
    public void updateState(final long remainingSeconds, final String redPacketType, final int newState, final boolean isNovice, int maxSeconds) {
        if (context == null || activity == null) {
            return;
        }
        // Stored before posting, so a later showActionWindow already sees the newest limit.
        maxCountDownSeconds = maxSeconds;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A do-while(false), so the paused check can break straight to the state switch
                // and leave the text and background untouched. The check reads the state applied
                // by the previous call, not newState, so the call that enters pause still runs
                // this block once before the switch clears the text.
                do {
                    // paused
                    if (state == 4098) {
                        break;
                    }
                    // Under 100 seconds the raw count is shown with a seconds suffix, e.g. 75
                    // shows as 75; from 100 up only whole minutes are shown, so 150 gives minutes
                    // 2 and shows 2 with a minutes suffix.
                    if (remainingSeconds > 0) {
                        StringBuilder timeText = new StringBuilder();
                        long minutes = remainingSeconds / 60;
                        long seconds = remainingSeconds % 60;
                        if (remainingSeconds < 100) {
                            timeText.append(remainingSeconds).append("秒");
                        } else if (minutes > 0) {
                            timeText.append(minutes)
                                    .append("分");
                        } else {
                            timeText.append(seconds).append("秒");
                        }
                        mainButton.setText(timeText.toString());
                    } else if (remainingSeconds == 0) {
                        // Zero and negative counts both blank the text.
                        mainButton.setText("");
                    } else {
                        mainButton.setText("");
                    }

                    // Novice backgrounds by range: over 60 seconds type_1, 11 to 60 type_2, 1 to
                    // 10 type_2 plus the pulse; zero or less changes nothing here.
                    if (isNovice) {
                        do {
                            if (remainingSeconds > 60) {
                                // The string tag records which background is applied, so further
                                // ticks in the same range skip reloading the drawable.
                                if (!TextUtils.equals((String) mainButton.getTag(), "bg_type_1")) {
                                    ResourceRepairer.repairResources(context);
                                    Object preloadedDrawables = null;
                                    try {
                                        preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
                                        mainButton.setBackgroundResource(R.drawable.float_red_packet_novice_type_1);
                                        mainButton.setTextColor(Color.WHITE);
                                        mainButton.setTag("bg_type_1");
                                    } catch (Exception e) {
                                        e.getMessage();
                                    } finally {
                                        if (preloadedDrawables != null) {
                                            ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
                                        }
                                    }
                                }
                            } else if (remainingSeconds > 10 && remainingSeconds <= 60) {

                                if (!TextUtils.equals((String) mainButton.getTag(), "bg_type_2")) {
                                    ResourceRepairer.repairResources(context);
                                    Object preloadedDrawables = null;
                                    try {
                                        preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
                                        mainButton.setBackgroundResource(R.drawable.float_red_packet_novice_type_2);
                                        mainButton.setTextColor(Color.WHITE);
                                        mainButton.setTag("bg_type_2");

                                    } catch (Exception e) {
                                        e.getMessage();
                                    } finally {
                                        if (preloadedDrawables != null) {
                                            ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
                                        }
                                    }
                                }

                            } else if (remainingSeconds <= 10 && remainingSeconds > 0) {
                                if (!TextUtils.equals((String) mainButton.getTag(), "bg_type_2")) {
                                    ResourceRepairer.repairResources(context);
                                    Object preloadedDrawables = null;
                                    try {
                                        preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
                                        mainButton.setBackgroundResource(R.drawable.float_red_packet_novice_type_2);
                                        mainButton.setTextColor(Color.WHITE);
                                        mainButton.setTag("bg_type_2");
                                    } catch (Exception e) {
                                        e.getMessage();
                                    } finally {
                                        if (preloadedDrawables != null) {
                                            ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
                                        }
                                    }
                                }
                                // The pulse starts only in the last 10 seconds and is not
                                // restarted if it is already running.
                                if (pulseAnimator != null && !pulseAnimator.isRunning()) {
                                    pulseAnimator.start();
                                }
                            }
                        } while (false);
                    } else {
                        // Outside novice mode a running pulse is stopped, and playShake returns
                        // scale and rotation to rest, because cancel leaves the view at its
                        // mid-animation values.
                        if (pulseAnimator != null && pulseAnimator.isRunning()) {
                            pulseAnimator.cancel();
                            playShake(mainButton);
                        }
                    }

                } while (false);

                // The switch runs once per change. state is assigned only after the switch
                // succeeds, so if it throws, the next call tries the same transition again.
                if (state != newState) {
                    ResourceRepairer.repairResources(context);
                    Object preloadedDrawables = null;
                    try {
                        preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
                        switch (newState) {
                            // Novice buttons keep the range-based background set above; the pulse
                            // is stopped here only when more than 10 seconds remain.
                            case 4096: // running
                                if (!isNovice) {
                                    mainButton.setTextColor(getResources().getColor(R.color.appbox_main_color));
                                    mainButton.setBackgroundResource(R.drawable.count_down_bg);
                                }
                                if (pulseAnimator != null && pulseAnimator.isRunning() && remainingSeconds > 10) {
                                    pulseAnimator.cancel();
                                    playShake(mainButton);
                                }
                                break;
                            case 4097: { // complete
                                // The background follows the packet type string, while the pulse
                                // starts only for the novice flag; the two arrive as separate
                                // arguments.
                                int background = ("novice".equals(redPacketType)) ?
                                        R.drawable.float_red_packet_novice : R.drawable.float_red_packet_comm;
                                mainButton.setBackgroundResource(background);
                                if (pulseAnimator != null && !pulseAnimator.isRunning() && isNovice) {
                                    pulseAnimator.start();
                                }
                            }
                            break;
                            case 4098: { // paused
                                // Pausing also closes the action window, so its countdown is not
                                // left on screen.
                                mainButton.setBackgroundResource(R.drawable.float_btn_status_pause);
                                mainButton.setText("");
                                hideActionWindow();
                                if (pulseAnimator != null && pulseAnimator.isRunning()) {
                                    pulseAnimator.cancel();
                                    playShake(mainButton);
                                }
                            }
                            break;
                            // Restores the default background set in the constructor and stops the
                            // pulse.
                            case 4099:
                                mainButton.setBackgroundResource(R.drawable.float_btn_bg);
                                if (pulseAnimator != null && pulseAnimator.isRunning()) {
                                    pulseAnimator.cancel();
                                    playShake(mainButton);
                                }
                                break;
                        }
                        state = newState;
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        if (preloadedDrawables != null) {
                            ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs a 10 ms animation to scale 1 and rotation 0, used after cancelling the pulse to put the
     * button back in its resting pose; failures are ignored.
     */
    public static void playShake(View target) {
        try {
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(1f, 1f), Keyframe.ofFloat(1f, 1f));
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(1f, 1f), Keyframe.ofFloat(1f, 1f));
            PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(1f, 0), Keyframe.ofFloat(1f, 0));
            ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(target, pvhScaleX, pvhScaleY, pvhRotate).setDuration(10);
            oa.start();
        } catch (Exception e) {
        }
    }

    /**
     * Builds a 1500 ms animator on scale and rotation without starting it. The view rests until
     * fraction 0.1, shrinks to 0.9 until 0.2, then holds 1.1 while rotation swings between -3 and
     * +3 times shakeRotate up to 0.9, and ends at scale 1 and rotation 0; with shakeRotate 1 the
     * swing is 3 degrees each way. It returns null if building throws.
     */
    public static ObjectAnimator createShakeAnimator(View view, float shakeRotate) {

        try {
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0.1f, 0.9f),
                    Keyframe.ofFloat(0.2f, 0.9f),
                    Keyframe.ofFloat(0.3f, 1.1f),
                    Keyframe.ofFloat(0.4f, 1.1f),
                    Keyframe.ofFloat(0.5f, 1.1f),
                    Keyframe.ofFloat(0.6f, 1.1f),
                    Keyframe.ofFloat(0.7f, 1.1f),
                    Keyframe.ofFloat(0.8f, 1.1f),
                    Keyframe.ofFloat(0.9f, 1.1f),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1)
            );
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0, 1),
                    Keyframe.ofFloat(0.1f, 0.9f),
                    Keyframe.ofFloat(0.2f, 0.9f),
                    Keyframe.ofFloat(0.3f, 1.1f),
                    Keyframe.ofFloat(0.4f, 1.1f),
                    Keyframe.ofFloat(0.5f, 1.1f),
                    Keyframe.ofFloat(0.6f, 1.1f),
                    Keyframe.ofFloat(0.7f, 1.1f),
                    Keyframe.ofFloat(0.8f, 1.1f),
                    Keyframe.ofFloat(0.9f, 1.1f),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1),
                    Keyframe.ofFloat(1, 1)
            );
            PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                    Keyframe.ofFloat(0, 0),
                    Keyframe.ofFloat(0, 0),
                    Keyframe.ofFloat(0, 0),
                    Keyframe.ofFloat(0, 0),
                    Keyframe.ofFloat(0, 0),
                    Keyframe.ofFloat(0.1f, -3 * shakeRotate),
                    Keyframe.ofFloat(0.2f, -3 * shakeRotate),
                    Keyframe.ofFloat(0.3f, 3 * shakeRotate),
                    Keyframe.ofFloat(0.4f, -3 * shakeRotate),
                    Keyframe.ofFloat(0.5f, 3 * shakeRotate),
                    Keyframe.ofFloat(0.6f, -3 * shakeRotate),
                    Keyframe.ofFloat(0.7f, 3 * shakeRotate),
                    Keyframe.ofFloat(0.8f, -3 * shakeRotate),
                    Keyframe.ofFloat(0.9f, 3 * shakeRotate),
                    Keyframe.ofFloat(1, 0),
                    Keyframe.ofFloat(1, 0),
                    Keyframe.ofFloat(1, 0),
                    Keyframe.ofFloat(1, 0),
                    Keyframe.ofFloat(1, 0)
            );

            // Duration is fixed here; the caller sets repeat count, repeat mode and start delay.
            return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1500);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Must be called before drags, snaps, configuration changes or applyLastPosition, because all
     * of these write into this object.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    /**
     * The caller keeps this flag current; this class only reads it, to stop EdgeSnapRunnable.
     */
    public void setIsShowing(boolean isShowing) {
        this.showing = isShowing;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Always consumes the event. ACTION_DOWN records the start point, ACTION_MOVE drags the
     * window, and ACTION_UP decides between a tap and a drag release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No input is handled while an edge snap is animating.
        if (animating) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press on the button first closes any result popup and writes the preference
                // entry with noviceWindowShown.
                if (resultWindow != null && resultWindow.isShowing()) {
                    resultWindow.dismiss();
                    resultWindow = null;
                    Bundle input = new Bundle();
                    input.putString("file_name", "file_user_data_plugin");
                    input.putString("key_name", "key_has_show_novice_window_2");
                    input.putString("value_type", "boolean");
                    input.putBoolean("request_value", noviceWindowShown);
                    Bundle result = ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "saveSharedPreference", null, input);
                }
                // getX and getY are relative to this view and the raw values to the screen; rawX
                // and rawY start equal to the down point, so a tap without any move measures zero
                // distance.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                rawDownX = event.getRawX();
                rawDownY = event.getRawY();
                rawX = event.getRawX();
                rawY = event.getRawY();
                // Every press sends resume_pack_state to the provider, whether it turns into a tap
                // or a drag.
                ProviderCaller.call
                        (context.getContentResolver(),
                                Uri.parse(ApkContentProvider.CONTENT_URI),
                                "resume_pack_state",
                                null, null
                        );
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY();
                // Screen position minus the in-view offset keeps the grabbed point under the
                // finger; e.g. grabbing at (20, 30) and moving to raw (500, 800) places the window
                // at (480, 770).
                layoutParams.x = (int) (rawX - touchOffsetX);
                layoutParams.y = (int) (rawY - touchOffsetY);
                // Each move also updates the static saved position.
                savedX = layoutParams.x;
                savedY = layoutParams.y;
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                // It counts as a tap when the finger moved no more than the platform touch slop on
                // both axes; otherwise the release snaps the button to an edge.
                if (Math.abs(rawDownX - rawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() &&
                        Math.abs(rawDownY - rawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    // A tap while the action window is open animates it closed instead of
                    // reopening it.
                    if (actionWindow != null && actionWindow.isShowing()) {
                        animateViews(false, animatedViews, false);
                        break;
                    }
                    Bundle result = ProviderCaller.call
                            (contentResolver, Uri.parse(ApkContentProvider.CONTENT_URI),
                                    "get_current_red_packet_left_time",
                                    null, null);
                    // A null bundle or any later failure lands in the empty catch at the end, and
                    // the tap then does nothing more.
                    try {
                        long leftTime = result.getLong("left_time");
                        // Zero left time starts the claim path; any other value falls through to
                        // opening the action window.
                        if (leftTime == 0) {
                            Bundle input = new Bundle();
                            if (activity != null) {
                                input.putString("packageName", activity.getPackageName());
                            }

                            //是否是新手红包，新手的话回到宿主
                            Bundle typeBundle = ProviderCaller.call
                                    (contentResolver,
                                            Uri.parse(ApkContentProvider.CONTENT_URI),
                                            "method_get_finished_packets_type"
                                            , null, null
                                    );
                            String type = typeBundle.getString("type");
                            Log.d("AppBoxFloatWindow", "type=" + type);
                            // For novice packets the host is opened on the red packet tab, and no
                            // extraction is requested.
                            if ("novice".equals(type)) {
                                input.putString("selectedTab", "key_red_packet");
                                result = ProviderCaller.call
                                        (contentResolver,
                                                Uri.parse(ApkContentProvider.CONTENT_URI),
                                                "plugin_back_to_host",
                                                null, input
                                        );
                                break;
                            }

                            // A non-null receiver means an extraction result is still pending, so
                            // a second tap neither registers nor requests again.
                            if (broadcastReceiver != null) {
                                break;
                            }
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("extract_redpacket_for_result");
                            // One-shot receiver: it unregisters itself and clears the field before
                            // reading any extras, so a new tap can start another extraction even
                            // when this result failed.
                            broadcastReceiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context1, Intent intent) {
                                    context.unregisterReceiver(broadcastReceiver);
                                    broadcastReceiver = null;
                                    boolean succeed = intent.getBooleanExtra("succeed", false);
                                    // A failed extraction shows nothing.
                                    if (!succeed) {
                                        return;
                                    }
                                    double money = intent.getDoubleExtra("money", 0);
                                    String desc = intent.getStringExtra("desc");
                                    long crit = intent.getLongExtra("extract_crit", 0);
                                    long flashCoin = intent.getLongExtra("extract_flash_coin", 0);
                                    long diamond = intent.getIntExtra("extract_diamond", 0);
                                    long yomob = intent.getIntExtra("yomob", 0);
                                    long cash = intent.getLongExtra("cash_flash_coin", 0);
                                    String redPacketArray = intent.getStringExtra("redPacket_array");
                                    String guide = intent.getStringExtra("guide");
                                    int rank = intent.getIntExtra("rank", 0);
                                    boolean showGuideView = intent.getBooleanExtra("show_guide_view", false);
                                    int width = windowManager.getDefaultDisplay().getWidth();
                                    int height = windowManager.getDefaultDisplay().getHeight();
                                    // The big result view's orientation comes from the display
                                    // size, not from the configuration.
                                    boolean isLandscape = width > height;
                                    // Only one result popup is kept, so an earlier one is closed
                                    // first.
                                    if (resultWindow != null && resultWindow.isShowing()) {
                                        resultWindow.dismiss();
                                    }
                                    ResourceRepairer.repairResources(context);
                                    Object preloadedDrawables = null;
                                    XmlResourceParser parser = null;
                                    try {
                                        preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
                                        LayoutInflater inflater = LayoutInflater.from(context);
                                        View resultView;
                                        // A non-empty array string selects the big layout, which
                                        // also receives the array and the rank; otherwise the
                                        // plain result layout is used.
                                        if (!TextUtils.isEmpty(redPacketArray)) {
                                            parser = context.getResources().getLayout(R.layout.layout_plugin_open_redpacket_big_window);
                                            resultView = inflater.inflate(parser, null);
                                            ShowRedPacketResultViewBig big = (ShowRedPacketResultViewBig) resultView.findViewById(R.id.openredpacket);
                                            // show window
                                            big.setData(money, desc, crit, flashCoin, yomob, cash, guide, isLandscape);
                                            big.setCloseListener(new ShowRedPacketResultViewBig.CloseListener() {
                                                @Override
                                                public void close() {
                                                    if (resultWindow != null && resultWindow.isShowing()) {
                                                        resultWindow.dismiss();
                                                    }
                                                }
                                            });
                                            big.setRedPacketArray(redPacketArray, rank);
                                            // Focusable full-screen popup over the activity's
                                            // decor view; its dismiss listener clears the static
                                            // field.
                                            resultWindow = new PopupWindow(resultView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                            resultWindow.setOutsideTouchable(true);
                                            resultWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                                            resultWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    resultWindow = null;
                                                }
                                            });
                                            // The result view is made visible 100 ms after the
                                            // popup is shown; the plain branch below does the
                                            // same.
                                            resultView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    big.setVisibility(View.VISIBLE);
                                                }
                                            }, 100);
                                        } else {
                                            parser = context.getResources().getLayout(R.layout.layout_plugin_open_redpacket_window);
                                            resultView = inflater.inflate(parser, null);
                                            ShowRedPacketResultView view = (ShowRedPacketResultView) resultView.findViewById(R.id.openredpacket);

                                            // show window
                                            view.setData(money, desc, crit, flashCoin, yomob, cash, guide);
                                            view.setCloseListener(new ShowRedPacketResultView.CloseListener() {
                                                @Override
                                                public void close() {
                                                    if (resultWindow != null && resultWindow.isShowing()) {
                                                        resultWindow.dismiss();
                                                    }
                                                }
                                            });
                                            resultWindow = new PopupWindow(resultView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                                            resultWindow.setOutsideTouchable(true);
                                            resultWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                                            resultWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    resultWindow = null;
                                                }
                                            });
                                            resultView.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.setVisibility(View.VISIBLE);
                                                }
                                            }, 100);
                                        }
                                    } catch (Exception e) {
                                        e.getMessage();
                                    } finally {
                                        if (parser != null) {
                                            parser.close();
                                        }
                                        if (preloadedDrawables != null) {
                                            ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
                                        }
                                    }
                                }
                            };
                            // From TIRAMISU on, the receiver is registered with
                            // RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach
                            // it.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                            } else {
                                context.registerReceiver(broadcastReceiver, filter);
                            }
                            // The extraction is requested only after registration, so a broadcast
                            // sent in response to this call finds the receiver in place.
                            result = ProviderCaller.call(context.getContentResolver(),
                                    Uri.parse(ApkContentProvider.CONTENT_URI),
                                    "method_extract_packet", null, null);
                            break;
                        }

                        // The back-to-home row is hidden only inside package c.l.a when the
                        // activity is neither MinAppActivity nor MinGameLandscapeX5Activity;
                        // everywhere else it is shown.
                        if (TextUtils.equals(activity.getPackageName(), "c.l.a")
                                && !activity.getComponentName().toString().contains("c.l.a.minapp.MinAppActivity")
                                && !activity.getComponentName().toString().contains(MinGameLandscapeX5Activity.class.getSimpleName())
                        ) {
                            showActionWindow(false, false);
                        } else {
                            showActionWindow(true, false);
                        }

                    } catch (Exception exception) {
                    }
                } else {
                    // A drag release glides the button to a side edge.
                    snapToEdge();
                }
                break;
        }
        return true;
    }

    /**
     * Shows the countdown row with an image chosen by the current packet type and starts a
     * one-second CountDownTimer over time seconds; it returns early when the views were cleared by
     * a dismissal.
     */
    private void showCountDown(long time, ImageView countDownImage, View countDownContent) {
        if (countDownImage == null || countDownContent == null) {
            return;
        }
        //是否是新手红包
        Bundle typeBundle = ProviderCaller.call
                (contentResolver,
                        Uri.parse(ApkContentProvider.CONTENT_URI),
                        "get_current_redpack_type"
                        , null, null
                );
        // A missing type defaults to empty, which selects the ordinary countdown image.
        String type = typeBundle.getString("type", "");
        if ("novice".equals(type)) {
            countDownImage.setImageResource(R.drawable.red_packet_novice_countdown);
        } else {
            countDownImage.setImageResource(R.drawable.red_packet_comm_countdown);
        }
        countDownContent.setBackgroundResource(R.drawable.float_item_view_bg);
        countDownContent.setVisibility(View.VISIBLE);
        // Seconds are converted to milliseconds, with one tick per second; the action window's
        // dismiss listener cancels the timer.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("AppBoxFloatWindow", "onTick");
                // E.g. 125400 ms left gives 125 seconds, which is 2 minutes and 5 seconds, shown
                // zero-padded as 02:05; 100 minutes or more simply print with three digits.
                long seconds = millisUntilFinished / 1000;
                long min = seconds / 60;
                seconds = seconds % 60;
                String minStr = min < 10 ? "0" + min : "" + min;
                String secondStr = seconds < 10 ? "0" + seconds : "" + seconds;
                countDownText.setText("红包倒计时 " + minStr + ":" + secondStr);
            }

            @Override
            public void onFinish() {
                Log.e("AppBoxFloatWindow", "onFinish");
                // The finish text is fixed at 00:00 rather than taken from the last tick.
                countDownText.setText("红包倒计时 " + "00:00");
            }
        };
        countDownTimer.start();
        // Removes any claim listener set earlier on this row, so it only displays while counting
        // down.
        countDownContent.setOnClickListener(null);
    }

    /**
     * After a claim, polls the left time every 30 ms until it turns positive, then hides the guide
     * and starts the countdown; the action window's dismiss listener removes pending polls.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            long time = FloatWindowManager.getLeftTime();
            if (time > 0) {
                if (guideView != null) {
                    guideView.setVisibility(View.GONE);
                }
                showCountDown(time, countDownImage, countDownContent);
            } else {
                mainButton.postDelayed(refreshRunnable, 30);
            }
        }
    };
    /**
     * True while an animateViews run is in progress; the popup's touch listener ignores input
     * meanwhile.
     */
    private boolean isBusy = false;

    /**
     * Non-null only between registering for an extraction result and either receiving it or being
     * detached.
     */
    private BroadcastReceiver broadcastReceiver;

    /**
     * Rebuilds the action popup from scratch on each call: a countdown or claim row, a pause
     * notice, an optional red packet array, up to four hot app buttons and an optional
     * back-to-home row. Visible rows are collected in animatedViews in display order and slid in
     * by animateViews; fromTouch makes the guide image appear after the entry animation.
     */
    public void showActionWindow(boolean showBackToHomeView, final boolean fromTouch) {
        if (actionWindow != null && actionWindow.isShowing()) {
            actionWindow.dismiss();
        }
        // Cleared first, so rows from a previous window are not animated again.
        animatedViews.clear();
        ResourceRepairer.repairResources(context);
        Object preloadedDrawables = null;
        XmlResourceParser parser = null;
        try {
            preloadedDrawables = ResourceRepairer.clearPreloadedDrawables(context.getResources());
            parser = context.getResources().getLayout(R.layout.layout_action_window);
            View contentView = LayoutInflater.from(context).inflate(parser, null);
            // The field keeps the inner content view, while the local keeps the inflated root that
            // becomes the popup.
            this.contentView = contentView.findViewById(R.id.content);
            guideView = (ImageView) contentView.findViewById(R.id.guide_view);
            View apkContentView = contentView.findViewById(R.id.apk_content);
            View noApkTextView = contentView.findViewById(R.id.no_apk_text);
            countDownContent = contentView.findViewById(R.id.count_down_content);
            rootView = contentView.findViewById(R.id.rootview);
            countDownImage = (ImageView) contentView.findViewById(R.id.count_down_img);
            redPacketArrayContainer = contentView.findViewById(R.id.redpacket_array);
            pauseContent = contentView.findViewById(R.id.count_down_pause_content);
            pauseText = (TextView) contentView.findViewById(R.id.count_down_pause_text);

            // A positive left time means a packet is counting down; otherwise the provider is
            // asked whether one can be claimed.
            long time = FloatWindowManager.getLeftTime();
            countDownText = (TextView) contentView.findViewById(R.id.count_down_text);
            if (time > 0) {
                showCountDown(time, countDownImage, countDownContent);
            } else {
                Bundle result = ProviderCaller.call
                        (contentResolver, Uri.parse(ApkContentProvider.CONTENT_URI),
                                "method_get_redpacket_enable", null, null);
                String id = "";
                String type = "";
                boolean isLogin = true;
                // Without a bundle, id stays empty and isLogin stays true, which hides the claim
                // row.
                if (result != null) {
                    id = result.getString("redPacket_id", "");
                    isLogin = result.getBoolean("isLogin", true);
                    type = result.getString("redPacket_type", "");
                }
                // The claim row shows when there is a packet id or the user is not logged in; e.g.
                // an empty id with isLogin false still shows it, and tapping it opens the login
                // screen.
                if (!TextUtils.isEmpty(id) || !isLogin) {
                    countDownContent.setVisibility(View.VISIBLE);
                    countDownContent.setBackgroundResource(R.drawable.float_item_view_bg2);
                    countDownImage.setImageResource(R.drawable.red_packet_comm_countdown);
                    if (StringUtils.isEqual(type, "novice")) {
                        countDownText.setText("领取新手红包");
                    } else {
                        countDownText.setText("领取下一个日常红包");
                    }
                    // Final copies, so the click listener below can capture them.
                    final String finalId = id;
                    final boolean finalIsLogin = isLogin;
                    countDownContent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!finalIsLogin) {
                                Intent intent = AppBoxLoginActivity.newIntent(context);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("key_from", "register_wechat");
                                context.startActivity(intent);
                            } else {
                                Bundle input = new Bundle();
                                input.putString("redPacket_id", finalId);
                                ProviderCaller.call
                                        (contentResolver,
                                                Uri.parse(ApkContentProvider.CONTENT_URI),
                                                "method_stat_redpacket_tast", null, input
                                        );
                                // After the start request, polling waits for the provider-side
                                // countdown to begin.
                                mainButton.postDelayed(refreshRunnable, 30);
                            }
                        }
                    });
                } else {
                    countDownContent.setVisibility(View.GONE);
                }
            }

            // paused
            if (state == 4098) {
                // The paused state replaces the countdown or claim row with the pause notice,
                // whatever was decided above.
                countDownContent.setVisibility(View.GONE);
                pauseContent.setVisibility(View.VISIBLE);
                // The limit is shown in whole minutes inside HTML color markup, e.g. 1800 seconds
                // gives 30.
                String content = String.format("在闪电盒子的其他地方，日常红包时间每天最多计算%1s，到达上限后停止倒计时", "<font color=#7363ff>" + (maxCountDownSeconds / 60) + "分钟</font>");
                pauseText.setText(Html.fromHtml(content));
            } else {
                pauseContent.setVisibility(View.GONE);
            }

            backToHomeView = contentView.findViewById(R.id.back_to_home);
            if (showBackToHomeView) {
                backToHomeView.setVisibility(View.VISIBLE);
            } else {
                backToHomeView.setVisibility(View.GONE);
            }
            // Closes the popup first, then asks the provider to return to the host, passing the
            // current package name.
            backToHomeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideActionWindow();
                    Bundle result, input = new Bundle();
                    input.putString("cur_packageName", activity.getPackageName());
                    result = ProviderCaller.call(contentResolver, Uri.parse(ApkContentProvider.CONTENT_URI),
                            "plugin_back_to_host", null, input);

                }
            });
            //check hotApkNames/hotApkIcons
            final View apkRootView1 = contentView.findViewById(R.id.apk_root);
            // The first four icons fill the buttons in order; further icons are ignored, and
            // unfilled buttons keep their layout defaults. Each Integer tag is the index that
            // onClick uses into hotApkNames.
            if (hotApkIcons != null && hotApkIcons.size() > 0) {
                if (hotApkIcons.size() > 0) {
                    menuButton1 = (ImageView) contentView.findViewById(R.id.menu_sub_btn_1);
                    menuButton1.setTag(new Integer(0));
                    menuButton1.setOnClickListener(this);
                    menuButton1.setImageBitmap(hotApkIcons.get(0)); // the index 0
                }
                if (hotApkIcons.size() > 1) {
                    menuButton2 = (ImageView) contentView.findViewById(R.id.menu_sub_btn_2);
                    menuButton2.setTag(new Integer(1));
                    menuButton2.setOnClickListener(this);
                    menuButton2.setImageBitmap(hotApkIcons.get(1)); // the index 1
                }
                if (hotApkIcons.size() > 2) {
                    menuButton3 = (ImageView) contentView.findViewById(R.id.menu_sub_btn_3);
                    menuButton3.setTag(new Integer(2));
                    menuButton3.setOnClickListener(this);
                    menuButton3.setImageBitmap(hotApkIcons.get(2)); // the index 2
                }
                if (hotApkIcons.size() > 3) {
                    menuButton4 = (ImageView) contentView.findViewById(R.id.menu_sub_btn_4);
                    menuButton4.setTag(new Integer(3));
                    menuButton4.setOnClickListener(this);
                    menuButton4.setImageBitmap(hotApkIcons.get(3)); // the index 3
                }
                apkContentView.setVisibility(View.VISIBLE);
                noApkTextView.setVisibility(View.GONE);
            } else {
                apkContentView.setVisibility(View.GONE);
                noApkTextView.setVisibility(View.VISIBLE);
            }
            // Focusable, full-screen and not outside-touchable; the touch listener below handles
            // closing.
            actionWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Resets everything tied to this popup (the timer, pending refresh polls, the busy
            // flag and the row references), so a later poll or countdown does not touch a
            // dismissed window.
            actionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    mainButton.removeCallbacks(refreshRunnable);
                    isBusy = false;
                    rootView = null;
                    countDownContent = null;
                    countDownImage = null;
                    guideView.setVisibility(View.GONE);
                    actionWindow = null;
                }
            });
            actionWindow.setOutsideTouchable(false);
            actionWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // Rows are added top to bottom, so each later row gets an entry animation 100 ms
            // longer.
            if (countDownContent.getVisibility() == View.VISIBLE) {
                animatedViews.add(countDownContent);
            }
            if (pauseContent.getVisibility() == View.VISIBLE) {
                animatedViews.add(pauseContent);
            }

            Bundle result = ProviderCaller.call(contentResolver, Uri.parse(ApkContentProvider.CONTENT_URI), "get_current_red_packets", null, null);
            RedPacket redPacket;
            if (result != null && result.getSerializable("redpacket") != null) {
                redPacket = (RedPacket) result.getSerializable("redpacket");
                String redPacketArray = redPacket.redPacket_array;
                int width = windowManager.getDefaultDisplay().getWidth();
                int height = windowManager.getDefaultDisplay().getHeight();
                // The array row shows only in portrait, judged as height greater than width, and
                // only when the current packet carries an array string.
                if (!TextUtils.isEmpty(redPacketArray) && height > width) {
                    animatedViews.add(redPacketArrayContainer);
                    redPacketArrayContainer.setVisibility(View.VISIBLE);
                    RedPacketArrayView view = (RedPacketArrayView) contentView.findViewById(R.id.recyclerview);
                    view.setData(redPacketArray, redPacket.getRank());
                } else {
                    redPacketArrayContainer.setVisibility(View.GONE);
                }
            } else {
                redPacketArrayContainer.setVisibility(View.GONE);
            }
            // The hot app area is always animated, even when it shows the empty-list text.
            animatedViews.add(apkRootView1);
            if (backToHomeView.getVisibility() == View.VISIBLE) {
                animatedViews.add(backToHomeView);
            }
            animateViews(true, animatedViews, fromTouch);
            // A down event outside the bounds, or an ACTION_OUTSIDE event, starts the exit
            // animation, which dismisses the popup when it ends; other touches pass through to the
            // rows. The bounds checked are this float view's own width and height.
            contentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isBusy) {
                        return true;
                    }
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
                        animateViews(false, animatedViews, false);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        animateViews(false, animatedViews, false);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (parser != null) {
                parser.close();
            }
            if (preloadedDrawables != null) {
                ResourceRepairer.restorePreloadedDrawables(context.getResources(), preloadedDrawables);
            }
        }
    }

    /**
     * Rows animated for the current action window, in display order; shared by showActionWindow
     * and the touch handlers that close it.
     */
    private List<View> animatedViews = new ArrayList<>();

    /**
     * Fades the popup root over 400 ms and slides each row with a duration of 200 ms plus 100 ms
     * per index, so three rows take 200, 300 and 400 ms. isBusy stays set for 400 ms; after that,
     * a hide dismisses the popup and a show started from touch reveals the guide.
     */
    private void animateViews(final boolean show, final List<View> animatedViews, final boolean fromTouch) {
        // With nothing to animate, no busy flag is set and no dismissal is scheduled.
        if (animatedViews == null || animatedViews.size() < 1) {
            return;
        }
        isBusy = true;
        // savedX above 200 selects the right-side animations and anything else the left-side ones;
        // the initial -1 counts as left.
        final int direction = savedX > 200 ? 0 : 1;
        float startAlpha = show ? 0f : 1f;
        float endAlpha = !show ? 0f : 1f;
        // Runs 0 to 1 on show and 1 to 0 on hide, applied to rootView's alpha; rootView can be
        // null after a dismissal, hence the check.
        ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, endAlpha);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (rootView != null) {
                    rootView.setAlpha(value);
                }
            }
        });
        animator.start();
        try {
            for (int i = 0; i < animatedViews.size(); i++) {
                if (show) {
                    Animation fadeMoveRight = AnimationUtils.loadAnimation(context, direction != 0 ? R.anim.float_item_view_anim_left_in : R.anim.float_item_view_anim_right_in);
                    fadeMoveRight.setInterpolator(new AccelerateDecelerateInterpolator());
                    fadeMoveRight.setDuration(200 + 100 * i);
                    animatedViews.get(i).startAnimation(fadeMoveRight);
                } else {
                    Animation fadeMoveLeft = AnimationUtils.loadAnimation(context, direction != 0 ? R.anim.float_item_view_anim_left_out : R.anim.float_item_view_anim_right_out);
                    fadeMoveLeft.setInterpolator(new AccelerateDecelerateInterpolator());
                    fadeMoveLeft.setDuration(200 + 100 * i);
                    animatedViews.get(i).startAnimation(fadeMoveLeft);
                }
            }
        } catch (Exception e) {

        } finally {
            // Posted in finally, so the busy flag is cleared even when loading an animation
            // throws.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBusy = false;
                    if (!show && actionWindow != null) {
                        hideActionWindow();
                    } else if (fromTouch) {
                        guideView.setVisibility(View.VISIBLE);
                    }
                }
            }, 400);
        }
    }

    /**
     * After a configuration change, puts the button on the left or right edge of the display,
     * scales its vertical position by the new height-to-width ratio, keeps it above the bottom,
     * then stores and sends the position.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int screenWidth;
        int screenHeight;
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        int screenMiddleX = screenWidth / 2;
        // In landscape the midpoint is half the new height, which equals half the previous width
        // right after a rotation; layoutParams.x is still in those previous coordinates.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenMiddleX = screenHeight / 2;
        }
        // Integer scaling, e.g. savedY 1600 with new width 2340 and height 1080 gives
        // 1600*1080/2340 = 738.
        int nowHeight = savedY * screenHeight / screenWidth;
        if(layoutParams.x < screenMiddleX){
            layoutParams.x = 0;
            layoutParams.y = nowHeight;
		}else{
            layoutParams.x = screenWidth;
            layoutParams.y = nowHeight;
		}

        // A y at or past the bottom is pulled up to 200 dp above it, e.g. 400 px at density 2.
        if(layoutParams.y >= screenHeight){
            layoutParams.y = screenHeight - dpToPx(context, 200);
        }
        savedX = layoutParams.x;
        savedY = layoutParams.y;
        Bundle bundle = new Bundle();
        bundle.putInt("x_pos", savedX);
        bundle.putInt("y_pos", savedY);
        // The new position goes to the provider under x_pos and y_pos.
        ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
                "method_update_float_btn_position", null, bundle);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Computes offsets, not absolute positions: the button moves to the left edge when its centre
     * is in the left half and to the right edge otherwise, and moves vertically only when it hangs
     * off the top or bottom. Duration scales with the larger offset, 600 ms for a full width or
     * 900 ms for a full height, and animating stays set until EdgeSnapRunnable finishes.
     */
    public void snapToEdge() {
        animating = true;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        int boxCenterX = layoutParams.x + getWidth() / 2;
        int targetX = 0;
        // E.g. screen width 1080 and a view 100 wide at x 300: centre 350 is in the left half, so
        // targetX is -300.
        if (boxCenterX <= getWidth() / 2) {
            targetX = -layoutParams.x;
        } else if (boxCenterX <= screenWidth / 2) {
            targetX = -layoutParams.x;
        } else if (boxCenterX >= screenWidth - getWidth() / 2) {
            targetX = screenWidth - layoutParams.x - getWidth();
        } else {
            targetX = screenWidth - layoutParams.x - getWidth();
        }

        int targetY = 0;
        // Vertical correction only for an off-screen overlap, e.g. y -50 gives +50.
        if (layoutParams.y < 0) {
            targetY = -layoutParams.y;
        } else if (layoutParams.y + getHeight() >= screenHeight) {
            targetY = screenHeight - layoutParams.y - getHeight();
        }
        int speed = 600;
        int time = 0; // total animation duration
        // E.g. an offset of -300 on a 1080 width gives (int)(-300/1080*600) = -166, which Math.abs
        // below turns into 166 ms; no offset at all gives 0, which ends the snap on the first
        // frame.
        if (Math.abs(targetX) > Math.abs(targetY)) {
            time = (int) ((float) targetX / screenWidth * speed);
        } else {
            time = (int) ((float) targetY / screenHeight * (speed + 300));
        }
        post(new EdgeSnapRunnable(Math.abs(time), targetX, targetY, System.currentTimeMillis()));
    }

    /**
     * Restores the static saved position, first pulling savedY up to 200 dp above the
     * construction-time screen height if it lies at or beyond it; failures such as unset params
     * are ignored.
     */
    public void applyLastPosition() {
        try {
            if(savedY >= screenHeight){
                savedY = screenHeight - dpToPx(context, 200);
			}
            layoutParams.x = savedX;
            layoutParams.y = savedY;
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Rounds to the nearest pixel, e.g. 1 dp at density 1.5 gives 1.5 + 0.5 = 2.0, so 2.
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Moves the window by deltaX and deltaY over duration ms from the position held when it was
     * built, one frame every 16 ms, eased by AccelerateDecelerateInterpolator; each frame also
     * writes the static saved position.
     */
    class EdgeSnapRunnable implements Runnable {
        private int duration;
        private int deltaX;
        private int deltaY;
        private int startX;
        private int startY;

        private long startTime;
        private Interpolator interpolator;

        public EdgeSnapRunnable(int duration, int deltaX, int deltaY, long startTime) {
            super();
            this.duration = duration;
            this.startTime = startTime;
            interpolator = new AccelerateDecelerateInterpolator();
            this.deltaX = deltaX;
            this.deltaY = deltaY;
            this.startX = layoutParams.x;
            this.startY = layoutParams.y;
        }

        @Override
        public void run() {
            // When the time is up, touches are accepted again and the saved position is sent to
            // the provider.
            if (System.currentTimeMillis() >= startTime + duration) {
                animating = false;
                Bundle bundle = new Bundle();
                bundle.putInt("x_pos", savedX);
                bundle.putInt("y_pos", savedY);
                ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
                        "method_update_float_btn_position", null, bundle);
                return;
            }
            // Elapsed time over duration gives the input fraction, e.g. 83 ms into 166 ms is 0.5,
            // which this interpolator maps to 0.5, so half of each offset is applied.
            float percent = interpolator.getInterpolation((System.currentTimeMillis() - startTime) / (float) duration);
            int targetX = (int) (deltaX * percent);
            int targetY = (int) (deltaY * percent);
            layoutParams.x = startX + targetX;
            layoutParams.y = startY + targetY;
            savedX = layoutParams.x;
            savedY = layoutParams.y;
            // Once the window is no longer showing, frames stop and nothing is posted again.
            if (!showing) {
                return;
            }
            windowManager.updateViewLayout(AppBoxFloatWindow.this, layoutParams);
            postDelayed(this, 16);
        }
    }

    /**
     * Unregisters a receiver still waiting for an extraction result when the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (context != null && broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
