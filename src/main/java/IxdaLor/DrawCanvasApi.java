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
        // The actions are handed to the canvas and the callback sent on the main thread. A canvasId
        // the deck does not hold gets the fail message.
        final PageWebView page = webView;
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().setCanvasActions( data )) {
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
        WeAppPage serviceHolder = webView.getInterfaceManager().getViewManager().getCurrentPage();
        PageWebView page = serviceHolder.getCurrentPageWebView();
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().setCanvasActions( data )) {
                    sendSuccess( page, callbackId );
                } else {
                    sendMessage( page, callbackId, "fail:input not exists" );
                }
            }
        });
    }

}
