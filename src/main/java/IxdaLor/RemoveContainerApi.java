/*
 * Handles the removeContainer script call for pages by logging the arguments and then deferring
 * entirely to the base handler's page behaviour.
 */
package IxdaLor;

import org.json.JSONObject;

public class RemoveContainerApi extends JsApiHandler {
    public static final String NAME = "removeContainer";
    public static final int CTRL_INDEX = -2;

    @Override
    public void invokePage(PageWebView page, JSONObject argsJsonObject, int callbackId) {
        Logger.debug(NAME, "invokeJsApi PageWebView argsJsonObject=" + argsJsonObject);
        super.invokePage(page, argsJsonObject, callbackId);
    }
}
