package c.l.a.views.x5webkit;

import IxdaLor.CustomerServiceChat;
import IxdaLor.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppShareBaseActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import okio.BufferedSink;
import okio.Okio;

/**
 * 网页容器activity：加载intent里的url，带标题栏和分享按钮
 */
public class X5WebViewActivity extends AppShareBaseActivity {

    /**
     * 上传图片压缩后存放的目录
     */
    public static String tagetPathHost = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AppBox_Cache";

    protected WebView mWebView;
    /**
     * 网页调用客户端功能的接口
     */
    protected CustomerServiceChat jsBridge;
    /**
     * 以android注册给网页的接口，只给起始网址的站点
     */
    protected Object jsInterface;
    protected TextView titleText;
    protected View shareBtn;
    protected String url;
    /**
     * 网页里打开的应用在插件外运行
     */
    protected boolean installToOutSide;
    /**
     * 非http的链接交给系统打开
     */
    private boolean schemeSupport;
    private final Handler handler = new Handler();

    /**
     * 启动前给intent添加参数
     */
    public interface StartPreCall {
        void callIntent(Intent intent);
    }

    public static void startWebViewActivity(Context context, String url) {
        startWebViewActivity(context, url, null);
    }

    public static void startWebViewActivity(Context context, String url, StartPreCall startPreCall) {
        start(context, X5WebViewActivity.class, url, startPreCall);
    }

    protected static void start(Context context, Class<? extends X5WebViewActivity> cls, String url, StartPreCall startPreCall) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (startPreCall != null) {
            startPreCall.callIntent(intent);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x5_webview_activity);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        installToOutSide = intent.getBooleanExtra("installToOutSide", false);
        schemeSupport = intent.getBooleanExtra("schemeSupport", false);
        // 带频道的页面计阅读时长
        String channelType = intent.getStringExtra("channel_type");
        if (StringUtils.isNotBlank(channelType)) {
            setChannel_type(channelType);
            setShowReadFloatWindow(true);
        }

        titleText = (TextView) findViewById(R.id.title_text);
        shareBtn = findViewById(R.id.share);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        jsBridge = new CustomerServiceChat(this, mWebView, intent.getStringExtra("local_click_from"));
        jsInterface = jsBridge;
        mWebView.addJavascriptInterface(jsBridge, "android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    bridgeFor(mWebView, jsInterface, X5WebViewActivity.this.url, url);
                    return false;
                }
                if (schemeSupport) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }
        });

        // delayTime：页面切换动画结束后再加载
        int delayTime = intent.getIntExtra("delayTime", 0);
        if (url != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            }, delayTime);
        }
    }

    @Override
    protected String getPageId() {
        return "p_webview";
    }

    @Override
    protected HashMap<String, String> getParams_2() {
        HashMap<String, String> map = new HashMap<>();
        String localClickFrom = getIntent().getStringExtra(key_extra_scene_info);
        if (localClickFrom != null) {
            map.put(key_extra_scene_info, localClickFrom);
        }
        return map;
    }

    /**
     * 跳到别的站点时收回网页接口，回到起始网址的站点时再给
     */
    static void bridgeFor(WebView webView, Object bridge, String startUrl, String pageUrl) {
        if (TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(startUrl).getHost())) {
            webView.addJavascriptInterface(bridge, "android");
        } else {
            webView.removeJavascriptInterface("android");
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            WebBackForwardList history = mWebView.copyBackForwardList();
            bridgeFor(mWebView, jsInterface, url, history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 显示标题栏的分享按钮，点击后把网页分享给微信好友
     */
    public void showShareBtn(final String curl, final String des, final String title, final String pic) {
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToPyqWithDescAndPic("wx", title, curl, des, pic);
            }
        });
    }

    /**
     * 分享小程序给微信好友
     */
    public void ShareMiniApkToFriend(String url, int miniptogramType, String appId, String path, String title, String desc, String imgUrl) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = url;
        miniProgram.miniprogramType = miniptogramType;
        miniProgram.userName = appId;
        miniProgram.path = path;
        WXMediaMessage message = new WXMediaMessage(miniProgram);
        message.title = title;
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        getWxUtils().getApi().sendReq(req);
    }

    /**
     * 网页里选好的图片交给网页接口上传
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    jsBridge.uploadImage(TextUtils.isEmpty(path) ? copyToCache(data.getData()) : new File(path));
                }
                cursor.close();
            }
        }
    }

    /**
     * 没有文件路径的图片（新版系统里DATA列为空）经ContentResolver复制到缓存目录
     */
    private File copyToCache(Uri uri) {
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(Okio.source(in));
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
