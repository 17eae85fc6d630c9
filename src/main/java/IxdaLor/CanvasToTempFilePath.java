package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 把当前页面上的画布导出成临时目录里的 PNG 文件
 */
public class CanvasToTempFilePath extends JsApiHandler {
    public static final String NAME = "canvasToTempFilePath";

    @Override
    public void invokeService(final ServiceWebView service, final JSONObject data, final int callbackId) {
        final PageWebView page = service.getCurrentAppPage().getCurrentPageWebView();
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                boolean found = page.getNativeDeck().exportCanvas(data, new CanvasView.ExportCallback() {
                    @Override
                    public void onExport(String filePath) {
                        if (filePath == null) {
                            sendFail(service, callbackId);
                            return;
                        }
                        Map<String, Object> result = new HashMap<>();
                        result.put("tempFilePath", service.getInterfaceManager().getInterfaceManager().resolveTmpPath(filePath));
                        sendOk(service, callbackId, result);
                    }
                });
                if (!found) {
                    sendMessage(service, callbackId, "fail:canvas not exists");
                }
            }
        });
    }
}
