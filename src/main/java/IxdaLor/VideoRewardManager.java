/*
 * Singleton wrapping two asynchronous API calls made through ApiClient: claiming a flash reward
 * for a news item and querying the small-video limit flag. Each response is parsed as JSON, and a
 * "code" of 1 counts as success. A claimed reward is shown as toasts with an analytics event. The
 * limit query reports back through a SmallLimitListener, with a toast added on transport failure.
 */
package IxdaLor;

import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频奖励请求管理器
 */

public class VideoRewardManager {
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static final VideoRewardManager instance = new VideoRewardManager();

    public static long lastRequestTime = 0;

    private VideoRewardManager() {

    }

    public static VideoRewardManager getInstance() {
        return instance;
    }

    public void claimFlashReward(String newsId, String userToken) {

        ApiClient.getInstance().api.reportFlashReward(newsId, userToken).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String json) {
                try {
                    JSONObject data = new JSONObject(json);
                    int resultCode = data.optInt("code");
                    // A missing "code" reads as 0 through optInt and falls into the error branch,
                    // which shows the server's "message" text.
                    if (resultCode == 1) {

                        JSONObject result = data.optJSONObject("data");
                        // A successful code without a data object ends quietly, with no toast and
                        // no event.
                        if (result == null) {
                            return;
                        }

                        // A missing field reads as 0, so the second toast line would show "+0";
                        // for 5 it shows "+5" before the coin text.
                        int count = result.optInt("reward_flash");

                        String msg = result.optString("toast");

                        // The event is logged with an empty parameter map before the toast is
                        // shown.
                        EventTracker.onEvent("ad_reward_small_video_count", new HashMap<>());

                        FlashToast.showIconTwoLineToast(AppBoxApplication.getHostContext(), R.drawable.flash_cion_img_toast, msg, "+" + count + "闪电币");

                    } else {

                        String msg = data.optString("message");
                        ToastUtils.showToast(AppBoxApplication.getHostContext(), msg, Toast.LENGTH_SHORT);
                    }

                } catch (JSONException e) {
                    // Unparsable JSON is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int Code, String Message) {
                // Transport failures show a generic toast; the code and message passed in are not
                // shown.
                ToastUtils.showToast(AppBoxApplication.getHostContext(), "请求失败，请稍后再试", Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * Reports the small-video limit flag as a string, e.g. 1 becomes "1". Error codes are -1 for a
     * non-1 response code, -2 for unparsable JSON or a missing data object, and otherwise the
     * transport code.
     */
    public void checkSmallVideoLimit(final SmallLimitListener listener) {
        ApiClient.getInstance().api.querySmallLimit().enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    int resultCode = data.optInt("code");
                    if (resultCode == 1) {

                        JSONObject datas = data.optJSONObject("data");
                        // A missing data object is reported as a parse error.
                        if (datas == null) {
                            listener.onError(-2, "解析错误");
                            return;
                        }
                        // A missing flag reads as 0 and is reported as "0".
                        int state = datas.optInt("small_limit_flag");
                        listener.onSuccess(state + "");

                    } else {
                        String msg = data.optString("message");
                        listener.onError(-1, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(-2, "解析错误");
                }
            }

            @Override
            public void OnFailed(int Code, String Message) {
                // Transport failures show a toast and also pass the transport code and message to
                // the listener.
                ToastUtils.showToast(AppBoxApplication.getHostContext(), "请求失败，请稍后再试", Toast.LENGTH_SHORT);
                listener.onError(Code, Message);
            }
        });
    }

    /**
     * Each path through the query callback ends in exactly one of these two calls.
     */
    public interface SmallLimitListener {
        void onSuccess(String result);

        void onError(int code, String msg);
    }
}
