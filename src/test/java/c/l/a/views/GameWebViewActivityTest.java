package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import backend.Backend;

import c.l.a.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3, the game page: it loads the URL of its intent, and the page's "android" object hands a
 * download link on to the system browser.
 */
@RunWith(RobolectricTestRunner.class)
public class GameWebViewActivityTest {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    @Test
    public void opensTheUrlAndHandsBrowserLinksToTheSystem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameWebViewActivity.class);
        intent.putExtra("url", "http://h5.appserver.example/games.html");
        GameWebViewActivity activity = Robolectric.buildActivity(GameWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page's X5 web view runs on the system web view here.
        WebView webView = (WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(R.id.webView)).getView();
        assertEquals("http://h5.appserver.example/games.html", shadowOf(webView).getLastLoadedUrl());

        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        ((GameWebViewActivity.JavaScriptLocalObj) bridge).Browser("http://dl.appserver.example/game.apk");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://dl.appserver.example/game.apk", started.getDataString());
    }
}
