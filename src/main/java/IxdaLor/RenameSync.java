package IxdaLor;

import org.json.JSONObject;

public class RenameSync extends SyncJsApi {

    public static final int CTRL_INDEX = 398;
    public static final String NAME = "fs_renameSync";

    @Override
    public String invokeSyncApp(ServiceWebView webView, JSONObject jo) {
        String oldPath = jo.optString("oldPath");
        String newPath = jo.optString("newPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().renameFile(oldPath, newPath);
        return buildResult(result.name, result.params);
    }

}
