/*
 * Reads a page's window settings from the app JSON: navigation bar title, colour, pull-down
 * refresh flag and custom style from global.window, and, when the tabBar flag is set, tab
 * position, items and colours from tabBar. Only entries with a nonempty pagePath become items,
 * each URL ending in ".html". The style object exists only when more than one item is kept, so
 * getTabBarStyle is null otherwise. WeAppPage reads count, items and position to build its tab bar
 * and writes colour changes back into the style.
 */
package IxdaLor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @className WindowConfig
 * @description window config class
 */
public class WindowConfig {
    private boolean enablePullDownRefresh;
    private String navigationBarTitle;
    private String navigationBarColor;
    private boolean customNavigationStyle;
    private int tabBarPosition = 0;//0:bottom 1:top
    private List<TabItemConfig> tabBarItems = new ArrayList<>();
    private TabTextStyle tabBarStyle;

    public WindowConfig(JSONObject app, boolean tabBar) {
        JSONObject global = app.optJSONObject("global");
        if (global != null) {
            JSONObject window = global.optJSONObject("window");
            if (window != null) {
                navigationBarTitle = window.optString("navigationBarTitleText", "");
                navigationBarColor = window.optString("navigationBarBackgroundColor");
                enablePullDownRefresh = window.optBoolean("enablePullDownRefresh", false);
                // Only the exact value "custom" turns on the custom navigation style.
                customNavigationStyle = "custom".equals(window.optString("navigationStyle"));
            }
        }

        if (tabBar) {
            JSONObject tabBarJson = app.optJSONObject("tabBar");
            if (tabBarJson != null) {
                // A position other than "top" or "bottom" keeps the bottom default.
                String position = tabBarJson.optString("position", "bottom");
                if (position.equals("top")) {
                    tabBarPosition = 1;
                } else if (position.equals("bottom")) {
                    tabBarPosition = 0;
                }
                JSONArray tabBarItemInfo = tabBarJson.optJSONArray("list");
                // A list with fewer than two entries is skipped entirely; for example three
                // entries where one has an empty pagePath give two items and a style.
                if (tabBarItemInfo != null && tabBarItemInfo.length() > 1) {
                    for (int i = 0; i < tabBarItemInfo.length(); i++) {
                        JSONObject item = tabBarItemInfo.optJSONObject(i);
                        if (item != null) {
                            TabItemConfig tabItemConfig = new TabItemConfig();
                            tabItemConfig.normalIcon = item.optString("iconData", "");
                            tabItemConfig.title = item.optString("text", "");
                            tabItemConfig.url = item.optString("pagePath", "");
                            // For example "pages/index" becomes "pages/index.html"; a path already
                            // ending in ".html" is kept.
                            if (!TextUtils.isEmpty(tabItemConfig.url) && !tabItemConfig.url.endsWith(".html")) {
                                tabItemConfig.url = tabItemConfig.url + ".html";
                            }
                            tabItemConfig.selectedIcon = item.optString("selectedIconData", "");
                            if (!TextUtils.isEmpty(tabItemConfig.url)) {
                                tabBarItems.add(tabItemConfig);
                            }
                        }
                    }
                }
                if (this.tabBarItems.size() > 1) {
                    this.tabBarStyle = new TabTextStyle();
                    this.tabBarStyle.backgroundColor = ColorUtils.normalizeColor(tabBarJson.optString("backgroundColor", "#ffffff"));
                    this.tabBarStyle.normalColor = ColorUtils.normalizeColor(tabBarJson.optString("color", "#dddddd"));
                    this.tabBarStyle.selectedColor = ColorUtils.normalizeColor(tabBarJson.optString("selectedColor", "#3cc51f"));
                    // The border style, defaulting to "black", is stored unnormalized in the field
                    // named selectedBackgroundColor.
                    this.tabBarStyle.selectedBackgroundColor = tabBarJson.optString("borderStyle", "black");
                }
            }
        }

    }

    public TabTextStyle getTabBarStyle() {
        return tabBarStyle;
    }

    public TabItemConfig getTabBarItem(int index) {
        // Only the upper bound is checked; an index past the end gives null.
        if (index >= tabBarItems.size()) {
            return null;
        }
        return tabBarItems.get(index);
    }

    public int getTabBarItemCount() {
        return tabBarItems.size();
    }

    public String getNavigationBarColor() {
        return navigationBarColor;
    }

    public int getTabBarPosition() {
        return tabBarPosition;
    }

    public boolean isCustomNavigationStyle() {
        return customNavigationStyle;
    }
}
