package IxdaLor;

import com.tencent.mtt.weapp.export.server.bean.SavedFileInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSavedFileList extends JsApiHandler {
    public final static int CTRL_INDEX = 115;
    public final static String NAME = "getSavedFileList";

    @Override
    public void invokeService(final ServiceWebView webView, final JSONObject jo, final int callbackId) {
        String storeDir = webView.getInterfaceManager().getInterfaceManager().getStoreDir();
        FileListCallback callback = new SavedFileListCallback(webView, callbackId);
        webView.getInterfaceManager().getInterfaceManager().listSavedFiles(callback, storeDir);
    }

    class SavedFileListCallback implements FileListCallback {

        ServiceWebView webView;
        int callbackId;

        public SavedFileListCallback(ServiceWebView webView, int callbackId) {
            this.webView = webView;
            this.callbackId = callbackId;
        }

        @Override
        public void onResult(SavedFileInfoBean[] arr) {
            Map data = new HashMap<String, Object>();
            JSONArray fileList = new JSONArray();
            if (arr != null) {
                try {
                    for (SavedFileInfoBean info : arr) {
                        JSONObject obj = new JSONObject();
                        String filePath = webView.getInterfaceManager().getInterfaceManager().resolveTmpPath(info.getFilePath());
                        obj.put("filePath", filePath);
                        obj.put("createTime", info.getCreateTime());
                        obj.put("size", info.getSize());
                        fileList.put(obj);
                    }
                    data.put("fileList", fileList);
                    sendOk(webView, callbackId, data);
                } catch (JSONException e) {
                    Logger.error(TAG, e);
                    sendMessage(webView, callbackId, "fail:" + e.getMessage());
                }
            } else {
                sendFail(webView, callbackId);
            }
        }
    }
}
