package IxdaLor;

import org.json.JSONObject;

/**
 * 在页面上插入原生图片视图；设了 gesture 的视图把触摸事件报给页面
 */
public class InsertImageView extends JsApiHandler {
    public static final String NAME = "insertImageView";

    @Override
    public void invokePage(final PageWebView page, final JSONObject params, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().addButton(params, null,
                        new NativeViewManager.TouchEventDispatcher(page, params.optString("data")))) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
