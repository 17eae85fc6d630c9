package c.l.a.saisai.activity;

import IxdaLor.AdController;
import IxdaLor.GameJsBridge;
import IxdaLor.ImageLoader2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

/**
 * 比赛游戏页：在网页中打开游戏地址，游戏通过GameJsBridge取房间、用户信息
 */
public class PlayGameActivity extends AppBoxBaseActivity implements AdController.RewardListener {

    private WebView webView;

    public static void start(Context context, String gameUrl, String token, String gameCover, String gameName,
                             String type, String gameId, String roomId, String from) {
        context.startActivity(new Intent(context, PlayGameActivity.class)
                .putExtra("GAME_URL", gameUrl)
                .putExtra("TOKEN", token)
                .putExtra("GAME_COVER", gameCover)
                .putExtra("GAME_NAME", gameName)
                .putExtra("GAME_TYPE", type)
                .putExtra("GAME_ID", gameId)
                .putExtra("ROOM_ID", roomId)
                .putExtra("local_click_from", from));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saisai_activity_play_game);
        Intent intent = getIntent();
        // 游戏加载完之前显示封面和进度
        final ImageView cover = findViewById(R.id.iv_game_cover);
        final ProgressBar progressBar = findViewById(R.id.pb_game_progress);
        ImageLoader2.load(cover, intent.getStringExtra("GAME_COVER"));
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new GameJsBridge(webView, intent.getStringExtra("TOKEN"),
                intent.getStringExtra("GAME_TYPE"), intent.getStringExtra("GAME_NAME"), intent.getStringExtra("ROOM_ID"),
                intent.getStringExtra("GAME_ID"), this, this, new GameJsBridge.ProgressListener() {
            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        if (progress >= 100) {
                            cover.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }), "android");
        String url = intent.getStringExtra("GAME_URL");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void loadJs(final String function, String adType) {
        final String js = "javascript:try{window." + function + "(" + JSONObject.quote(String.valueOf(adType)) + ")}catch(e){console.warn(e)}";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    @Override
    public void pullupRewardedVideoSuccessed(String adType) {
    }

    @Override
    public void onError(String adType) {
        loadJs("WatchAwardedVideoFailed", adType);
    }

    @Override
    public void onReward(String adType) {
        loadJs("WatchAwardedVideoSuccessed", adType);
    }

    @Override
    public void onClose(String adType, String data) {
        loadJs("WatchAwardedVideoClosed", adType);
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
