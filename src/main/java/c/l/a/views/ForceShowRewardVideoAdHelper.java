/*
 * Asks the server whether a rewarded video should be forced for a scene and, if so, plays one and
 * then claims and displays the reward. The flow is a chain of async callbacks:
 * forceShowRewardVideoAd queries the force-show status; a status of 1 logs an event and calls
 * showRewardVideoAd; the ad's onReward calls toSendMoney; and a successful reward response opens a
 * dialog on the current activity and refreshes user info. A failure at any step is only logged or
 * ignored, so the chain simply stops there. The helper keeps no state besides the lazily created
 * singleton.
 */
package c.l.a.views;

import IxdaLor.PageShowRecorder;
import IxdaLor.AdController;
import IxdaLor.AdLoader;
import IxdaLor.ApiClient;
import IxdaLor.EventTracker;
import IxdaLor.ResponseCallback;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.views.customviews.DialogHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceShowRewardVideoAdHelper {
    private static final String TAG = "ForceShowRewardVideoAdH";
    /**
     * volatile makes other threads see the instance only once it is fully constructed, which the
     * double-checked lock in getInstance relies on.
     */
    public static volatile ForceShowRewardVideoAdHelper instance;
    /**
     * The zero-length array serves only as the monitor object for that lock.
     */
    private static final byte[] lock = new byte[0];

    public static ForceShowRewardVideoAdHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ForceShowRewardVideoAdHelper();
                }
            }
        }
        return instance;
    }

    public void forceShowRewardVideoAd(final String scenes) {
        Log.d(TAG, "forceShowRewardVideoAd: "+scenes);
        ApiClient.getInstance().api.getForceShowStatus().enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    Log.d(TAG, "OnSucceed: "+result);
                    JSONObject obj = new JSONObject(result);
                    // optInt returns 0 when "code" is missing, so only an explicit 1 counts as
                    // success; any other code ends the flow silently.
                    if (obj.optInt("code") == 1) {
                        JSONObject data = obj.optJSONObject("data");
                        // getInt throws JSONException if status is missing or not numeric; the
                        // catch below prints it and no ad is shown.
                        int status = data.getInt("status");
                        if (status == 1){//强弹
                            HashMap<String,String> evnt = new HashMap<>();
                            // The event carries the scene name alongside a fixed isForceShow
                            // value.
                            evnt.put("isForceShow","yes");
                            evnt.put("scenes",scenes);
                            EventTracker.onEvent("force_show_reward_video", evnt);

                            showRewardVideoAd(scenes);
                        }else {
                            Log.d(TAG, "OnSucceed: 不强弹");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int resultCode, String reason) {
                Log.d(TAG, "OnFailed: "+reason);
            }
        });
    }

    private void showRewardVideoAd(String scenes){
        Log.d(TAG, "showRewardVideoAd: "+scenes);
        ToastUtils.showToast(AppBoxApplication.getHostContext(),"看完视频可获得1000闪电币奖励哦",Toast.LENGTH_SHORT);
        // The ad is shown over the activity PageShowRecorder reports as current; the reward is
        // claimed only from onReward, not on close or error.
        AdLoader.getInstance().loadRewardVideoAd2(147L, 1, new AdController.RewardListener() {
            @Override
            public void onError(final String adType) {
                Log.d(TAG, "onError: "+adType);
            }

            @Override
            public void onClose(final String adType, final String data) {
                Log.d(TAG, "onClose: "+adType);
            }

            @Override
            public void onReward(final String adType) {
                toSendMoney();
            }

            @Override
            public void pullupRewardedVideoSuccessed(String cahce) {
                // This second, longer toast uses the application context rather than the host
                // context used before loading.
                ToastUtils.showToast(AppBoxApplication.getAppContext(), "观看完视频可获得1000闪电币哦", Toast.LENGTH_LONG);
            }
        }, PageShowRecorder.getInstance().getCurrentActivity(), "", scenes, false);
    }

    private void toSendMoney() {
        // All three arguments are fixed strings, so every call claims the same kind of reward
        // whatever the scene was.
        ApiClient.getInstance().api.getVideoReward("box_excite_video", "0", "old").enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.optInt("code") == 1) {
                        JSONObject data = obj.optJSONObject("data");
                        // optInt yields 0 if video_reward is missing; a value of 1000 makes the
                        // dialog text "+1000" followed by the coin label.
                        int reward_price = data.optInt("video_reward");
                        showRewardDialog("看视频辛苦了,奖励你", reward_price);
                        // User info is refreshed right away, while the dialog is still open;
                        // dismissing it later also sets the needs-refresh flag.
                        UserManager.getInstance().refreshUserInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int resultCode, String reason) {
            }
        });
    }

    private void showRewardDialog(String title, int reward_price){
        DialogHelper.showBoxRewardDialog(PageShowRecorder.getInstance().getCurrentActivity(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by any route marks user info as needing a refresh; both button
                // handlers below do nothing.
                UserManager.getInstance().setNeedRefresh(true);
            }
        }, new DialogHelper.DialogBtnClickListener() {
            @Override
            public void clickLeftBtn() {

            }

            @Override
            public void clickRightBtn() {

            }
        }, title, "+"+reward_price+"闪电币");
    }

}
