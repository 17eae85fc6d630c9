package IxdaLor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 把小程序的一个文件以 multipart 表单上传到 url，进度和结果经 onUploadTaskStateChange 通知小程序
 */
public class CreateUploadTask extends SyncJsApi {
    public static final String NAME = "createUploadTask";

    public static class OnUploadTaskStateChange extends JsEvent {
        public static final String NAME = "onUploadTaskStateChange";
    }

    @Override
    public String invokeSyncApp(final ServiceWebView service, JSONObject data) {
        String url = data.optString("url");
        String filePath = data.optString("filePath");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return buildResult("fail:invalid url or filePath", null);
        }
        UploadRequest request = new UploadRequest();
        request.setTitle(url);
        request.setFilePath(service.getInterfaceManager().getInterfaceManager().resolveStorePath(filePath));
        request.setName(data.optString("name", "file"));
        request.setFormData(data.optString("formData"));
        request.setType(data.optString("header"));
        request.setContent(service.getAppId());
        request.setBody("0");
        int taskId = TaskScheduler.getInstance().submit(request, new UploadTask.UploadListener() {
            @Override
            public void onProgress(UploadRequest request, int percent, int total, int currentSize) {
                Map<String, Object> state = new HashMap<>();
                state.put("uploadTaskId", request.getTaskId());
                state.put("state", "progressUpdate");
                state.put("progress", percent);
                state.put("totalBytesSent", currentSize);
                state.put("totalBytesExpectedToSend", total);
                new OnUploadTaskStateChange().setTargetPage(service).setData(state).dispatch();
            }

            @Override
            public void onResult(TaskResult result) {
                Map<String, Object> state = new HashMap<>();
                state.put("uploadTaskId", result.getTaskId());
                if (TextUtils.isEmpty(result.getResponseText())) {
                    state.put("state", "success");
                    state.put("statusCode", result.getStatusCode());
                    state.put("data", result.getRequestId());
                } else {
                    state.put("state", "fail");
                    state.put("errMsg", result.getResponseText());
                }
                new OnUploadTaskStateChange().setTargetPage(service).setData(state).dispatch();
            }
        });
        Map<String, Object> ret = new HashMap<>();
        ret.put("uploadTaskId", taskId);
        return buildResult("ok", ret);
    }
}
