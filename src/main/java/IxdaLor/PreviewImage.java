package IxdaLor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全屏预览一组图片，从 current 那张开始
 */
public class PreviewImage extends JsApiHandler {
    public static final String NAME = "previewImage";

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, final int callbackId) {
        JSONArray list = data.optJSONArray("urls");
        String[] urls = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = list.optString(i);
        }
        service.getInterfaceManager().getServiceBridge().previewImage(new PreviewCallback() {
            @Override
            public void onSuccess() {
                sendSuccess(service, callbackId);
            }

            @Override
            public void onError() {
                sendFail(service, callbackId);
            }
        }, data.optString("current", urls.length > 0 ? urls[0] : ""), urls);
    }
}
