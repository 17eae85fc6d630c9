package c.l.a.views.x5webkit;

import android.content.Context;

/**
 * 搜索结果的网页
 */
public class SearchWebViewActivity extends X5WebViewActivity {

    public static void startWebViewActivity(Context context, String url, StartPreCall startPreCall) {
        start(context, SearchWebViewActivity.class, url, startPreCall);
    }
}
