/*
 * Forwards a script request to control a video player to a page's native component layer on the
 * main thread, then replies with success or a fail message. Page calls use the given page. Service
 * calls use the view manager's current page, and a missing page counts as failure.
 */
package IxdaLor;

import org.json.JSONObject;

public class OperateVideoPlayerApi extends JsApiHandler {
    public static final String NAME = "operateVideoPlayer";
    public static final int CTRL_INDEX = 114;

    @Override
    public void invokePage(final PageWebView page, final JSONObject data, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                boolean result = page.getNativeDeck().operateVideoPlayer(data);
                if (result) {
                    OperateVideoPlayerApi.this.sendSuccess(page, callbackId);
                } else {
                    OperateVideoPlayerApi.this.sendMessage(page, callbackId, "fail:input not exists");
                }
            }
        });
    }

    @Override
    public void invokeService(final ServiceWebView service, final JSONObject data, final int callbackId) {
        // The page is resolved on the calling thread before posting, so the runnable acts on
        // whichever page was current when the request arrived.
        final PageWebView page = service.getInterfaceManager().getViewManager().getCurrentPage().getCurrentPageWebView();
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                if (page != null) {
                    result = page.getNativeDeck().operateVideoPlayer(data);
                }
                if (result) {
                    OperateVideoPlayerApi.this.sendSuccess(service, callbackId);
                } else {
                    OperateVideoPlayerApi.this.sendMessage(service, callbackId, "fail:input not exists");
                }
            }
        });
    }
}
