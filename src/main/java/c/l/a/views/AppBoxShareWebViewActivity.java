/*
 * Hosts a web page in an embedded WebView and lets the page's script start a group-sending flow.
 * onCreate adds a login flag to the incoming url, builds the web container with the client, chrome
 * client and title callback defined here, and registers InJavaScriptLocalObj as JSObj. When the
 * page calls showGroupSendingDialog, the SMS text is stored in the shared sms_desc field and a
 * dialog offers two routes: an external app's mass-send screen with text on the clipboard, or an
 * SMS composer. The SMS route goes through the permissions dispatcher to readContacts, whose async
 * query fills uriStr with phone numbers before the composer opens with sms_desc as its body.
 */
package c.l.a.views;

import IxdaLor.MassSendHelper;
import IxdaLor.StatsReporter;
import IxdaLor.AgentWebCallbacks;
import IxdaLor.JsBridgeConfig;
import IxdaLor.PermissionRequest;
import IxdaLor.WebSettingsFactory;
import IxdaLor.WebViewHolder;

import android.Manifest;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.customviews.DialogHelper;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class AppBoxShareWebViewActivity extends AppBoxBaseActivity {

    public static final String from_feed = "from_feed";
    public static final String from_redpacket_list = "from_redpacket_list";
    protected JsBridgeConfig mAgentWeb;
    private TextView mTitleTextView;
    /**
     * Filled from the "url" extra in onCreate, then suffixed with the login flag before loading.
     */
    private String url = "";
    /**
     * Written by the JavaScript bridge and read when the SMS composer opens, so the page must call
     * showGroupSendingDialog before the contact query completes for the body to carry text.
     */
    private String sms_desc = "";
    private static final String TAG = "AppBoxShareWebViewActivity";
    private LinearLayout mLinearLayout;
    /**
     * Builds up as "smsto:" followed by each accepted number and a ";"; it is reset at every query
     * completion, and a value of only "smsto:" means no number was added.
     */
    private String uriStr = "smsto:";
    /**
     * 非 http 开头的链接交给系统处理
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        /**
         * 在开始加载网页时会回调
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，则返回true,
         * 不接管则返回false
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String uri) {
            // A prefix test, so "https" links also count as http and stay in the WebView; a null
            // uri throws here and returns false.
            boolean isHttp = false;
            try {
                isHttp = uri.startsWith("http");
            } catch (Exception e) {
                return false;
            }
            if (!isHttp) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(uri));
                    // Starts the handler in a new task and clears any existing task for it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppBoxShareWebViewActivity.this.startActivity(intent);
                    // Returning true stops the WebView from trying to load a scheme it cannot
                    // render.
                    return true;
                } catch (Exception e) {
                    /**
                     * 防止Crash 如果手机上没有安装处理某个Scheme开头的URL的APP
                     * 会导致crash，所以这里要try-catch一下
                     */
                    return true;
                }
            }
            // http(s) links are loaded by the WebView itself.
            return false;
        }
    };
    /**
     * Replaced with a new handler on each readContacts call.
     */
    private PhoneNumAsyncQueryHandler asyncQueryHandler;


    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }
    };

    /**
     * 网页加载标题通知
     */
    private AgentWebCallbacks.TitleCallback mCallback = new AgentWebCallbacks.TitleCallback() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (null != mTitleTextView) {
                mTitleTextView.setText(title);
            }
        }
    };

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        if (MassSendHelper.isWeixinLoggedIn()) {
            url += "&appbox_wx_login=1";
        } else {
            url += "&appbox_wx_login=0";
        }
        // The layout must supply the container, title and back views looked up below.
        setContentView(R.layout.fragment_search);
        mLinearLayout = (LinearLayout) findViewById(R.id.container);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText("");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The chain hands the callbacks defined above and WebLayout to the container placed in
        // mLinearLayout, and ends by loading url.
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
                .ready().go(url);

        // Registered after the container is built; the page reaches the bridge as
        // JSObj.showGroupSendingDialog.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("JSObj", new InJavaScriptLocalObj());

        // Reports the page view labelled with the "from" extra.
        StatsReporter.reportLabelEvent("show_share_webview_page", getIntent() != null ? getIntent().getStringExtra("from") : "", null);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards grant results to the dispatcher that guards the SMS route's contact read.
        AppBoxShareWebViewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Checks the permission itself: with it, starts the async phone query; without it, only shows
     * a toast.
     */
    void readContacts() {
        int hasREAD_CONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (hasREAD_CONTACTS == PackageManager.PERMISSION_GRANTED) {
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // onQueryComplete reads columns by position (1 name, 2 number, 3 sort key, 4 contact
            // id, 5 photo id, 6 lookup key), so this order must not change.
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
            };
            asyncQueryHandler = new PhoneNumAsyncQueryHandler(getContentResolver());
            // Token 0 and a null cookie, no selection, sorted by the localized sort key ascending.
            asyncQueryHandler.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppBoxShareWebViewActivity.this, "无读取通讯录权限，请开启后再试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Proceeds straight to the system prompt without showing any rationale.
     */
    void readContactsShowRationale(PermissionRequest request) {
        request.proceed();
    }

    void readContactsOnPermissionDenied() {

    }

    void readContactsOnNeverAskAgain() {

    }

    class PhoneNumAsyncQueryHandler extends AsyncQueryHandler {

        public PhoneNumAsyncQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Reset so a repeated query does not append to the previous list.
            uriStr = "smsto:";
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    // 跳过过短的号码以及以 0、10 开头的号码
                    if (number.length() < 11 || number.startsWith("0") || number.startsWith("10")) {
                        continue;
                    }
                    // Two kept numbers a and b give "smsto:a;b;", with a trailing separator.
                    uriStr += number + ";";
                    String sortKey = cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    Long photoId = cursor.getLong(5);
                    String lookUpKey = cursor.getString(6);

                }
            }
            if (cursor != null) {
                // Closed before the UI step, which uses only the built string.
                cursor.close();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Equal only when the cursor was null or empty or every number was filtered
                    // out.
                    if (TextUtils.equals("smsto:",uriStr)){
                        Toast.makeText(AppBoxShareWebViewActivity.this, "无读取通讯录权限，请开启后再试", Toast.LENGTH_SHORT).show();
                    }else{
                        Uri myUri = Uri.parse(uriStr);
                        Intent intent = new Intent(Intent.ACTION_SENDTO,myUri);
                        // Carries the text from the last bridge call, or "" if the page never
                        // called it.
                        intent.putExtra("sms_body",sms_desc);
                        startActivity(intent);
                    }

                }
            });

            super.onQueryComplete(token, cookie, cursor);
        }


    }

    /**
     * Supplies the container with its view tree: a refresh layout inflated from twk_webview,
     * switched to its pure scroll mode, wrapping the WebView.
     */
    public class WebLayout implements WebViewHolder {

        private final TwinklingRefreshLayout mTwinklingRefreshLayout;
        private WebView mWebView = null;


        public WebLayout(final Activity activity) {
            mTwinklingRefreshLayout = (TwinklingRefreshLayout) LayoutInflater.from(activity).inflate(R.layout.twk_webview, null);
            mTwinklingRefreshLayout.setPureScrollModeOn();
            // twk_webview must contain a WebView with id webView, or getWeb returns null.
            mWebView = (WebView) mTwinklingRefreshLayout.findViewById(R.id.webView);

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

    /**
     * Bridge methods run on a WebView background thread, so UI work is posted with runOnUiThread.
     */
    final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showGroupSendingDialog(final String desc, final String wx_desc, String sms_desc, final boolean show_wx_btn) {
            // Stored before the dialog so the SMS route can later read it.
            AppBoxShareWebViewActivity.this.sms_desc = sms_desc;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // desc is shown under a fixed prefix; show_wx_btn is passed on to the dialog.
                    DialogHelper.selectGroupSendingType(AppBoxShareWebViewActivity.this, show_wx_btn, "你的朋友会收到：\n" + desc, new DialogHelper.DoubleBtnVerticalClickListener() {
                        @Override
                        public void clickTopBtn() {
                            Map<String, String> params = new HashMap<>();
                            // Records the login state as "true" or "false".
                            params.put("wx_login", "" + MassSendHelper.isWeixinLoggedIn());
                            StatsReporter.reportEventAll("share_group_sending_wx_special", "c.l.a", "", params);
                            if (MassSendHelper.isWeixinLoggedIn()) {
                                // Logged in: the sender status is reset, then the external app's
                                // mass-send screen is opened by explicit component in a new task.
                                MassSendHelper.resetSenderStatus();
                                Intent intent = new Intent();
                                ComponentName cmp = new ComponentName("com.tencent.mm",
                                        "com.tencent.mm.plugin.masssend.ui.MassSendSelectContactUI");
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivityForResult(intent, 0);
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // Copies the text so the user can paste it into the external
                                // screen.
                                cmb.setText(wx_desc);
                                Toast.makeText(AppBoxShareWebViewActivity.this, "群发文案"
                                        + getString(R.string.copy_to_clip), Toast.LENGTH_SHORT).show();
                            } else {
                                // Not logged in: opens the tutorial page with the same text.
                                Intent intent = new Intent(AppBoxShareWebViewActivity.this, WXGroupSendingTutorialActivity.class);
                                intent.putExtra("wx_group_send_desc", wx_desc);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void clickBottomBtn() {
                            StatsReporter.reportEventAll("share_group_sending_sms_special", "c.l.a", "", null);
                            // Goes through the dispatcher so the contacts permission is requested
                            // before readContacts runs.
                            AppBoxShareWebViewActivityPermissionsDispatcher.readContactsWithCheck(AppBoxShareWebViewActivity.this);
                        }
                    });
                }
            });
        }
    }
}
