package IxdaLor;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 信息流顶部导航配置：导航入口列表和各频道红包次数，缓存在本地，从服务器更新
 */
public class FeedNavigationManager {
    private static volatile FeedNavigationManager instance;
    private static final List<FeedDataListener> feedDataListeners = new CopyOnWriteArrayList<>();
    private static NavigationListener navigationListener;
    private static ConfigCallback configCallback;
    private final List<GuideItem> items = new ArrayList<>();
    private String redConfig = "";

    public static FeedNavigationManager getInstance() {
        if (instance == null) {
            synchronized (FeedNavigationManager.class) {
                if (instance == null) {
                    instance = new FeedNavigationManager();
                    instance.parseConfig(instance.getSavedConfig());
                }
            }
        }
        return instance;
    }

    public static void setFeedDataListener(FeedDataListener listener) {
        feedDataListeners.add(listener);
    }

    public static void setCallback(ConfigCallback callback) {
        configCallback = callback;
    }

    public void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    /**
     * 导航入口放入items，带引导类型的入口另外放入guides
     */
    public synchronized void loadDefaultData(List items, List guides) {
        for (GuideItem item : this.items) {
            items.add(item);
            if (!TextUtils.isEmpty(item.guideType)) {
                guides.add(item);
            }
        }
    }

    public synchronized GuideItem findItemByType(String type) {
        for (GuideItem item : items) {
            if (TextUtils.equals(type, item.type)) {
                return item;
            }
        }
        return null;
    }

    public String getRedConfig() {
        return redConfig;
    }

    public void requestRedEnvelopes() {
        updateConfig("red_envelopes");
    }

    public void updateConfig(final String from) {
        ApiClient.getInstance().api.getNavigationConfig(from).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                SharedPrefs.putString("file_feed_navigation", "navigation_config", result);
                parseConfig(result);
                notifyChanged(0);
                notifyChanged(1);
            }

            @Override
            public void OnFailed(int code, String result) {
            }
        });
    }

    private String getSavedConfig() {
        return SharedPrefs.getString2("file_feed_navigation", "navigation_config", "");
    }

    /**
     * 配置格式：{"code":1,"data":{"need_count":..,"data":[..]},"items":[..]}
     */
    private synchronized void parseConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(config);
            redConfig = config;
            JSONArray array = jsonObject.optJSONArray("items");
            if (array != null) {
                items.clear();
                for (int i = 0; i < array.length(); i++) {
                    items.add(GuideItem.parse(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyChanged(int type) {
        for (FeedDataListener listener : feedDataListeners) {
            listener.dataChange(type);
        }
        if (navigationListener != null) {
            navigationListener.onNavigationChanged(type);
        }
        if (configCallback != null) {
            if (type == 0) {
                configCallback.onDataChanged();
            } else {
                configCallback.refreshTopItem();
            }
        }
    }

    public interface FeedDataListener {
        void dataChange(int type);
    }

    /**
     * 信息流顶部随导航数据（0）和红包次数（1）刷新
     */
    public interface ConfigCallback {
        void onDataChanged();

        void refreshTopItem();
    }

    public interface NavigationListener {
        void onNavigationChanged(int type);
    }

    public static class NavigationItem {
        public String name;
        public String type;
        public String showType;
        public String redType;
        public int needCount;
        public String imgUrl;
        public String url;
        public String guideType;
        public String iconType;
        public String gameId;
        public String buttonText;
        public boolean buttonFlag;
        public int index;
        public String channelType;
        public String seatType;
        public String desc;
        public String titleRed;
        public String lastTime;
        public String nextTimes;
        public String putOnApp;
        public String displayStatus;
        public String envelopeTimes;
        public String envelopeRewards;
        public String centerIcon;
        public int imgRes;
        public boolean newTag;

        /**
         * 新标签点过一次后不再显示
         */
        public void clearNewTag() {
            newTag = false;
            SharedPrefs.putBoolean("file_feed_navigation", "new_tag_cleared_" + name, true);
        }
    }

    public static class GuideItem extends NavigationItem {
        public String extraTag;

        public void setExtraTag(String extraTag) {
            this.extraTag = extraTag;
        }

        static GuideItem parse(JSONObject json) {
            GuideItem item = new GuideItem();
            item.name = json.optString("name");
            item.type = json.optString("type");
            item.showType = json.optString("show_type");
            item.redType = json.optString("red_type");
            item.needCount = json.optInt("need_count");
            item.imgUrl = json.optString("img_url");
            item.url = json.optString("url");
            item.guideType = json.optString("guide_type");
            item.iconType = json.optString("icon_type");
            item.gameId = json.optString("game_id");
            item.buttonText = json.optString("button_text");
            item.buttonFlag = json.optBoolean("button_flag");
            item.channelType = json.optString("channel_type");
            item.seatType = json.optString("seat_type");
            item.desc = json.optString("desc");
            item.titleRed = json.optString("title_red");
            item.lastTime = json.optString("last_time");
            item.nextTimes = json.optString("next_times");
            item.putOnApp = json.optString("put_on_app");
            item.displayStatus = json.optString("display_status");
            item.envelopeTimes = json.optString("envelope_times");
            item.envelopeRewards = json.optString("envelope_rewards");
            item.centerIcon = json.optString("center_icon");
            item.newTag = json.optBoolean("new_tag")
                    && !SharedPrefs.getBoolean2("file_feed_navigation", "new_tag_cleared_" + item.name, false);
            return item;
        }
    }
}
