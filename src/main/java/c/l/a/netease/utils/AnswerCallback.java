/*
 * Handles the server's reply to an answer submitted from a LiveReadUtils question popup. On a
 * reply whose code is 1, it first pushes the returned read count into the owner's count label. It
 * then either opens the owner's reward popup and stops its progress ring, when the reply carries a
 * read_count_reward object, or shows a coin toast. A failed request only shows an error toast, and
 * only while the owner's activity is still alive.
 */
package c.l.a.netease.utils;

import IxdaLor.EventTracker;
import IxdaLor.ResponseCallback;
import IxdaLor.ToastUtils;
import IxdaLor.FlashToast;

import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads package-private fields of the owning LiveReadUtils and calls its methods directly, so the
 * owner's room, product and activity values at reply time are what get used.
 */
class AnswerCallback extends ResponseCallback {
    final LiveReadUtils liveReadUtils;

    AnswerCallback(LiveReadUtils liveReadUtils_) {
        liveReadUtils = liveReadUtils_;
    }

    @Override
    public void OnSucceed(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            int code = jo.getInt("code");
            // Any other code is ignored without a toast or an update to the count label.
            if (code == 1) {
                JSONObject data = jo.getJSONObject("data");
                int extract_flash_coin = data.getInt("extract_flash_coin");
                int read_count = data.getInt("read_count");
                // totalCount is the owner's value from its last question fetch; updateReadCount
                // shows total/total once read_count reaches it.
                liveReadUtils.updateReadCount(read_count, liveReadUtils.totalCount);
                // optJSONObject yields null when the key is absent, and that selects the plain
                // toast instead of the reward popup.
                JSONObject read_count_reward = data.optJSONObject("read_count_reward");
                if (read_count_reward != null) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("room_id", liveReadUtils.roomId);
                    params.put("room_name", liveReadUtils.roomName);
                    params.put("room_goods_type", liveReadUtils.roomGoodsType);
                    params.put("product_name", liveReadUtils.productName);
                    params.put("entrance", "lite_mall_broad_cast");
                    EventTracker.onEvent("u_litemall_reward_ad_show", params);
                    liveReadUtils.showRewardDialog(extract_flash_coin + "", read_count_reward.getString("video_button"));
                    // The ring is stopped so it does not keep counting behind the popup; the
                    // popup's close and video paths call startProgress again.
                    liveReadUtils.cancelProgressTimer();
                } else {
                    // The toast uses the host context, but it is still skipped when the activity
                    // is finishing, destroyed or already released to null.
                    if (!liveReadUtils.isActivityGone(liveReadUtils.activity)) {
                        FlashToast.showIconTwoLineToast(AppBoxApplication.getHostContext(), R.drawable.flash_cion_img_toast, "+" + extract_flash_coin + "闪电币", "继续互动得更多奖励哟");
                    }

                }

            }
        } catch (JSONException e) {
            // getInt and getString throw here when code, data, extract_flash_coin, read_count or
            // video_button is missing, and the whole reply is then dropped after logging.
            e.printStackTrace();
        }
    }

    @Override
    public void OnFailed(int errorCode, String errorText) {
        try {
            if (!liveReadUtils.isActivityGone(liveReadUtils.activity)) {
                ToastUtils.showToast(liveReadUtils.activity, "答题系统异常,请稍后重试", Toast.LENGTH_SHORT);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
