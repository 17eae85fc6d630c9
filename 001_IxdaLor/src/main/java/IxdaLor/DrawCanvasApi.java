package IxdaLor;

import org.json.JSONObject;

/**
 * 画帆布API
 */
public class DrawCanvasApi extends JsApiHandler {

    /**
     * 名字 drawCanvas
     */
    public static final String NAME = "drawCanvas";

    /**
     * CTRL索引 = 69
     */
    public static final int CTRL_INDEX = 69;


    @Override
    public void invokePage(PageWebView webView, JSONObject data, int callbackId) {
        // The check and the callback both run on the main thread. The callback reports whether the
        // deck already holds the element described by data.
        final PageWebView page = webView;
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().exists( data )) {
                    sendSuccess( page, callbackId );
                } else {
                    sendMessage( page, callbackId, "fail:input not exists" );
                }
            }
        });
    }

    @Override
    public void invokeService(ServiceWebView webView, JSONObject data, int callbackId) {
        // Service calls are answered on the current page, which is looked up before posting. A
        // page switch before the runnable runs does not change the target.
        AppServiceManager serviceHolder = webView.getInterfaceManager().getPageManager().getPageHolder();
        PageWebView page = serviceHolder.getCurrentPageWebView();
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().exists( data )) {
                    sendSuccess( page, callbackId );
                } else {
                    sendMessage( page, callbackId, "fail:input not exists" );
                }
            }
        });
    }

}
