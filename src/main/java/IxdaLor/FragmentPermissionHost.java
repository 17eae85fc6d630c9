/*
 * Implements the host-side callbacks for a web app running inside an activity: it shows action
 * sheets and modal dialogs on the UI thread, launches picker, preview and document-viewer
 * activities, and reports results back through callbacks. Image and video picks work in two
 * phases. chooseImage or chooseVideo stores a pending task and starts a picker with request code
 * 2018 or 2019. onActivityResult then fills that task's paths and passes it to
 * TaskQueue.Dispatcher, and the task's run copies or compresses the files and reports them.
 * Process-task and permission callbacks wait in maps keyed by request code and are removed when
 * their result arrives. The page handler follows the lifecycle calls: it is resumed on start,
 * paused on dismiss and stopped on cancel.
 */
package IxdaLor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.VideoGridActivity;
import com.dralerio.weapp.engine.export.server.bean.UserInfo;
import com.dralerio.weapp.hull.WeAppMainActivity;
import com.dralerio.weapp.hull.WeAppMainReceiver;
import com.dralerio.weapp.hull.ui.WeAppPreViewImageActivity;
import com.dralerio.weappimpl.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentPermissionHost implements WebAppCallbacks {
	private static final String TAG = "dab";
	/**
	 * Holds the pending image pick and the pending video pick, one of each. A new choose call
	 * replaces the previous task, and onActivityResult always works with whichever task is
	 * current.
	 */
	private ImageTask imageTask = null;
	private VideoTask videoTask = null;
	/**
	 * Created by launchMiniProgram, which stops any earlier instance first. onStart, onDismiss and
	 * onCancel2 drive its lifecycle.
	 */
	private AudioRecorder pageHandler = null;
	/**
	 * One-shot callbacks keyed by request code. Registering the same code twice replaces the
	 * earlier callback, and onRequestPermissionsResult removes the entry when it uses it.
	 */
	private HashMap<Integer, PermissionCallback> permissionCallbacks = new HashMap<Integer, PermissionCallback>();
	/**
	 * Filled by handleProcessTask under its derived request code and emptied by
	 * handleProcessTaskCallback, so each registered callback fires at most once.
	 */
	private HashMap<Integer, ImageInfoCallback> processTaskCallbacks = new HashMap<Integer, ImageInfoCallback>();

	private final WeAppMainActivity activity;

    public FragmentPermissionHost(WeAppMainActivity activity) {
    	this.activity = activity;
    }

    /**
     * Removes the callback before anything else, so a repeated result for the same code does
     * nothing. A result is accepted only when resultCode equals requestCode; in any other case the
     * callback is dropped without being told.
     */
    private void handleProcessTaskCallback(final int requestCode, int resultCode, Intent data) {
        LogUtil3.info(TAG, "ProcessTask handleProcessTaskCallback requestCode=" + requestCode);
        ImageInfoCallback callback = processTaskCallbacks.remove(requestCode);
        if (callback == null) {
            return;
        } else if (resultCode != requestCode) {
            return;
        }

        String error = null;
        // A null intent sets the error text and falls through to the onError call at the end of
        // the method.
        if (data == null) {
            error = "data empty";
        } else {
            Bundle res = data.getExtras();
            final Map<String, Object> resault = new HashMap<String, Object>();
            if(res == null) { callback.onError("data empty"); return; }
            // Extras carrying a true "__error__" flag report "__errormsg__" as the failure.
            // Otherwise every extra is copied into the map, so extras {w=3, h=4} arrive at
            // onSuccess as the map {w=3, h=4}.
            if (res.getBoolean("__error__", false)) {
                error = res.getString("__errormsg__");
                callback.onError(error);
                return;
            } else {
                for (String key : res.keySet()) {
                    resault.put(key, res.get(key));
                }
            }
            callback.onSuccess(resault);
            return;
        }
        callback.onError(error);
    }

    /**
     * Maps a task name to the class that runs it. target is the intent that handleProcessTask
     * later sends as "task_data". Because this returns null, handleProcessTask sends nothing and
     * registers no callback.
     */
    public Class getTaskClass(String arg1, Intent target, Object arg2) {
        return null;
    }


    @Override
    public void showActionSheet(final ActionSheetCallback callback, final String[] items, String itemColor, String title, String color) {

        // Builds the sheet inside runOnUiThread so that callers on other threads can use it. If
        // the caller is already on the UI thread, it runs immediately.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		View view = View.inflate(activity, R.layout.weapp_actionsheet, null);
        		final AlertDialog dialog = new AppAlertDialog(activity, R.style.CustomAlertDialogBackground);
        		ListView lv_actionsheet = (ListView) view.findViewById(R.id.lv_actionsheet);
                ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.weapp_actionsheet_item, R.id.tv_item, items);
        		lv_actionsheet.setAdapter(adapter);
        		lv_actionsheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        			@Override
        			public void onItemClick(android.widget.AdapterView<?> parent, View view,
        					int position, long id) {
        				// Reports the index into items, then dismisses. Dismissing does not fire
        				// the cancel listener, so each showing ends in either onItemSelected or
        				// onCancel.
        				callback.onItemSelected(position);
        				dialog.dismiss();
        			}
        		});
        		dialog.setView(view);
        		dialog.setCancelable(true);
        		// The back key or a touch outside the dialog cancels it and reaches onCancel.
        		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onCancel();
					}
				});
        		dialog.show();
            }
        });
    }

    @Override
    public void showModal(final ModalCallback callback, String title, String context, boolean showCancel, String cancelTitle, String cancelColor, String confirmTitle, String confirmColor) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		View view = View.inflate(activity, R.layout.weapp_modal, null);
        		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        		final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
                TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        		// The content text is opaque black when there is no title. With a title it becomes
        		// 0x8A000000, which is black at 138/255 alpha, about 54 percent.
        		int color = 0;
        		if (TextUtils.isEmpty(title)) {
        			tv_title.setVisibility(View.GONE);
        			color = 0xFF000000;
        		} else {
        			tv_title.setText(title);
        			tv_title.setVisibility(View.VISIBLE);
        			color = 0x8A000000;
        		}

        		tv_content.setTextColor(color);
        		tv_content.setText(context);
        		// When showCancel is false, the cancel view is made INVISIBLE rather than GONE, so
        		// it keeps its space in the layout.
        		if (showCancel) {
        			tv_cancel.setText(cancelTitle);
        			tv_cancel.setTextColor(Color.parseColor(ColorUtils.getColorHex(cancelColor)));
        		} else {
        			tv_cancel.setVisibility(View.INVISIBLE);
        		}


        		tv_confirm.setText(confirmTitle);
        		tv_confirm.setTextColor(Color.parseColor(ColorUtils.getColorHex(confirmColor)));

        		final AlertDialog dialog = new AppAlertDialog(activity, R.style.CustomAlertDialogBackground);
        		dialog.setView(view);
        		dialog.setCancelable(true);


        		tv_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// onResult takes confirm first and cancel second, as strings. The cancel
						// button and the back key both report ("false", "true").
						callback.onResult("false", "true");
						dialog.dismiss();
					}
				});

        		tv_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm button is the only path that reports ("true", "false").
						callback.onResult("true", "false");
						dialog.dismiss();
					}
				});
        		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onResult("false", "true");
						dialog.dismiss();
					}
				});
        		dialog.show();
            }
        });
    }

    @Override
    public void chooseImage(final ImageCallback callback,final int limitCount, String sizeType, String sourceType, String tempPath) {
        // The sizeType argument ends up in the task's sourceType field, and run checks that field
        // for "compressed". The picker's result comes back to onActivityResult with code 2018.
        imageTask = new ImageTask(callback, tempPath);
        imageTask.sourceType = sizeType;
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra("SIZE_TYPE", sizeType);
        intent.putExtra("LIMIT_COUNT", limitCount);
        intent.putExtra("SOURCE_TYPE", sourceType);
        activity.startActivityForResult(intent, 2018);
    }

    @Override
    public void chooseVideo(VideoCallback callback, String sourceType, int maxDuration, boolean sized, String tempPath) {
        Logger.error(TAG, "MyIQBServiceClient.chooseVideo="+sourceType);
        videoTask = new VideoTask(callback, tempPath);
        videoTask.copyOnSelect = sized;
        videoTask.tempPath = sourceType;
        Intent intent = new Intent(activity,VideoGridActivity.class);
        intent.putExtra("MAX_DURATION", maxDuration);
        intent.putExtra("SOURCE_TYPE", sourceType);
        intent.putExtra("DURATION", maxDuration);
        // The picker gets tempPath plus a unique key plus ".mp4", so tempPath needs a trailing
        // separator. A video written there has the same path as its computed target in
        // VideoTask.run.
        intent.putExtra("TEMP_PATH", tempPath + FileUtils2.generateUniqueKey() +".mp4");
        activity.startActivityForResult(intent, 2019);

    }

    @Override
    public void getUserInfo(UserInfoCallback callback){
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId("123456");
        userInfo.setNickName("张三");
        userInfo.setAvatarUrl("https://ss1.baidu.com/6ONXsjip0QIZ8tyhnq/it/u=615828154,3879900967&fm=58&w=56&h=56&img.PNG");
        userInfo.setGender(0);
        userInfo.setProvince("北京");
        userInfo.setCity("北京");
        userInfo.setCountry("中国");
        callback.onSuccess(userInfo);
    }


    @Override
    public final void handleProcessTask(ImageInfoCallback callback, String taskName, Object data) {
        Intent intent = new Intent();
        Intent dataI = new Intent();
        Class clazz = getTaskClass(taskName, dataI, data);

        if (clazz != null) {
            intent.putExtra("task_class_name", clazz.getName());// task class
            intent.putExtra("task_name", taskName);
            intent.putExtra("task_data_back_weapp", activity.getIntent());
            intent.putExtra("task_data", dataI);
            final int requestCode = (intent.hashCode() % 65535);
            intent.putExtra("request_code", requestCode);// weapp 的request code
            LogUtil3.info(TAG, "ProcessTask onHandleProcessTask requestCode=" + requestCode);
            WeAppMainReceiver.handleProcessTask(activity, intent);
            processTaskCallbacks.put(requestCode, callback);
        }
    }

    @Override
    public void previewImage(final PreviewCallback callback, final String current, final String[] urls) {
        try {
            Intent intent = new Intent();
            intent.setClassName(activity.getPackageName(), WeAppPreViewImageActivity.class.getName());
            int position = 0;
            ArrayList<ImageItem> images = new ArrayList<>();
            if (!TextUtils.isEmpty(current) && urls != null) {
                for (int i = 0; i < urls.length; i++) {
                    // The loop does not break, so the last match wins. With urls [a, b, a] and
                    // current a, the position is 2.
                    if (TextUtils.equals(current, urls[i])) {
                        position = i;
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.path = urls[i];
                    images.add(imageItem);
                }
            }
            intent.putExtra("selected_image_position", position);
            // 传递imageItem 的list
            intent.putExtra("extra_image_items", images);
            intent.putExtra("extra_from_items", true);
            activity.startActivity(intent);
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError();
        }
    }

    @Override
    public void launchMiniProgram(ImageInfoCallback callback, String appID, JSONObject instanceContext) {
        if(pageHandler!=null){
            pageHandler.stop();
        }
        pageHandler = new AudioRecorder();
        pageHandler.cacheDir = appID;
        pageHandler.init(activity,callback,instanceContext);
        pageHandler.requestPermission(this);
    }

    @Override
    public void copyFileToCache(SaveImageCallback callback, String path) {
        String cacheDir = ImageLoaderProvider.getCacheDir();
        if (path.startsWith(cacheDir)) {
            callback.onError();
            return;
        }
        File src = new File(path);
        String newPath = cacheDir + src.getName();
        FileUtils2.copyFiles(src,newPath);
        ImageLoaderProvider.scanFile(activity,new File(newPath));
        callback.onSuccess();
    }

    @Override
    public void copyFileToCache(SaveVideoCallback callback, String path) {
        String cacheDir = ImageLoaderProvider.getCacheDir();
        if (path.startsWith(cacheDir)) {
            callback.onError();
            return;
        }
        File src = new File(path);
        String newPath = cacheDir + src.getName();
        FileUtils2.copyFiles(src,newPath);
        ImageLoaderProvider.scanFile(activity,new File(newPath));
        callback.onSuccess();
    }

    @Override
    public void scanCode(ScanCodeCallback callback, JSONObject instanceContext) {
        Logger.error(TAG, "MyIQBServiceClient.scanCode="+instanceContext);
    }

    @Override
    public void login(LoginCallback callback, JSONObject instanceContext) {
        Logger.error(TAG, "MyIQBServiceClient.onLogin="+instanceContext);
        callback.onSuccess();
    }

    @Override
    public void navigateBackMiniProgram(ImageInfoCallback callback, JSONObject instanceContext) {
        // Only logs; the callback is not invoked.
        Logger.error(TAG, "MyIQBServiceClient.navigateBackMiniProgram="+instanceContext);
    }

    @Override
    public void navigateToMiniProgram(ImageInfoCallback callback, JSONObject instanceContext) {
        Logger.error(TAG, "MyIQBServiceClient.navigateToMiniProgram="+instanceContext);
    }

    @Override
    public void openDocument(OpenDocumentListener listener, String filePath) {
        try {
            Intent intent = new Intent();
            // 设置FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 设置intent的Action属性
            intent.setAction(Intent.ACTION_VIEW);
            File file = new File(filePath);
            // 获取文件file的MIME类型
            String type = MimeTypeUtil.getMimeType(filePath);
            // 设置intent的data和Type属性。

            intent.setDataAndType(Uri.fromFile(file), type);
            // 跳转
            activity.startActivity(intent);
            // Success means only that the viewer activity was started.
            listener.onSuccess();
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
            listener.onError();
        }
    }

    @Override
    public void onEvent(String eventName, int sharedTo, JSONObject result){
    	// Only logs the event name, the sharedTo value and its arguments.
    	Logger.debugFormatted(TAG, "MyIQBServiceClient.shareAppMessage [eventName=%s, eventId=%s, args=%s]", eventName, sharedTo, result);
    }


    @Override
    public void onStart() {
        if (pageHandler != null) {
            pageHandler.resume();
        }
    }

    @Override
    public void onPause(){
        // onPause and onResume only log.
        Logger.debug(TAG,"onPageLoadStart..");
    }

    @Override
    public void onResume() {
        Logger.debug(TAG,"onPageLoadFinish!!");
    }

    @Override
    public void onDismiss() {
        // Pauses the handler without releasing it, so a later onStart can resume it.
        if(pageHandler!=null){
            pageHandler.pause();
        }
    }

    @Override
    public void onCancel2() {
        try{
            // If stop throws, the exception is printed and pageHandler keeps its reference,
            // because the null assignment comes after stop.
            if(pageHandler!=null){
                pageHandler.stop();
                pageHandler = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void registerPermissionCallback(int requestCode, PermissionCallback callback) {
        // Must be called before the permission request it matches. A later registration under the
        // same code replaces this one.
        permissionCallbacks.put(requestCode, callback);
    }

    /**
     * Removes the callback so it fires once, then reports each permission by index as granted or
     * denied. An empty array, which the platform delivers when a request is interrupted, is
     * reported as one denial with an empty name.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback perCallback = permissionCallbacks.remove(requestCode);
        if (perCallback != null) {
            if (permissions.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        perCallback.onPermissionGranted(permissions[i]);
                    }else {
                        perCallback.onPermissionDenied(permissions[i]);
                    }
                }
            }else {
                perCallback.onPermissionDenied("");
            }
        }

    }

    /**
     * Returns true only for an image pick with data. Video and process-task results return false.
     * When data is null for 2018 or 2019, the result goes to handleProcessTaskCallback, which
     * ignores it unless a process task holds that code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil3.info(TAG, "ProcessTask onActivityResult requestCode=" + requestCode);
        if (data != null && requestCode == 2018) {
            // 选择的相册回调
            if (resultCode == 1004) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                String[] imgs = new String[images.size()];
                for (int i=0; i<images.size(); i++){
                    imgs[i] = images.get(i).path;
                }
                if(imageTask != null) {
                    imageTask.setImagePaths(imgs);
                }

            }
            // Reached for every result code that comes with data. For anything other than 1004, no
            // new paths are set before the task is handed over.
            TaskQueue.Dispatcher.instance.onTaskFinished(imageTask);
            return true;
        }  else {
            if (data != null && requestCode == 2019) {
                // The video branch reads "SELECT_PICKERS" without checking resultCode.
                ArrayList<ImageItem> arrayList = (ArrayList<ImageItem>) data.getSerializableExtra("SELECT_PICKERS");
                String[] imgs = new String[arrayList.size()];
                for (int i = 0; i < arrayList.size(); i++) {
                    imgs[i] = arrayList.get(i).path;
                }
                if(videoTask != null) {
                    videoTask.setVideoPaths(imgs);
                }
                TaskQueue.Dispatcher.instance.onTaskFinished(videoTask);
            }else {
                handleProcessTaskCallback(requestCode, resultCode, data);
            }
        }
        return false;
    }

    /**
     * Runs after the picker returns. It copies each chosen image into targetDir, or re-encodes it
     * there, and reports the resulting paths as converted by FileUtils2.toWxFilePath.
     */
    class ImageTask implements Runnable {
        String[] imagePaths = null;
        String sourceType = "";
        ImageCallback callback;
		String targetDir = null;
		ProgressDialog progressDialog = null;

        ImageTask(ImageCallback callback, String tempPath) {
            this.callback = callback;
            this.targetDir = tempPath;
        }

        public void setImagePaths(String[] imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public void run() {
            // Compression is used only when sourceType contains "compressed", so
            // "original,compressed" compresses. The blocking progress dialog is created on the UI
            // thread while the work continues here.
            boolean needCompress = sourceType != null && sourceType.contains("compressed");
            if (needCompress) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("压缩中,请稍后...");
                        progressDialog.show();
                    }
                });
            }
            String appDir = FileUtils2.getWeAppDir(activity);
            // The app id is the part of targetDir after the app directory, up to the first "/".
            // For example, an app dir of "/d/weapp/" and a targetDir of "/d/weapp/app1/tmp/" give
            // "app1/tmp/", then "app1". If no "/" remains, indexOf returns -1 and substring
            // throws.
            String targetDirStr = targetDir.replace(appDir,"");
            String appid = targetDirStr.substring(0,targetDirStr.indexOf("/"));
            List<String> targetPaths = new ArrayList<>();
            for (int i=0;i<imagePaths.length;i++) {
            	String src = imagePaths[i];
                File srcFile = new File(src);
				// The target keeps only the source file name, so two sources with the same name in
				// different folders write to the same target.
				String target = targetDir + srcFile.getName();
                String newPath = FileUtils2.toWxFilePath(activity,appid,target);
                if (needCompress) {
                	try {
						// Decodes the full bitmap, replaces any existing target, creates missing
						// parent folders and writes a JPEG at quality 50. The stream is closed in
						// finally, even if compress throws.
						Bitmap bitmap = BitmapFactory.decodeFile(src);
						File dstFile = new File(target);
						dstFile.delete();
						if (!dstFile.getParentFile().exists()) {
							dstFile.getParentFile().mkdirs();
						}
						dstFile.createNewFile();
						FileOutputStream out = new FileOutputStream(dstFile);
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
						} finally {
							out.close();
						}
						targetPaths.add(newPath);
						continue;
					} catch (java.lang.OutOfMemoryError e) {
						// out of memory: fall back to copying the original file
					} catch (Exception e) {
						// Any other exception leaves this image out of the results entirely, with
						// no copy.
						e.printStackTrace();
						continue;
					}
                }
                // Reached for uncompressed picks and after an OutOfMemoryError. The path is
                // recorded before the copy, whatever the copy's outcome.
                targetPaths.add(newPath);
				FileUtils2.copyFiles(srcFile,target);

            }
            // If every image was skipped, for example because each compression threw, a single
            // onError is reported.
            if (!targetPaths.isEmpty()) {
                String[] paths = new String[targetPaths.size()];
                targetPaths.toArray(paths);
                callback.onSuccess(paths);
            } else {
                callback.onError();
            }
            if (needCompress) {
				// The dialog is dismissed after the callback, on the UI thread that created it.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog!=null)  {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
            }
        }
    }

    /**
     * Handles the result of a video pick. run places each file under targetDir, then reads
     * metadata from the first one for the callback.
     */
    class VideoTask implements Runnable {
        VideoCallback callback;
		String[] videoPaths = null;
		String targetDir = null;
        boolean copyOnSelect;
		String tempPath;
        VideoTask(VideoCallback callback, String tempPath) {
            this.callback = callback;
            this.targetDir = tempPath;
        }

        public void setVideoPaths(String[] videoPaths) {
            this.videoPaths = videoPaths;
        }

        @Override
        public void run() {
            // When copyOnSelect is set, a file is copied only if its path differs from its target.
            // A video already recorded at tempPath + key + ".mp4" is therefore kept in place
            // rather than copied onto itself.
            boolean needCompress = this.copyOnSelect;
            List<String> targetPaths = new ArrayList<>();
            String appDir = FileUtils2.getWeAppDir(activity);
            String targetDirStr = targetDir.replace(appDir,"");
            String appid = targetDirStr.substring(0,targetDirStr.indexOf("/"));
            for (int i=0;i<videoPaths.length;i++) {
				String src = videoPaths[i];
                File srcFile = new File(src);
				String target = targetDir + srcFile.getName();
                if (needCompress) {
                    try {
						if(!TextUtils.equals(srcFile.getAbsolutePath(),target)){
							File dstFile = new File(target);
							dstFile.delete();
							if (!dstFile.getParentFile().exists()) {
								dstFile.getParentFile().mkdirs();
							}
							dstFile.createNewFile();
							FileUtils2.copyFiles(srcFile,target);
						}
                        targetPaths.add(target);
                        continue;
                    } catch (java.lang.OutOfMemoryError e) {
                        // out of memory: fall back to a plain copy below
                    } catch (Exception e) {
						Logger.warn(TAG, e.getMessage());
						// Other exceptions drop this video from the results.
						continue;
                    }
                }
                // Without copyOnSelect, copyFiles runs even when the source and the target are the
                // same path.
                targetPaths.add(target);
				FileUtils2.copyFiles(srcFile,target);

            }
            if (!targetPaths.isEmpty()) {
                String[] paths = new String[targetPaths.size()];
                targetPaths.toArray(paths);
                // Only the first path is reported: duration in milliseconds, size in bytes, then
                // height and width. Missing metadata makes parseInt throw, and that is reported
                // through onError with the exception's message.
                if(new File(paths[0]).exists()) {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    try {
                        media.setDataSource(paths[0]);
                        int duration = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        long size = new File(paths[0]).length();
                        int height = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        int width = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        String newPath = FileUtils2.toWxFilePath(activity,appid,paths[0]);
                        callback.onSuccess(newPath, duration, size, height, width);
                    } catch (Exception e) {
                        Logger.warnFormatted(TAG, "errMsg=%s", e.getMessage());
                        callback.onError(e.getMessage());
                    } finally {
                        try {
                            // Releases the retriever in finally so that a failed read still frees
                            // it. A failure to release is only logged.
                            media.release();
                        } catch (java.io.IOException e) {
                            Logger.warnFormatted(TAG, "errMsg=%s", e.getMessage());
                        }
                    }
                }else{
                    // The first copy did not produce a file. This error is distinct from "not
                    // select item", which means the list was empty.
                    callback.onError("select failed");
                }
            } else {
                callback.onError("not select item");
            }
        }
    }

}
