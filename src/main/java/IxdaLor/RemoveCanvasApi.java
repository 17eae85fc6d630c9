/*
 * Removes the canvas described by data from the page's native deck on the main thread, then
 * answers the callback with success or failure.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * 移除帆布API
 *
 */
public class RemoveCanvasApi extends JsApiHandler {

    /**
     * 名字
     */
    public static final String NAME = "removeCanvas";

    /**
     * CTRL索引 = 68
     */
    public static final int CTRL_INDEX = 68;

    /**
     * 调用页
     * 在主线程移除画布并回调结果
     */
    @Override
    public void invokePage(PageWebView webView, JSONObject data, int callbackId) {
        final PageWebView webView1 = webView;
        final JSONObject data1 = data;
        final int callbackId1 = callbackId;
        MainThreadPoster.post( new Runnable() {
            @Override
            public void run() {
                if(webView1.getNativeDeck().removeCanvas( data1 )){
                    sendSuccess( webView1,callbackId1 );
                }else {
                    // A failed removal gets the plain fail reply, not the "fail:input not exists"
                    // message that insertCanvas and drawCanvas send.
                    sendFail( webView1,callbackId1 );
                }
            }
        } );
    }

}
