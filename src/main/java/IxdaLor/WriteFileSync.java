/*
 * Sync writeFileSync: after JsonParams.check, it writes data to filePath with the given encoding
 * through the interface manager. It returns the result name and params directly as the result
 * string.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * sync: 保存文件到本地
 */
public class WriteFileSync extends SyncJsApi {
    public static final String NAME = "writeFileSync";
    public static final int CTRL_INDEX = 379;

    @Override
    public String invokeSyncApp(ServiceWebView context, JSONObject data) {

        JsonParams.check(data);

        String filePath = data.optString("filePath");
        String txtEncoding = data.optString("encoding");
        String contents = data.optString("data");

        EventBuilder result = context.getInterfaceManager().getInterfaceManager().writeFile(filePath, contents, txtEncoding, false);

        // The result name is passed through unchanged, so a failure text becomes the sync result's
        // message.
        return buildResult(result.name, result.params);

    }

}
