/*
 * Answers the openLink call. An empty url gets a fail reply; any other url gets a success reply
 * after an Intent carrying it as extras is built. In both cases the call then continues to the
 * base handler's invokePage.
 */
package IxdaLor;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

public class OpenLinkHandler extends JsApiHandler {

	public static final int CTRL_INDEX = 0;
    public static final String NAME = "openLink";
    

	@Override
	public void invokePage(PageWebView page, JSONObject data, int callbackId){
              String url = data.optString("url");

              if(TextUtils.isEmpty(url)){

                    this.sendFail(page, callbackId);

              }else{

						Intent intent = new Intent();
						intent.putExtra("rawUrl", url).putExtra("appbrand_report_key_target_url", url).putExtra("rawUrl", url);
						sendSuccess(page, callbackId);
              }
            
              super.invokePage(page, data, callbackId);
       
	}

}
