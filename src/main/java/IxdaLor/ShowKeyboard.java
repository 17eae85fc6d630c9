/*
 * Handles showKeyboard by having the page's native deck add a text input on the main thread with a
 * KeyboardInputListener, which answers the call and then reports keyboard activity to script.
 * onInputCreated records the input id, answers the callback with that id and announces the
 * keyboard at a fixed height of 303. Later value changes go to the app service webview as a
 * JsEvent. Height, confirm and complete events are dispatched straight through the page's JS core
 * with target 0, and confirming also removes the input.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowKeyboard extends JsApiHandler {
    public static final String NAME = "showKeyboard";
    public static final int CTRL_INDEX = 1;

    static class KeyboardInputListener implements EditableInput.InputListener {
        PageWebView page;
        ShowKeyboard owner;
        int callbackId;
        /**
         * Stays 0 until onInputCreated, so any event sent before then carries inputId 0.
         */
        int inputId;
        /**
         * The caller's data string, sent back unchanged with every value change; a null value
         * becomes an empty string in the constructor.
         */
        String data;

        KeyboardInputListener(final PageWebView page, ShowKeyboard owner, int callbackId, String data) {
            this.page = page;
            this.owner = owner;
            this.callbackId = callbackId;
            this.data = data == null ? "" : data;
        }


        @Override
        public void onInputCreated(int inputId) {
            this.inputId = inputId;

            Map<String, Object> map = new HashMap<>(1);
            map.put("inputId", inputId);
            // The pending showKeyboard callback is answered only here, with the new input id,
            // since invokePage sends nothing itself.
            owner.sendOk(page, callbackId, map);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("inputId", inputId);
                // A fixed 303 is sent as the first height; onKeyboardHeight sends the same
                // onKeyboardShow event with whatever height it is given.
                jsonObject.put("height", 303);
                page.getWeixinJSCore().dispatchEvent("onKeyboardShow", jsonObject.toString(), 0);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        @Override
        public void onTextUpdated(String text, int cursor) {
            JsEvent event = new OnKeyboardValueChangeEvent();
            Map<String, Object> map = new HashMap<>();
            map.put("value", text);
            map.put("data", data);
            map.put("cursor", cursor);
            map.put("inputId", inputId);
            // Unlike the other events here, value changes go through JsEvent to the app service
            // webview, addressed by this page's index.
            event.setTarget(page.getInterfaceManager().getConfig().getServiceWebView(), page.getIndex())
                    .setData(map)
                    .dispatch();
        }

        /**
         * Reuses onKeyboardShow to pass a new keyboard height for the same input id.
         */
        @Override
        public void onKeyboardHeight(int keyboardHeight) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("inputId", inputId);
                jsonObject.put("height", keyboardHeight);
                page.getWeixinJSCore().dispatchEvent("onKeyboardShow", jsonObject.toString(), 0);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        @Override
        public void onConfirm(String text, int cursor) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("value", text);
                jsonObject.put("inputId", inputId);
                jsonObject.put("cursor", cursor);
                page.getWeixinJSCore().dispatchEvent("onKeyboardConfirm", jsonObject.toString(), 0);
                // Confirming also hides this input's keyboard. The hide is skipped if building the
                // JSON throws.
                page.getNativeDeck().removeInput(inputId);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        /**
         * Sends only onKeyboardComplete; unlike onConfirm it leaves the input in place.
         */
        @Override
        public void onComplete(String text, int cursor) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("value", text);
                jsonObject.put("inputId", inputId);
                jsonObject.put("cursor", cursor);
                page.getWeixinJSCore().dispatchEvent("onKeyboardComplete", jsonObject.toString(), 0);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // The callback is answered from onInputCreated, not here.
                page.getNativeDeck().addTextInput(obj, new KeyboardInputListener(page, ShowKeyboard.this, callbackId,
                        obj.optString("data")));
            }
        });
    }
}
