/*
 * Handles removeMap on the main thread. It removes the view with the given mapId from the group
 * named by parentId in the page's native deck, and replies success only when that removal returns
 * true.
 */
package IxdaLor;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveMap extends JsApiHandler {
    public static final String NAME = "removeMap";
    public static final int CTRL_INDEX = 3;

    @Override
    public void invokePage(final PageWebView page, final JSONObject obj, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // parentId defaults to 0 when absent, but mapId is required: a missing mapId
                    // throws, and the exception is logged before the fail reply.
                    int insertId = obj.optInt("parentId", 0);
                    int mapId = obj.getInt("mapId");
                    if (page.getNativeDeck().removeViewFromGroup(insertId, mapId)) {
                        sendSuccess(page, callbackId);
                        return;
                    }
                } catch (JSONException e) {
                    Logger.debug("removeMap", "remove map exception,"
                            + e.getMessage());
                }

                // Reached after a false removal or a JSON exception; success returns early above.
                sendFail(page, callbackId);
            }
        });
    }
}
