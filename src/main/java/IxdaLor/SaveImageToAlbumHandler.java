/*
 * Saves an image file to the photo album for the script. The file path is resolved into storage,
 * checked to exist and handed to the service bridge's copyFileToCache. The bridge's callback
 * decides the reply, sendFail on error or sendSuccess on success, so the reply arrives only when
 * the bridge calls back.
 */
package IxdaLor;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public class SaveImageToAlbumHandler extends JsApiHandler {

	public static final String NAME = "saveImageToPhotosAlbum";
	public static final int CTRL_INDEX = 217;
    
    @Override
    public void invokeService(final ServiceWebView apiContext, JSONObject data,
			final int callbackId) {

      try {
            String filePath = data.optString("filePath","");
            String filename = apiContext.getInterfaceManager().getFileManager()
                      .resolveStorePath(filePath);
        
            // An empty resolved name or a missing file replies "fail:file not exist" without
            // calling the bridge.
            if(TextUtils.isEmpty(filename) || !(new File(filename).exists() )  ){
                  this.sendMessage(apiContext, callbackId, "fail:file not exist");
                  return;
            }

				
      	apiContext
									.getInterfaceManager()
									.getServiceBridge()
									.copyFileToCache(
													new SaveImageCallback() {

                                                @Override
                                                public void onError() {
                                                    SaveImageToAlbumHandler.this.sendFail(apiContext, callbackId);
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    SaveImageToAlbumHandler.this.sendSuccess(apiContext, callbackId);

                                                }
                                            }, filename);

        }catch(Exception e){
              // Any exception while resolving the path or calling the bridge is reported as
              // "fail:invalid url".
              Logger.error(TAG, e);
              this.sendMessage(apiContext, callbackId, "fail:invalid url");
        }
   
	}

}
