/*
 * Holds the app's behavior configuration, fetched through ApiClient, behind a lazily created
 * singleton. requestConfig enqueues the request. On success, ConfigData.parse builds a new config
 * object and also overwrites the public static flags of ExchangeRate and pushes values into other
 * helpers (SharedPrefs, FeedTopUtils, LiveMallLauncher). After parsing, the optional per-call
 * callback runs, then every registered BooleanCallback gets true, the float window is toggled and
 * the current activity's reward flow is started. The instance getters return built-in defaults
 * while no config is loaded. reset drops the config and notifies listeners with false.
 */
package IxdaLor;

import android.app.Activity;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class ExchangeRate {

    private static ExchangeRate instance;
    // Lock for creating instance;
    private static final byte[] lock = new byte[0];

    /**
     * These public statics are read across the app and are reassigned by ConfigData.parse when a
     * response is parsed; until then they keep the initial values given here.
     */
    public static String noRedFlag = "0";
    public static String activityImg = "";
    public static String activityImgUrl = "";
    public static String activityRedEnvelopeImg = "";
    public static String activityRedEnvelopeImgUrl = "";
    public static String activityWalletBalanceImg = "";
    public static String activityWalletBalanceType = "";
    public static String activityWalletBalanceImgUrl = "";
    public static String showBalanceImgUrl = "";
    public static String showBalanceText = "";
    public static boolean yomobSwitch = false;
    public static String gameCenterUrl;
    public static String openTreasureChestUrl;
    public static String appealUrl = "";
    public static boolean installPluginReward = false;
    public static boolean wyylUseNativeOpen = true;
    /**
     * "0" makes shouldHideRedPacket true and, after a load, enables the float window; any other
     * value disables it and requests reward info.
     */
    public static String dailyRedpacketShow = "0";
    public static String appWallShow = "a";
    public static String newFeedFlowRewardFlag = "A";
    public static boolean isOpenPermissionDialog = false;
    public static int appAdPopFlag = 0;
    public static String appWallFlag = "";
    /**
     * 圈子规则提示
     */
    public static String circlesRuleFlag = "a";
    /**
     * Like cashCouponFlag below, this is written by ConfigData.parse even though it is a static of
     * ExchangeRate rather than a ConfigData field.
     */
    public static boolean cancelCheckinRewardFlag = false;
    /** 抵用券开关*/
    public static int cashCouponFlag = 0;

    /**
     * Latest parsed config. It is null before the first successful request, after reset, and after
     * a response whose handling threw; every getter below then returns its fallback.
     */
    private ConfigData configData;
    /**
     * Listeners get true after each successful load and false on reset. All access to the list
     * locks on the list itself.
     */
    private final static List<BooleanCallback> callbacks = new ArrayList<>();

    /**
     * Double-checked creation: the unlocked null check skips locking once the instance exists, and
     * the second check inside the lock keeps two racing threads from each creating one.
     */
    public static ExchangeRate getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance =new ExchangeRate();
                }
            }
        }
        return instance;
    }

    /**
     * Runs requestConfig without a per-call callback; registered listeners are still notified on
     * success.
     */
    public void refreshConfig() {
        requestConfig(null);
    }

    public void fetchConfigSilently() {
        requestConfig(null);
    }

    /**
     * Returns "" while nothing is loaded. Once a config is loaded, a response without bucket_flag
     * yields "1" because parse uses that default.
     */
    public String getBucketFlag() {
        return configData == null ? "" : configData.bucketFlag;
    }

    public String getFeedEnvelopeFlag() {
        return configData == null ? "" : configData.feedEnvelopeFlag;
    }

    public String getReplacePhoneNumberFlag() {
        return configData == null ? "" : configData.replacePhoneNumberFlag;
    }

    /**
     * Server-provided balance items (config_data.list_1) win only when non-empty. Otherwise a
     * fresh two-entry default list of literals and drawables is returned, so a response lacking
     * config_data still shows these entries.
     */
    public ArrayList<MenuItem> getBalanceItems() {
        if (configData != null && configData.balanceItems != null && configData.balanceItems.size() > 0) {
            return configData.balanceItems;
        }
        ArrayList<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem("", "我的余额", true, true, "native", "p_user_balance", "", "", R.drawable.my_balance_icon));
        list.add(new MenuItem("", "收支明细", true, true, "native", "p_user_bill", "", "", R.drawable.my_balance_detail_icon));
        return list;
    }

    /**
     * True when the daily red packet flag is "0" or no user is logged in. For example, flag "1"
     * with a logged-in user gives false, while the same flag with no login gives true.
     */
    public static boolean shouldHideRedPacket(){
        return "0".equals(dailyRedpacketShow)||!UserManager.getInstance().isLogin();
    }

    /**
     * Same fallback rule as getBalanceItems, using config_data.list_2 and a six-entry default list
     * that mixes native targets and h5 pages.
     */
    public ArrayList<MenuItem> getMenuItems() {
        if (configData != null && configData.menuItems != null && configData.menuItems.size() > 0) {
            return configData.menuItems;
        }
        ArrayList<MenuItem> list = new ArrayList<>();
        list.add(new MenuItem("", "输入红包口令", true, true, "native", "p_user_code", "得闪电币", "", R.drawable.my_balance_icon));
        list.add(new MenuItem("", "问题反馈", true, false, "native", "p_user_feedback", "", "", R.drawable.my_balance_detail_icon));
        list.add(new MenuItem("", "开宝箱", true, true, "h5", "http://static.newsapp.example/my_table/flash.png", "", "http://static.newsapp.example/my_table/flash.png", R.drawable.my_treasure_icon));
        list.add(new MenuItem("", "省电中心", true, false, "native", "p_user_battery", "", "", R.drawable.my_battary));
        list.add(new MenuItem("", "应用管理", true, false, "native", "p_user_appadmin", "", "", R.drawable.my_app_admin));
        list.add(new MenuItem("", "常见问题", true, false, "h5", "http://img.newsapp.example/file/problem/index.html", "", "", R.drawable.my_questions_icon));
        return list;
    }

    public double getExtractCashLowValue() {
        return configData == null ? 0.1 : configData.extractCashLowValue;
    }

    public double getAdvertisingShowFlag() {
        return configData == null ? 0 : configData.advertisingShowFlag;
    }

    /**
     * This and getFlashCoinRateInt read the same flash_coin_rate key, once as a double and once
     * with optInt, so 2500.7 gives 2500.7 here and 2500 there. The fallbacks differ: 100000 here
     * versus 1000 there, both before loading and when the key is absent.
     */
    public double getFlashCoinRate() {
        return configData == null ? 100000.0f : configData.flashCoinRate;
    }

    public int getFlashCoinRateInt() {
        return configData == null ? 1000 : configData.flashCoinRateInt;
    }

    public String getSmallVideoRewardFlag() {
        return configData == null ? "" : configData.smallVideoRewardFlag;
    }

    public String getSmallVideoRewardInterval() {
        return configData == null ? "" : configData.smallVideoRewardInterval;
    }

    public String getNewShortVideoFlag() {
        return configData == null ? "" : configData.newShortVideoFlag;
    }

    public String getAdVideoRewardFlag() {
        return configData == null ? "" : configData.adVideoRewardFlag;
    }

    public String getAdDeltaTime() {
        return configData == null ? "" : configData.adDeltaTime;
    }

    public String getExciteVideoBoxTimeInterval(){
        return configData == null ? "" : configData.exciteVideoBoxTimeInterval;
    }

    public String getExciteVideoBoxForbid(){
        return configData == null ? "" : configData.exciteVideoBoxForbid;
    }

    public String getVideoRewardInstallFlag() {
        return configData == null ? "" : configData.videoRewardInstallFlag;
    }

    public String getForcePopVideoFlag() {
        return configData == null ? "" : configData.forcePopVideoFlag;
    }

    /**
     * A loaded config wins even when its hint is empty, since optString gives "" for a missing
     * key; the string resource is used only while nothing is loaded.
     */
    public String getInstallHint() {
        return configData == null ? AppBoxApplication.getAppContext().getString(R.string.string_install_hint) : configData.installHint;
    }

    public String getInstallHint2() {
        return configData == null ? AppBoxApplication.getAppContext().getString(R.string.string_install_hint2) : configData.installHint2;
    }

    public long getVideoRewardInstallFlagTime() {
        return configData == null ? -1 : configData.videoRewardInstallFlagTime;
    }

    public String getVideoZanFlag() {
        return configData == null ? "" : configData.videoZanFlag;
    }

    /**
     * Unlike the install hints, an empty copy from a loaded config also falls back to the
     * share_apk_desc resource.
     */
    public String getApprenticeCopy() {
        return configData == null || TextUtils.isEmpty(configData.apprenticeCopy) ? AppBoxApplication.getAppContext().getString(R.string.share_apk_desc) : configData.apprenticeCopy;
    }

    /**
     * With no config loaded, reading the field throws NullPointerException, which is swallowed so
     * the result is false.
     */
    public boolean isCheatDefense() {
        try {
            return configData.cheatDefense;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isLuckDrawBubbles() {
        try {
            return configData.luckDrawBubbles;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Same null handling, falling back to a threshold of 1, which also matches the parse default.
     */
    public int getCheatDefenseThreshold() {
        try {
            return configData.cheatDefenseThreshold;
        } catch (Exception e) {
        }
        return 1;
    }

    public String getVideoFollowFlag() {
        return configData == null ? "" : configData.videoFollowFlag;
    }


    public String getFillAdFeed() {
        return configData == null ? "" : configData.isFillAdFeed;
    }

    /**
     * The value is JSON array text; the default lists four withdrawal types, and parse replaces it
     * only when allow_extract_type is present.
     */
    public String getAllowExtractType() {
        return configData == null ? "[\"alipay\", \"wechat\", \"phone\", \"qq\"]" : configData.allowExtractType;
    }

    /**
     * Requests the config for the current user's yid. Only a non-empty body is handled, and it
     * must carry a data object; if that object is absent, getJSONObject throws into the catch
     * below.
     */
    public void requestConfig(final ConfigCallback callback) {
        ApiClient.getInstance().api.getBehaviorConfig(UserManager.getInstance().getYid()).enqueue(new ResponseCallback() {

            @Override
            public void OnSucceed(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                        if (jsonObject != null) {
                            // The new object replaces the old one as a whole, so fields the server
                            // omits get parse defaults rather than previously loaded values.
                            configData = ConfigData.parse(jsonObject);
                            // The per-call callback sees the new config before the registered
                            // listeners are notified.
                            if (callback != null) {
                                callback.call(configData);
                            }
                            notifyListeners(true);

                            // dailyRedpacketShow was just rewritten by parse from
                            // common_red_envelope_flag, so this branch follows the fresh value.
                            if ("0".equals(dailyRedpacketShow)) {
                                FloatWindowManager.getInstance().setEnabled(true);
                            } else {
                                FloatWindowManager.getInstance().setEnabled(false);
                                GygState.requestRewardInfo("onResume");
                            }
                            // The reward flow starts only when the activity recorded by
                            // PageShowRecorder is an AppBoxBaseActivity.
                            Activity ac = PageShowRecorder.getInstance().getCurrentActivity();
                            if (ac != null && ac instanceof AppBoxBaseActivity) {
                                RewardVideoManager2.getInstance().startReward(ac);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in this block clears the config, so getters fall back to
                        // defaults. Static flags that parse had already assigned keep their new
                        // values.
                        configData = null;
                    }
                }
            }

            // A failed request leaves the current config and statics as they are and notifies no
            // listener.
            @Override
            public void OnFailed(int codeError, String msg) {
            }
        });
    }

    /**
     * 将钻石转成String便于显示
     */
    public static String formatDiamond(float diamond_balance) {
        // Divides by 10000 and keeps two decimals before the 万 suffix: 123456 becomes 12.3456,
        // printed as "12.35万"; 0 gives "0.00万".
        DecimalFormat df = new DecimalFormat("0.00");
        String log = "diamondToString input diamond_balance=" + diamond_balance + "   result=" + df.format(diamond_balance / 10000f) + "万";
        return df.format(diamond_balance / 10000f) + "万";
    }

    /**
     * Submits the market-score step for the current yid and passes data.market_score_guide to the
     * callback, or false when that key is absent. A body without a data object ends in the catch
     * and the callback is not called; nor is it called on request failure. The enqueued Call is
     * returned so the caller can cancel it.
     */
    public static Call<ResponseBody> checkMarketScore(final BooleanCallback callback, final String step) {
        Call<ResponseBody> call = ApiClient.getInstance().api.submitMarketScore(UserManager.getInstance().getYid(), step);
        call.enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                try {
                    JSONObject rewardResultObject = new JSONObject(result);
                    if (callback != null) {
                        callback.call(rewardResultObject.getJSONObject("data").optBoolean("market_score_guide", false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void OnFailed(int codeError, String msg) {
            }
        });
        return call;
    }

    /**
     * Both the image and its URL must be non-empty; parse sets them to "" when the keys are
     * missing, which makes this false.
     */
    public static boolean hasActivityImg() {
        return !TextUtils.isEmpty(activityImg) && !TextUtils.isEmpty(activityImgUrl);
    }

    public static boolean hasWalletBalanceImg() {
        return !TextUtils.isEmpty(activityWalletBalanceImg);
    }

    /**
     * A null config throws inside the try and "" is returned. A loaded config returns
     * dd_share_title, or "" if that key was absent, not the field initializer.
     */
    public String getDdShareTitle() {
        try {
            return configData.ddShareTitle;
        } catch (Exception e) {
            return "";
        }
    }

    public String getDdShareUrl() {
        try {
            return configData.ddShareUrl;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Null listeners are ignored. Adding the same listener twice is allowed, so it is then called
     * twice per notification, and removeListener drops one occurrence per call.
     */
    public static void addListener(BooleanCallback listener) {
        if (listener != null) {
            synchronized (callbacks) {
                callbacks.add(listener);
            }
        }
    }

    public static void removeListener(BooleanCallback listener) {
        if (listener != null) {
            synchronized (callbacks) {
                callbacks.remove(listener);
            }
        }
    }

    /**
     * Each listener is called while the list lock is held, so add and remove calls from other
     * threads wait until every listener has returned.
     */
    private static void notifyListeners(boolean success) {
        synchronized (callbacks) {
            for (BooleanCallback listener : callbacks) {
                if (listener != null) {
                    listener.call(success);
                }
            }
        }
    }

    /**
     * Drops the loaded config and clears the four activity image statics, then tells listeners
     * false; other statics keep their last parsed values. instance is read directly, so
     * getInstance must have run before this.
     */
    public static void reset() {
        instance.configData = null;
        activityImg = "";
        activityImgUrl = "";
        activityRedEnvelopeImg = "";
        activityRedEnvelopeImgUrl = "";
        notifyListeners(false);
    }

    /**
     * Initializers here matter only where parse may skip a field: allowExtractType when its key is
     * missing, and the two menu lists when config_data is absent. Parse reassigns every other
     * field with its own defaults.
     */
    public static class ConfigData {
        public double extractCashLowValue;
        public double taxRate = 0;
        public boolean endOfMonth;
        public double wechatTaxRate = 0;
        public double wechatExtractCashLowValue;
        public double flashCoinRate = 0;
        public int flashCoinRateInt = 1000;

        public boolean showApprentice = false;
        public int cashTicketToDiamond = 1000;
        public int vipCashTicketToDiamond = 2000;
        public String smallVideoRewardFlag;
        public String smallVideoRewardInterval;
        public int advertisingShowFlag = 0;
        public String newShortVideoFlag;
        public String smallVideoPop;
        public String adVideoRewardFlag;
        public String adDeltaTime;
        public String videoRewardInstallFlag;
        public long videoRewardInstallFlagTime;
        public String installHint, installHint2;
        public String videoZanFlag;
        public boolean cheatDefense = false;
        public boolean luckDrawBubbles = false;
        public int cheatDefenseThreshold = 1;
        public String apprenticeCopy;
        public String videoFollowFlag;
        public String exciteVideoBoxTimeInterval;
        public String exciteVideoBoxForbid;
        public String forcePopVideoFlag;
        public String isFillAdFeed;
        public String feedEnvelopeFlag = "2";
        public String replacePhoneNumberFlag = "0";

        public String bucketFlag;

        public String allowExtractType = "[\"alipay\", \"wechat\", \"phone\", \"qq\"]";

        public String ddShareTitle = "分享文章得奖励";
        public String ddShareUrl = "";

        public ArrayList<MenuItem> balanceItems = new ArrayList<>();
        public ArrayList<MenuItem> menuItems = new ArrayList<>();

        /**
         * Reads the data object into a new ConfigData. As side effects it rewrites ExchangeRate
         * statics, persists one switch through SharedPrefs, reloads top feeds and restarts the
         * LiveMallLauncher ticker. Missing keys take the defaults given in each opt call.
         */
        public static ConfigData parse(JSONObject jsonObject) {
            jsonObject.toString();
            ConfigData configData = new ConfigData();
            configData.smallVideoRewardFlag = jsonObject.optString("smallvideo_reward_flag");
            configData.smallVideoRewardInterval = jsonObject.optString("smallvideo_reward_interval");
            configData.taxRate = jsonObject.optDouble("tax_rate", 0);
            configData.extractCashLowValue = jsonObject.optDouble("extract_cash_low_value", 0.1);
            configData.endOfMonth = jsonObject.optBoolean("end_of_month", false);
            configData.wechatTaxRate = jsonObject.optDouble("wechat_tax_rate", 0);
            configData.wechatExtractCashLowValue = jsonObject.optDouble("wechat_extract_cash_low_value", 1.0);
            configData.flashCoinRate = jsonObject.optDouble("flash_coin_rate", 100000.0f);
            configData.flashCoinRateInt = jsonObject.optInt("flash_coin_rate", 1000);
            configData.showApprentice = jsonObject.optBoolean("show_apprentice", false);
            configData.cashTicketToDiamond = jsonObject.optInt("cash_ticket_to_diamond", 1000);
            configData.vipCashTicketToDiamond = jsonObject.optInt("vip_cash_ticket_to_diamond", 2000);
            configData.advertisingShowFlag = jsonObject.optInt("advertising_show_flag", 0);
            configData.newShortVideoFlag = jsonObject.optString("new_short_video_flag");
            configData.smallVideoPop = jsonObject.optString("small_video_pop");
            configData.adVideoRewardFlag = jsonObject.optString("ad_video_reward_flag");
            configData.adDeltaTime = jsonObject.optString("ad_delta_time");
            configData.videoRewardInstallFlag = jsonObject.optString("video_reward_install_flag");
            configData.videoRewardInstallFlagTime = jsonObject.optLong("video_reward_install_flag_time");
            configData.installHint = jsonObject.optString("string_install_hint");
            configData.installHint2 = jsonObject.optString("string_install_hint2");
            configData.videoZanFlag = jsonObject.optString("video_zan_flag");
            configData.cheatDefense = jsonObject.optBoolean("cheat_defense", false);
            configData.luckDrawBubbles = jsonObject.optBoolean("luck_draw_bubbles", false);
            configData.cheatDefenseThreshold = jsonObject.optInt("cheat_defense_threshold", 1);
            configData.apprenticeCopy = jsonObject.optString("apprentice_copy");
            configData.videoFollowFlag = jsonObject.optString("video_follow_flag");
            configData.exciteVideoBoxTimeInterval = jsonObject.optString("excite_video_box_time_interval");
            configData.exciteVideoBoxForbid = jsonObject.optString("excite_video_box_forbid");
            configData.forcePopVideoFlag = jsonObject.optString("force_pop_video_flag");
            cashCouponFlag = jsonObject.optInt("cash_coupon_flag", 0);
            cancelCheckinRewardFlag = jsonObject.optBoolean("cancel_checkin_reward_flag", false);
            configData.isFillAdFeed = jsonObject.optString("is_fill_ad_feed");
            // Only a present key replaces the default; the array is stored as its JSON string.
            if (jsonObject.has("allow_extract_type")) {
                configData.allowExtractType = jsonObject.optJSONArray("allow_extract_type").toString();
            }
            isOpenPermissionDialog = jsonObject.optBoolean("is_open_permission_dialog");
            activityImg = jsonObject.optString("activity_img");
            activityImgUrl = jsonObject.optString("activity_img_url");
            activityRedEnvelopeImg = jsonObject.optString("activity_red_envelope_img");
            activityRedEnvelopeImgUrl = jsonObject.optString("activity_red_envelope_img_url");
            activityWalletBalanceImg = jsonObject.optString("activity_wallet_balance_img");
            activityWalletBalanceImgUrl = jsonObject.optString("activity_wallet_balance_img_url");
            activityWalletBalanceType = jsonObject.optString("activity_wallet_balance_type");
            noRedFlag = jsonObject.optString("is_no_red", "0");
            showBalanceImgUrl = jsonObject.optString("show_balance_img_url", "");
            showBalanceText = jsonObject.optString("show_balance_text", "");
            configData.ddShareTitle = jsonObject.optString("dd_share_title");
            configData.ddShareUrl = jsonObject.optString("dd_share_url");
            gameCenterUrl = jsonObject.optString("game_center_url");
            openTreasureChestUrl = jsonObject.optString("open_treasure_chest_url");
            newFeedFlowRewardFlag = jsonObject.optString("new_feed_flow_reward_flag", "a");
            appealUrl = jsonObject.optString("appeal_url");
            // show app wall
            appWallShow = jsonObject.optString("app_wall_show", "a");

            yomobSwitch = jsonObject.optBoolean("yomob_switch", false);
            yomobSwitch = jsonObject.optBoolean("yomob_switch", false);
            // The parsed switch is also persisted through SharedPrefs in the file_user_data store.
            SharedPrefs.putBoolean("file_user_data", "yomob_switch", yomobSwitch);

            wyylUseNativeOpen = jsonObject.optBoolean("wyyl_use_native_open", true);
            appAdPopFlag = jsonObject.optInt("app_ad_pop_flag", 0);
            appWallFlag = jsonObject.optString("app_wall_flag");
            circlesRuleFlag = jsonObject.optString("circles_rule_flag", "a");
            configData.bucketFlag = jsonObject.optString("bucket_flag", "1");
            configData.feedEnvelopeFlag = jsonObject.optString("feed_envelope_flag", "2");
            configData.replacePhoneNumberFlag = jsonObject.optString("replace_phone_number_flag", "0");
            installPluginReward = jsonObject.optBoolean("install_plugin_reward", false);
            String feed_top_channel_tag = jsonObject.optString("feed_top_channel_tag", "");
            // A missing common_red_envelope_flag resets dailyRedpacketShow to "0", which makes
            // shouldHideRedPacket true and makes requestConfig enable the float window.
            dailyRedpacketShow = jsonObject.optString("common_red_envelope_flag", "0");
            // FeedTopUtils.topUrl is assigned before loadTopFeeds is called, on every parse, even
            // when the tag is empty.
            FeedTopUtils.topUrl = feed_top_channel_tag;
            FeedTopUtils.loadTopFeeds();

            // The URL, enable flag and used-times count (default 0) are handed to LiveMallLauncher
            // before startTicking.
            LiveMallLauncher.setLiveUrl(jsonObject.optString("gyg_download"));
            LiveMallLauncher.setEnableFlag(jsonObject.optString("gyg_flag"));
            int used_times = jsonObject.optInt("used_times", 0);
            LiveMallLauncher.setTickCount(used_times);
            LiveMallLauncher.startTicking();

            // list_1 fills balanceItems and list_2 fills menuItems, skipping entries for which
            // MenuItem.parse returns null. A missing list_2 throws after list_1 is read, so
            // balance items survive while menu items stay empty and getMenuItems uses its
            // defaults.
            if (jsonObject.has("config_data")) {
                try {
                    JSONObject obj_config = jsonObject.getJSONObject("config_data");
                    JSONArray arr_meun1 = obj_config.getJSONArray("list_1");
                    for (int k = 0; k < arr_meun1.length(); k++) {
                        MenuItem item = MenuItem.parse(arr_meun1.getJSONObject(k));
                        if (item != null) {
                            configData.balanceItems.add(item);
                        }
                    }
                    JSONArray arr_meun2 = obj_config.getJSONArray("list_2");
                    for (int i = 0; i < arr_meun2.length(); i++) {
                        MenuItem item = MenuItem.parse(arr_meun2.getJSONObject(i));
                        if (item != null) {
                            configData.menuItems.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return configData;
        }
    }

    /**
     * Receives the freshly parsed config from requestConfig before the registered listeners are
     * notified.
     */
    public interface ConfigCallback {
        void call(ConfigData configData);
    }
}
