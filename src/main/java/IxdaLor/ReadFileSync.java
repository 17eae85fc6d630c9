package IxdaLor;

import org.json.JSONObject;

public class ReadFileSync extends SyncJsApi {

    public static final int CTRL_INDEX = 378;
    public static final String NAME = "readFileSync";

    @Override
    public String invokeSyncApp(ServiceWebView webView, JSONObject jo) {
        String filePath = jo.optString("filePath");
        String encoding = jo.optString("encoding");

        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().readFile(filePath, encoding);
        return buildResult(result.name, result.params);
    }
}
