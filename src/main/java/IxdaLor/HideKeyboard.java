/*
 * Handles hideKeyboard from either a page or the service web view by removing the native input
 * with the given inputId on the main thread. The page path uses the calling page's native deck.
 * The service path uses the current page web view of the current app page and replies fail when
 * either of those is null. Both paths reply success when removal works and fail:input not exists
 * otherwise.
 */
package IxdaLor;

import org.json.JSONObject;

public class HideKeyboard extends JsApiHandler {
    public static final String NAME = "hideKeyboard";
    public static final int CTRL_INDEX = 70;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        // A missing inputId reads as 0 and is looked up like any other id.
        final int inputId = obj.optInt("inputId");

        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                boolean hideResult = page.getNativeDeck().removeInput(inputId);
                if (hideResult) {
                    sendSuccess(page, callbackId);
                } else {
                    sendMessage(page, callbackId, "fail:input not exists");
                }
            }
        });
    }

    @Override
    public void invokeService(final ServiceWebView apiContext, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                int inputId = obj.optInt("inputId");
                // The service side has no page of its own, so it resolves the page shown now and
                // fails if none exists.
                WeAppPage page = apiContext.getCurrentAppPage();
                if (page == null) {
                    sendFail(apiContext, callbackId);
                } else {
                    PageWebView webView = page.getCurrentPageWebView();
                    if (webView == null) {
                        sendFail(apiContext, callbackId);
                    } else {
                        boolean hideResult = webView.getNativeDeck().removeInput(inputId);
                        if (hideResult) {
                            sendSuccess(apiContext, callbackId);
                        } else {
                            sendMessage(apiContext, callbackId, "fail:input not exists");
                        }
                    }
                }
            }
        });
    }
}
