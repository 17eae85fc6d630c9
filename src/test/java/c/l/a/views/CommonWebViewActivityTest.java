package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import IxdaLor.AppListManager;

import backend.Backend;

import c.l.a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 3, the web pages built on the AgentWeb stand-in: the page loads the URL of its intent, its
 * JS object does what the page asks, and its download links add the app.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    @Test
    public void opensTheUrlAndItsJsObjectOpensTheSharePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class);
        intent.putExtra("url", "http://h5.appserver.example/invite.html");
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://h5.appserver.example/invite.html", shadowOf(webView).getLastLoadedUrl());

        ((CommonWebViewActivity.InJavaScriptLocalObj) shadowOf(webView).getJavascriptInterface("JSObj")).gotoShareActivity();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchPageWithoutUrlSearchesTheKeywordAndReadsTheDocidOfTheShownPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppBoxWebViewActivity.class);
        intent.putExtra("keyword", "微信 下载");
        AppBoxWebViewActivity activity = Robolectric.buildActivity(AppBoxWebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("https://m.baidu.com/s?wd=%E5%BE%AE%E4%BF%A1%20%E4%B8%8B%E8%BD%BD", shadowOf(webView).getLastLoadedUrl());

        AppBoxWebViewActivity.InJavaScriptLocalObj page = (AppBoxWebViewActivity.InJavaScriptLocalObj) shadowOf(webView).getJavascriptInterface("cla_obj");
        page.showsrc("<a href=\"/d?DocId=AB12cd&from=s\">下载</a>");
        assertEquals("ab12cd", AppBoxWebViewActivity.currentBaiduDocid);
    }

    /** A feed page's download link puts the app among the apps' 其他, under its server name. */
    @Test
    public void downloadedAppKeepsItsServerName() throws Exception {
        Backend.install();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppBoxWebViewActivity.class)
                .putExtra("url", "http://h5.appserver.example/ledger.html").putExtra("packageName", "com.sample.ledger").putExtra("from", "feed");
        AppBoxWebViewActivity activity = Robolectric.buildActivity(AppBoxWebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        shadowOf(webView).getDownloadListener().onDownloadStart("http://apk.cdn.example/apk/ledger.apk", "", "", "application/vnd.android.package-archive", 0);
        // the host's network is a mobile one, so the page asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        FragmentApkGridNewTest.waitFor(() -> AppListManager.getInstance().getAppsInCategory(AppListManager.OTHER_CATEGORY).size() == 1);
        assertEquals("记账本", AppListManager.getInstance().getAppsInCategory(AppListManager.OTHER_CATEGORY).get(0).getAppName());
        Backend.stop();
    }

    @Test
    public void sharePageTellsThePageWhetherWechatIsLoggedIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppBoxShareWebViewActivity.class);
        intent.putExtra("url", "http://h5.appserver.example/share.html?uid=7");
        AppBoxShareWebViewActivity activity = Robolectric.buildActivity(AppBoxShareWebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://h5.appserver.example/share.html?uid=7&appbox_wx_login=0", shadowOf(webView).getLastLoadedUrl());
    }
}
