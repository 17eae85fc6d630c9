/*
 * Wraps one Android runtime permission. Builder.create binds an Activity, addPermission sets the
 * permission, isGranted checks it and request asks the system. Because a reported grant is
 * rechecked, isGranted also runs PermissionChecker, which actually opens the microphone or camera.
 * Results reach the listener only when the bridge is a FragmentPermissionHost, which is given the
 * listener under the same request code passed to the system.
 */
package IxdaLor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import java.io.File;
import java.io.IOException;

/**
 * 权限请求
 */

public class PermissionRequest2 {
    protected Activity activity;


    /**
     * Holds exactly one permission; addPermission replaces it instead of appending, and isGranted
     * and request need it set first.
     */
    protected String[] permissions = null;
    protected PermissionCallback listener = null;


    protected PermissionRequest2(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest2 setListener(PermissionCallback listener) {
        this.listener = listener;
        return this;
    }

    public PermissionRequest2 addPermission(String permission) {
        this.permissions = new String[]{permission};
        return this;
    }


    /**
     * The listener is registered with the host before the system request, so the result can be
     * matched to it by request code.
     */
    public void request(WebAppCallbacks bridge) {


        if (bridge instanceof FragmentPermissionHost) {
            FragmentPermissionHost host = (FragmentPermissionHost) bridge;
            host.registerPermissionCallback(getRequestCode(), listener);
        }
        ActivityCompat.requestPermissions(activity, permissions, getRequestCode());
    }

    public boolean isGranted() {

        if (ActivityCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        //系统返回已授权时，再实际检测一次
        return PermissionChecker.checkPermission(activity, permissions[0]);
    }

    /**
     * hashCode is fixed for this object, so registration and request use the same code. Example:
     * hashCode 70000 gives 70000 % 65535 = 4465.
     */
    public int getRequestCode() {
        return hashCode() % 0xFFFF;
    }


    public static class Builder {

        public PermissionRequest2 create(Activity activity) {
            return new PermissionRequest2(activity);
        }
    }

    public static final class PermissionChecker {
        /**
         * Returns false only when a probe fails in a recognised way; permissions other than
         * RECORD_AUDIO and CAMERA always return true.
         */
        static boolean checkPermission(Context context, String permission) {
            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                MediaRecorder recorder = null;
                try {

                    // Makes a short real recording into temp.3gp in an app-private directory named
                    // after DIRECTORY_DOWNLOADS; the recorder has to actually start for the check
                    // to pass.
                    recorder = new MediaRecorder();
                    recorder.reset();
                    recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);

                    File cacheDir = context.getDir(Environment.DIRECTORY_DOWNLOADS, Context.MODE_PRIVATE);
                    String path = cacheDir + "/temp.3gp";
                    recorder.setOutputFile(path);

                    recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    recorder.prepare();
                    recorder.start();
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                    if (new File(path).length() > 0) {
                        new File(path).delete();
                    }
                } catch (IOException e) {
                    // Denial is recognised only from the exception text. An IOException or other
                    // exception with any other message still falls through to true.
                    if (e.getMessage() != null && (e.getMessage().contains("Permission deny") || e.getMessage().contains("Permission denied"))) {
                        return false;
                    }
                } catch (Exception e) {
                    String msg = e.getMessage();
                    if (msg != null && (msg.contains("start failed") || msg.contains("setAudioSource failed"))) {
                        return false;

                    }
                } finally {
                    // Releases the recorder when an exception broke the chain before the explicit
                    // release, which sets it to null.
                    if (recorder != null) {
                        recorder.release();
                    }
                }

            } else if (Manifest.permission.CAMERA.equals(permission)) {
                Camera mCamera = null;
                try {
                    // Opens the first front-facing camera if there is one, otherwise the default
                    // camera, and reads its parameters so that access is really exercised before
                    // releasing it.
                    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(i, info);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            //优先打开前置摄像头
                            mCamera = Camera.open(i);
                            break;
                        }
                    }

                    if (mCamera == null) {
                        mCamera = Camera.open();
                    }

                    if (mCamera != null) {
                        Camera.Parameters params = mCamera.getParameters();
                        if (params != null) {
                            params.getSupportedVideoSizes();
                        }
                        mCamera.release();
                    }


                } catch (Exception e) {

                    // Any exception while opening or querying the camera counts as denied.
                    LogUtil3.info("SystemPermissionRequest", "errMsg=" + e.getMessage());
                    //没有获取到摄像头权限
                    return false;
                }
            }

            return true;
        }
    }

}
