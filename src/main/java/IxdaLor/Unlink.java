/*
 * Async unlink: deletes filePath through the interface manager. It sends the result's params on
 * "ok", and otherwise sends the result name as the message.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * async: 文件删除
 */
public class Unlink extends JsApiHandler {
    public static final int CTRL_INDEX = 384;
    public static final String NAME = "unlink";

    @Override
    public void invokeService(ServiceWebView context, JSONObject data, int headPoint) {
        // optString with no default gives "" for a missing key, and that empty path is passed on
        // unchanged.
        String filePath = data.optString("filePath");

        EventBuilder ivk = context.getInterfaceManager().getInterfaceManager().unlinkFile(filePath);

        if ("ok".equals(ivk.name)) {
            sendOk(context, headPoint, ivk.params);
        } else {
            sendMessage(context, headPoint, ivk.name);
        }
    }
}
