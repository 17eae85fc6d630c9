/*
 * Async unzip: extracts zipFilePath into targetPath through the interface manager. It replies with
 * the result's params on "ok", and otherwise with the result name as the message.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * async: 解压文件
 */
public class Unzip extends JsApiHandler {
    public static final int CTRL_INDEX = 394;
    public static final String NAME = "unzip";

    @Override
    public void invokeService(ServiceWebView context, JSONObject data, int headPoint) {
        // Missing paths become empty strings and are passed on as they are.
        String zipFilePath = data.optString("zipFilePath");
        String targetPath = data.optString("targetPath");
        EventBuilder result = context.getInterfaceManager().getInterfaceManager().unzipFile(zipFilePath, targetPath);
        if ("ok".equals(result.name)) {
            sendOk(context, headPoint, result.params);
        } else {
            sendMessage(context, headPoint, result.name);
        }

    }

}
