package IxdaLor;

import org.json.JSONObject;

public class AppendFileSync extends SyncJsApi {
    public AppendFileSync() {
        init("fs_appendFileSync", 462);
    }

    @Override
    public String invokeSyncApp(ServiceWebView webView, JSONObject jo) {
        JsonParams.check(jo);
        String filePath = jo.optString("filePath");
        String encoding = jo.optString("encoding");
        String data = jo.optString("data");
        EventBuilder result = webView.getInterfaceManager().getInterfaceManager().writeFile(filePath, data, encoding, true);

        return buildResult(result.name, result.params);
    }
}
