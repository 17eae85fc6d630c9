/*
 * Callback pair that mirrors the WebChromeClient events for showing and hiding a custom view.
 */
package IxdaLor;

import android.view.View;
import android.webkit.WebChromeClient;

public interface CustomViewListener {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();
}
