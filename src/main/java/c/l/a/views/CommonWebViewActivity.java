/*
 * Shows a web page whose address comes from the launching intent's "url" extra, beneath a title
 * bar and a back button that finishes the screen. The page is built through a JsBridgeConfig
 * builder chain. WebLayout supplies the WebView wrapped in a refresh layout, and a title callback
 * copies each page title into the bar. Links starting with "http" load in place, and any other
 * scheme is handed to a VIEW intent. Page script gets one bridge object whose single method opens
 * AppShareActivity.
 */
package c.l.a.views;

import IxdaLor.AgentWebCallbacks;
import IxdaLor.JsBridgeConfig;
import IxdaLor.WebSettingsFactory;
import IxdaLor.WebViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.a.R;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class CommonWebViewActivity extends AppBoxBaseActivity {
    /**
     * Overwritten in onCreate with the "url" extra, which is null when the intent carries no such
     * extra.
     */
    private String url = "";
    private WebViewClient mWebViewClient = new WebViewClient() {
        public void onPageFinished(WebView webView, String url) {
        }

        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        }

        // Returning false lets the WebView load the address itself; the "http" prefix also matches
        // https. For other schemes, true is returned even when no app accepts the intent, because
        // that exception is swallowed, so the WebView never tries them. A null url throws at
        // startsWith, and the outer catch then returns false.
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean handled = false;
            try {
                if (url.startsWith("http")) {
                    return false;
                }
                // Non-http schemes are handed to other apps
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK and clears the
                    // task the target activity is started into.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    CommonWebViewActivity.this.startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            } catch (Exception e2) {
                return handled;
            }
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView webView, int newProgress) {
        }
    };
    private TextView mTitleTextView;
    private LinearLayout mLinearLayout;
    protected JsBridgeConfig mAgentWeb;
    private AgentWebCallbacks.TitleCallback mCallback;

    public CommonWebViewActivity() {
        // The null check covers titles that arrive before onCreate has looked up the title view.
        this.mCallback = new AgentWebCallbacks.TitleCallback() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                if (CommonWebViewActivity.this.mTitleTextView != null) {
                    CommonWebViewActivity.this.mTitleTextView.setText(title);
                }
            }
        };
    }

    /**
     * Returns null here; being protected, a subclass may supply its own id.
     */
    protected String getPageId() {
        return null;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.url = this.getIntent().getStringExtra("url");
        // The fragment_search layout must contain the container, title and back ids, or the
        // following lookups fail with a null view.
        this.setContentView(R.layout.fragment_search);
        this.mLinearLayout = (LinearLayout) this.findViewById(R.id.container);
        this.mTitleTextView = (TextView) this.findViewById(R.id.title);
        this.mTitleTextView.setText("");
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonWebViewActivity.this.finish();
            }
        });
        // The clients and the title callback are field values, so they exist before this chain
        // runs. The container gets MATCH_PARENT in both directions, and go starts loading
        // this.url.
        this.mAgentWeb = JsBridgeConfig.with(this).setContainer(this.mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator().ready().setWebSettings(WebSettingsFactory.createDefault())
                .setWebCallback(this.mCallback).setWebChromeClient(this.mWebChromeClient).setWebViewClient(this.mWebViewClient).setSafetyLevel(JsBridgeConfig.SafetyLevel.strict)
                .setWebLayout(new WebLayout(this)).createAgentWeb().ready().go(this.url);
        // Registered after go(url) has been called; page script calls gotoShareActivity through
        // this name.
        this.mAgentWeb.getJsInterfaceHolder().addJavaObject("JSObj", new InJavaScriptLocalObj());
    }

    /**
     * Gives the builder a refresh layout as the outer view, with the WebView found inside it,
     * instead of a bare WebView.
     */
    public class WebLayout implements WebViewHolder {
        private WebView mWebView;
        private final TwinklingRefreshLayout mTwinklingRefreshLayout;

        public WebLayout(Activity activity) {
            super();
            this.mWebView = null;
            // Inflated with no parent, so the layout gets its real layout params only when the
            // builder adds it to the container.
            this.mTwinklingRefreshLayout = (TwinklingRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.twk_webview, null);
            this.mTwinklingRefreshLayout.setPureScrollModeOn();
            this.mWebView = (WebView) this.mTwinklingRefreshLayout.findViewById(R.id.webView);
        }

        public ViewGroup getLayout() {
            return this.mTwinklingRefreshLayout;
        }

        public WebView getWeb() {
            return this.mWebView;
        }
    }

    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void gotoShareActivity() {
            CommonWebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    CommonWebViewActivity.this.startActivity(new Intent(CommonWebViewActivity.this, AppShareActivity.class));
                }
            });
        }
    }

}
