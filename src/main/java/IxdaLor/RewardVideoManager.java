/*
 * Runs a reward flow driven by the content provider at ApkContentProvider.CONTENT_URI. All state
 * is static and shared by every caller, and attach must run first because the timers and the popup
 * read the stored Activity and Context. startMultiRewardTimer ticks once a second. On its ticks it
 * reports usage time to EventTracker and asks the provider for reward data. When the provider sets
 * is_pop, it calls showRewardPopup, which shows a full-screen PopupWindow with a three-second
 * countdown before the close button appears. requestRewardData fills the public fields from a
 * server response, and resetRewardFields clears them.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;

import java.util.HashMap;

import org.json.JSONObject;

public class RewardVideoManager {

    /**
     * These reward fields are set by requestRewardData from a code-1 response and cleared by
     * resetRewardFields, which leaves popNumber as it is.
     */
    public static String buttonDesc = "";

    public static String fDesc = "";

    public static String sDesc = "";

    public static int videoFlash = 0;

    public static boolean isPop = false;

    /**
     * Sent with each tick's provider request and set back to 0 once it exceeds 300;
     * resetRewardFields also zeroes it.
     */
    public static int rewardTime = 0;

    public static int popNumber = 1;

    public static boolean rewardPopupPending = false;

    /**
     * Kept static so the click and dismiss listeners, and the isShowing check on the next call,
     * reach the current popup.
     */
    static PopupWindow rewardPopup;

    private static CountDownTimer multiRewardTimer;

    /**
     * Ticks counted since the last duration report; reportPluginTime turns them into milliseconds
     * and zeroes the count.
     */
    private static int timerTicks = 0;

    //是否正在显示弹窗
    static boolean popupShowing = false;

    static Context appContext;

    private static Activity activity;

    /**
     * Seconds left before the close button shows; the popup's own timer counts it down from 3.
     */
    static int countdownSeconds;

    /**
     * Blocks a second requestRewardData while one is pending; the success and failure callbacks
     * both clear it.
     */
    private static boolean requestInFlight = false;

    public static void attach(Context context, Activity activity) {
        appContext = context;
        RewardVideoManager.activity = activity;
    }

    // 在线奖励（软件）计时器
    public static void startMultiRewardTimer(String packageName) {
        // The provider's "can_show" flag gates the start. When it is false nothing changes, and an
        // already running timer keeps running.
        if (!ProviderCaller.call(activity.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
                "method_plugin_reward_status", null, null).getBoolean("can_show")) {
            return;
        }
        // Cancelling first keeps a single timer alive, so repeated calls do not double the tick
        // count.
        if (multiRewardTimer != null) {
            multiRewardTimer.cancel();
        }
        // A duration of Integer.MAX_VALUE ms (about 24.8 days) with a 1000 ms interval leaves
        // onFinish practically unreachable, so the timer runs until it is cancelled.
        multiRewardTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                timerTicks++;
                // The report fires on the 61st tick and sends a duration of 61000;
                // reportPluginTime then zeroes the counter, so the cycle repeats about every 61
                // seconds while can_show stays true.
                if (timerTicks > 60) {
                    reportPluginTime(packageName);
                }
                Bundle bundle = new Bundle();
                bundle.putString("package_name", packageName);
                bundle.putInt("rewardTime", rewardTime);
                Bundle result = ProviderCaller.call(activity.getContentResolver(),
                        Uri.parse(ApkContentProvider.CONTENT_URI),
                        "method_plugin_reward_data", null, bundle);
                if (!(result == null)) {
                    String buttonDesc = result.getString("button_desc");
                    String fDesc = result.getString("f_desc");
                    String sDesc = result.getString("s_desc");
                    int videoFlash = result.getInt("video_flash");
                    boolean isPop = result.getBoolean("is_pop");
                    int popNumber = result.getInt("pop_number");
                    // The popup gets the values from this provider bundle, not the static fields
                    // of the same names.
                    if (isPop) {
                        showRewardPopup(buttonDesc, fDesc, sDesc, videoFlash, popNumber);
                    }
                }
                if (rewardTime > 300) {
                    rewardTime = 0;
                }
            }
        };
        String log = "startMultiRewardTimer  " + multiRewardTimer.hashCode();
        multiRewardTimer.start();
    }

    /**
     * Unlike stopMultiRewardTimer, this cancels without reporting, so the ticks counted so far
     * stay in timerTicks for the next report.
     */
    public static void clearMultiRewardTimer() {
        if (multiRewardTimer != null) {
            multiRewardTimer.cancel();
            multiRewardTimer = null;
        }
    }

    // 在线奖励（软件）关闭计时器
    public static void stopMultiRewardTimer(String packageName) {
        // The remaining ticks are reported before the timer is dropped, subject to the same
        // can_show check.
        reportPluginTime(packageName);
        if (multiRewardTimer != null) {
            String log = "stopMultiRewardTimer   package_name   " + packageName + "  " + multiRewardTimer.hashCode();
            multiRewardTimer.cancel();
            multiRewardTimer = null;
        }
    }

    private static void reportPluginTime(String packageName) {
        if (!ProviderCaller.call(activity.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
                "method_plugin_reward_status", null, null).getBoolean("can_show")) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Each tick counts as one second: 42 ticks give "42000".
        params.put("duration", String.valueOf(timerTicks * 1000));
        params.put("package_name", packageName);
        EventTracker.onEvent("u_user_plugin_time", params);
        timerTicks = 0;
    }

    public static void requestRewardData(String url,int req_time) {
        if (requestInFlight) {
            return;
        }
        // A req_time under 300 returns before the flag is set, so such calls neither send a
        // request nor block a later one.
        if (req_time < 300) {
            return;
        }
        requestInFlight = true;
        ApiClient.getInstance().api.post(url).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(final String body) {
                requestInFlight = false;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.optInt("code");
                    // Only code 1 updates the fields. Any other code, or a body that fails to
                    // parse, leaves them as they were, because the exception is dropped.
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        buttonDesc = data.optString("button_desc");
                        fDesc = data.optString("f_desc");
                        sDesc = data.optString("s_desc");
                        videoFlash = data.optInt("video_flash");
                        isPop = data.optBoolean("is_pop");
                        popNumber = data.optInt("pop_number");

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void OnFailed(int code, String msg) {
                requestInFlight = false;
            }
        });
    }

    public static void resetRewardFields() {
        buttonDesc = "";
        fDesc = "";
        sDesc = "";
        videoFlash = 0;
        isPop = false;
        rewardTime = 0;
    }

    static void showRewardPopup(final String buttonDesc, final String fDesc, final String sDesc, final int videoFlash, final int popNumber) {
        // The parameters are not touched by this reset, so the popup texts come from the caller's
        // values.
        resetRewardFields();
        // Two guards stop a second popup: the flag covers the span from here until the dismiss
        // listener runs, and isShowing covers a popup still on screen.
        if (popupShowing) {
            return;
        }
        if (rewardPopup != null && rewardPopup.isShowing()) {
            return;
        }

        // This is cleared by the dismiss listener, or when showing fails.
        popupShowing = true;
        // fix resource
        ResourceRepairer.repairResources(appContext);
        Object resourceCache = null;
        XmlResourceParser parser = null;
        try {
            // clear cache
            Resources resources = appContext.getResources();
            // The returned cache is handed to restorePreloadedDrawables in the finally block, so
            // the restore runs whether the popup shows or an exception is thrown; a null cache
            // skips the restore.
            resourceCache = ResourceRepairer.clearPreloadedDrawables(resources);
            parser = resources.getLayout(R.layout.dialog_checkin_video);
            // Inflating with a null root means the layout's root LayoutParams are not applied; the
            // PopupWindow's MATCH_PARENT size sets the extent instead.
            View dialogLayout = LayoutInflater.from(appContext).inflate(parser, null);
            rewardPopup = new PopupWindow(dialogLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            rewardPopup.setOutsideTouchable(true);
            rewardPopup.setFocusable(true);
            final TextView timeText = (TextView) dialogLayout.findViewById(R.id.tv_time);
            final ImageView closeBtn = (ImageView) dialogLayout.findViewById(R.id.img_close);
            TextView rewardButton = (TextView) dialogLayout.findViewById(R.id.tv_rewardButton);
            TextView rewardTop = (TextView) dialogLayout.findViewById(R.id.tv_rewardTop);
            TextView rewardBottom = (TextView) dialogLayout.findViewById(R.id.tv_rewardBottom);

            // The descriptions are parsed as HTML, so their markup is rendered as styled text.
            rewardButton.setText(Html.fromHtml(buttonDesc));
            rewardTop.setText(Html.fromHtml(fDesc));
            rewardBottom.setText(Html.fromHtml(sDesc));


            HashMap<String, String> show_params = new HashMap<>();
            show_params.put("channel_type", "plugin_reward");
            // popNumber fills the "position" key of both the show event and the click event.
            show_params.put("position", String.valueOf(popNumber));
            EventTracker.onEvent("show_read_reward_video", show_params);


            timeText.setText(String.format("%d秒", 3));
            countdownSeconds = 3;
            // CountDownTimer calls onTick right after start, so the label reads 3, 2, 1 and then
            // 0. At 0 the text is hidden and the close button is shown, about three seconds in.
            // Later ticks keep decrementing, but the label stays hidden.
            final CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onFinish() {
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    timeText.setText(String.format("%d秒", countdownSeconds));
                    if (countdownSeconds <= 0) {
                        timeText.setVisibility(View.GONE);
                        closeBtn.setVisibility(View.VISIBLE);
                    }
                    countdownSeconds--;
                }
            };

            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rewardPopup.dismiss();
                }
            });
            rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> button_params = new HashMap<>();
                    button_params.put("channel_type", "plugin_reward");
                    button_params.put("position", String.valueOf(popNumber));
                    EventTracker.onEvent("click_read_reward_video", button_params);
                    // 软件奖励(组件)，观看视频奖励弹窗
                    final Bundle bundle = new Bundle();
                    // The provider call carries an empty bundle, so only the method name is passed
                    // along.
                    ProviderCaller.call(appContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI),
                            "method_show_plugin_video_dialog", null,
                            bundle);
                    rewardPopup.dismiss();
                }
            });
            // Dismissal by either button or by an outside touch stops the countdown timer and
            // clears popupShowing, which lets a later popup show.
            rewardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    timer.cancel();
                    popupShowing = false;
                }
            });
            rewardPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The timer starts only after showAtLocation returns; if showing throws, the catch
            // clears popupShowing and no timer runs.
            timer.start();
            resetRewardFields();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the flag here stops a failed attempt from blocking every later popup.
            popupShowing = false;
        } finally {
            if (parser != null) {
                parser.close();
            }
            if (null != resourceCache) {
                ResourceRepairer.restorePreloadedDrawables(appContext.getResources(), resourceCache);
            }
        }
    }


}
