// Stand-in for the AgentWeb library's AgentWeb class (com.just.agentweb, served by no registry
// here), under the name the web pages import: it puts the page's web layout (or a plain
// android.webkit.WebView) into the given container, applies the settings, the clients and the
// title callback, shows a progress bar, registers the page's JS objects through SafeJsBridge and
// loads the URL.
package IxdaLor;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class JsBridgeConfig {

    public enum SafetyLevel {
        normal, strict
    }

    private final Builder builder;
    private final WebView webView;
    private final JsInterfaces jsInterfaces;
    private final WebLifeCycle webLifeCycle = new WebLifeCycle();

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    private JsBridgeConfig(Builder builder) {
        this.builder = builder;
        View content;
        if (builder.webLayout != null) {
            webView = builder.webLayout.getWeb();
            content = builder.webLayout.getLayout();
        } else {
            webView = new WebView(builder.activity);
            content = webView;
        }
        if (builder.webSettings != null) {
            builder.webSettings.apply(webView);
        }
        final ProgressBar indicator;
        if (builder.defaultIndicator) {
            indicator = new ProgressBar(builder.activity, null, android.R.attr.progressBarStyleHorizontal);
            indicator.setMax(100);
            builder.container.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 6));
        } else {
            indicator = null;
        }
        builder.container.addView(content, builder.layoutParams);
        webView.setWebViewClient(builder.webViewClient != null ? builder.webViewClient : new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (indicator != null) {
                    indicator.setProgress(newProgress);
                    indicator.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                }
                if (JsBridgeConfig.this.builder.webChromeClient != null) {
                    JsBridgeConfig.this.builder.webChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (JsBridgeConfig.this.builder.titleCallback != null) {
                    JsBridgeConfig.this.builder.titleCallback.onReceivedTitle(view, title);
                }
                if (JsBridgeConfig.this.builder.webChromeClient != null) {
                    JsBridgeConfig.this.builder.webChromeClient.onReceivedTitle(view, title);
                }
            }
        });
        jsInterfaces = new JsInterfaces(webView, builder.safetyLevel);
    }

    public JsBridgeConfig ready() {
        return this;
    }

    public JsBridgeConfig go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public WebView getWebCreator() {
        return webView;
    }

    public JsBridgeContract getJsInterfaceHolder() {
        return jsInterfaces;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    /** This stand-in opens no file chooser, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Back goes back in the page's history while there is one. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public class WebLifeCycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    static class JsInterfaces extends SafeJsBridge {
        private final WebView webView;

        JsInterfaces(WebView webView, SafetyLevel level) {
            super(level);
            this.webView = webView;
        }

        @Override
        public JsBridgeContract addJavaObject(String name, Object object) {
            if (isBridgeAllowed() && hasJsInterfaceMethods(object)) {
                webView.addJavascriptInterface(object, name);
            }
            return this;
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup container;
        private ViewGroup.LayoutParams layoutParams;
        private boolean defaultIndicator;
        private WebSettingsFactory webSettings;
        private AgentWebCallbacks.TitleCallback titleCallback;
        private WebChromeClient webChromeClient;
        private WebViewClient webViewClient;
        private SafetyLevel safetyLevel = SafetyLevel.normal;
        private WebViewHolder webLayout;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContainer(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
            this.container = container;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator() {
            defaultIndicator = true;
            return this;
        }

        public Builder ready() {
            return this;
        }

        public Builder setWebSettings(WebSettingsFactory webSettings) {
            this.webSettings = webSettings;
            return this;
        }

        public Builder setWebCallback(AgentWebCallbacks.TitleCallback titleCallback) {
            this.titleCallback = titleCallback;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder setSafetyLevel(SafetyLevel safetyLevel) {
            this.safetyLevel = safetyLevel;
            return this;
        }

        public Builder setWebLayout(WebViewHolder webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public JsBridgeConfig createAgentWeb() {
            return new JsBridgeConfig(this);
        }
    }
}
