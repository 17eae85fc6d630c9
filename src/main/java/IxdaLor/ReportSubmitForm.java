/*
 * Handles reportSubmitForm by replying success at once, without reading the request or doing any
 * other work.
 */
package IxdaLor;

import org.json.JSONObject;

public class ReportSubmitForm extends JsApiHandler {
    public static final String NAME = "reportSubmitForm";
    public static final int CTRL_INDEX = 66;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        sendSuccess(page, callbackId);
    }
}
