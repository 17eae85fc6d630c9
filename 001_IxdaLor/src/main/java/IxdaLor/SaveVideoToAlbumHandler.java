package IxdaLor;

import org.json.JSONObject;

public class SaveVideoToAlbumHandler extends AsyncApiHandler {

    public static final String NAME = "saveVideoToPhotosAlbum";
    public static final int CTRL_INDEX = 216;
    
    @Override
    public void invokeService(final ApiContext apiContext, JSONObject data,
            final int callbackId) {

        apiContext.getInterfaceManager().getAuthManager().authorize(apiContext.getAppId(), "scope.writePhotosAlbum");
        try {
            
            String file = data.optString("filePath", "");
            String filePath = file;
            if(file.contains("wxfile://")){
                filePath = apiContext.getInterfaceManager().getFileManager().resolveFilePath(file);
            }

            apiContext
                    .getInterfaceManager()
                    .getMediaManager()
                    .saveVideoToAlbum(new SaveVideoCallback() {

                        @Override
                        public void onFail() {
                            SaveVideoToAlbumHandler.this.sendFail(apiContext, callbackId);
                        }

                        @Override
                        public void onSuccess() {
                            SaveVideoToAlbumHandler.this.sendSuccess(apiContext, callbackId);

                        }
                    }, filePath);
                    
            

        }catch(Exception e){
          Logger2.error(TAG, e);
          this.sendMessage(apiContext, callbackId, "fail:" + e.getMessage());
        }

        
   
    }

}
