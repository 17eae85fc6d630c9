package IxdaLor;

import org.json.JSONObject;

/**
 * 页面渲染完成：收起启动画面，显示等待中的新页面
 */
public class InitReady extends JsApiHandler {
    public static final String NAME = "initReady";

    @Override
    public void invokePage(PageWebView page, JSONObject data, int callbackId) {
        page.getInterfaceManager().getViewManager().close();
        sendSuccess(page, callbackId);
    }
}
