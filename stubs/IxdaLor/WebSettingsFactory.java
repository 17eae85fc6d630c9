// Stand-in for the AgentWeb library's default web settings (com.just.agentweb, served by no
// registry here), under the name the web pages import: JavaScript, DOM storage and pages fitted to
// the screen.
package IxdaLor;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebSettingsFactory {

    public static WebSettingsFactory createDefault() {
        return new WebSettingsFactory();
    }

    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
    }
}
