/*
 * Samples about one in a hundred HTTP results into a preferences store, keyed by URL path with the
 * status code as value (suffixed "_3s" when the request took 3000 ms or more). When more than 60
 * seconds have passed since the last upload and the network is available, a background thread
 * sends the stored map as a TalkingData "http_monitor" event and clears the store. The shared
 * `uploading` flag sends new samples to a second cache store while an upload runs. That cache is
 * flushed the same way once the upload ends, and the upload time is persisted so the interval
 * survives restarts.
 */
package IxdaLor;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import c.l.a.AppBoxApplication;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpMonitor {

    private Context context;

    private static Thread uploadThread;
    /**
     * -1 means no upload time has been saved yet; needUpload treats it as a first run.
     */
    volatile long lastUploadTime = -1;

    SharedPreferences monitorPrefs;
    SharedPreferences cachePrefs;
    AtomicBoolean uploading = new AtomicBoolean(false);

    public static class Sample {
        String url;
        int status;
        long duration;

        public Sample(String url, int status, long duration) {
            this.url = url;
            this.status = status;
            this.duration = duration;
        }
    }

    public HttpMonitor() {
        context = AppBoxApplication.getAppContext();
        monitorPrefs = context.getSharedPreferences("file_http_monitor", Context.MODE_PRIVATE);
        cachePrefs = context.getSharedPreferences("file_http_monitor_cache", Context.MODE_PRIVATE);
        // Only a saved time is loaded, so a fresh install keeps -1 until needUpload records one.
        if (monitorPrefs.contains("key_last_upload_time")) {
            lastUploadTime = monitorPrefs.getLong("key_last_upload_time", System.currentTimeMillis());
        }
    }

    public void addData(Sample sample) {
        // 只采样约 1% 的请求
        if ( sample == null || Math.random() >= 0.01 ) return;
        SharedPreferences.Editor sp;
        // 上传过程中先写入缓存文件
        if (uploading.get()) {
            sp = cachePrefs.edit();
        } else {
            sp = monitorPrefs.edit();
        }
        // Samples are keyed by path alone, so a later sample for the same path overwrites the
        // earlier value.
        Uri uri = Uri.parse(sample.url);
        String host = uri.getHost();
        String path = uri.getPath();
        if (sample.duration >= 3000) {
            sp.putString(path, sample.status + "_3s");
        } else {
            sp.putString(path, String.valueOf(sample.status));
        }
        sp.apply();
        // The cheap checks run first; compareAndSet makes sure only one caller that passes them
        // starts a thread.
        if (!uploading.get() && ( uploadThread == null || !uploadThread.isAlive() ) && needUpload() && uploading.compareAndSet(false, true)) {
            uploadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (monitorPrefs != null) {
                            Map originData = copyUploadData(HttpMonitor.this, monitorPrefs.getAll(),false);
                            if (originData != null && originData.size() > 0) {
                                TCAgent.onEvent(AppBoxApplication.getHostContext(), "http_monitor", "", new HashMap<>(originData));
                                SharedPreferences.Editor editor = monitorPrefs.edit();
                                // Clearing also drops the saved upload time, which the finally
                                // block writes back afterwards.
                                editor.clear();
                                editor.apply();
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Reset before the cache is flushed, so new samples go to the main store
                        // again.
                        uploading.set(false);
                        lastUploadTime = System.currentTimeMillis();
                        saveLastUploadTime(lastUploadTime);
                        if (cachePrefs != null) {
                            // An empty cache yields null from copyUploadData, so no event is sent
                            // and nothing is cleared.
                            Map originData = copyUploadData(HttpMonitor.this, cachePrefs.getAll(), true);
                            if (originData != null ) {
                                TCAgent.onEvent(AppBoxApplication.getHostContext(), "http_monitor", "", new HashMap<>(originData));
                                SharedPreferences.Editor editor = cachePrefs.edit();
                                editor.clear();
                                editor.apply();
                            }
                        }
                    }
                }
            });
            uploadThread.start();
        }
    }

    void saveLastUploadTime(long time) {
        SharedPreferences.Editor editor = monitorPrefs.edit();
        editor.putLong("key_last_upload_time", time);
        editor.apply();
    }

    /**
     * Synchronized so two callers cannot both see -1 and record a first time. For example, with
     * lastUploadTime 10000, a call at 70001 ms gives a gap of 60001, which is above 60000, so it
     * returns true; at 70000 it returns false.
     */
    private synchronized boolean needUpload() {
        if (lastUploadTime == -1) {
            // The first call only starts the clock, so the first upload waits a full interval.
            lastUploadTime = System.currentTimeMillis();
            saveLastUploadTime(lastUploadTime);
            return false;
        }
        if ( !NetworkUtils.isNetworkAvailable(context)) {
            return false;
        }
        int time = 60000;
        if (System.currentTimeMillis() - lastUploadTime > time) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null or empty map; otherwise it returns a copy whose values are cast to
     * String.
     */
    private static HashMap copyUploadData(HttpMonitor httpMonitor,Map map, boolean isCache) {
        HashMap poiMap = null;
        if (map != null && map.size() > 0) {
            Iterator iter = map.entrySet().iterator();
            poiMap = new HashMap();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // The main store also holds this long timestamp, which the String cast would
                // reject, so it is skipped.
                if ("key_last_upload_time".equals(entry.getKey())) {
                    continue;
                }
                poiMap.put((String) entry.getKey(), (String) entry.getValue());
            }
        }
        return poiMap;
    }

}
