package c.l.a.views.x5webkit;

import IxdaLor.CustomerServiceChat;
import IxdaLor.UserInfoListener;
import IxdaLor.UserManager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;
import c.l.a.views.FloatWindowFragment;

import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 网页容器fragment：加载参数url，带标题栏
 */
public abstract class X5WebViewFragment extends FloatWindowFragment implements UserInfoListener {
    protected View title_bar;
    protected View title_bar_new;
    protected WebView webView;
    protected String url;
    protected String is_game;
    private boolean loggedIn;
    private CustomerServiceChat jsBridge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            is_game = args.getString("is_game");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_x5_webview, container, false);
        title_bar = view.findViewById(R.id.title_bar);
        title_bar_new = view.findViewById(R.id.title_bar_new);
        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        jsBridge = new CustomerServiceChat(getActivity(), webView);
        jsBridge.setUserInfoListener(this);
        webView.addJavascriptInterface(jsBridge, "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {
                // 网页接口只给起始网址的站点
                X5WebViewActivity.bridgeFor(webView, jsBridge, url, pageUrl);
                return false;
            }
        });
        loggedIn = UserManager.getInstance().isLogin();
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    /**
     * 登录状态变化后重新加载页面，让页面拿到新的用户信息
     */
    public void registerUserInfoListener() {
        boolean login = UserManager.getInstance().isLogin();
        if (login != loggedIn && webView != null && url != null) {
            loggedIn = login;
            X5WebViewActivity.bridgeFor(webView, jsBridge, url, url);
            webView.loadUrl(url);
        }
    }

    public void unRegisterUserInfoListener() {
        // 只在 registerUserInfoListener 时比对登录状态，没有要撤销的
    }

    public void setTitleImageVisible(boolean visible) {
        title_bar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 网页有历史时返回上一页
     */
    public boolean BackPressed() {
        if (webView != null && webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            X5WebViewActivity.bridgeFor(webView, jsBridge, url, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }
}
