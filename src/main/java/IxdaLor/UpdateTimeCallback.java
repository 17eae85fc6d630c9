/*
 * Turns an "updateTime" server reply into a true/false result for the caller. Code 1 counts as
 * success; any other code, a parse error or a transport failure counts as false. On success with a
 * positive extract_flash_coin, it schedules a toast on the shared main handler, marks user data
 * for refresh and asks for fresh reward info.
 */
package IxdaLor;

import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import org.json.JSONObject;

/**
 * Handles "updateTime" responses. It shows the same reward toast and refresh as
 * requestPluginReward but does not touch per-package state.
 */
final class UpdateTimeCallback extends ResponseCallback {
    final BooleanCallback callback;
    UpdateTimeCallback(BooleanCallback booleanCallback) {
        callback = booleanCallback;
    }

    @Override
    public void OnSucceed(String result) {
        try {
            JSONObject oJsonObject = new JSONObject(result);

            int code;
            // getInt throws if "code" is missing or not numeric, and getJSONObject throws if
            // "data" is absent; the catch below turns either into false.
            if ((code = oJsonObject.getInt("code")) == 1) {
                JSONObject data = oJsonObject.getJSONObject("data");

                final int rewardFlash = data.optInt("extract_flash_coin");
                final String nextRewardInfo;
                final String rewardInfo;
                // read_count_reward is optional. When it is absent, both strings stay empty, so
                // the refresh still happens but no toast is shown.
                JSONObject readInfo = data.optJSONObject("read_count_reward");
                if (readInfo != null) {
                    nextRewardInfo = readInfo.optString("next_reward_info");
                    rewardInfo = readInfo.optString("reward_info");
                }
                else {
                    nextRewardInfo = "";
                    rewardInfo = "";
                }

                // Example: extract_flash_coin 0 skips the toast and the refresh, yet the callback
                // below still gets true.
                if (rewardFlash > 0) {
                    ReadTimeManager.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(rewardInfo)) {
                                FlashToast.showHtmlToast(AppBoxApplication.getHostContext(), R.drawable.read_finished_icon, rewardInfo, nextRewardInfo);
                            }
                        }
                    }, 500);

                    UserManager.getInstance().setNeedRefresh(true);
                    ReadTimeManager.requestRewardInfo("getPluginReword success");
                }
                // True only for code 1. Every path calls the callback, which clears updateTimeCall
                // so the next report can go out.
                if (callback != null) {
                    callback.call(true);
                }
            } else {
                if (callback != null) {
                    callback.call(false);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.call(false);
            }
        }
    }

    @Override
    public void OnFailed(int ret, String result) {
        if (callback != null) {
            callback.call(false);
        }

    }
}
