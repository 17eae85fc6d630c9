package c.l.a.saisai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

/**
 * 比赛游戏页：在网页中打开游戏地址
 */
public class PlayGameActivity extends AppBoxBaseActivity {

    private WebView webView;

    public static void start(Context context, String gameUrl, String token, String gameCover, String gameName,
                             String type, String gameId, String roomId, String from) {
        context.startActivity(new Intent(context, PlayGameActivity.class)
                .putExtra("GAME_URL", gameUrl)
                .putExtra("GAME_ID", gameId)
                .putExtra("ROOM_ID", roomId)
                .putExtra("local_click_from", from));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saisai_activity_play_game);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("GAME_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "p_play_game";
    }
}
