/*
 * Records audio into a file under cacheDir, configured from a JSON options object, and reports
 * each step to an ImageInfoCallback. The expected order is init, setting cacheDir, then
 * requestPermission, which starts recording at once when RECORD_AUDIO is usable or later through
 * the PermissionCallback methods. pause, resume and stop then act on the shared MediaRecorder
 * field. stop also runs when the maximum duration is reached, hands back the file path through
 * FileUtils2, and clears activity, callback and recorder, so init must run again before another
 * recording.
 */
package IxdaLor;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 录音模块
 */
public class AudioRecorder implements PermissionCallback {


    final static String TAG = "IxdaLor.wv";

    public Activity activity;
    /**
     * Directory the recording file is created in. The file name is appended with no separator
     * added, so it must end with one, and stop() expects it to start with
     * FileUtils2.getWeAppDir(activity) followed by an app id and '/'.
     */
    public String cacheDir = null;

    /**
     * Receives a map whose type is start, pause or resume as recording moves on, a map holding
     * tempFilePath when stop() reports, and messages prefixed with 'fail:' on errors.
     */
    public ImageInfoCallback callback;


    /**
     * Created for each recording in onPermissionGranted and set to null by stop(); pause, resume
     * and stop leave it alone while it is null.
     */
    MediaRecorder recorder;

    JSONObject options;


    private String tempFilePath = null;

    /**
     * Allowed encoder bit rate in bits per second, as {minimum, maximum}, for each listed sample
     * rate in Hz.
     */
    static final HashMap<Integer, int[]> sampleRateBitRates = new HashMap<Integer, int[]>();

    static {
        sampleRateBitRates.put(8000, new int[]{16000, 48000});
        sampleRateBitRates.put(11025, new int[]{16000, 48000});
        sampleRateBitRates.put(12000, new int[]{24000, 64000});
        sampleRateBitRates.put(16000, new int[]{24000, 96000});
        sampleRateBitRates.put(22050, new int[]{32000, 128000});
        sampleRateBitRates.put(24000, new int[]{32000, 128000});
        sampleRateBitRates.put(32000, new int[]{48000, 192000});
        sampleRateBitRates.put(44100, new int[]{64000, 320000});
        sampleRateBitRates.put(48000, new int[]{64000, 320000});
    }


    /**
     * Called by stop(), so init must run again before the next recording.
     */
    public void release() {
        this.activity = null;
        this.callback = null;
    }

    public void init(Activity activity, ImageInfoCallback callback, JSONObject options) {
        this.activity = activity;
        this.callback = callback;
        this.options=options;
    }


    /**
     * Built by requestPermission; onPermissionGranted reads it, so that method relies on
     * requestPermission having run first.
     */
    PermissionRequest2 permissionRequest;

    @Override
    public void onPermissionDenied(String permission) {
        callback.onError("fail:permission dened");

    }

