package c.l.a.views.x5webkit;

import android.content.Context;

/**
 * 游戏收益明细的网页
 */
public class X5GameIncomeActivity extends X5WebViewActivity {

    public static void startWebViewActivity(Context context, String url) {
        startWebViewActivity(context, url, null);
    }

    public static void startWebViewActivity(Context context, String url, StartPreCall startPreCall) {
        start(context, X5GameIncomeActivity.class, url, startPreCall);
    }
}
