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
        // Final copies let the anonymous Runnable capture these values.
        final PageWebView webView1 = webView;
        final JSONObject data1 = data;
        final int callbackId1 = callbackId;
        MainThreadPoster.post( new Runnable() {
            @Override
            public void run() {
                // Insertion and the callback run on the main thread. On failure the same message
                // text as drawCanvas is sent.
                if(webView1.getNativeDeck().addCanvas( data1 )){
                    sendSuccess( webView1,callbackId1 );
                }else {
                    sendMessage( webView1,callbackId1,"fail:input not exists" );
                }
            }
        } );
    }
}
