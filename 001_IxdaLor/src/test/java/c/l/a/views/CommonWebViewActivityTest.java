package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import c.l.a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3, the web pages built on the AgentWeb stand-in: the page loads the URL of its intent, and
 * its JS object does what the page asks.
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

    @Test
    public void sharePageTellsThePageWhetherWechatIsLoggedIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppBoxShareWebViewActivity.class);
        intent.putExtra("url", "http://h5.appserver.example/share.html?uid=7");
        AppBoxShareWebViewActivity activity = Robolectric.buildActivity(AppBoxShareWebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://h5.appserver.example/share.html?uid=7&appbox_wx_login=0", shadowOf(webView).getLastLoadedUrl());
    }
}
