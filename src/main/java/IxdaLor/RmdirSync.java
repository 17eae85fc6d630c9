package IxdaLor;

import org.json.JSONObject;

public class RmdirSync extends SyncJsApi {
    public static final int CTRL_INDEX = 381;
    public static final String NAME = "rmdirSync";

    @Override
    public String invokeSyncApp(ServiceWebView webView, JSONObject jo) {
        String dirPath = jo.optString("dirPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().removeDirectory(dirPath);
        return buildResult(result.name, result.params);
    }
}
