/*
 * Handles the "insertCanvas" JS API from a page by adding a canvas to the page's native deck on
 * the main thread. It then sends success or a failure message to the callback.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * 插入帆布API
 */
public class InsertCanvasApi extends JsApiHandler {

    /**
     * 名字
     */
    public static final String NAME = "insertCanvas";

    /**
     * CTRL索引 = 67
     */
    public static final int CTRL_INDEX = 67;

    /**
     * 调用页
     * 在主线程插入画布并回调结果
     */
    @Override
    public void invokePage(PageWebView webView, JSONObject data, int callbackId) {
        // addCanvas and the callback run together in one posted task, so the reply is sent only
        // after the deck has been changed.
        MainThreadPoster.post( new Runnable() {
            @Override
            public void run() {
                if(webView.getNativeDeck().addCanvas( data )){
                    sendSuccess( webView,callbackId );
                }else {
                    sendMessage( webView,callbackId,"fail:input not exists" );
                }
            }
        } );
    }
}
