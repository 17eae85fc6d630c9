/*
 * Async writeFile: after JsonParams.check on the request, it writes data to filePath with the
 * given encoding through the interface manager. It replies with the params on "ok", and otherwise
 * with the result name.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * async: 保存文件到本地
 */
public class WriteFile extends JsApiHandler {
    public static final String NAME = "writeFile";
    public static final int CTRL_INDEX = 234;

    @Override
    public void invokeService(ServiceWebView context, JSONObject data, int headPoint) {

        JsonParams.check(data);

        String filePath = data.optString("filePath");
        // A missing encoding or data becomes an empty string and is passed to writeFile unchanged.
        String txtEncoding = data.optString("encoding");
        String contents = data.optString("data");

        EventBuilder result = context.getInterfaceManager().getInterfaceManager().writeFile(filePath, contents, txtEncoding, false);

        if ("ok".equals(result.name)) {
            sendOk(context, headPoint, result.params);
        } else {
            sendMessage(context, headPoint, result.name);
        }


    }

}
