/*
 * Hosts a web page or a search for a keyword, watches the pages it loads for a docid value, and
 * turns APK links and downloads into app imports. When each page finishes loading, injected script
 * passes the body HTML back through the cla_obj bridge, and parseBaiduDocid stores the first
 * usable docid in the static currentBaiduDocid. APK links and download events go to parser, then
 * tryDownloadApk, which asks for confirmation off Wi-Fi and either queues a pending app or asks
 * ApiClient for app details through startDownload or startDownloadFeedPackage. Lifecycle callbacks
 * forward to the web wrapper and drive FloatWindowManager's window and timer.
 */
package c.l.a.views;

import IxdaLor.PowerSavingMonitor;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.JsBridgeConfig;
import IxdaLor.AgentWebCallbacks;
import IxdaLor.WebViewHolder;
import IxdaLor.WebSettingsFactory;
import IxdaLor.FloatWindowManager;
import IxdaLor.FlashToast;
import IxdaLor.AppListManager;
import IxdaLor.AppItem;
import IxdaLor.NetworkUtils;
import IxdaLor.StringUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import org.json.JSONObject;

public class AppBoxWebViewActivity extends AppBoxBaseActivity {
    /**
     * The from, packageName and keyWord values come from intent extras in onCreate; from equal to
     * feed switches both the back-key handling and the download path.
     */
    private static final String TAG = "FragmentSearch";
    private String keyWord = "";
    private String url;
    private String from = "";
    private String packageName = "";
    protected JsBridgeConfig mAgentWeb;
    private LinearLayout mLinearLayout;
    private TextView mTitleTextView;
    private AlertDialog mAlertDialog;

    /**
     * Static, so every instance of this activity shares these values; onCreate resets both to
     * null, so a new screen never starts with a docid left by an earlier one.
     */
    static String currentHtml = null;
    static String currentBaiduDocid = null;

    /**
     * Supplies the view tree the web wrapper uses: a TwinklingRefreshLayout inflated from
     * twk_webview with pure-scroll mode on, wrapping the WebView found by R.id.webView.
     */
    public class WebLayout implements WebViewHolder {
        private final TwinklingRefreshLayout mTwinklingRefreshLayout;
        private WebView mWebView = null;
        private Activity mActivity;

        public WebLayout(Activity activity) {
            this.mActivity = activity;
            mTwinklingRefreshLayout = (TwinklingRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.twk_webview, null);
            mTwinklingRefreshLayout.setPureScrollModeOn();
            mWebView = mTwinklingRefreshLayout.findViewById(R.id.webView);
        }

        @Override
        public ViewGroup getLayout() {
            return mTwinklingRefreshLayout;
        }

