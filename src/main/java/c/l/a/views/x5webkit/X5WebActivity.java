package c.l.a.views.x5webkit;

import android.content.Context;

/**
 * 用户协议、隐私政策的网页
 */
public class X5WebActivity extends X5WebViewActivity {

    public static void startWebViewActivity(Context context, String url) {
        start(context, X5WebActivity.class, url, null);
    }
}
