package c.l.a.views;

import android.os.Bundle;

import c.l.a.views.x5webkit.X5WebViewActivity;

/**
 * 横屏小游戏的网页，悬浮窗按游戏模块处理
 */
public class MinGameLandscapeX5Activity extends X5WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isGameModule(true);
    }
}
