/*
 * Handles the insertCamera call from a page. On the main thread it checks the camera permission
 * and asks for it through the service bridge when it is missing. Once the permission is granted,
 * it asks the page's native deck to add a camera view. The reply goes back under the caller's
 * callbackId, and a CameraCallback attached to the new camera later reports failures as events to
 * that same callback.
 */
package IxdaLor;

import android.Manifest;

import org.json.JSONObject;

public class InsertCamera extends JsApiHandler {
    public static final String NAME = "insertCamera";
    public static final int CTRL_INDEX = 329;

    @Override
    public void invokePage(final PageWebView page, final JSONObject params, final int callbackId) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {

                // Both branches below use this callback, so a permission that was already granted
                // and one granted after the prompt run the same addCamera code.
                PermissionCallback callbackWraper = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String permission) {
                        if (page.getNativeDeck().addCamera(params, new CameraCallback(page, callbackId))) {
                            sendSuccess(page, callbackId);
                        } else {
                            sendMessage(page, callbackId, "fail:request camera faild");
                        }
                    }

                    @Override
                    public void onPermissionDenied(String permission) {
                        sendMessage(page, callbackId, "fail:no camera permission");
                    }
                };
                PermissionRequest2 request = new PermissionRequest2.Builder().create(page.getInterfaceManager().getActivity()).addPermission(Manifest.permission.CAMERA);
                // When the permission is already granted, the callback runs right here on the main
                // thread and no prompt is shown.
                if (request.isGranted()) {
                    callbackWraper.onPermissionGranted(Manifest.permission.CAMERA);
                } else {
                    request.setListener(callbackWraper).request(page.getInterfaceManager().getServiceBridge());
                }
            }
        });
    }

    /**
     * Keeps the page and callbackId so that a camera failure after insertion still reaches the
     * caller: onFail dispatches onCameraNeedAuthCancel and onFailWithMessage dispatches
     * onCameraStop.
     */
    class CameraCallback implements CameraView.Listener {
        PageWebView page;
        int callbackId;

        CameraCallback(PageWebView page, int callbackId) {
            this.page = page;
            this.callbackId = callbackId;
        }

        @Override
        public void onFail() {
            new OnCameraNeedAuthCancel().setTarget(page, callbackId).dispatch();
        }

        @Override
        public void onFailWithMessage(String err) {
            new OnCameraStop().setTarget(page, callbackId).dispatch();
        }
    }
}
