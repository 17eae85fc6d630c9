package IxdaLor;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public class SaveImageToAlbumHandler extends AsyncApiHandler {

	public static final String NAME = "saveImageToPhotosAlbum";
	public static final int CTRL_INDEX = 217;
    
    @Override
    public void invokeService(final ApiContext apiContext, JSONObject data,
			final int callbackId) {

      try {
            String filePath = data.optString("filePath","");
            String filename = apiContext.getInterfaceManager().getFileManager()
                      .resolveFilePath(filePath);
        
            if(TextUtils.isEmpty(filename) || !(new File(filename).exists() )  ){
                  this.sendMessage(apiContext, callbackId, "fail:file not exist");
                  return;
            }

				
      	apiContext
									.getInterfaceManager()
									.getMediaManager()
									.saveImageToAlbum(
													new SaveImageCallback() {

                                                @Override
                                                public void onFail() {
                                                    SaveImageToAlbumHandler.this.sendFail(apiContext, callbackId);
                                                }

                                                @Override
                                                public void onSuccess() {
                                                    SaveImageToAlbumHandler.this.sendSuccess(apiContext, callbackId);

                                                }
                                            }, filename);

        }catch(Exception e){
              Logger2.error(TAG, e);
              this.sendMessage(apiContext, callbackId, "fail:invalid url");
        }
   
	}

}
