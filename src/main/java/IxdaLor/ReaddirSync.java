package IxdaLor;

import org.json.JSONObject;

public class ReaddirSync extends SyncJsApi {
    public static final int CTRL_INDEX = 377;
    public static final String NAME = "readdirSync";

    @Override
    public String invokeSyncApp(ServiceWebView webView, JSONObject jo) {
        String dirPath = jo.optString("dirPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().listDirectory(dirPath);
        return buildResult(result.name, result.params);
    }
}
