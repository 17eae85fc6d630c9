package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 操作菜单，回传选中的序号
 */
public class ShowActionSheet extends JsApiHandler {
    public static final String NAME = "showActionSheet";

    @Override
    public void invokeService(final ServiceWebView service, JSONObject data, final int callbackId) {
        JSONArray list = data.optJSONArray("itemList");
        String[] items = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.optString(i);
        }
        service.getInterfaceManager().getServiceBridge().showActionSheet(new ActionSheetCallback() {
            @Override
            public void onItemSelected(int index) {
                Map<String, Object> result = new HashMap<>();
                result.put("tapIndex", index);
                sendOk(service, callbackId, result);
            }

            @Override
            public void onCancel() {
                sendCancel(service, callbackId);
            }
        }, items, data.optString("itemColor", "#000000"), data.optString("title"), data.optString("color"));
    }
}
