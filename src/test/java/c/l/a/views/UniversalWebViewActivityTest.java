package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import c.l.a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 3, the web pages: the page activity loads the URL its intent names, under the given title.
 */
@RunWith(RobolectricTestRunner.class)
public class UniversalWebViewActivityTest {

    @Test
    public void opensTheUrlOfItsIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversalWebViewActivity.class);
        intent.putExtra("url", "http://h5.appserver.example/help.html");
        intent.putExtra(UniversalWebViewActivity.key_title, "帮助");
        UniversalWebViewActivity activity = Robolectric.buildActivity(UniversalWebViewActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals("http://h5.appserver.example/help.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
