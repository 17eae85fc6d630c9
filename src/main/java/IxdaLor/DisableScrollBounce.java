/*
 * Handles disableScrollBounce on the calling thread: a true disable flag turns off both
 * over-scroll bounce and pull-down refresh, false turns them back on, and it then replies success.
 */
package IxdaLor;

import org.json.JSONObject;

public class DisableScrollBounce extends JsApiHandler {
    public static final String NAME = "disableScrollBounce";
    public static final int CTRL_INDEX = 139;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        // A missing disable key reads as false, which enables bounce and refresh.
        boolean disable = obj.optBoolean("disable");

        page.getInterfaceManager().getOverScroll().setBounceEnabled(!disable);

        page.setEnablePullDownRefresh(!disable);

        sendSuccess(page, callbackId);
    }
}
