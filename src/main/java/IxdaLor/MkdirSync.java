package IxdaLor;

import org.json.JSONObject;

public class MkdirSync extends SyncJsApi {
    public static final int CTRL_INDEX = 375;
    public static final String NAME = "mkdirSync";

    @Override
    public String invokeSyncApp(ServiceWebView webView, JSONObject jo) {
        String dirPath = jo.optString("dirPath");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().makeDirectory(dirPath);
        return buildResult(result.name, result.params);
    }
}
