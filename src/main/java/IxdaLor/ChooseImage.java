package IxdaLor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从相册选图，选中的图片复制进小程序的临时目录
 */
public class ChooseImage extends JsApiHandler {
    public static final String NAME = "chooseImage";

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, final int callbackId) {
        service.getInterfaceManager().getServiceBridge().chooseImage(new ImageCallback() {
            @Override
            public void onSuccess(String[] paths) {
                Map<String, Object> result = new HashMap<>();
                result.put("tempFilePaths", new JSONArray(Arrays.asList(paths)));
                sendOk(service, callbackId, result);
            }

            @Override
            public void onError() {
                sendFail(service, callbackId);
            }
        }, data.optInt("count", 9), data.optString("sizeType"), data.optString("sourceType"),
                service.getInterfaceManager().getInterfaceManager().getTmpDir());
    }
}
