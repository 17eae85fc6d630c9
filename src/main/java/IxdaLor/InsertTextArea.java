/*
 * Handles insertTextArea by posting to the main thread a request that the page's native deck add
 * an edit text, together with a listener that sends every later reply and event. The call's
 * success, carrying the new inputId, is sent only when the input reports itself created, so
 * invokePage itself sends no reply. After that the listener forwards value changes, focus changes
 * and line-count height changes as events to the JS side.
 */
package IxdaLor;

import android.text.Selection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertTextArea extends JsApiHandler {
    public static final String NAME = "insertTextArea";
    public static final int CTRL_INDEX = 110;

    static class TextAreaInputListener implements InputEditText.InputListener {
        PageWebView page;
        InsertTextArea owner;
        int callbackId;
        /**
         * Holds the line count last reported, so typing within the same lines does not resend the
         * height already reported.
         */
        int lastLineCount = 1;
        String data;

        TextAreaInputListener(final PageWebView page, InsertTextArea owner, int callbackId, String data) {
            this.page = page;
            this.owner = owner;
            this.callbackId = callbackId;
            // A null data string is stored as empty, so every value-change event carries a string.
            this.data = data == null ? "" : data;
        }

        @Override
        public void onInputCreated(InputEditText edit) {
            Map<String, Object> map = new HashMap<>(1);
            map.put("inputId", edit.getInputId());
            // Replies ok with the new inputId, then reports the starting height, which also sets
            // lastLineCount.
            owner.sendOk(page, callbackId, map);
            reportHeight(edit);
        }

        @Override
        public void onInputFocusChanged(InputEditText edit, boolean isFocus) {
            // Losing focus sends the confirm and complete events with the current value. Gaining
            // focus sends onKeyboardShow with a fixed height of 330 rather than a measured one.
            if (!isFocus) {
                notifyConfirm(edit);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("inputId", edit.getInputId());
                    jsonObject.put("height", 330);
                    page.getWeixinJSCore().dispatchEvent("onKeyboardShow", jsonObject.toString(), 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onInputTextChanged(InputEditText edit) {
            {
                // The value-change event goes to the service web view with the full text, the
                // caller's data and the selection end as cursor.
                JsEvent event = new OnKeyboardValueChangeEvent();
                Map<String, Object> map = new HashMap<>();
                map.put("value", edit.getEditableText().toString());
                map.put("data", data);
                map.put("cursor", Selection.getSelectionEnd(edit.getEditableText()));
                map.put("inputId", edit.getInputId());
                event.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex())
                        .setData(map)
                        .dispatch();
            }

            // Height is resent only when the line count changes, for example going from 1 to 2
            // lines while lastLineCount is 1.
            int lineCount = edit.getLineCount();
            if (lastLineCount != lineCount) {
                lastLineCount = lineCount;
                reportHeight(edit);
            }
        }

        /**
         * Sends onKeyboardConfirm, then onKeyboardComplete, with the same value, inputId and
         * cursor payload to the page's own JS core with target id 0.
         */
        public void notifyConfirm(InputEditText edit) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("value", edit.getEditableText().toString());
                jsonObject.put("inputId", edit.getInputId());
                jsonObject.put("cursor", Selection.getSelectionEnd(edit.getEditableText()));
                page.getWeixinJSCore().dispatchEvent("onKeyboardConfirm", jsonObject.toString(), 0);
                page.getWeixinJSCore().dispatchEvent("onKeyboardComplete", jsonObject.toString(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void reportHeight(InputEditText edit) {
            float density = DensityUtils2.getDensity(edit.getContext());
            // Line height in pixels is divided by screen density and truncated, e.g. 57 px at
            // density 3.0 gives 19.
            int lineHeight = (int) ((float)(edit.getLineHeight()) / density);
            int lineCount = edit.getLineCount();
            lastLineCount = lineCount;
            // Height is line height times line count, e.g. 19 * 3 = 57; a count of 0 or less still
            // reports one line's height.
            int heightPx = lineCount <= 0 ? lineHeight : (lineHeight * lineCount);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("inputId", edit.getInputId());
                jsonObject.put("lineCount", lineCount);
                jsonObject.put("height", heightPx);
                page.getWeixinJSCore().dispatchEvent("onTextAreaHeightChange", jsonObject.toString(), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // The data string is read from the request here and copied into the listener for
                // all later value-change events.
                page.getNativeDeck().addInputEditText(obj, new TextAreaInputListener(page, InsertTextArea.this, callbackId,
                        obj.optString("data")));
            }
        });
    }
}
