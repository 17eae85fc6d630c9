/*
 * Shows a live camera preview inside a RelativeLayout and carries out photo and video commands
 * that arrive as JSON. A SurfaceView callback opens the front or back camera chosen by the
 * config's type and caches its preview sizes. It then picks a preview size close to the view's
 * aspect ratio, a video size no wider than that preview, and a display rotation, before starting
 * the preview and a repeating autofocus. The camera, recorder, cached sizes, video size and
 * rotation are fields shared by the surface callback, setConfig, end(), dispatch and the teardown
 * methods. begin() and onRemove() release the hardware, end() reopens it after a camera permission
 * check, and dispatch runs takePhoto, startRecord and stopRecord on TaskQueue.Dispatcher.instance,
 * reporting to an ImageInfoCallback.
 */
package IxdaLor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralerio.weapp.hull.WeAppMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraView extends RelativeLayout implements Lifecycle {
    final static String TAG = "xo";
    /**
     * Set by startRecord and cleared by stopRecord and begin(). A non-null value means a
     * MediaRecorder that still has to be stopped and released before another one can take the
     * camera.
     */
    private VideoRecorder recorder;
    /**
     * Filled from the JSON "cameraId" by create() and returned by getCamearViewId(). The camera
     * that is actually opened is chosen from config.type, not from this value.
     */
    int cameraId;
    ScanConfig config;
    Listener listener;
    SurfaceView surfaceView;
    /**
     * Open camera handle, or null before the surface is created and after begin() or onRemove()
     * release it.
     */
    Camera camera;
    /**
     * Cached each time a camera is opened, so the size selection always works on the sizes of the
     * device that is currently open.
     */
    List<Camera.Size> supportedPreviewSizes;
    /**
     * Index of the camera held in camera. -1 means none has been opened yet. calcDisplayDegree
     * reads it to look up the lens facing and mounting angle.
     */
    int openedCameraId = -1;

    /**
     * Defaults used by startRecord when configuration never reached the video-size step. Otherwise
     * they are overwritten with the chosen supported video size.
     */
    int videoWidth = 640;
    int videoHeight = 480;
    /**
     * Rotation from calcDisplayDegree. It is applied to the preview and reused as the recorder's
     * orientation hint, so recorded video matches what is shown on screen.
     */
    int displayDegree = 0;

    int frameRate = 30;
    /**
     * Bits per second, 2 * 1024 * 1024 = 2,097,152.
     */
    int videoBitRate = 2 * 1024 * 1024;
    /**
     * Milliseconds, so a recording is capped at 30 seconds by MediaRecorder.setMaxDuration.
     */
    int maxDuration = 30 * 1000;

    /**
     * onFail reports any camera setup failure: no camera feature, no open camera, or an exception
     * while configuring. onFailWithMessage is used only when dispatch receives null JSON.
     */
    public interface Listener {
        void onFail();

        void onFailWithMessage(String message);
    }

    public CameraView(Context context, Listener listener) {
        super(context);

        this.listener = listener;
        this.setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(getContext());
        // The callback drives the normal startup path. surfaceCreated opens the camera and
        // surfaceChanged binds the preview and applies the configuration.
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                int cameraId;
                // config.type is read here without a null check, so setConfig must run before the
                // surface is created. create() calls it right after construction.
                if (TextUtils.equals("front", config.type)) {
                    cameraId = findFrontCameraId();
                } else {
                    cameraId = findBackCameraId();
                }
                // Neither search finds a camera with the wanted facing, so fall back to camera
                // index 0.
                if (cameraId < 0) {
                    cameraId = 0;
                }

                // The camera is reopened only when the wanted index differs or nothing is open.
                // The old handle is stopped and released first so the device is free for
                // Camera.open.
                if (openedCameraId != cameraId || camera == null) {
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                    }
                    camera = Camera.open(cameraId);
                    openedCameraId = cameraId;
                }

                supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                try {
                    // Falls back to the view's own holder so the preview is still bound to this
                    // SurfaceView.
                    if (holder == null) {
                        holder = surfaceView.getHolder();
                    }
                    if (camera != null) {
                        camera.setPreviewDisplay(holder);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // With no config nothing is configured and the listener is not told.
                if (null != config) {
                    if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                        try {
                            if (null == camera) {
                                listener.onFail();
                                return;
                            }
                            Camera.Parameters parameters = camera.getParameters();
                            if (null != supportedPreviewSizes) {
                                List<Camera.Size> supportedPreviewSizes = CameraView.this.supportedPreviewSizes;
                                // Long side over short side of this view, so orientation does not
                                // matter. Example: a 1080x1920 view gives 1920/1080 = 1.78.
                                double fixedRatio = (double) Math.max(getWidth(), getHeight()) / (double) Math.min(getWidth(), getHeight());
                                Camera.Size fittedPreviewSize = null;

                                if (supportedPreviewSizes != null) {
                                    double targetMinHeight = Math.min(getWidth(), getHeight());
                                    double minTargetHeightGap = Double.MAX_VALUE;
                                    // A size is accepted when its width/height ratio is within 0.2
                                    // of the view's ratio. For the 1.78 view, 1280x720 (1.78)
                                    // passes and 640x480 (1.33, gap 0.44) is skipped.
                                    double maxAcceptableFixedWHGap = 0.2;
                                    for (Camera.Size size : supportedPreviewSizes) {
                                        double fixedWHRatio = (double) size.width / (double) size.height;
                                        if (Math.abs(fixedWHRatio - fixedRatio) > maxAcceptableFixedWHGap) {
                                            continue;
                                        }
                                        // Among accepted sizes, keep the one whose height is
                                        // nearest the view's short side. For a 1080-wide view,
                                        // 1920x1080 (gap 0) beats 1280x720 (gap 360). A strict <
                                        // keeps the first size seen on a tie.
                                        if (Math.abs(size.height - targetMinHeight) < minTargetHeightGap) {
                                            minTargetHeightGap = Math.abs(size.height - targetMinHeight);
                                            fittedPreviewSize = size;
                                        }
                                    }

                                    //If no size matches the ratio, take the one whose height is closest.
                                    if (fittedPreviewSize == null) {
                                        double minFixedWHGap = Double.MAX_VALUE;
                                        for (Camera.Size size : supportedPreviewSizes) {
                                            if (Math.abs(size.height - targetMinHeight) < minFixedWHGap) {
                                                minFixedWHGap = Math.abs(size.height - targetMinHeight);
                                                fittedPreviewSize = size;
                                            }
                                        }

                                    }
                                }
                                // A selection is always made when the list has entries, because
                                // the fallback loop accepts any size.
                                parameters.setPreviewSize(fittedPreviewSize.width, fittedPreviewSize.height);

                                List<Camera.Size> validCameraSizes = parameters.getSupportedVideoSizes();
                                // Video width is capped by the preview width. With preview
                                // 1280x720 and video widths 1920, 1280 and 640, findSizeIndex
                                // returns the 1280 entry.
                                int index = findSizeIndex(validCameraSizes, fittedPreviewSize.width);
                                Camera.Size validSize = validCameraSizes.get(index);

                                videoWidth = validSize.width;
                                videoHeight = validSize.height;

                            }

                            // Rotation must be applied to the camera before the preview starts so
                            // frames appear upright in this view.
                            displayDegree = calcDisplayDegree(camera);
                            camera.setDisplayOrientation(displayDegree);

                            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }

                            // Parameters are committed in one call before startPreview, so the
                            // preview size and focus mode take effect for this preview session.
                            camera.setParameters(parameters);
                            camera.startPreview();

                            // auto focus
                            autoFocus();

                        } catch (Exception e) {
                            // Any failure while configuring or starting the preview, including a
                            // bad parameter combination, is reported only through listener.onFail.
                            listener.onFail();
                        }

                    } else {
                        listener.onFail();
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        };

        surfaceView.getHolder().addCallback(surfaceCallback);
        // The surface starts invisible and is shown after 300 ms. begin() hides it with the same
        // delay, and end() shows it again.
        hideSurface();
        this.addView(surfaceView);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                showSurface();
            }
        }, 300);

        // Tapping anywhere on the view triggers a new focus pass.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFocus();
            }
        });
    }

    private void setCameraFPS(Camera.Parameters params) {
        if (params == null) {
            return;
        }
        final int MAX_FPS_TARGET = 20;
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        int[] rangeResult = null;
        if (ranges != null && ranges.size() > 0) {
            for (int i = 0; i < ranges.size(); i++) {
                int[] range = ranges.get(i);
                if (range != null && range.length > 0 && 1 < range.length) {
                    Log.i(TAG, "Camera index:" + i + " support min fps:" + range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX]);
                    if (rangeResult == null && MAX_FPS_TARGET * 1000 <= range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                        Log.i(TAG, "Camera found appropriate fps, min fps:" + range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] + " ,max fps:" + range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                        rangeResult = range;
                    }
                }
            }
        }

        if (rangeResult != null) {
            params.setPreviewFpsRange(rangeResult[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    rangeResult[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    /**
     * Runs after each autofocus attempt. On success it cancels the finished pass, resets the focus
     * mode, rebinds the preview and starts another pass. Because autoFocus() switches back to
     * FOCUS_MODE_AUTO, focusing repeats for as long as each pass succeeds. A failed pass ends the
     * chain until the next tap or configuration.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                try {
                    Logger.info(TAG, "onAutoFocus succeed...");

                    // This camera is the callback's parameter. The field is used further down to
                    // rebind the preview.
                    camera.cancelAutoFocus();
                    // One specific device model is given FOCUS_MODE_AUTO. Every other model gets
                    // FOCUS_MODE_CONTINUOUS_PICTURE.
                    if (!Build.MODEL.equals("KORIDY H30")) {
                        Camera.Parameters parameters = camera.getParameters();
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                        camera.setParameters(parameters);
                    } else {
                        Camera.Parameters mParams = camera.getParameters();
                        mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.setParameters(mParams);
                    }
                    // Rebinds the preview to this view's surface. An IOException here ends the
                    // focus loop and is only logged.
                    CameraView.this.camera.setPreviewDisplay(surfaceView.getHolder());
                    autoFocus();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.info(TAG, "onAutoFocus failed...IOException errMsg=" + e.getMessage());
                }
            } else {
                Logger.info(TAG, "onAutoFocus failed...");
            }
        }
    };

    SurfaceHolder.Callback surfaceCallback;

    /**
     * Only stored. Camera selection does not read it.
     */
    private void setCameraViewId(int id) {
        this.cameraId = id;
    }

    /**
     * Stores the config that surfaceCreated and end() read, then posts the same preview
     * configuration as surfaceChanged to the UI thread. If the camera has not been opened when the
     * posted task runs, the listener gets onFail.
     */
    private void setConfig(ScanConfig config) {
        this.config = config;

        post(new Runnable() {
            @Override
            public void run() {
                if (null != CameraView.this.config) {
                    if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                        try {
                            // The camera is opened in surfaceCreated or end(). If neither has run
                            // yet, this reports failure.
                            if (null == camera) {
                                listener.onFail();
                                return;
                            }
                            Camera.Parameters parameters = camera.getParameters();
                            if (null != supportedPreviewSizes) {
                                List<Camera.Size> supportedPreviewSizes = CameraView.this.supportedPreviewSizes;
                                // Same ratio and height matching as in surfaceChanged. For
                                // example, a 720x1280 view has ratio 1.78 and target height 720,
                                // which picks 1280x720 when it is offered.
                                double fixedRatio = (double) Math.max(getWidth(), getHeight()) / (double) Math.min(getWidth(), getHeight());
                                Camera.Size fittedPreviewSize = null;

                                if (supportedPreviewSizes != null) {
                                    double targetMinHeight = Math.min(getWidth(), getHeight());
                                    double minTargetHeightGap = Double.MAX_VALUE;
                                    double maxAcceptableFixedWHGap = 0.2;
                                    for (Camera.Size size : supportedPreviewSizes) {
                                        double fixedWHRatio = (double) size.width / (double) size.height;
                                        if (Math.abs(fixedWHRatio - fixedRatio) > maxAcceptableFixedWHGap) {
                                            continue;
                                        }
                                        if (Math.abs(size.height - targetMinHeight) < minTargetHeightGap) {
                                            minTargetHeightGap = Math.abs(size.height - targetMinHeight);
                                            fittedPreviewSize = size;
                                        }
                                    }

                                    //If no size matches the ratio, take the one whose height is closest.
                                    if (fittedPreviewSize == null) {
                                        double minFixedWHGap = Double.MAX_VALUE;
                                        for (Camera.Size size : supportedPreviewSizes) {
                                            if (Math.abs(size.height - targetMinHeight) < minFixedWHGap) {
                                                minFixedWHGap = Math.abs(size.height - targetMinHeight);
                                                fittedPreviewSize = size;
                                            }
                                        }

                                    }
                                }
                                parameters.setPreviewSize(fittedPreviewSize.width, fittedPreviewSize.height);

                                // Same width cap as in surfaceChanged. The chosen entry becomes
                                // the video size used by startRecord.
                                List<Camera.Size> validCameraSizes = parameters.getSupportedVideoSizes();
                                int index = findSizeIndex(validCameraSizes, fittedPreviewSize.width);
                                Camera.Size validSize = validCameraSizes.get(index);
                                videoWidth = validSize.width;
                                videoHeight = validSize.height;
                            }

                            displayDegree = calcDisplayDegree(camera);
                            camera.setDisplayOrientation(displayDegree);


                            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }

                            camera.setParameters(parameters);
                            camera.startPreview();

                            // auto focus
                            autoFocus();

                        } catch (Exception e) {
                            listener.onFail();
                        }
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    /**
     * Computes the clockwise rotation for setDisplayOrientation from the lens mounting angle and
     * the current screen rotation. It looks up openedCameraId, not the passed camera.
     */
    private int calcDisplayDegree(Camera camera) {
        if (!(getContext() instanceof Activity)) {
            // Without an Activity the screen rotation cannot be read, so portrait use with a
            // 90-degree back sensor is assumed.
            return 90;
        }
        Activity activity = (Activity) getContext();

        int currentCameraId = openedCameraId;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(currentCameraId, info);
        int rotation = 0;
        int display = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Maps the display rotation constants 0 to 3 onto 0, 90, 180 and 270 degrees.
        switch (display) {
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = 90;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 270;
                break;
        }
        int degrees;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front lens is mirrored, so the sum is negated. Example: orientation 270 and
            // rotation 0 give 270, then (360 - 270) % 360 = 90.
            degrees = (info.orientation + rotation) % 360;
            degrees = (360 - degrees) % 360;
        } else {
            // Example: a back sensor at 90 gives 90 in portrait (rotation 0) and (90 - 90 + 360) %
            // 360 = 0 in landscape (rotation 90).
            degrees = (info.orientation - rotation + 360) % 360;
        }
        Logger.info(TAG, "curDegree: " + degrees);
        return degrees;
    }

    /**
     * Builds the view and applies the JSON config. A missing or non-integer "cameraId", or a
     * JSONException from ScanConfig.parse, yields null instead of a view.
     */
    public static CameraView create(Context context, JSONObject config, Listener listener) {
        CameraView cameraView = new CameraView(context, listener);

        try {
            cameraView.setCameraViewId(config.getInt("cameraId"));
            cameraView.setConfig(ScanConfig.parse(config, null));
        } catch (JSONException e) {
            return null;
        }

        return cameraView;
    }

    /**
     * Returns the first front-facing camera index, or -1 when there is none.
     */
    private int findFrontCameraId() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Returns the first back-facing camera index, or -1 when there is none.
     */
    private int findBackCameraId() {
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    public int getCamearViewId() {
        return cameraId;
    }

    /**
     * Returns the index of the widest size whose width is at most camerachanel. Example: widths
     * 1920, 1280, 640 with a limit of 800 return index 2, the 640 entry. If every size is wider, 0
     * is returned, which is the widest.
     */
    public int findSizeIndex(List<Camera.Size> sizeList, int camerachanel) {
        // Sorts the caller's list in place, widest first. The returned index is only meaningful
        // against this sorted order, which is why callers call get on the same list.
        Collections.sort(sizeList, new Comparator() {
            public int compare(Object o1, Object o2) {
                return this.compareSizesByWidth((Camera.Size) o1, (Camera.Size) o2);
            }

            public int compareSizesByWidth(Camera.Size left, Camera.Size right) {
                if (left.width > right.width) {
                    return -1;
                } else {
                    return left.width == right.width ? 0 : 1;
                }
            }
        });
        int i = 0;
        while (i < sizeList.size()) {
            if (sizeList.get(i).width <= camerachanel) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * A MediaRecorder that also remembers its output file so stopRecord can read back the video
     * and build a thumbnail.
     */
    class VideoRecorder extends MediaRecorder {
        String outputPath;
    }


    /**
     * Stops and releases any recording and the camera, then hides the surface after 300 ms. The
     * recorder is cleared even if stopping throws IllegalStateException.
     */
    @Override
    public void begin() {
        Logger.warn(TAG, "onPause");
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "onPause mRecorder errMsg:" + e.getMessage());
            }
            recorder = null;
        }
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
                // Clearing the handle makes end() reopen the camera even though openedCameraId
                // still holds the old index.
                camera = null;
            } catch (Exception e) {
                Logger.warn(TAG, "onPause mCamera errMsg:" + e.getMessage());
            }
        }


        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSurface();
            }
        }, 300);
    }

    /**
     * Runs one command from the "type" field on TaskQueue.Dispatcher.instance and returns
     * immediately. Results reach callback, except that null JSON is reported through the listener.
     */
    public void dispatch(final JSONObject json, final ImageInfoCallback callback) {
        if (null == json) {
            listener.onFailWithMessage("fail:data is null or nil");
            return;
        }

        String type = json.optString("type");
        // Unknown or missing types fall through to default and neither callback method is called.
        switch (type) {
            case "takePhoto":
                TaskQueue.Dispatcher.instance.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The file name is appended directly to this string, so any directory
                        // separator must already be part of _tempPath.
                        String tempPath = json.optString("_tempPath");
                        camera.takePicture(null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {
                                try {
                                    // The Camera API stops the preview after takePicture, so it is
                                    // restarted before the image is processed.
                                    camera.startPreview();
                                    int deg = calcDisplayDegree(camera);

                                    String tempImagePath = tempPath + FileUtils2.generateUniqueKey() + ".jpeg";
                                    File tempImageFile = new File(tempImagePath);
                                    if (!tempImageFile.getParentFile().exists()) {
                                        tempImageFile.getParentFile().mkdirs();
                                    }
                                    Bitmap bitmapRaw = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    Matrix matrix = new Matrix();
                                    // The JPEG is rotated by the same degrees as the preview,
                                    // around its centre, so the saved image is upright. With 90
                                    // degrees the width and height swap in the new bitmap.
                                    matrix.setRotate(deg, (float) bitmapRaw.getWidth() / 2, (float) bitmapRaw.getHeight() / 2);
                                    Bitmap bitmap;
                                    try {
                                        bitmap = Bitmap.createBitmap(bitmapRaw, 0, 0, bitmapRaw.getWidth(), bitmapRaw.getHeight(), matrix, true);
                                        // createBitmap may hand back the source itself
                                        if (bitmap != bitmapRaw) {
                                            bitmapRaw.recycle();
                                        }
                                    } catch (Exception e) {
                                        Logger.debug(TAG, "onPictureTaken errMsg=" + e.getMessage());
                                        bitmap = bitmapRaw;
                                    }

                                    String quality = json.optString("quality");
                                    // "high" maps to 100, "low" to 50, and any other value,
                                    // including a missing key, to 85.
                                    int qualityInt = 85;
                                    if (TextUtils.equals(quality, "high")) {
                                        qualityInt = 100;
                                    } else if (TextUtils.equals(quality, "low")) {
                                        qualityInt = 50;
                                    } else {
                                        //normal
                                        qualityInt = 85;
                                    }

                                    if (bitmap != null) {
                                        // The stream is closed before the bitmap is recycled and
                                        // before the path is reported.
                                        try (FileOutputStream imageOut = new FileOutputStream(tempImageFile)) {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInt, imageOut);
                                        }
                                        bitmap.recycle();
                                    }
                                    HashMap<String, Object> result = new HashMap<String, Object>();
                                    result.put("tempImagePath", tempImagePath);
                                    // The path is reported even when decoding yielded no bitmap
                                    // and no file was written.
                                    callback.success(result);
                                } catch (IOException e) {
                                    Logger.warnFormatted(TAG, "takePicture errMsg=%s", e.getMessage());
                                    callback.fail("fail:" + e.getMessage() + "");
                                }
                            }
                        });
                    }
                });
                break;
            case "startRecord":
                TaskQueue.Dispatcher.instance.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A recording that is still running is stopped and released before a
                            // new recorder takes the camera.
                            if (recorder != null) {
                                recorder.stop();
                                recorder.release();
                            }
                            recorder = new VideoRecorder();
                            // The camera must be unlocked before MediaRecorder can use it.
                            camera.unlock();
                            recorder.setCamera(camera);
                            recorder.setOrientationHint(displayDegree);
                            // MediaRecorder requires this order: sources, then output format, then
                            // size, rate and encoders, then output file, then prepare and start.
                            // Moving a setter across these steps causes an IllegalStateException.
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            // Must be a size the camera supports for video. Configuration picks
                            // one with findSizeIndex, and 640x480 is used otherwise.
                            recorder.setVideoSize(videoWidth, videoHeight);
                            recorder.setVideoFrameRate(frameRate);
                            recorder.setVideoEncodingBitRate(videoBitRate);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                            recorder.setMaxDuration(maxDuration);
                            // Same naming rule as photos: _tempPath, then a unique key, then
                            // ".mp4". Missing parent directories are created first.
                            String outputPath = json.optString("_tempPath") + FileUtils2.generateUniqueKey() + ".mp4";
                            recorder.outputPath = outputPath;
                            File videoFile = new File(outputPath);
                            if (!videoFile.getParentFile().exists()){
                                videoFile.getParentFile().mkdirs();
                            }
                            recorder.setOutputFile(outputPath);
                            recorder.prepare();
                            recorder.start();
                            // Success carries no data. The file paths are reported by stopRecord.
                            callback.success(null);
                        } catch (Exception e) {
                            Logger.warn(TAG, "fail:" + e.getMessage());
                            callback.fail("fail:" + e.getMessage() + "");
                        }
                    }
                });
                break;
            case "stopRecord":
                TaskQueue.Dispatcher.instance.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (recorder != null) {
                                // stop finalises the MP4 so MediaMetadataRetriever can read it
                                // afterwards.
                                recorder.stop();
                                recorder.release();
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                // The thumbnail is a frame taken from the finished file and
                                // written beside it with ".thumb" appended to the video path.
                                media.setDataSource(recorder.outputPath);
                                String thumbPath = recorder.outputPath + ".thumb";
                                try {
                                    try (FileOutputStream thumbOut = new FileOutputStream(thumbPath)) {
                                        // PNG is lossless, so the 85 quality argument has no
                                        // effect on the output.
                                        media.getFrameAtTime().compress(Bitmap.CompressFormat.PNG, 85, thumbOut);
                                    } finally {
                                        media.release();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                Map<String, Object> map = new HashMap<String, Object>(2);
                                map.put("tempThumbPath", thumbPath);
                                map.put("tempVideoPath", recorder.outputPath);
                                map.put("type", "video");
                                callback.success(map);

                                // Cleared only after success so a later stopRecord reports
                                // "fail:no recorder".
                                recorder = null;
                            } else {
                                callback.fail("fail:no recorder");
                            }
                        } catch (RuntimeException e) {
                            if (recorder != null) {
                                recorder.release();
                                recorder = null;
                            }
                            callback.fail("fail:" + e.getMessage() + "");
                        }
                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * Keys missing from the new JSON keep their current values through the previous config passed
     * to ScanConfig.parse. The merged config is then reapplied through setConfig.
     */
    public boolean update(JSONObject config) {
        Logger.error(TAG, "update=" + config);
        setConfig(ScanConfig.parse(config, this.config));
        return true;
    }


    /**
     * Restores the preview after begin(). When the context is the host activity type and camera
     * permission is missing, the work waits for a grant. Otherwise it runs at once on the calling
     * thread.
     */
    @Override
    public void end() {
        Logger.warn(TAG, "onResume");

        // Combines surfaceCreated and surfaceChanged in one pass: choose and open a camera, cache
        // its sizes, configure, preview, autofocus, then show the surface.
        Runnable useCamera = new Runnable() {
            @Override
            public void run() {

                int cameraId;
                if (TextUtils.equals("front", config.type)) {
                    cameraId = findFrontCameraId();
                } else {
                    cameraId = findBackCameraId();
                }
                if (cameraId < 0) {
                    cameraId = 0;
                }

                // After begin() the camera is null, so this always reopens, even when the facing
                // is unchanged.
                if (openedCameraId != cameraId || camera == null) {
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                    }
                    camera = Camera.open(cameraId);
                    openedCameraId = cameraId;
                }

                supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
                if (null != config) {
                    if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                        try {
                            if (null == camera) {
                                listener.onFail();
                                return;
                            }
                            Camera.Parameters parameters = camera.getParameters();
                            // Same preview-size, video-size, rotation and focus steps as in
                            // surfaceChanged.
                            if (null != supportedPreviewSizes) {
                                List<Camera.Size> supportedPreviewSizes = CameraView.this.supportedPreviewSizes;
                                double fixedRatio = (double) Math.max(getWidth(), getHeight()) / (double) Math.min(getWidth(), getHeight());
                                Camera.Size fittedPreviewSize = null;

                                if (supportedPreviewSizes != null) {
                                    double targetMinHeight = Math.min(getWidth(), getHeight());
                                    double minTargetHeightGap = Double.MAX_VALUE;
                                    double maxAcceptableFixedWHGap = 0.2;
                                    for (Camera.Size size : supportedPreviewSizes) {
                                        double fixedWHRatio = (double) size.width / (double) size.height;
                                        if (Math.abs(fixedWHRatio - fixedRatio) > maxAcceptableFixedWHGap) {
                                            continue;
                                        }
                                        if (Math.abs(size.height - targetMinHeight) < minTargetHeightGap) {
                                            minTargetHeightGap = Math.abs(size.height - targetMinHeight);
                                            fittedPreviewSize = size;
                                        }
                                    }

                                    //If no size matches the ratio, take the one whose height is closest.
                                    if (fittedPreviewSize == null) {
                                        double minFixedWHGap = Double.MAX_VALUE;
                                        for (Camera.Size size : supportedPreviewSizes) {
                                            if (Math.abs(size.height - targetMinHeight) < minFixedWHGap) {
                                                minFixedWHGap = Math.abs(size.height - targetMinHeight);
                                                fittedPreviewSize = size;
                                            }
                                        }

                                    }
                                }
                                parameters.setPreviewSize(fittedPreviewSize.width, fittedPreviewSize.height);

                                List<Camera.Size> validCameraSizes = parameters.getSupportedVideoSizes();
                                int index = findSizeIndex(validCameraSizes, fittedPreviewSize.width);
                                Camera.Size validSize = validCameraSizes.get(index);
                                videoWidth = validSize.width;
                                videoHeight = validSize.height;
                            }

                            displayDegree = calcDisplayDegree(camera);
                            camera.setDisplayOrientation(displayDegree);
                            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }
                            camera.setParameters(parameters);
                            camera.startPreview();

                            // auto focus
                            autoFocus();

                        } catch (Exception e) {
                            listener.onFail();
                        }
                    } else {
                        listener.onFail();
                    }
                }

                // Reached even if configuration failed, so the surface becomes visible either way.
                showSurface();
            }
        };
        if (getContext() instanceof WeAppMainActivity) {
            PermissionRequest2 permissionRequest = new PermissionRequest2.Builder().
                    create((WeAppMainActivity) getContext())
                    .addPermission(Manifest.permission.CAMERA);
            if (!permissionRequest.isGranted()) {
                permissionRequest.setListener(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String permission) {
                        useCamera.run();
                    }

                    @Override
                    public void onPermissionDenied(String permission) {

                    }
                }).request(((WeAppMainActivity) getContext()).getServiceClient());
            } else {
                useCamera.run();
            }
        } else {
            useCamera.run();
        }
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * INVISIBLE keeps the SurfaceView's place in the layout while showing nothing.
     */
    void showSurface() {
        if (null != surfaceView) {
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    void hideSurface() {
        if (null != surfaceView) {
            surfaceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Final teardown: stops and releases the recorder and camera and hides the surface at once,
     * without begin()'s 300 ms delay.
     */
    public void onRemove() {
        Logger.warn(TAG, "onRemove");
        if (recorder != null) {
            recorder.stop();
            recorder.release();
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        hideSurface();
    }


    /**
     * Switches to FOCUS_MODE_AUTO and starts one focus pass whose result goes to
     * autoFocusCallback. It does nothing without a camera, and any camera exception is only
     * printed.
     */
    final void autoFocus() {
        try {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(parameters);
                camera.autoFocus(autoFocusCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
