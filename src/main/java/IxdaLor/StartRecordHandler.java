/*
 * Starts recording through the service bridge's launchMiniProgram, passing the temp directory and
 * the request JSON. The reply comes from the callback: a result with tempFilePath is sent with
 * sendOk, and a failure message is sent unchanged.
 */
package IxdaLor;

import java.util.Map;

import org.json.JSONObject;

public class StartRecordHandler extends JsApiHandler {

	public static final int CTRL_INDEX = 31;
    public static final String NAME = "startRecord";
    
    @Override
    public void invokeService(final ServiceWebView apiContext, JSONObject data,
			final int callbackId) {

        apiContext.getInterfaceManager().getServiceBridge().launchMiniProgram(new ImageInfoCallback() {
            @Override
            public void onSuccess(Map<String, Object> args) {
                // A null result, or one without tempFilePath, sends no reply at all.
                if(args!=null && args.containsKey("tempFilePath")){
                    StartRecordHandler.this.sendOk(apiContext, callbackId, args);
                }
            }

            @Override
            public void onFail(String msg) {
              StartRecordHandler.this.sendMessage(apiContext, callbackId, msg);
            }
        }, apiContext.getInterfaceManager().getFileManager().getTmpDir(), data);

    }
   
}
