// Stand-in for the AgentWeb library's callback holder (com.just.agentweb, served by no registry
// here), under the name the web pages import: the page title callback.
package IxdaLor;

import android.webkit.WebView;

public class AgentWebCallbacks {

    public interface TitleCallback {
        void onReceivedTitle(WebView view, String title);
    }
}
