/*
 * Keeps an ordered list of tab entries in a shared static list and fills it from three sources: a
 * remote request, a cached file in app storage, and a bundled asset. requestTabSettings first
 * loads the list from the cached file or asset through preloadLocalSettings, then sends the
 * request. A response with code 1 is stored whole in preferences, its data array is written to the
 * file, and the array is parsed into the list. On request failure, the JSON last saved in
 * preferences is parsed instead. The hasKey methods and getAppPageKey scan whatever the last parse
 * left in the shared list.
 */
package IxdaLor;

import c.l.a.AppBoxApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfig {
    /**
     * Set before the request and cleared only on failure paths, so after a successful save every
     * later requestTabSettings call in the process returns at once.
     */
    private static AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Shared by every reader; parseTabItems clears and refills this same instance rather than
     * building a new list.
     */
    public static List<TabItem> indexSettingsList = new ArrayList<TabItem>();

    /**
     * Natural order is by index, so sorting puts lower indexes first; comparing with anything
     * other than a TabItem throws ClassCastException from the cast.
     */
    public static class TabItem implements Comparable<Object> {

        @Override
        public int compareTo(Object another) {
            return compareIndex((TabItem) another);
        }
        /**
         * Parsed items never keep -1, because optInt("index") yields 0 when the key is missing.
         */
        public int index = -1;
        public String tabKey;
        public String tabName;
        public String gameh5Url;
        public int compareIndex(TabItem plugin) {
            // Ascending difference, e.g. indexes 2 and 5 give -3, so the tab with index 2 sorts
            // first.
            return this.index - plugin.index;
        }

        /**
         * Returns the shared list itself; a null or empty array leaves the previous entries
         * untouched and returns them.
         */
        public static List<TabItem> parseTabItems(JSONArray tabsJsonArray) {
            try {
                if (tabsJsonArray == null || tabsJsonArray.length() <= 0)
                    return indexSettingsList;
                indexSettingsList.clear();
                // If an element is not a JSON object, getJSONObject throws, the catch swallows it,
                // and only the entries added before it remain.
                for (int i = 0, length = tabsJsonArray.length(); i < length; i++) {
                    TabItem tabInfo = new TabItem();
                    tabInfo.index = tabsJsonArray.getJSONObject(i).optInt("index");
                    // Missing string keys become empty strings through optString, not null.
                    tabInfo.tabKey = tabsJsonArray.getJSONObject(i).optString("tabKey");
                    tabInfo.gameh5Url = tabsJsonArray.getJSONObject(i).optString("gameh5Url");
                    tabInfo.tabName = tabsJsonArray.getJSONObject(i).optString("tabName");
                    indexSettingsList.add(tabInfo);
                }

            } catch (Exception e) {

            }
            // Runs even after a swallowed exception, so a partial list is still in index order.
            Collections.sort(indexSettingsList);
            return indexSettingsList;
        }

    }

    public static void requestTabSettings() {
        if (isLoading.get() == true)
            return;
        // Fills the list from local data before the network answer arrives, so readers have tabs
        // right away.
        preloadLocalSettings();
        isLoading.set(true);
        ApiClient.getInstance().api.getRequestApi().enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    JSONObject outerObject = new JSONObject(response);
                    int code = outerObject.optInt("code", -1);
                    // A missing code reads as -1 and counts as a failure, like any value other
                    // than 1.
                    if (code != 1) {
                        isLoading.set(false);
                    } else {
                        // On success the flag stays set; saveTabConfig's result is ignored here.
                        saveTabConfig(outerObject);
                    }

                } catch (Exception e) {
                    isLoading.set(false);
                    e.printStackTrace();

                }
            }

            @Override
            public void OnFailed(int errorCode, String err) {
                String ex = "OnFailed---------------isLoading.get()=" + isLoading.get();
                // Falls back to the preferences copy; the flag is cleared only when no saved
                // config exists, so a usable fallback also blocks later requests.
                boolean ok = saveTabConfig(null);
                if (ok == false)
                    isLoading.set(false);
            }
        });
    }

    /**
     * Both flags live in the "tab_config" preferences and default to false; the setters only ever
     * write true.
     */
    public static boolean isFragmentMarket() {
        return SharedPrefs.getBoolean2("tab_config", "isFragmentMarket", false);
    }

    public static void setFragmentMarket() {
        SharedPrefs.putBoolean("tab_config", "isFragmentMarket", true);
    }

    public static boolean isFragmentNoMarket() {
        return SharedPrefs.getBoolean2("tab_config", "isFragmentNoMarket", false);
    }

    public static void setFragmentNoMarket() {
        SharedPrefs.putBoolean("tab_config", "isFragmentNoMarket", true);
    }

    // A null object means: fall back to the config saved in the preferences.
    private static boolean saveTabConfig(JSONObject jObject) {
        // Returns false only when no JSON object is available; once one exists it returns true
        // even if "data" is missing or the file write fails.
        try {
            if (jObject == null) {
                // The empty default is blank, so with nothing saved jObject stays null and the
                // method returns false.
                String configString = SharedPrefs.getString2("tab_config", "config", "");
                if (StringUtils.isNotBlank(configString)) {
                    jObject = new JSONObject(configString);
                }
            } else {
                String configString = jObject.toString();
                // The whole response, code included, is saved so the fallback path can read "data"
                // from the same shape.
                SharedPrefs.putString("tab_config", "config", configString);
            }
        } catch (Exception e) {

        }
        if (jObject == null) {
            return false;
        }

        try {
            // getJSONArray throws when "data" is absent; the outer catch swallows it and the list
            // is left as it was.
            JSONArray data = jObject.getJSONArray("data");
            // An empty array is skipped, keeping both the previous file and the current list.
            if (data.length() > 0)
            {
                String text = data.toString();
                try {
                    // Write to a temp file first, then replace the config file with it.
                    File cacheFile = AppBoxApplication.getAppContext().getFileStreamPath("TabIndexConfig.txt.tmp");
                    FileUtils.writeText(cacheFile, text, false);
                    File targetFile = AppBoxApplication.getAppContext().getFileStreamPath("TabIndexConfig.txt");
                    // The old file is removed before the rename so the temp file can take its
                    // name.
                    FileUtils.deleteRecursively(targetFile);
                    cacheFile.renameTo(targetFile);

                } catch (Exception e) {

                }
                // Parsing runs even if the file steps threw, since that inner catch swallows them.
                TabItem.parseTabItems(data);
            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Any exception from reading or parsing the cached file, such as a missing file or bad JSON,
     * falls through to the bundled asset; a valid but empty cached array instead returns the
     * current list unchanged.
     */
    public static List<TabItem> preloadLocalSettings() {
        try {
            File file = AppBoxApplication.getAppContext().getFileStreamPath("TabIndexConfig.txt");
            String cachData = FileUtils.readText(file, null);

            return TabItem.parseTabItems(new JSONArray(cachData));
        } catch (Exception e) {

            StringBuilder buffer = new StringBuilder();
            try {
                InputStream is = AppBoxApplication.getAppContext().getAssets().open("maintabs.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                // Lines are joined without separators, which keeps JSON valid because line breaks
                // in it are only whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                // If the asset could not be read the buffer is empty, the JSONArray constructor
                // throws, and the method returns null.
                return TabItem.parseTabItems(new JSONArray(buffer.toString()));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

    }

    /**
     * A case-insensitive linear scan of tabKey that stops at the first match; an empty list gives
     * false. Each hasKey method below follows the same pattern with its own key.
     */
    public static boolean hasKeyFeedFlow() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_feed_flow".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    public static boolean hasKeyVideoPage() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_video_page".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    /**
     * True only if some entry's tabKey matches "key_game_page" in any letter case.
     */
    public static boolean hasKeyGamePage() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_game_page".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    public static boolean hasKeyFeedFlowHome() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_feed_flow_home".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    public static boolean hasKeyFirstHomePage() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_first_home_page".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    /**
     * Checked separately from hasKeyFirstPage because equalsIgnoreCase needs the whole key to
     * match.
     */
    public static boolean hasKeyFirstPageNew() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_first_page_new".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    public static boolean hasKeyFirstPage() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_first_page".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }


    /**
     * Picks by priority: "key_app_page", then "key_app_market_page", then
     * "key_app_no_market_page", else null. A list holding both market keys returns
     * "key_app_market_page".
     */
    public static String getAppPageKey() {
        if (hasKeyAppPage()) {
            return "key_app_page";
        }
        boolean hasKeyMarket = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_app_market_page".equalsIgnoreCase(tabItem.tabKey)) {
                hasKeyMarket = true;
                break;
            }
        }
        if (hasKeyMarket) {
            return "key_app_market_page";
        }
        boolean hasKeyNoMarket = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_app_no_market_page".equalsIgnoreCase(tabItem.tabKey)) {
                hasKeyNoMarket = true;
                break;
            }
        }
        if (hasKeyNoMarket) {
            return "key_app_no_market_page";
        }
        return null;
    }


    public static boolean hasKeyAppPage() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_app_page".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }


    /**
     * Same scan as the others, for "key_litemall".
     */
    public static boolean hasKeyLitemall() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_litemall".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    public static boolean hasKeyPersonCenter() {
        boolean hasKey = false;
        for (int i = 0; i < indexSettingsList.size(); i++) {
            TabItem tabItem = indexSettingsList.get(i);
            if ("key_person_center".equalsIgnoreCase(tabItem.tabKey)) {
                hasKey = true;
                break;
            }
        }
        return hasKey;
    }

    /**
     * Loads local settings lazily when the list is empty; if preloading returns null, the field
     * becomes null and the null check makes the next call try again.
     */
    public static List<TabItem> getIndexSettingsList() {
        if (indexSettingsList == null || indexSettingsList.size() == 0) {
            indexSettingsList = TabConfig.preloadLocalSettings();
            return indexSettingsList;
        } else {
            return indexSettingsList;
        }

    }
}
