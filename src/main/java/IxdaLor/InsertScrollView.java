package IxdaLor;

import org.json.JSONObject;

/**
 * 在页面上插入原生滚动视图，其他原生视图可用 parentId 放进去
 */
public class InsertScrollView extends JsApiHandler {
    public static final String NAME = "insertScrollView";

    @Override
    public void invokePage(final PageWebView page, final JSONObject params, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (page.getNativeDeck().addScrollView(params, null)) {
                    sendSuccess(page, callbackId);
                } else {
                    sendFail(page, callbackId);
                }
            }
        });
    }
}
