/*
 * Handles the createRequestTask script call. It copies the script's url, method, data and header
 * into a ResponseRecord, submits the record to TaskScheduler with a RequestCallback and returns
 * the task id immediately. When the scheduler reports a result, the callback sends a RequestEvent
 * with a success or fail state to the calling page. An empty response text counts as success;
 * non-empty text is passed on as the error message.
 */
package IxdaLor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateRequestTaskHandler extends SyncJsApi {

      public static final String NAME = "createRequestTask";
      public static final int CTRL_INDEX = 242;


      /**
       * JSON read failures become "fail:" plus the message; a missing or null url is rejected
       * earlier with its own message.
       */
      @Override
      public String invokeSyncApp(ServiceWebView page, JSONObject data) {

            try{
            
                  if(data.isNull("url")){
                        return buildResult("fail:URL is NULL", null);
                  }

                  data.optString("data", "");
                  
                  // The record is filled as follows: the url through setTitle, the method (default
                  // GET) through setUrl, the data text through setPath, the header text through
                  // setType and the page's app id through setContent.
                  ResponseRecord request = new ResponseRecord();
                  
                  request.setTitle(data.getString("url"));
                  request.setUrl(data.optString("method", "GET"));
                  request.setPath(data.optString("data", ""));
                  request.setType(data.optString("header", ""));


                  request.putParam("method", getName());
                  request.putParam("dataType", data.optString("dataType", ""));
                  request.setContent(page.getAppId());
                  request.setBody("0");

                  // Unlike createDownloadTask, this handler does not check the returned id, so the
                  // reply is "ok" whenever submit returns.
                  int taskId = TaskScheduler.getInstance().submit(request, new RequestCallback(page));

                  Map<String, Object> ret = new HashMap<String,Object>();

                  ret.put("requestTaskId", taskId);

                  return buildResult("ok", ret);
            
            }catch(JSONException e){
                  Logger.error(TAG, e);
                  return buildResult("fail:"+e.getMessage(), null);
            }

            

      }
      
      /**
       * Builds one RequestEvent for the page on construction and uses it for the result.
       */
      class RequestCallback implements BaseTask.RequestCallback {

            ServiceWebView apiContext;
            RequestEvent event;

            RequestCallback(ServiceWebView apiContext){
                  this.apiContext = apiContext;
                  event = new RequestEvent();
                  event.setTargetPage(apiContext);
            }

			@Override
			public void onResult(TaskResult rt) {
                        
                  // A null result produces no event.
                  if(rt==null){
                        return;
                  }

                  // An empty response text is the success case; any text is sent as errMsg in a
                  // fail state.
                  if(TextUtils.isEmpty(rt.getResponseText())){

                        try{
                              
                              Map<String,Object> response = new HashMap<String, Object>();
                              // The data field carries getRequestId(). Each header becomes a JSON
                              // array of its values, for example content-type -> ["text/html"].
                              response.put("data", rt.getRequestId());
                              response.put("statusCode", rt.getStatusCode());
            
                              Map<String, List<String>> t = rt.getHeaders();
                              if(t!=null){
                                    org.json.JSONObject hd = new org.json.JSONObject();
                                   
                                     for(Map.Entry<String, List<String>> r : t.entrySet()){
                                          hd.put(r.getKey(), new JSONArray(r.getValue()));
                                    }
            
                                    response.put("header", hd);
                              }
                  
                              response.put("requestTaskId", rt.getTaskId());
                              response.put("state", "success");
            
                              // Success dispatches and returns here, so the shared dispatch at the
                              // end runs only for the fail maps.
                              event.setData(response);
                              event.dispatch();
                              return;

                        }catch(JSONException e){
                              // If header conversion throws, a fail map with the exception message
                              // replaces the data, and the final dispatch sends it.
                              Logger.error(TAG, e);
                              Map<String,Object> response = new HashMap<String, Object>();
                              response.put("requestTaskId", rt.getTaskId());
                              response.put("state", "fail");

                              response.put("errMsg", e.getMessage());
                              event.setData(response);
                        }
                        

                        
                  }else{

                        Map<String,Object> response = new HashMap<String, Object>();
                        response.put("requestTaskId", rt.getTaskId());
                        response.put("state", "fail");
                        response.put("errMsg", rt.getResponseText());
                        event.setData(response);
                  }
                  
                  event.dispatch();


			}
            
      }
}
