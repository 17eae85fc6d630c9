/*
 * Forwards a camera operation to the native deck on the main thread, from either a page or the
 * service. The page path only reports success or fail. The service path first adds the temp
 * directory to params under _tempPath. On success it rewrites the returned file paths with
 * resolveTmpPath before sending the data back.
 */
package IxdaLor;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateCamera extends JsApiHandler {
    public static final String NAME = "operateCamera";
    public static final int CTRL_INDEX = 332;

    @Override
    public void invokePage(final PageWebView page, final JSONObject params, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                ImageInfoCallback callbackWraper = new ImageInfoCallback() {

                    @Override
                    public void onFail(String error) {
                        sendFail(page, callbackId);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        sendSuccess(page, callbackId);
                    }
                };
                page.getNativeDeck().dispatchCameraCall(params, callbackWraper);
            }
        });
    }

    @Override
    public void invokeService(final ServiceWebView apiContext, final JSONObject params, final int callbackId) {
        // The service has no page of its own, so the call goes to the page web view currently
        // shown; this lookup happens before posting, on the calling thread.
        final PageWebView page = apiContext.getInterfaceManager().getViewManager().getCurrentPage().getCurrentPageWebView();
        try {
            // If put fails, the call still goes ahead without _tempPath and the error is only
            // printed.
            params.put("_tempPath", apiContext.getInterfaceManager().getInterfaceManager().getTmpDir());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                ImageInfoCallback callbackWraper = new ImageInfoCallback() {

                    @Override
                    public void onFail(String error) {
                        // The service side receives the error text itself, unlike the page path,
                        // which sends a plain fail.
                        sendMessage(apiContext, callbackId, error);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        if (data != null) {
                            // A "type" entry marks a video result; remove both tests for that
                            // entry and keeps it out of the data sent back.
                            if (data.remove("type") != null) { // video
                                String tempThumbPath = (String) data.remove("tempThumbPath");
                                data.put("tempThumbPath", apiContext.getInterfaceManager().getInterfaceManager().resolveTmpPath(tempThumbPath));

                                String tempVideoPath = (String) data.remove("tempVideoPath");
                                data.put("tempVideoPath", apiContext.getInterfaceManager().getInterfaceManager().resolveTmpPath(tempVideoPath));
                            } else { // photo
                                String tempPath = (String) data.remove("tempImagePath");
                                data.put("tempImagePath", apiContext.getInterfaceManager().getInterfaceManager().resolveTmpPath(tempPath));
                            }
                        }
                        // A null data map is passed on as it is, with no path rewriting.
                        sendOk(apiContext, callbackId, data);
                    }
                };
                page.getNativeDeck().dispatchCameraCall(params, callbackWraper);
            }
        });
    }
}
