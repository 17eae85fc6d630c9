package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.HashMap;

import c.l.a.views.x5webkit.X5WebViewActivity;

/**
 * 导航入口点击：有链接时打开网页，否则切到入口类型对应的首页页签
 */
public class BannerClickHandler {

    public static void handleClick(FeedNavigationManager.NavigationItem item, Context context, int position, String from) {
        if (item == null || context == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("name", item.name);
        params.put("position", String.valueOf(position));
        params.put("from", from);
        EventTracker.onEvent("u_click_navigation", params);
        if (!TextUtils.isEmpty(item.url)) {
            X5WebViewActivity.startWebViewActivity(context, item.url);
        } else if (!TextUtils.isEmpty(item.type)) {
            Intent intent = new Intent();
            intent.setAction("action_novice_home_select_page");
            intent.putExtra("reason", item.type);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
