package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 模态对话框，回传用户点了确定还是取消
 */
public class ShowModal extends JsApiHandler {
    public static final String NAME = "showModal";

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, final int callbackId) {
        service.getInterfaceManager().getServiceBridge().showModal(new ModalCallback() {
            @Override
            public void onResult(String confirm, String cancel) {
                Map<String, Object> result = new HashMap<>();
                result.put("confirm", Boolean.parseBoolean(confirm));
                result.put("cancel", Boolean.parseBoolean(cancel));
                sendOk(service, callbackId, result);
            }
        }, data.optString("title"), data.optString("content"), data.optBoolean("showCancel", true),
                data.optString("cancelText", "取消"), data.optString("cancelColor", "#000000"),
                data.optString("confirmText", "确定"), data.optString("confirmColor", "#3CC51F"));
    }
}
