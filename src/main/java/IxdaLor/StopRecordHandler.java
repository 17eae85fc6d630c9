/*
 * Stops recording by calling the service bridge's onCancel2; no reply is sent to the callback.
 */
package IxdaLor;

import org.json.JSONObject;

public class StopRecordHandler extends JsApiHandler {

	public static final int CTRL_INDEX = 32;
    public static final String NAME = "stopRecord";
    
    @Override
    public void invokeService(final ServiceWebView apiContext, JSONObject data,
			final int callbackId) {

		apiContext.getInterfaceManager().getServiceBridge().onCancel2();

    }
   
}
