/*
 * Saves a video to the photo album for the script. It asks the auth manager to authorize
 * scope.writePhotosAlbum for the app, resolves the path when needed and passes it to the service
 * bridge's copyFileToCache. The bridge's callback sends the fail or success reply.
 */
package IxdaLor;

import org.json.JSONObject;

public class SaveVideoToAlbumHandler extends JsApiHandler {

    public static final String NAME = "saveVideoToPhotosAlbum";
    public static final int CTRL_INDEX = 216;
    
    @Override
    public void invokeService(final ServiceWebView apiContext, JSONObject data,
            final int callbackId) {

        // This call sits outside the try, so an exception from it is not turned into a fail reply.
        apiContext.getInterfaceManager().getAuthManager().authorize(apiContext.getAppId(), "scope.writePhotosAlbum");
        try {
            
            String file = data.optString("filePath", "");
            String filePath = file;
            if(file.contains("wxfile://")){
                filePath = apiContext.getInterfaceManager().getFileManager().resolveStorePath(file);
            }

            apiContext
                    .getInterfaceManager()
                    .getServiceBridge()
                    .copyFileToCache(new SaveVideoCallback() {

                        @Override
                        public void onError() {
                            SaveVideoToAlbumHandler.this.sendFail(apiContext, callbackId);
                        }

                        @Override
                        public void onSuccess() {
                            SaveVideoToAlbumHandler.this.sendSuccess(apiContext, callbackId);

                        }
                    }, filePath);
                    
            

        }catch(Exception e){
          // Exceptions inside the try reply "fail:" plus the message.
          Logger.error(TAG, e);
          this.sendMessage(apiContext, callbackId, "fail:" + e.getMessage());
        }

        
   
    }

}
