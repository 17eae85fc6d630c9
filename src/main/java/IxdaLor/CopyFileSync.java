package IxdaLor;

import org.json.JSONObject;

public class CopyFileSync extends SyncJsApi {

    public static final int CTRL_INDEX = 400;
    public static final String NAME = "fs_copyFileSync";

    @Override
    public String invokeSyncApp(ServiceWebView webView, JSONObject jo) {
        String srcPath = jo.optString("srcPath");
        String destPath = jo.optString("destPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().copyFile(srcPath, destPath);
        return buildResult(result.name, result.params);
    }

}
