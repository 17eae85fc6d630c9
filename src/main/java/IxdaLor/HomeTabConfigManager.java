/*
 * Holds the home tab navigation sections in a process-wide singleton and refreshes them from a
 * saved copy or from the network. loadNavigation parses the config saved in SharedPrefs, and
 * updateConfig fetches it through ApiClient and, on success, runs the same fillList path before
 * saving the response. fillList decides under the instance lock whether to parse or to reuse
 * navItems, then notifies the static listeners. Each listener slot holds one registrant and is
 * replaced by its setter.
 */
package IxdaLor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeTabConfigManager {

    /**
     * navItems becomes the very list passed to fillList, so later changes to that list show here.
     */
    public List<HomeSection> navItems = new ArrayList<>();
    public List<HomeSection> backupItems = new ArrayList<>();
    /**
     * volatile lets the unlocked check in getInstance see a fully built instance without taking
     * the lock.
     */
    public volatile static HomeTabConfigManager instance;
    private static NavigationUpdateListener navigationUpdateListener;
    private static DataLoadedListener dataLoadedListener;
    private static NavigationRefreshListener navigationRefreshListener;
    private static final byte[] lock = new byte[0];

    public static HomeTabConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HomeTabConfigManager();
                }
            }
        }
        return instance;
    }

    public static void setDataLoadedListener(DataLoadedListener listener){
        dataLoadedListener = listener;
    }


    public void loadNavigation(List<HomeSection> list) {
        // With sections already loaded and isFromUpdate false, fillList only copies navItems into
        // list, and the saved config is not parsed again.
        fillList(list, getSavedConfig(), false);

    }

    // 填充数据，已有缓存且非更新时直接使用缓存
    public  void fillList(List<HomeSection> list, String data, boolean isFromUpdate) {
        synchronized (this) {
        String size= "mData.size=" + navItems.size();
            if ((navItems == null) || (navItems.size() <= 0) || isFromUpdate) {
                // The config must be {"code":"success","data":[...]}. Any other code, bad JSON or
                // empty data adds nothing; a local load still sets navItems to list, an update keeps
                // the previous sections, and the listeners still fire.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if ("success".equals(jsonObject.optString("code"))) {
                            List<HomeSection> sectionList = HomeSection.parseSections(jsonObject.optJSONArray("data"));
                            if (sectionList != null) {
                                /*更新数据加载*/
                                list.addAll(sectionList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!isFromUpdate || !list.isEmpty()) {
                    navItems = list;
                }
                // dataLoadedListener fires on both local loads and updates, while the update and
                // refresh listeners fire only for updates.
                if (dataLoadedListener != null) {
                dataLoadedListener.onDataLoaded();
                }
            String nodeSize = "dateNodeList.size=" + navItems.size();


                if (isFromUpdate && (navigationUpdateListener != null)) {
                    navigationUpdateListener.onNavigationUpdated();
                }
            if (isFromUpdate && (navigationRefreshListener != null)) {
                    navigationRefreshListener.onNavigationRefreshed();
                }

            } else {
                // On this cached path no listener fires; the caller's list simply receives the
                // sections already held.
                list.addAll(navItems);
            }
        }
    }
    public String getSavedConfig() {
        // Both methods use the same SharedPrefs file and key, so the value saveConfig writes is
        // what the next getSavedConfig returns.
        return SharedPrefs.getString2("file_home_tab", "home_navigation_config_new", "");
    }
    public void saveConfig(String config) {
        SharedPrefs.putString("file_home_tab", "home_navigation_config_new", config);
    }

    /*请求接口 获取 */
    public void updateConfig(String from) {
        String str = "updateConfig from=";
        str = str + from;
        String start = "   start------------";

        str = str + start;
        // enqueue hands the request to ApiClient with these callbacks, and navItems changes only
        // inside OnSucceed through fillList.
        ApiClient.getInstance().api.getHomeTabConfig().enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
                String s = "OnSucceed result=";

                s = s + result;
                // The raw response is saved only after it parses into sections, so the next
                // getSavedConfig keeps the last good config.
                    /*获取更新的数据为dateNodeList*/
                ArrayList<HomeSection> list = new ArrayList<>();
                fillList(list, result, true);
                if (!list.isEmpty()) {
                    saveConfig(result);
                }
            }

            @Override
            public void OnFailed(int code, String result) {
                // On failure, navItems and the saved config stay as they were, yet the update and
                // refresh listeners still fire; dataLoadedListener does not.
                String s = "OnFailed result=";

                s = s + result;
                if (navigationUpdateListener != null) {
                    navigationUpdateListener.onNavigationUpdated();
                }

                if (navigationRefreshListener != null) {
                    navigationRefreshListener.onNavigationRefreshed();
                }
            }
        });
    }

    public interface NavigationUpdateListener {
         void onNavigationUpdated();
    }

    public interface DataLoadedListener {
        void onDataLoaded();
    }

    public interface NavigationRefreshListener {
        void onNavigationRefreshed();
    }

    public static void setNavigationUpdateListener(NavigationUpdateListener listener) {
        navigationUpdateListener = listener;
    }

    public static void setNavigationRefreshListener(NavigationRefreshListener listener) {
        navigationRefreshListener = listener;
    }
}
