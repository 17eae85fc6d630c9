/*
 * Exposes two methods to page JavaScript through @JavascriptInterface and forwards each URL string
 * to a listener; with a null listener the calls are dropped.
 */
package IxdaLor;

import android.webkit.JavascriptInterface;

public class JsBridgeInterface {

    public interface JsBridgeListener {
        void onReady(String url);
        void onSetResult(String url);
    }

    private JsBridgeListener listener;

    /**
     * Package-private, so only code in this package can create the bridge object and attach a
     * listener.
     */
    JsBridgeInterface(JsBridgeListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onReadyMessage(String url) {
        if (listener != null) {
            listener.onReady(url);
        }
    }

    @JavascriptInterface
    public void onSetResultMessage(String url) {
        if (listener != null) {
            listener.onSetResult(url);
        }
    }

}
