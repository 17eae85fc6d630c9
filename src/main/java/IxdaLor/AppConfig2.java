package IxdaLor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页、信息流与新手引导的服务端配置
 */
public class AppConfig2 {

    public static String feedMode = "0";
    public static int feedStyle = 0;
    public static String feedSourceType = "0";
    public static String feedSwitch = "0";
    public static int feedTopType = 0;
    public static long effectiveLimit = 30 * 1000L;
    public static long effectiveTimeLimit = 30 * 1000L;
    public static String searchUrl = "https://www.baidu.com/s?wd={keyword}";
    public static String homeStyle = "";
    public static String navigationStyle = "";
    public static String gameUrl = "";
    public static String downloadTag = "";
    public static boolean pluginFlag = false;
    public static String userAgreementUrl = "http://static.appbox.example/useragreement.html";
    public static String userPrivacyUrl = "http://static.appbox.example/privacy.html";
    public static String privacyPolicyUrl = "http://static.appbox.example/privacy.html";
    public static String accountCancellationUrl = "";
    public static String invitationCode = "";
    public static String popupFlagA = "no_need";
    public static String popupFlagB = "no_need";
    public static String hotSearchEngine = "";
    public static String sougouHotSearchUrl = "";
    public static String recommendFlag = "0";
    public static String titleStyle = "";

    public static String guideStatus = "no_need";
    public static String guideDisplay = "no_need";
    public static int guideType = 0;
    public static String guideTypeValue = "";
    public static String currentGuideType = "";
    public static String cardGuideType = "";
    public static String guideText = "";
    public static String guideUrl = "";
    public static String channelType = "";
    public static int redStatus = 0;
    public static String gameId = "";
    public static String gameRedType = "";
    public static String noviceTitle;
    public static String noviceContent;
    public static List<GuideStep> guideSteps = new ArrayList<>();
    public static List<GuideStep> guideTasks = new ArrayList<>();
    public static List<NoviceItem> noviceGuideList = new ArrayList<>();

    private static int targetIndex = -1;
    private static final List<BooleanCallback> listeners = new ArrayList<>();

    public interface NoviceGuideCallback {
        void onSuccess();
    }

    /**
     * 引导中的一步
     */
    public static class GuideStep {
        private String taskName;
        private int step;
        private String nextStep;
        private String imageUrl;

        public static GuideStep fromJson(JSONObject json) {
            GuideStep guideStep = new GuideStep();
            guideStep.taskName = json.optString("task_name");
            guideStep.step = json.optInt("step");
            guideStep.nextStep = json.optString("nextstep");
            guideStep.imageUrl = json.optString("image_url");
            return guideStep;
        }

        public String getTaskName() {
            return taskName;
        }

        public int getStep() {
            return step;
        }

