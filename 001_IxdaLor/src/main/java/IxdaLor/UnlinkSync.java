package IxdaLor;

import org.json.JSONObject;

/**
 * sync: 文件删除
 */
public class UnlinkSync extends SyncApiHandler {
    public static final int CTRL_INDEX = 385;
    public static final String NAME = "unlinkSync";

    @Override
    public String invokeSyncApp(ApiContext context, JSONObject data) {
        // optString yields an empty string when filePath is absent.
        String filePath = data.optString("filePath");

        InvokeResult ivk = context.getInterfaceManager().getFileSystem().unlink(filePath);

        // The result name is returned as the status unchanged, so callers get "ok" or the error
        // text.
        return buildResult(ivk.name, ivk.params);
    }
}
