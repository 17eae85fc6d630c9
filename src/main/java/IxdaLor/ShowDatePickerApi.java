/*
 * Shows a native date or time picker dialog for a page script call and reports the chosen value
 * back through the callback. The mode field selects the dialog: "date" returns yyyy-MM-dd and
 * "time" returns HH:mm. The current value and the range start and end are passed to the dialog as
 * strings. Cancelling replies with "canceled", and any other mode shows nothing and sends no
 * reply.
 */
package IxdaLor;

import android.text.format.DateFormat;

import java.util.HashMap;

import org.json.JSONObject;

public class ShowDatePickerApi extends JsApiHandler {
    public static final String NAME = "showDatePickerView";
    public static final int CTRL_INDEX = /*pick date view*/ 84;

    @Override
    public void invokePage(final PageWebView page, JSONObject obj, final int callbackId) {
        String mode = obj.optString("mode", "");
        // Both bounds stay empty strings when the request has no range object.
        String yearStart = "", yearEnd = "";
        String current = obj.optString("current", "");
        JSONObject range = obj.optJSONObject("range");
        if (range != null) {
            yearStart = range.optString("start", "");
            yearEnd = range.optString("end", "");
        }

        //date 选择年月日 time 选择时分
        if ("date".equals(mode)) {
            PickerDialog.PickerCallback callback;
            final DatePickerDialog datePickerDialog = new DatePickerDialog(page.getContext(), current, yearStart, yearEnd);
            callback = new PickerDialog.PickerCallback() {
                @Override
                public void onConfirm() {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("value", DateFormat.format("yyyy-MM-dd", datePickerDialog.getSelectedDate()));

                    sendOk(page, callbackId, data);
                }

                @Override
                public void onCancel() {
                    sendMessage(page, callbackId, "canceled");
                }
            };
            datePickerDialog.setCallback(callback).show();
        } else if ("time".equals(mode)) {
            PickerDialog.PickerCallback callback = null;
            // The time dialog receives the same start and end strings read from the range object.
            final TimePickerDialog timePickerDialog = new TimePickerDialog(page.getContext(), current, yearStart, yearEnd);
            callback = new PickerDialog.PickerCallback() {
                @Override
                public void onConfirm() {
                    HashMap<String, Object> data = new HashMap<>();
                    // HH gives a 24-hour value, so a selection of half past two in the afternoon
                    // is sent as 14:30.
                    data.put("value", DateFormat.format("HH:mm", timePickerDialog.getSelectedTime()));

                    sendOk(page, callbackId, data);
                }

                @Override
                public void onCancel() {
                    sendMessage(page, callbackId, "canceled");
                }
            };
            timePickerDialog.setCallback(callback).show();
        }
    }
}
