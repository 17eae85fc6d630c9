/*
 * Sync unlink: deletes filePath through the interface manager and returns its result name and
 * params as the result string.
 */
package IxdaLor;

import org.json.JSONObject;

/**
 * sync: 文件删除
 */
public class UnlinkSync extends SyncJsApi {
    public static final int CTRL_INDEX = 385;
    public static final String NAME = "unlinkSync";

    @Override
    public String invokeSyncApp(ServiceWebView context, JSONObject data) {
        String filePath = data.optString("filePath");

        EventBuilder ivk = context.getInterfaceManager().getInterfaceManager().unlinkFile(filePath);

        // Name and params go straight into the result string; unlike the async Unlink, there is no
        // separate branch for failure.
        return buildResult(ivk.name, ivk.params);
    }
}
