/*
 * Replaces the items of one column in a multi-column picker already attached to the page, working
 * on the main thread. The picker holder is read from the page's view tag, so this only works once
 * something has stored it there. Otherwise the reply is a fail message saying the picker does not
 * exist.
 */
package IxdaLor;

import com.dralerio.weappimpl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateMultiPickerApi extends JsApiHandler {
    public static final String NAME = "updateMultiPickerView";
    public static final int CTRL_INDEX = 258;

    @Override
    public void invokePage(final PageWebView page, final JSONObject data, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                int column = data.optInt("column", -1);
                int current = data.optInt("current", 0);
                JSONArray dataArray = data.optJSONArray("array");
                // A missing or negative column, or a missing array, fails before the picker is
                // looked up.
                if (column < 0 || dataArray == null || dataArray.length() < 0) {
                    UpdateMultiPickerApi.this.sendMessage(page, callbackId, "fail:invalid data");
                    return;
                }
                PickerViewHolder pickerViewHolder = (PickerViewHolder) page.getTag(R.id.multi_picker_dialog);
                if (pickerViewHolder == null) {
                    UpdateMultiPickerApi.this.sendMessage(page, callbackId, "fail:picker not exists");
                } else {
                    try {
                        List<String> items = new ArrayList<String>();
                        for(int i=0,length=dataArray.length();i<length;i++) {
                            items.add(dataArray.getString(i));
                        }
                        pickerViewHolder.update(column, items, current);
                        UpdateMultiPickerApi.this.sendSuccess(page, callbackId);
                    } catch (Throwable t) {
                        UpdateMultiPickerApi.this.sendMessage(page, callbackId, "fail:invalid data");
                    }
                }
            }
        });
    }
}