        @Override
        public WebView getWeb() {
            return mWebView;
        }

    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        // Runs the injected script for every finished page except .apk URLs, so currentBaiduDocid
        // is refreshed from the body HTML of each page the user visits.
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!url.endsWith(".apk")) {
                mAgentWeb.getWebCreator().loadUrl("javascript:window.cla_obj.showsrc(document.getElementsByTagName('body')[0].innerHTML);");
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = true;
            if (url.endsWith(".apk")) {
                parser(url);
                return ret;
            }
            try {
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    ret = false;
                }
            } catch (Exception e) {
                ret = false;
            }
            return ret;
        }


    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };


    /**
     * Mirrors each page title into the header text view, which onCreate clears first.
     */
    private AgentWebCallbacks.TitleCallback mCallback = new AgentWebCallbacks.TitleCallback() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mTitleTextView != null) {
                mTitleTextView.setText(title);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyWord = getIntent().getStringExtra("keyword");
        url = getIntent().getStringExtra("url");
        packageName = getIntent().getStringExtra("packageName");
        from = getIntent().getStringExtra("from");
        if (url == null) {
            url = "https://m.baidu.com/s?wd=" + Uri.encode(keyWord);
        }
        setContentView(R.layout.fragment_search);
        mLinearLayout = (LinearLayout) this.findViewById(R.id.container);
        mTitleTextView = findViewById(R.id.title);
        mTitleTextView.setText("");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Builds the web wrapper into the full-size container, attaching the title, chrome and
        // view clients, the custom WebLayout and the strict safety level, and starts loading url.
        mAgentWeb = JsBridgeConfig.with(this)
                .setContainer(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .ready()
                .setWebSettings(WebSettingsFactory.createDefault())
                .setWebCallback(mCallback)
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setSafetyLevel(JsBridgeConfig.SafetyLevel.strict)
                .setWebLayout(new WebLayout(this))
                .createAgentWeb()
                .ready()
                .go(url);
        // Downloads the WebView cannot show go through the same parser path as clicked APK links.
        mAgentWeb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                parser(url);
            }
        });
        // Registers the bridge that onPageFinished's script calls as window.cla_obj.showsrc.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("cla_obj", new InJavaScriptLocalObj());
        currentHtml = null;
        currentBaiduDocid = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches the web wrapper before the base activity sees it.
        mAgentWeb.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAgentWeb.getWebLifeCycle().onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (StringUtils.isDifferent(from, "feed")) {
            if (mAgentWeb.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pauses the web content before the activity pauses, then hides the floating window
        // registered under this component name.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
        FloatWindowManager.getInstance().hideWindow(getComponentName().toString());
    }

    @Override
    protected void onResume() {
        // Resumes the web content, then starts the floating-window timer for this component.
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
        FloatWindowManager.getInstance().startTimer(AppBoxApplication.getAppContext(), "c.l.a",getComponentName().toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing before adding means repeated onStart calls leave one registration, so the
        // attach and detach callbacks fire once each.
        this.getWindow().getDecorView().removeOnAttachStateChangeListener(listener);
        this.getWindow().getDecorView().addOnAttachStateChangeListener(listener);
    }

    /**
     * Builds the close-confirmation dialog on first use and reuses it; the negative button only
     * dismisses, the positive button dismisses and finishes the activity.
     */
    private void showDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(this)
                    .setMessage("您确定要关闭该页面吗?")
                    .setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mAlertDialog != null) {
                                mAlertDialog.dismiss();
                            }
                            finish();
                        }
                    }).create();
        }
        mAlertDialog.show();
    }


    /**
     * Ties the floating window to the decor view: attaching shows it, turns on power-saving
     * reporting and stops the timer; detaching dismisses the window for this component.
     */
    class DecorViewListener implements View.OnAttachStateChangeListener {

        @Override
        public void onViewAttachedToWindow(View v) {
            FloatWindowManager.getInstance().showWindow(AppBoxApplication.getAppContext(), AppBoxWebViewActivity.this);
            PowerSavingMonitor.shouldReport(true);
            FloatWindowManager.getInstance().stopTimer(AppBoxWebViewActivity.this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            FloatWindowManager.getInstance().dismissWindow(AppBoxWebViewActivity.this.getComponentName().toString());
        }
    }

    private DecorViewListener listener = new DecorViewListener();

    /**
     * Asks the server for app details by docid. A parsed AppItem is added to the other category
     * under lableName; a null item, a parse exception or a failed request instead records a
     * pending app keyed by the current milliseconds with the raw URL. Every outcome finishes the
     * activity.
     */
    private void startDownload(String baiduDocid, final String lableName, final String url) {
        ApiClient.getInstance().api.getDownloadInfo(baiduDocid, "baidu", url).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    AppItem result = AppItem.fromJson(data);
                    if (result != null) {
                        AppListManager.getInstance().addToOtherCategory(result, lableName);
                        finish();
                    } else {
                        AppListManager.getInstance().addPendingApp("" + System.currentTimeMillis(), lableName, url);
                        finish();
                    }

                } catch (Exception e) {
                    AppListManager.getInstance().addPendingApp("" + System.currentTimeMillis(), lableName, url);
                    finish();
                }
            }

            @Override
            public void OnFailed(int errorCode, String errorMsg) {
                AppListManager.getInstance().addPendingApp("" + System.currentTimeMillis(), lableName, url);
                finish();
            }
        });
    }

    /**
     * Looks the app up by package name for the feed case. On success the item is added, or queued
     * as pending when parsing yields null, and a toast confirms the import while the activity
     * stays open; an exception or failed request queues it as pending and finishes without a
     * toast.
     */
    private void startDownloadFeedPackage(String packageName, final String lableName, final String url) {
        ApiClient.getInstance().api.getFeedInfo(packageName, "baidu", "feed").enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    AppItem result = AppItem.fromJson(data);
                    if (result != null) {
                        AppListManager.getInstance().addToOtherCategory(result, lableName);
                        FlashToast.showImageToast("正在为您导入应用，稍后即可虚拟运行。", "已开始导入", 3000);
                    } else {
                        AppListManager.getInstance().addPendingApp("" + System.currentTimeMillis(), lableName, url);
                        FlashToast.showImageToast("正在为您导入应用，稍后即可虚拟运行。", "已开始导入", 3000);
                    }

                } catch (Exception e) {
                    AppListManager.getInstance().addPendingApp("" + System.currentTimeMillis(), lableName, url);
                    finish();
                }
            }

            @Override
            public void OnFailed(int errorCode, String errorMsg) {
                AppListManager.getInstance().addPendingApp("" + System.currentTimeMillis(), lableName, url);
                finish();
            }
        });
    }

    /**
     * Picks one of three paths: the feed lookup when a package name exists and from equals feed, a
     * direct pending entry when no docid is known, or the docid lookup otherwise. Off Wi-Fi each
     * path first shows a confirm dialog; only the right button continues, and cancelling leaves
     * the activity as it is.
     */
    private void tryDownloadApk(final String url, final String baiduDocid) {
        // Label is the current milliseconds plus .apk, for example 12345.apk; the same label is
        // used whichever path is taken.
        final String lableName = "" + System.currentTimeMillis() + ".apk";
        if (StringUtils.isNotEmpty(packageName) && StringUtils.isEqual(from, "feed")) {
            if (!NetworkUtils.isWifiConnected(this)) {
                DialogHelper.showLeftAndRightBtnDialog(this,
                        null, "当前正在使用流量，确定继续下载？",
                        "取消", "继续", R.drawable.download_apk,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                            }
                        },
                        new DialogHelper.DialogBtnClickListener() {
                            @Override
                            public void clickLeftBtn() {
                            }

                            @Override
                            public void clickRightBtn() {
                                startDownloadFeedPackage(packageName, lableName, url);
                            }
                        }
                );
            } else {
                startDownloadFeedPackage(packageName, lableName, url);
            }
        } else {
            if (StringUtils.isEmpty(baiduDocid)) {
                if (!NetworkUtils.isWifiConnected(this)) {
                    DialogHelper.showLeftAndRightBtnDialog(this,
                            null, "当前正在使用流量，确定继续下载？",
                            "取消", "继续", R.drawable.download_apk,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            },
                            new DialogHelper.DialogBtnClickListener() {
                                @Override
                                public void clickLeftBtn() {
                                }

                                @Override
                                public void clickRightBtn() {
                                    FlashToast.showImageToast("稍后可在应用墙末尾查看。", "正在导入应用", 3000);
                                    AppListManager.getInstance().addPendingApp("" + System.currentTimeMillis(), lableName, url);
                                    finish();
                                }
                            }
                    );
                } else {
                    FlashToast.showImageToast("稍后可在应用墙末尾查看。", "正在导入应用", 3000);
                    AppListManager.getInstance().addPendingApp("" + System.currentTimeMillis(), lableName, url);
                    finish();
                }
            } else {
                if (!NetworkUtils.isWifiConnected(this)) {
                    DialogHelper.showLeftAndRightBtnDialog(this,
                            null, "当前正在使用流量，确定继续下载？",
                            "取消", "继续", R.drawable.download_apk,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            },
                            new DialogHelper.DialogBtnClickListener() {
                                @Override
                                public void clickLeftBtn() {

                                }

                                @Override
                                public void clickRightBtn() {
                                    startDownload(baiduDocid, lableName, url);
                                }
                            }
                    );
                } else {
                    startDownload(baiduDocid, lableName, url);
                }
            }
        }
    }


    @Override
    protected String getPageId() {
        return null;
    }

    //在js中调用window.cla_obj.showsrc(...)，就会触发此方法。

    final class InJavaScriptLocalObj {
        /**
         * WebView calls bridge methods on its own background thread, so this parse and the write
         * to currentBaiduDocid happen off the main thread.
         */
        @android.webkit.JavascriptInterface
        public void showsrc(final String html) {
            // Lowercasing makes the docid= match case-insensitive, and the stored docid is
            // lowercase too.
            parseBaiduDocid(html.toLowerCase());
        }
    }


    /**
     * Scans for docid= and takes the text up to the nearer of the next & or double quote. Example:
     * x?docid=ab12&n=1" yields ab12, and x?docid=ab12" yields ab12. A value must be 1 to 63
     * characters; otherwise the scan resumes after that match. Only matches after index 0 count,
     * and when no value is found currentBaiduDocid becomes null.
     */
    protected void parseBaiduDocid(String html) {
        String baiduDocid = null;
        int offsetStart = 0;
        int offsetEnd = 0;
        while (true) {
            offsetStart = html.indexOf("docid=", offsetStart);
            if (offsetStart > 0) {
                offsetStart += "docid=".length();
                int endOffSet1 = html.indexOf("&", offsetStart);
                int endOffSet2 = html.indexOf("\"", offsetStart);

                // Both end searches start past docid=, so a found index is always positive; this
                // turns a missing & into -1 for the comparison below.
                if (endOffSet1 <= 0) {
                    endOffSet1 = -1;
                }

                // Uses the & position when there is no quote or the & comes first; when neither
                // exists offsetEnd is -1 and the length check rejects it.
                if (endOffSet2 <= 0 || (endOffSet1 > 0 && endOffSet2 >= endOffSet1)) {
                    offsetEnd = endOffSet1;
                } else {
                    offsetEnd = endOffSet2;
                }

                if (offsetEnd > offsetStart && offsetEnd - offsetStart < 64) {
                    baiduDocid = html.substring(offsetStart, offsetEnd);
                    break;
                }
            } else {
                break;
            }
        }
        currentBaiduDocid = baiduDocid;
    }

    /**
     * A docid seen on the current page wins; only when none is known is the link URL itself
     * scanned, which also updates currentBaiduDocid.
     */
    protected void parser(String url) {
        if (currentBaiduDocid == null) {
            parseBaiduDocid(url);
        }
        tryDownloadApk(url, currentBaiduDocid);
    }


}
