/*
 * Handles the createDownloadTask script call. It validates the url, submits a download to the
 * shared TaskScheduler and returns the task id at once. When the response arrives,
 * DownloadCallback streams the body into a timestamped file under the temp directory. It reports
 * each chunk, the final path or a failure through DownloadTaskListener. The listener turns each
 * report into a DownloadStateEvent aimed at the calling page, so the script gets one synchronous
 * reply followed by asynchronous state events keyed by the task's code.
 */
package IxdaLor;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CreateDownloadTaskHandler extends SyncJsApi {
      
      public static final int CTRL_INDEX = 269;
      public static final String NAME = "createDownloadTask";
       
      /**
       * Holds one event object for the page and reuses it for every state report of a single
       * download; each report replaces the event's data before dispatching.
       */
      class DownloadTaskListener {
        ServiceWebView page = null;
        DownloadStateEvent event = null;
    
        public DownloadTaskListener(ServiceWebView page) {
          this.page = page;
    
          event = new DownloadStateEvent();
          event.setTargetPage(page);
        }
    
        public void onTaskCreated(long taskId) {
    
        }
    
        /**
         * Reports a progressUpdate state. If building or dispatching it throws, the same map is
         * relabelled fail with the exception message and sent again, and a second failure is only
         * logged.
         */
        public void onProgress(long taskId, float progress, long totalBytesWritten,long totalBytesExpectedToWrite) {
    
          Map<String, Object> result = new HashMap<String, Object>();
    
          try {
    
            result.put("downloadTaskId", taskId);
            result.put("progress", progress);
            result.put("totalBytesWritten", totalBytesWritten);
            result.put("totalBytesExpectedToWrite", totalBytesExpectedToWrite);
            result.put("state", "progressUpdate");
    
            event.setData(result);
            event.dispatch();
          } catch (Exception e) {
            Logger.error(TAG, e);
    
            try {
              result.put("state", "fail");
              result.put("errMsg", e.getMessage());
              event.setData(result);
              event.dispatch();
            } catch (Exception e2) {
              Logger.error(TAG, e2);
            }
          }
    
        }
    
        /**
         * Sends statusCode 200 unconditionally, along with the resolved temp path. As in
         * onProgress, a throw turns the map into a fail report carrying the message.
         */
        public void onSuccess(final String tempFilePath, long taskId) {
    
          Map<String, Object> result = new HashMap<String, Object>();
    
          try {
            result.put("statusCode", 200);
            result.put("tempFilePath", tempFilePath);
            result.put("downloadTaskId", taskId);
            result.put("state", "success");
    
            event.setData(result);
            event.dispatch();
          } catch (Exception e) {
            Logger.error(TAG, e);
    
            try {
              result.put("downloadTaskId", taskId);
              result.put("state", "fail");
              result.put("errMsg", e.getMessage());
              event.setData(result);
              event.dispatch();
            } catch (Exception e2) {
              Logger.error(TAG, e2);
            }
          }
    
        }
    
        /**
         * Sends the fixed message "Download Failed". An exception here is only logged, so in that
         * case the page gets no state event.
         */
        public void onFail(long taskId) {
    
          Map<String, Object> result = new HashMap<String, Object>();
    
          try {
    
            result.put("downloadTaskId", taskId);
            result.put("state", "fail");
            result.put("errMsg", "Download Failed");
    
            event.setData(result);
            event.dispatch();
          } catch (Exception e) {
            Logger.error(TAG, e);
          }
        }
    
      }
      
      
      /**
       * Receives the response body stream from the scheduler and closes it on both the success
       * path and the IOException path.
       */
      public class DownloadCallback implements RequestTask.ResponseCallback<InputStream> {
        
        DownloadTaskListener listener = null;;
        ServiceWebView page = null;
        ResponseRecord task = null;
        
        public DownloadCallback(ServiceWebView page, ResponseRecord task, DownloadTaskListener listener){
          
          this.page = page;
          this.task = task;
          this.listener=listener;
        }

        @Override
        public void onResponse(TaskResult result, InputStream resultData) {

          // A null body is reported as a failed download, and no file is created.
          if(resultData == null){
            
            listener.onFail(task.getCode());
            return;
          }
          
          String basePath = page.getInterfaceManager().getFileManager().getTmpDir();
          
          // Only the first content-type header value is used; a missing or empty list leaves the
          // type null.
          List<String> ct = result.getHeaders().get("content-type");
          String contentType = (ct != null && !ct.isEmpty()) ? ct.get(0) : null;
          String postfix = "";

          // The extension is the text after the first slash, so "image/png" gives ".png". A value
          // with no slash, such as "png", also gives ".png" because indexOf returns -1 and
          // substring starts at 0. A remainder that still holds a slash, a backslash or the
          // separator is dropped: "a/b/c" gives ".b/c", which becomes "", so the file name gains
          // no extra path segments.
          if(!TextUtils.isEmpty(contentType)){
                  postfix = "."+contentType.substring(contentType.indexOf("/") + 1);
                  if(postfix.indexOf('/') >= 0 || postfix.indexOf('\\') >= 0 || postfix.indexOf(File.separatorChar) >= 0){
                        postfix = "";
                  }
          }
          
          // The file name is the current time in milliseconds plus the extension, appended
          // directly to the temp directory string.
          File f = new File(basePath + System.currentTimeMillis() + postfix);

          // -1000 marks an unknown length. Every later use tests contentLength > 0, so a zero or
          // negative header value is handled the same way.
          int contentLength = -1000;
          List<String> cl = result.getHeaders().get("content-length");
          
          if( cl != null && !cl.isEmpty()){
              contentLength = Integer.parseInt(cl.get(0));
          }

          // without a known length, read with the full-size buffer
          byte buf[] = new byte[contentLength > 0 ? Math.min(contentLength,10240) : 10240];

          FileOutputStream out = null;
          try {
            
            if(!f.getParentFile().exists()){
              f.getParentFile().mkdirs();
            }

            out = new FileOutputStream(f);
            
            int count = 0;
            long t = 0;
          
            // The loop ends on any read result of 0 or less, not only on end of stream (-1).
            while ((count = resultData.read(buf)) > 0) {
              
              out.write(buf, 0, count);
              t += count;

              // The percent is computed in long arithmetic and truncated: with a length of 25000
              // and 10240 bytes written, 10240*100/25000 gives 40. With no known length the
              // percent stays 0 and the expected total is sent as -1000.
              listener.onProgress(task.getCode(), contentLength > 0 ? t * 100 / contentLength : 0,t,contentLength);
              
            }

            // Both streams are closed before the path is resolved, so the file is fully written
            // when onSuccess hands its path to the page.
            out.close();
            resultData.close();
            
            String fp = page.getInterfaceManager().getFileManager().resolveTmpPath(f.getAbsolutePath());
            listener.onSuccess(fp,task.getCode());

          } catch (IOException e) {

            // On a read or write failure, both streams are closed with their own errors ignored,
            // and the partly written file stays where it is.
            e.printStackTrace();
            if (out != null) {
              try { out.close(); } catch (IOException ignored) { }
            }
            try { resultData.close(); } catch (IOException ignored) { }
            listener.onFail(task.getCode());
          }
          
        
        }
        
      }

      
      /**
       * Returns the synchronous reply. A null url, an empty url or a task id of -1 each yield a
       * fail string, and any exception is logged and reported as "fail:" plus its message.
       */
      @Override
      public String invokeSyncApp(ServiceWebView page, JSONObject data) {

        try{
          
          Map<String, Object> result = new HashMap<String, Object>();

          // isNull is true both for an absent key and for an explicit JSON null.
          if(data.isNull("url")){
            return buildResult("fail:URL is NULL", null);
          }
  
          
          DownloadTaskListener listener = new DownloadTaskListener(page);
          
          String url = data.optString("url");

          if(TextUtils.isEmpty(url)){
            return buildResult("fail:invalid url", null);
          }
          
          // The url goes into the record through setTitle, and the raw header string through
          // setType; without a header key the type is left unset.
          ResponseRecord task = new ResponseRecord();
          task.setTitle(url);

          if(data.has("header")){
            task.setType(data.optString("header"));
          }
  
          // The callback is bound to this record and listener. Later events identify the task by
          // task.getCode(), while the reply below uses the id returned by submit.
          int taskId = TaskScheduler.getInstance()
              .submit(task, new DownloadCallback(page, task, listener));
          
          listener.onTaskCreated(taskId);
          
            
          try{

              result.put("downloadTaskId", taskId);

              // A -1 from the scheduler is reported as a fail state in the reply, with the id
              // still included.
              if(-1 == taskId){
                    result.put("state", "fail");
                    return buildResult("fail:taskId = -1", result);
              }

              result.put("state", "success");
              return buildResult("ok", result);
            
          }catch(Exception e){
              Logger.error(TAG, e);
              return buildResult("fail:" + e.getMessage(), null);
          }
        
        }catch(Exception e){
                  Logger.error(TAG, e);
                  return buildResult("fail:" + e.getMessage(), null);
        }

       
      }

      /**
       * Event type used for download state changes; the listener sets its target page and its
       * data.
       */
      class DownloadStateEvent extends JsEvent {
            public static final String NAME = "onDownloadTaskStateChange";
            public static final int CTRL_INDEX = 271;
      }
      

}
