/*
 * Attributes the app's network traffic to whichever component is in the foreground, with separate
 * wifi and mobile totals stored per month. init resolves the uid and month, reloads both maps from
 * SharedPrefs and takes a baseline byte count. It must run before onEvent, because without a uid
 * getCurrentTotalBytes returns 0 and nothing is recorded. onEvent tracks the resumed component,
 * and on a pause recordTraffic adds the bytes counted since the previous reading to that
 * component's entry. Both maps are written back as JSON once more than 100 KB has been counted
 * since the last save.
 */
package IxdaLor;

import android.net.TrafficStats;

import c.l.a.AppBoxApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TrafficStatsHelper {

    /**
     * Byte totals keyed by the component string from onEvent, or by unknown when no resume was
     * seen; bytes counted while wifi is connected go here, the rest go to mobileTraffic.
     */
    private static HashMap<String, Long> wifiTraffic = new HashMap<String, Long>();
    private static HashMap<String, Long> mobileTraffic = new HashMap<String, Long>();
    /**
     * Stays -1 until init resolves it; while it is negative no traffic is measured.
     */
    private static int uid = -1;
    /**
     * Set as yyyy-MM when init runs and used in the preference keys, so each month's totals are
     * stored separately; it changes only when init runs again.
     */
    private static String month = "";


    /**
     * Reads only the wifi total and converts it to whole kilobytes by integer division: 2047 bytes
     * gives 1, and an unknown id gives 0.
     */
    public static long getPluginTraffic(String pluginId) {
        long bytes = wifiTraffic.containsKey(pluginId) ? wifiTraffic.get(pluginId) : 0;
        return bytes / 1024L;
    }

    static String currentPlugin = "unknown";
    /**
     * Process byte counter at the previous reading; it is the baseline for the next delta.
     */
    static long lastTotalBytes = -1;
    /**
     * Value of lastTotalBytes when the maps were last written, used for the 100 KB save threshold.
     */
    static long lastSavedBytes = -1;

    /**
     * A resume event only records the component. A pause event credits the traffic since the last
     * reading to that component and then resets it to unknown. Returns the bytes credited by a
     * pause and 0 otherwise; other event ids and map are ignored.
     */
    public static long onEvent(String eventId, String component, String resId, Map<String, String> map) {
        long ret = 0;
        if (StringUtils.isEqual(eventId, "on_plugin_activity_resumed") ||
                StringUtils.isEqual(eventId, "on_activity_resumed")) {
            currentPlugin = component;
        }
        if (StringUtils.isEqual(eventId, "on_plugin_activity_paused") ||
                StringUtils.isEqual(eventId, "on_activity_paused")) {
            ret = recordTraffic();
            currentPlugin = "unknown";
        }
        return ret;
    }

    /**
     * Fallback that reads the kernel's per-uid tcp_rcv and tcp_snd counters and sums them, e.g.
     * 1200 and 300 give 1500. A missing line counts as 0. Returns 0 when the uid has no entry, or
     * when listing, reading or parsing fails.
     */
    private static Long getUidTraffic(int uid) {
        Long bytes = 0L;
        try {
            File root = new File("/proc/uid_stat/");
            String[] list = root.list();
            String result = "none";
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < list.length; i++) buffer.append(list[i] + "   ");

            boolean isContainUid = Arrays.asList(list).contains(String.valueOf(uid));
            if (!isContainUid) {
                bytes = 0L;
            } else {
                File pid_list = new File("/proc/uid_stat/" + String.valueOf(uid));
                File tcp_rcv = new File(pid_list, "tcp_rcv");
                File tcp_snd = new File(pid_list, "tcp_snd");

                String rcv = "0";
                String snd = "0";
                BufferedReader rece = null;
                BufferedReader send = null;
                try {
                    rece = new BufferedReader(new FileReader(tcp_rcv));
                    send = new BufferedReader(new FileReader(tcp_snd));
                    result = rece.readLine();
                    rcv = result != null ? result : "0";
                    result = send.readLine();
                    snd = result != null ? result : "0";
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (rece != null) rece.close();
                    } catch (IOException ignore) {
                    }
                    try {
                        if (send != null) send.close();
                    } catch (IOException ignore) {
                    }
                }
                // Long.valueOf throws on a non-numeric line, and the outer catch then makes the
                // result 0.
                long rcv_bytes = Long.valueOf(rcv);
                long snd_bytes = Long.valueOf(snd);
                bytes = rcv_bytes + snd_bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bytes = 0L;
        }
        return bytes;
    }

    public static void init() {
        try {
            // If the lookup throws, uid stays -1 and month stays empty, which turns off
            // measurement.
            uid = AppBoxApplication.getRootContext().getPackageManager().getPackageInfo("c.l.a", 0).applicationInfo.uid;
            month = new SimpleDateFormat("yyyy-MM").format(new Date());
        } catch (Exception ignore) {
        }

        loadTrafficMaps();
    }


    /**
     * Stored entries are put into the existing maps, replacing values already held under the same
     * keys. A missing or empty string leaves a map untouched, and a parse error stops loading that
     * map.
     */
    private static void loadTrafficMaps() {
        try {
            String wifiMapStr = SharedPrefs.getString2("Traffic", "wifi_map_" + month, "");
            if (StringUtils.isNotEmpty(wifiMapStr)) {
                JSONObject mapJSON = new JSONObject(wifiMapStr);
                Iterator<String> iterator = mapJSON.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    Long v = mapJSON.getLong(k);
                    wifiTraffic.put(k, v);
                }
            }
        } catch (Exception e) {
        }

        try {
            String mobileMapStr = SharedPrefs.getString2("Traffic", "mobile_map_" + month, "");
            if (StringUtils.isNotEmpty(mobileMapStr)) {
                JSONObject mapJSON = new JSONObject(mobileMapStr);
                Iterator<String> iterator = mapJSON.keys();
                while (iterator.hasNext()) {
                    String k = iterator.next();
                    Long v = mapJSON.getLong(k);
                    mobileTraffic.put(k, v);
                }
            }
        } catch (Exception e) {
        }

        // Baseline reading, so the first pause counts only traffic after init; lastSavedBytes
        // starts at the same value, so no save is pending.
        lastTotalBytes = getCurrentTotalBytes();
        lastSavedBytes = lastTotalBytes;
    }


    /**
     * Credits totalBytes - lastTotalBytes to currentPlugin, e.g. a baseline of 50000 and a reading
     * of 80000 adds 30000. The bytes go to the wifi or mobile entry depending on the connection at
     * this moment. Returns the bytes credited.
     */
    private static long recordTraffic() {
        long saveBytes = 0;
        try {
            long totalBytes = getCurrentTotalBytes();
            // A baseline of 0 or less, as before the uid is known, records nothing; a zero or
            // negative delta, as after a counter reset, is skipped too.
            if (lastTotalBytes > 0) {
                long thisTimeBytes = totalBytes - lastTotalBytes;
                if (thisTimeBytes > 0) {
                    saveBytes = thisTimeBytes;
                    if (NetworkUtils.isWifiConnected(AppBoxApplication.getRootContext())) {
                        if (!wifiTraffic.containsKey(currentPlugin)) {
                            wifiTraffic.put(currentPlugin, thisTimeBytes);
                        } else {
                            long old = wifiTraffic.get(currentPlugin);
                            wifiTraffic.put(currentPlugin, old + thisTimeBytes);
                        }
                    } else {
                        if (!mobileTraffic.containsKey(currentPlugin)) {
                            mobileTraffic.put(currentPlugin, thisTimeBytes);
                        } else {
                            long old = mobileTraffic.get(currentPlugin);
                            mobileTraffic.put(currentPlugin, old + thisTimeBytes);
                        }
                    }
                }
            }
            // A reading of 0 keeps the old baseline.
            if (totalBytes > 0) {
                lastTotalBytes = totalBytes;
            }
        } catch (Exception e) {
            e.toString();
            // Any failure while measuring is rethrown as an Error to the caller of onEvent.
            throw new Error(e);
        }
        // Persist the maps once more than 100 KB have accumulated since the last save
        if (lastTotalBytes - lastSavedBytes > 100 * 1024) {
            // The threshold is 100 * 1024 = 102400 bytes past the last save; e.g. 150000 bytes
            // since then writes both maps as JSON objects mapping each component to its byte
            // count.
            lastSavedBytes = lastTotalBytes;
            try {
                JSONObject trafficJson = new JSONObject();
                Iterator<Map.Entry<String, Long>> iterator = wifiTraffic.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> stringLongEntry = iterator.next();
                    trafficJson.put(stringLongEntry.getKey(), stringLongEntry.getValue());
                }
                SharedPrefs.putString("Traffic", "wifi_map_" + month, trafficJson.toString());
            } catch (Exception e) {
            }

            try {
                JSONObject trafficJson = new JSONObject();
                Iterator<Map.Entry<String, Long>> iterator = mobileTraffic.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Long> stringLongEntry = iterator.next();
                    trafficJson.put(stringLongEntry.getKey(), stringLongEntry.getValue());
                }
                SharedPrefs.putString("Traffic", "mobile_map_" + month, trafficJson.toString());
            } catch (Exception e) {
            }

        }
        return saveBytes;
    }

    /**
     * Returns 0 until init has set uid and month. Otherwise sums the TrafficStats receive and
     * transmit bytes for the uid. When both are 0 or less, as when TrafficStats reports -1 for an
     * unsupported count, it falls back to getUidTraffic.
     */
    private static long getCurrentTotalBytes() {
        long total = 0;
        if (uid >= 0 && !StringUtils.isEmpty(month)) {
            long downBytes = TrafficStats.getUidRxBytes(uid);
            long upBytes = TrafficStats.getUidTxBytes(uid);
            if (downBytes <= 0 && upBytes <= 0) {
                total = getUidTraffic(uid);
            } else {
                total = downBytes + upBytes;
            }
        }
        return total;
    }

}
