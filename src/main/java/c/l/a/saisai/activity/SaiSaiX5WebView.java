/*
 * Wraps the imported SDK's WebView so that a WebProgressView fills the view and follows page-load
 * progress. Callers construct it and then call setupWebView with a user agent and referer, which
 * installs the clients and settings. Until that call the chrome client is not attached, so
 * progress reaches the overlay only through setProgress.
 */
package c.l.a.saisai.activity;

import IxdaLor.WebProgressView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SaiSaiX5WebView extends WebView{
    Context context;
    /**
     * Loads every navigated URL into this same view and returns true, so links stay inside it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };
    /**
     * Passes each progress value to the overlay; unlike setProgress it never calls complete.
     */
    private final WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressView.setProgress(newProgress);
        }
    };
    private WebProgressView progressView;
    
    @SuppressLint("SetJavaScriptEnabled")
    public SaiSaiX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        progressView = new WebProgressView(context);
        // Setting any listener, even an empty one, makes the overlay clickable, so it takes taps
        // itself.
        progressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        progressView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added as a child sized to match the parent, so the overlay covers the whole web area.
        addView(progressView);
    }
    public SaiSaiX5WebView(Context context) {
        this(context, null);
    }

    public void setupWebView(String ua, String referer){
        if (progressView!=null)
            progressView.setup(ua, referer);
        setWebViewClient(webViewClient);
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);//启用Javascript
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        //设置启用缓存
        webSettings.setAppCacheEnabled(true);
        //设置是否开启DOM存储
        webSettings.setDomStorageEnabled(true);
        //开启地理位置定位
        webSettings.setGeolocationEnabled(true);
        //设置最大缓存大小
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 设置 DOM storage API 是否可用
        webSettings.setDomStorageEnabled(true);
        // 启动数据库
        webSettings.setDatabaseEnabled(true);
        // 设置数据库路径
        String databasePath = context.getFilesDir().getAbsolutePath()
                + "ss_games";
        webSettings.setDatabasePath(databasePath);
        // 设置 Application Caches 缓存目录
        webSettings.setAppCachePath(databasePath);
        // 设置开启缓存 API
        webSettings.setAppCacheEnabled(true);

        setWebChromeClient(chromeClient);
    }

    /**
     * Updates the overlay and, at 100 or above, also calls complete on it.
     */
    public void setProgress(int i){
        progressView.setProgress(i);
        if (i>=100)
            progressView.complete();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }
}
