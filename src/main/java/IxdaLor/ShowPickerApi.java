/*
 * Shows a single-column picker for a page script call, built from the request's array of strings
 * with the current index preselected. It sends back the chosen index and value. A missing or
 * unreadable array ends in a logged error and a fail reply.
 */
package IxdaLor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPickerApi extends JsApiHandler {
    public static final String NAME = "showPickerView";
    public static final int CTRL_INDEX = /*pick one  view*/ 96;

    @Override
    public void invokePage(final PageWebView page, JSONObject obj, final int callbackId) {
        try {
            JSONArray dataArray = obj.getJSONArray("array");
            final List<String> items = new ArrayList<String>();
            for (int i = 0; i < dataArray.length(); i++) {
                String item = dataArray.getString(i);
                items.add(item);
            }

            int current = obj.optInt("current", 0);

            // An index past the end resets to 0, so current 5 with three items preselects the
            // first item; negative values pass through unchanged.
            current = current >= items.size() ? 0 : current;

            final PickerView pickerView = new PickerView(page.getContext(), items, current);
            pickerView.setCallback(new PickerDialog.PickerCallback() {
                @Override
                public void onConfirm() {
                    String selectItem = pickerView.getSelectedItem();
                    Map<String, Object> data = new HashMap<>();
                    // indexOf finds the first match, so with duplicate entries the reported index
                    // can differ from the selected row.
                    data.put("index", items.indexOf(selectItem));
                    data.put("value", selectItem);

                    sendOk(page, callbackId, data);
                }

                @Override
                public void onCancel() {
                    sendMessage(page, callbackId, "canceled");
                }
            }).show();
        } catch (JSONException e) {
            Logger.error(TAG, e);
            sendFail(page, callbackId);
        }
    }
}
