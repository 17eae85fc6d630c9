/*
 * A singleton that runs periodic reward checks for rewarded videos. startReward opens a session
 * and calls loadReward, which builds a per-call callback and, on first use, a CountDownTimer that
 * fetches reward state every configured number of minutes while isRewarding is true. fetchReward
 * picks one of four API calls depending on which of stamp and isExtract are non-empty. It parses
 * the JSON into a TaskProgress and passes it to the callback, or passes null on most errors. The
 * callback branches on type: "1" and "0" log events and show coins, "3" only stops when ready, and
 * any other type either rechecks or stores the status. cancelTimer ends the session.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.views.customviews.DialogHelper;

import com.baidu.mobads.AppActivity;
import com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity;
import com.lannevel.adx.sdk.ad.video.RewardVideoActivity;
import com.lannevel.adx.sdk.ad.video.RewardVideoLandscapeActivity;
import com.qq.e.ads.ADActivity;
import com.qq.e.ads.LandscapeADActivity;
import com.qq.e.ads.PortraitADActivity;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class RewardVideoManager2 {
    private static final RewardVideoManager2 instance = new RewardVideoManager2();
    /**
     * The last current_stamp from the server, as a string; startReward resets it to empty.
     */
    private String currentStamp;
    private String rewardType = "0";
    /**
     * isRewarding is set by startReward and pauseTimer and cleared only by cancelTimer; it gates
     * the timer's fetches and blocks a second startReward.
     */
    private boolean isRunning = false;
    private String extractFlag;
    public boolean isRewarding = false;
    /**
     * Created once by loadRewardWithCallback and kept until cancelTimer; while it exists, later
     * loads fetch directly instead of creating a timer.
     */
    private CountDownTimer timer;
    /**
     * hasReward, rewardStatus and rewardCount are filled by the default-type callback when a
     * non-"0" status arrives and no known video activity is in front.
     */
    public boolean hasReward = false;
    public String rewardStatus = "";
    public int rewardCount = -1;

    public interface RewardCallback {
        void onReward(TaskProgress taskProgress);
    }

    public String getCurrentStamp() {
        return this.currentStamp;
    }

    private RewardVideoManager2() {
    }

    public static RewardVideoManager2 getInstance() {
        return instance;
    }

    public void pauseTimer() {
        // Only sets isRewarding to true, and only when a timer exists; the timer itself keeps
        // ticking.
        if (this.timer != null) {
            this.isRewarding = true;
        }
    }

    public void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            this.isRewarding = false;
        }
    }

    public void fetchReward(final RewardCallback callback, String stamp, String isExtract) {
        Call<ResponseBody> call;
        String isExtractP = isExtract;
        String stamp2 = stamp;
        // Both set uses the time-and-extract call, only isExtract uses the extract call, only
        // stamp uses the time call, and neither uses plain getReward. Example: stamp "" and
        // isExtract "1" uses getRewardByExtract.
        if (!TextUtils.isEmpty(isExtractP) && !TextUtils.isEmpty(stamp2)) {
            call = ApiClient.getInstance().api.getRewardByTimeAndExtract(stamp2, isExtractP);
        } else if (!TextUtils.isEmpty(isExtractP) && TextUtils.isEmpty(stamp2)) {
            call = ApiClient.getInstance().api.getRewardByExtract(isExtractP);
        } else if (TextUtils.isEmpty(isExtractP) && !TextUtils.isEmpty(stamp2)) {
            call = ApiClient.getInstance().api.getRewardByTime(stamp2);
        } else {
            call = ApiClient.getInstance().api.getReward();
        }
        new StringBuilder("isExtractP = ").append(isExtractP).toString();
        new StringBuilder("time = ").append(stamp2).toString();
        call.enqueue(new ResponseCallback() {
            public void OnSucceed(String s) {
                new StringBuilder("接口返回的结果").append(s).toString();
                try {
                    JSONObject jSONObject = new JSONObject(s);
                    // Only code 1 with a data object produces a TaskProgress; code 1 without data
                    // returns with no callback at all, and any other code or bad JSON calls back
                    // with null.
                    if (jSONObject.optInt("code") == 1) {
                        JSONObject optJSONObject = jSONObject.optJSONObject("data");
                        if (optJSONObject != null) {
                            TaskProgress taskProg = new TaskProgress();
                            boolean forbid = optJSONObject.optBoolean("is_forbid");
                            int currentStamp = optJSONObject.optInt("current_stamp");
                            int maxProg = optJSONObject.optInt("extract_flash");
                            taskProg.setText(optJSONObject.optString("status"));
                            // is_forbid becomes ready, extract_flash becomes the max progress
                            // (shown as the coin amount), and current_stamp becomes the progress,
                            // which is also kept as currentStamp for later loads.
                            taskProg.setReady(forbid);
                            taskProg.setMaxProgress(maxProg);
                            taskProg.setProgress(currentStamp);
                            RewardVideoManager2.this.currentStamp = currentStamp + "";
                            callback.onReward(taskProg);
                            return;
                        }
                        return;
                    }
                    callback.onReward(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onReward(null);
                }
            }

            public void OnFailed(int i, String str) {
                callback.onReward(null);
            }
        });
    }

    public void startReward(final Context context) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext())) {
            ToastUtils.show(context, "网络连接不可用!", Toast.LENGTH_SHORT);
            return;
        }
        if ("1".equals(ExchangeRate.getInstance().getExciteVideoBoxForbid())) {
            return;
        }
        if (this.isRewarding) {
            return;
        }
        // Session state is cleared and isRewarding is set before loading, so repeated taps do
        // nothing until cancelTimer; the type passed is empty, so the default branch of the
        // callback handles the result.
        this.isRewarding = true;
        this.currentStamp = "";
        this.extractFlag = "";
        this.rewardType = "";
        loadReward(this.currentStamp, this.extractFlag, this.rewardType);
    }

    public void loadReward(String stamp, String type, String isExtract) {
        // Non-plugin variant, so rewards of type "1" or "0" show a dialog instead of a toast.
        loadRewardWithCallback(stamp, type, isExtract, false);
    }

    public void loadRewardWithCallback(String stamp, final String type, String isExtract, final boolean isPlugin) {
        // Does nothing for a logged-out user.
        if (UserManager.getInstance().isLoggedIn()) {
            final RewardCallback callback = new RewardCallback() {
                public void onReward(TaskProgress taskProgress) {
                    new StringBuilder("进入回调   ").append(type).toString();
                    // A null result is ignored, so failed or empty fetches leave the timer
                    // running.
                    if (taskProgress == null) {
                        return;
                    }
                    // Types "1" and "0" log the same count event plus a type-specific one, then
                    // show the max progress as the coin amount, in a dialog or, for plugins, a
                    // toast; dismissing the dialog refreshes user info.
                    if (type.equals("1")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("isPlugin", isPlugin + "");
                        EventTracker.onEvent("u_get_reward_count", hashMap);
                        hashMap.put("reward_count", taskProgress.getMaxProgress() + "");
                        hashMap.put("isPlugin", isPlugin + "");
                        EventTracker.onEvent("u_get_reward_count_reward", hashMap);
                        if (!isPlugin) {
                            DialogHelper.showBoxRewardDialog(PageShowRecorder.getInstance().getCurrentActivity(), new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialogInterface) {
                                    UserManager.getInstance().refreshUserInfo(true);
                                }
                            }, new DialogHelper.DialogBtnClickListener() {
                                public void clickLeftBtn() {
                                }

                                public void clickRightBtn() {
                                }
                            }, "看视频辛苦了,奖励你", "+" + taskProgress.getMaxProgress() + "闪电币");
                        } else {
                            FlashToast.showRewardToast(AppBoxApplication.getHostContext(), "获得" + taskProgress.getMaxProgress() + "闪电币");
                        }
                        // A ready result ends the session by cancelling the timer.
                        if (taskProgress.isReady()) {
                            RewardVideoManager2.this.cancelTimer();
                            return;
                        }
                    } else if (type.equals("0")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("isPlugin", isPlugin + "");
                        EventTracker.onEvent("u_get_reward_count", hashMap);
                        hashMap.put("reward_count", taskProgress.getMaxProgress() + "");
                        hashMap.put("isPlugin", isPlugin + "");
                        EventTracker.onEvent("u_get_reward_count_normal", hashMap);
                        if (!isPlugin) {
                            DialogHelper.showBoxRewardDialog(PageShowRecorder.getInstance().getCurrentActivity(), new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialogInterface) {
                                    UserManager.getInstance().refreshUserInfo(true);
                                }
                            }, new DialogHelper.DialogBtnClickListener() {
                                public void clickLeftBtn() {
                                }

                                public void clickRightBtn() {
                                }
                            }, "恭喜你获得", "+" + taskProgress.getMaxProgress() + "闪电币");
                        } else {
                            FlashToast.showRewardToast(AppBoxApplication.getHostContext(), "获得" + taskProgress.getMaxProgress() + "闪电币");
                        }
                        if (taskProgress.isReady()) {
                            RewardVideoManager2.this.cancelTimer();
                            return;
                        }
                    } else if (type.equals("3")) {
                        if (taskProgress.isReady()) {
                            RewardVideoManager2.this.cancelTimer();
                            return;
                        }
                    } else if (taskProgress.isReady()) {
                        RewardVideoManager2.this.cancelTimer();
                    } else {
                        // With a non-"0" status and a network: if no activity is recorded or a
                        // listed reward-video activity is in front, reload with type "3" and
                        // isExtract "0" while still rewarding; otherwise store the status and
                        // progress in the public fields.
                        if (!"0".equals(taskProgress.getText()) && NetworkUtils.isNetworkAvailable(AppBoxApplication.getHostContext())) {
                            Activity currentActivity = PageShowRecorder.getInstance().getCurrentActivity();
                            if (currentActivity == null || ((currentActivity instanceof RewardVideoActivity) || (currentActivity instanceof RewardVideoLandscapeActivity) || (currentActivity instanceof ADActivity) || (currentActivity instanceof PortraitADActivity) || (currentActivity instanceof LandscapeADActivity) || (currentActivity instanceof AppActivity) || (currentActivity instanceof TTRewardVideoActivity))) {
                                if (RewardVideoManager2.instance.isRewarding) {
                                    RewardVideoManager2.instance.loadReward(RewardVideoManager2.this.currentStamp, "3", "0");
                                    return;
                                }
                                return;
                            }
                            RewardVideoManager2.this.rewardStatus = taskProgress.getText();
                            RewardVideoManager2.this.hasReward = true;
                            RewardVideoManager2.this.rewardCount = taskProgress.getProgress();
                        }
                    }
                }
            };
            // Only the first load creates the timer, and each tick fetches with empty stamp and
            // isExtract, which means plain getReward, using this first call's callback.
            if (this.timer == null) {
                int maxTime = 1;
                if (!TextUtils.isEmpty(ExchangeRate.getInstance().getExciteVideoBoxTimeInterval())) {
                    // The interval is read in minutes, with a default of 1; example: "5" gives a
                    // tick every 300000 ms, and a non-numeric value makes Integer.valueOf throw.
                    maxTime = Integer.valueOf(ExchangeRate.getInstance().getExciteVideoBoxTimeInterval()).intValue();
                }
                // A total of Integer.MAX_VALUE ms keeps the timer ticking for a very long time
                // unless cancelTimer stops it.
                this.timer = new CountDownTimer((long) Integer.MAX_VALUE, (long) ((maxTime * 1000) * 60)) {
                    public void onTick(long l) {
                        if (RewardVideoManager2.this.isRewarding) {
                            RewardVideoManager2.this.fetchReward(callback, "", "");
                        }
                    }

                    public void onFinish() {
                    }
                };
                this.timer.start();
            } else {
                // When a timer already exists, the fetch happens now with this call's stamp,
                // isExtract and callback.
                fetchReward(callback, stamp, isExtract);
            }
            // Leaves isRewarding true once a timer exists, so ticks keep fetching until
            // cancelTimer.
            instance.pauseTimer();
        }
    }

}