    @Override
    public void onPermissionGranted(String permission) {

        // isGranted runs a real recording probe, so a permission the system reports as granted but
        // that fails the probe is treated as denied here.
        if (!permissionRequest.isGranted()) {
            onPermissionDenied(Manifest.permission.RECORD_AUDIO);
            return;
        }


        recorder = new MediaRecorder();
        // Reaching the setMaxDuration limit stops recording and reports the file path the same way
        // as an explicit stop().
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
                    stop();
                }
            }
        });
        try {

            JSONObject options = this.options;

            recorder.reset();

            String format = "aac";
            // Sample rate and channel count keep their defaults when the key is missing. The other
            // defaults only apply when options is null: with options present but a key missing,
            // optString gives "" and optInt gives 0. That means the default format, bit rate 0
            // (clamped to the range) and duration 0.
            if (options != null) {
                format = options.optString("format");
            }

            int sampleRate = 8000;
            if (options != null) {
                sampleRate = options.optInt("sampleRate", sampleRate);
            }
            int bitRate = 16000;
            if (options != null) {
                bitRate = options.optInt("encodeBitRate");
            }
            // 码率超出该采样率支持的范围时取最近的边界值，未知采样率不设置码率
            int[] range = sampleRateBitRates.get(sampleRate);

            // Example for sampleRate 16000, range {24000, 96000}: bitRate 0 is 24000 from the
            // minimum and 96000 from the maximum, so it becomes 24000; 100000 is 76000 against
            // 4000 away, so it becomes 96000. A tie goes to the minimum.
            if (range != null) {
                if (range[0] > bitRate || range[1] < bitRate) {
                    if (Math.abs(bitRate - range[0]) > Math.abs(bitRate - range[1])) {
                        bitRate = range[1];
                    } else {
                        bitRate = range[0];
                    }
                }
            } else {
                bitRate = -1;
            }

            int cnt = 1;
            if (options != null) {
                cnt = options.optInt("numberOfChannels", cnt);
            }
            int limit = 60000;
            if (options != null) {
                limit = options.optInt("duration");
            }
            if (options != null) {
                options.optInt("frameSize");
            }
            String audioSource = "auto";
            if (options != null) {
                audioSource = options.optString("audioSource");
            }
            String extension = ".3gp";
            // MediaRecorder needs the audio source before the output format and the format before
            // the encoder, and the two switches keep that order. 'auto', '' and any other unknown
            // audioSource select DEFAULT.
            switch (audioSource) {
                case "camcorder":
                    recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    break;
                case "mic":
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    break;
                default:
                    recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                    break;
            }

            // With options present but no format key, format is '', which takes the default branch
            // and keeps the '.3gp' extension. 'mp3' is recorded like '3gp' with a 3GPP container
            // and AMR-WB, but the file gets the '.mp3' extension.
            switch (format) {
                case "aac":
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    extension = ".aac";
                    break;
                case "3gp":
                case "mp3":
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                    extension = "." + format;
                    break;
                default:
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    break;
            }


            // The name is a millisecond timestamp, e.g. cacheDir '/x/app1/' with '.aac' gives
            // '/x/app1/1234.aac'.
            tempFilePath = cacheDir + System.currentTimeMillis() + extension;
            String path = tempFilePath;


            Logger.debug(TAG, "start tempFilePath=" + path);


            File f = new File(path);
            if (!f.exists()) {

                if(!f.getParentFile().exists()){
                    f.getParentFile().mkdirs();
                }

                f.createNewFile();
            }

            recorder.setOutputFile(path);


            // If any of these settings is rejected, the recorder is reset and rebuilt with the
            // default source and format and the AMR-NB encoder, and is then still prepared and
            // started. On that path no start event is sent.
            try {
                recorder.setMaxDuration(limit);
                recorder.setAudioSamplingRate(sampleRate);
                if (bitRate != -1) recorder.setAudioEncodingBitRate(bitRate);
                recorder.setAudioChannels(cnt);
                HashMap<String, Object> res = new HashMap<>();
                res.put("type", "start");
                callback.onSuccess(res);

            } catch (Exception e) {
                recorder.reset();
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setOutputFile(path);
                Logger.warn(TAG, e.getMessage());
                recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            // prepare must come after all configuration; an exception here or in start reaches the
            // outer catch.
            recorder.prepare();
            recorder.start();
            Logger.debug(TAG, "staring");


        } catch (Exception e) {

            Logger.warn(TAG, e.getMessage());
            // stop() 会清空 callback，需先保留引用
            ImageInfoCallback errorCallback = callback;
            callback = null;
            stop();
            if (errorCallback != null) {
                errorCallback.onError("fail:" + e.getMessage());
            }
        }

    }


    /**
     * Needs init first, because the request is built on the stored Activity. Returns true and
     * starts recording at once when the permission is already usable. Otherwise it registers this
     * object as listener, asks the system and returns false, and recording begins only when
     * onPermissionGranted is called.
     */
    public boolean requestPermission(WebAppCallbacks bridge) {


        permissionRequest = new PermissionRequest2.Builder().create(activity).addPermission(Manifest.permission.RECORD_AUDIO);

        boolean granted = permissionRequest.isGranted();

        if (granted) {
            onPermissionGranted(Manifest.permission.RECORD_AUDIO);
        } else {
            permissionRequest.setListener(this).request(bridge);
        }

        return granted;
    }

    public void resume() {

        try {

            // MediaRecorder can pause and resume only from API 24 (N); on older versions this
            // method and pause() do nothing and send no event.
            if (recorder != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    HashMap<String, Object> res = new HashMap<>();
                    res.put("type", "resume");
                    callback.onSuccess(res);
                    recorder.resume();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void pause() {

        try {
            if (recorder != null) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The pause event is sent only after recorder.pause() returns, so an
                    // IllegalStateException suppresses it.
                    recorder.pause();
                    HashMap<String, Object> res = new HashMap<>();
                    res.put("type", "pause");
                    callback.onSuccess(res);

                }

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    public void stop() {

        try {

            Logger.debug(TAG, "stop ");

            if (recorder != null) {
                // release runs even if stop throws. An IllegalStateException, for example from
                // stopping a recorder that never started, is swallowed so the path is still
                // reported.
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Skipped when callback is null, as the error path arranges. Example: cacheDir =
        // getWeAppDir(activity) + 'app1/tmp/' leaves base 'app1/tmp/' and appid 'app1', which
        // toWxFilePath uses to turn tempFilePath into the id returned.
        if (callback != null) {
            String base = cacheDir.replace(FileUtils2.getWeAppDir(activity), "");
            String appid = base.substring(0, base.indexOf("/"));
            String localId = FileUtils2.toWxFilePath(activity, appid, tempFilePath);
            HashMap<String, Object> res = new HashMap<>();
            res.put("tempFilePath", localId);
            callback.onSuccess(res);
        }

        release();

        recorder = null;
    }

}