        public String getNextStep() {
            return nextStep;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static void addListener(BooleanCallback callback) {
        synchronized (listeners) {
            if (!listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
    }

    public static void removeListener(BooleanCallback callback) {
        synchronized (listeners) {
            listeners.remove(callback);
        }
    }

    /**
     * 重新拉取配置，结果通知给监听者（成功为 true）
     */
    public static void refresh() {
        ApiClient.getInstance().api.getFeedConfig().enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                boolean ok = false;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        parse(data);
                        ok = true;
                    }
                } catch (Exception e) {
                }
                notifyListeners(ok);
            }

            @Override
            public void OnFailed(int errCode, String errText) {
                notifyListeners(false);
            }
        });
    }

    static void parse(JSONObject data) {
        feedMode = data.optString("feed_mode", feedMode);
        feedStyle = data.optInt("feed_style", feedStyle);
        feedSourceType = data.optString("feed_source_type", feedSourceType);
        feedSwitch = data.optString("feed_switch", feedSwitch);
        feedTopType = data.optInt("feed_top_type", feedTopType);
        effectiveLimit = data.optLong("effective_limit", effectiveLimit);
        effectiveTimeLimit = data.optLong("effective_time_limit", effectiveTimeLimit);
        searchUrl = data.optString("search_url", searchUrl);
        homeStyle = data.optString("home_style", homeStyle);
        navigationStyle = data.optString("navigation_style", navigationStyle);
        gameUrl = data.optString("game_url", gameUrl);
        downloadTag = data.optString("download_tag", downloadTag);
        pluginFlag = data.optBoolean("plugin_flag", pluginFlag);
        userAgreementUrl = data.optString("user_agreement_url", userAgreementUrl);
        userPrivacyUrl = data.optString("user_privacy_url", userPrivacyUrl);
        privacyPolicyUrl = data.optString("privacy_policy_url", privacyPolicyUrl);
        accountCancellationUrl = data.optString("account_cancellation_url", accountCancellationUrl);
        invitationCode = data.optString("invitation_code", invitationCode);
        popupFlagA = data.optString("popup_flag_a", popupFlagA);
        popupFlagB = data.optString("popup_flag_b", popupFlagB);
        targetIndex = data.optInt("target_index", targetIndex);
        guideStatus = data.optString("guide_status", guideStatus);
        guideDisplay = data.optString("guide_display", guideDisplay);
        guideType = data.optInt("guide_type", guideType);
        guideTypeValue = data.optString("guide_type_value", guideTypeValue);
        guideText = data.optString("guide_text", guideText);
        guideUrl = data.optString("guide_url", guideUrl);
        channelType = data.optString("channel_type", channelType);
        redStatus = data.optInt("red_status", redStatus);
        gameId = data.optString("game_id", gameId);
        gameRedType = data.optString("game_red_type", gameRedType);
        hotSearchEngine = data.optString("hot_search_engine", hotSearchEngine);
        sougouHotSearchUrl = data.optString("sougou_hot_search_url", sougouHotSearchUrl);
        recommendFlag = data.optString("recommend_flag", recommendFlag);
        titleStyle = data.optString("title_style", titleStyle);
        guideSteps = parseSteps(data.optJSONArray("guide_steps"), guideSteps);
        guideTasks = parseSteps(data.optJSONArray("guide_tasks"), guideTasks);
    }

    private static List<GuideStep> parseSteps(JSONArray array, List<GuideStep> old) {
        if (array == null) {
            return old;
        }
        List<GuideStep> steps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                steps.add(GuideStep.fromJson(json));
            }
        }
        return steps;
    }

    private static void notifyListeners(boolean ok) {
        List<BooleanCallback> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BooleanCallback callback : copy) {
            callback.call(ok);
        }
    }

    public static int getTargetIndex() {
        return targetIndex;
    }

    public static boolean isNewbie() {
        return !guideTasks.isEmpty();
    }

    public static boolean isGuideEnabled() {
        return !"no_need".equals(guideStatus);
    }

    public static boolean hasGuideStep() {
        return !guideSteps.isEmpty();
    }

    /**
     * 新手任务前进一步
     */
    public static void advanceGuide() {
        if (!guideTasks.isEmpty()) {
            guideTasks.remove(0);
        }
    }

    public static boolean hasPending() {
        return !noviceGuideList.isEmpty();
    }

    public static void clearPending() {
        if (!noviceGuideList.isEmpty()) {
            noviceGuideList.remove(0);
        }
    }

    /**
     * 读取新手引导：配置拉取完成后回调
     */
    public static void loadNoviceGuide(final Activity activity, final NoviceGuideCallback callback) {
        addListener(new BooleanCallback() {
            @Override
            public void call(boolean b) {
                removeListener(this);
                if (callback != null && activity != null && !activity.isFinishing()) {
                    callback.onSuccess();
                }
            }
        });
        refresh();
    }

    /**
     * 有引导地址时弹出引导
     */
    public static void showGuideDialog(Activity activity, PopupHelper.AppClickStartCallback callback) {
        if (activity == null || activity.isFinishing() || !isGuideEnabled() || callback == null) {
            return;
        }
        if (!guideSteps.isEmpty()) {
            GuideStep step = guideSteps.get(0);
            callback.onAppClickStart("", step.getTaskName(), "guide", guideTypeValue);
        }
    }

    public static void showNewGuide(Activity activity, PopupHelper.AppClickStartCallback callback) {
        if (activity == null || activity.isFinishing() || callback == null) {
            return;
        }
        if (hasPending()) {
            NoviceItem item = noviceGuideList.get(0);
            callback.onAppClickStart("", guideText, "new_guide", item.getType());
        }
    }
}
