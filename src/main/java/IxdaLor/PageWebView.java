package IxdaLor;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

/**
 * 页面 WebView：显示小程序包里的一个页面，持有页面的 JsApi 通道和原生组件层
 */
public class PageWebView extends AppWebView {

    String pagePath;
    private JsBridge jsBridge;
    private NativeViewManager nativeDeck;

    public PageWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Files the page names relative to its base address are read from the mini-app package.
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (interfaceManager == null || !url.startsWith(baseUrl())) {
                    return super.shouldInterceptRequest(view, url);
                }
                String path = "/" + url.substring(baseUrl().length());
                if (!interfaceManager.getAppInfo().containsPage(path)) {
                    return super.shouldInterceptRequest(view, url);
                }
                return new WebResourceResponse(MimeTypeUtil.getMimeType(path), "utf-8",
                        new ByteArrayInputStream(interfaceManager.getAppInfo().readPage(path)));
            }
        });
        jsBridge = new JsBridge(this);
        addJavascriptInterface(jsBridge, "WeixinJSCore");
        nativeDeck = new NativeViewManager(context, this);
        // The native components lie over the page: one layer follows the page scroll, one stays.
        addView(nativeDeck.getContentLayer(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(nativeDeck.getFixedLayer(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    nativeDeck.setScroll(scrollX, scrollY);
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        nativeDeck.onConfigurationChanged(newConfig);
    }

    public void attachInterfaceManager(InterfaceManager manager) {
        interfaceManager = manager;
    }

    @Override
    public JsBridge getWeixinJSCore() {
        return jsBridge;
    }

    public NativeViewManager getNativeDeck() {
        return nativeDeck;
    }

    public ServiceWebView getServiceWebView() {
        return interfaceManager.getConfig().getServiceWebView();
    }

    public JSONObject getPageConfig() {
        return interfaceManager.getAppInfo().getPageConfig(pagePath);
    }

    public void setEnablePullDownRefresh(boolean enable) {
        interfaceManager.getViewManager().setRefreshEnable(enable);
    }

    public int getCurrentPageScrollY() {
        return getWebScrollY();
    }

    public String getPagePath() {
        return pagePath;
    }

    /**
     * A page that has been loaded can be forwarded.
     */
    public boolean isCanShare() {
        return pagePath != null;
    }

    /**
     * Takes a back press within the page's own history: goes back and returns true when it has one.
     */
    public boolean canScroll() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    private String baseUrl() {
        return "file:///" + getAppId() + "/";
    }

    /**
     * Shows the package file at pagePath (with or without a query) and reports this view's index
     * once the content is handed to the web view.
     */
    public void loadPage(final String pagePath, final ValueCallback<Integer> callback) {
        this.pagePath = pagePath;
        int query = pagePath.indexOf('?');
        String file = query > 0 ? pagePath.substring(0, query) : pagePath;
        String html = new String(interfaceManager.getAppInfo().readPage(file.startsWith("/") ? file : "/" + file));
        loadDataWithBaseURL(baseUrl(), html, "text/html", "utf-8", null);
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onReceiveValue(getIndex());
                }
            }
        });
    }
}
