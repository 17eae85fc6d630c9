package c.l.a.views.x5webkit;

import android.content.Context;
import android.os.Bundle;

/**
 * 游戏模块的网页，悬浮窗按游戏模块处理
 */
public class GameModuleX5WebViewActivity extends X5WebViewActivity {

    public static void startWebViewActivity(Context context, String url, StartPreCall startPreCall) {
        start(context, GameModuleX5WebViewActivity.class, url, startPreCall);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGameModule(true);
    }
}
