/*
 * Charges the host app's network bytes to the plugin in the foreground, split into Wi-Fi and
 * mobile maps stored per yyyy-MM month. init reads the host uid and month, loads both maps from
 * SharedPrefs and sets the byte baseline. onActivityEvent records the resumed plugin, and on pause
 * flushTraffic takes the uid byte counter's rise since the last baseline, adds it to that plugin's
 * entry and saves both maps as JSON once more than 100 KB have passed since the last save. All
 * state lives in static fields shared by these calls.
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

public class PluginTrafficStats {
	private static String TAG = "PluginTrafficHelper";
	
	/**
	 * Reads only the Wi-Fi map; bytes are integer-divided by 1024, e.g. 2047 bytes gives 1, and an
	 * unknown package gives 0.
	 */
	public static long getPluginTrafficKb(String packageName) {
		long result = wifiTrafficMap.containsKey(packageName)?wifiTrafficMap.get(packageName):0;
		
		result /= 1024;
		
		return result;
	}

	private static HashMap<String,Long> wifiTrafficMap = new HashMap<String,Long>();
	private static HashMap<String,Long> mobileTrafficMap = new HashMap<String, Long>();

	/**
	 * -1 and "" mean init has not run or failed, and getUidTotalBytes then returns 0.
	 */
	private static int uid = -1;
	private static String currentMonth = "";
	
	public static void init() {
		try {
			// If the lookup throws, uid stays -1 and the month stays "", yet the maps are still
			// loaded under the bare prefixes.
			uid = PackageInfoCache.getInstance().getPackageInfo("c.l.a").applicationInfo.uid;
			currentMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
		} catch (Exception ex){ }
		loadTrafficMaps();
	}

	/**
	 * The month is fixed at init, so a new month's keys are used only after init runs again.
	 */
	private static void loadTrafficMaps() {
		try {
		String wifiMapStr = SharedPrefs.getString2(
				"Traffic",
				"wifi_map_"+currentMonth, "");
		if (StringUtils.isNotBlank(wifiMapStr)) {
			JSONObject wifiJson = new JSONObject(wifiMapStr);
			for (Iterator<String> iter = wifiJson.keys(); iter.hasNext();) {
				String key = iter.next();
				// A bad value stops loading the rest of this map only, since each map has its own
				// try.
				Long value = wifiJson.getLong(key);
				wifiTrafficMap.put(key, value);
			}
		}
		} catch(Exception ex) {
		}
		
		try{
		String mobileMapStr = SharedPrefs.getString2(
				"Traffic",
				"mobile_map_"+currentMonth, "");
		if (StringUtils.isNotBlank(mobileMapStr)) {
			JSONObject mobileJson = new JSONObject(mobileMapStr);
			for (Iterator<String> iter = mobileJson.keys(); iter.hasNext();) {
				String key = iter.next();
				Long value = mobileJson.getLong(key);
				mobileTrafficMap.put(key, value);
			}
		}
		} catch(Exception ex) {
		}
		
		// Starting the baseline at the current count keeps bytes used before init from being
		// charged to any plugin.
		lastTotalBytes = getUidTotalBytes();
		lastSavedBytes = lastTotalBytes;
	}
	
	/**
	 * lastTotalBytes is the counter at the last flush; lastSavedBytes is the counter when the maps
	 * were last saved.
	 */
	static long lastTotalBytes = -1;
	static long lastSavedBytes = -1;
	/**
	 * Set on resume and reset on pause; since flushing happens only on pause, bytes used between
	 * one pause and the next resume go to the plugin resumed in between, and unknown collects them
	 * when a pause comes with no resume before it.
	 */
	static String currentPlugin = "unknown";
	
	/**
	 * Returns the bytes charged on a pause event and 0 for any other event.
	 */
	public static long onActivityEvent(final String event,final String packageName,final String activityPackageName,final Map<String,String> activityInfo) {
		long trafficIncrement = 0;
		if (StringUtils.isEqual(event, "on_plugin_activity_resumed")
				|| StringUtils.isEqual(event, "on_activity_resumed")) {
			currentPlugin = packageName;					
		}
		if (StringUtils.isEqual(event, "on_plugin_activity_paused")
		|| StringUtils.isEqual(event, "on_activity_paused")) {
			trafficIncrement = flushTraffic();	
			currentPlugin = "unknown";
		}
		return trafficIncrement;
	}
	
	// 先记录增量流量，在被上层调用者做记录
	private static long flushTraffic() {
		try{
			long traffic = 0;
			long uidTotalBytes = getUidTotalBytes();
			// Needs a baseline and a rising counter; e.g. last 5,000,000 and now 5,300,000 charges
			// 300,000 bytes, while a counter that dropped charges nothing.
			if (lastTotalBytes > 0 && uidTotalBytes - lastTotalBytes > 0) {
				traffic = uidTotalBytes - lastTotalBytes;
				// The network type at flush time decides which map receives the whole increase.
				if (NetworkUtils.isWifiConnected(AppBoxApplication.getHostContext())) {
					if (!wifiTrafficMap.containsKey(currentPlugin)) {
						wifiTrafficMap.put(currentPlugin, traffic);
					} else {
						long plugin_total = wifiTrafficMap.get(currentPlugin);
						wifiTrafficMap.put(currentPlugin, plugin_total + traffic);
					}
				} else {
					if (!mobileTrafficMap.containsKey(currentPlugin)) {
						mobileTrafficMap.put(currentPlugin, traffic);
					} else {
						mobileTrafficMap.put(currentPlugin,mobileTrafficMap.get(currentPlugin)+traffic);
					}
				}	
			}
			// A reading of 0, meaning no counter, leaves the old baseline in place.
			if (uidTotalBytes > 0) {
				lastTotalBytes = uidTotalBytes;
			}
			
			// 控制保存配置的逻辑
			if (lastTotalBytes - lastSavedBytes > 100 * 1024) {
				lastSavedBytes = lastTotalBytes;
				try {
					JSONObject wifiJson = new JSONObject();
					for (Map.Entry<String,Long> entry: wifiTrafficMap.entrySet()) {
						wifiJson.put(entry.getKey(), entry.getValue());
					}
					SharedPrefs.putString("Traffic", "wifi_map_"+currentMonth, wifiJson.toString());
				} catch(Exception ex){
				}

				try {
					JSONObject mobileJson = new JSONObject();
					for (Map.Entry<String,Long> entry: mobileTrafficMap.entrySet()) {
						mobileJson.put(entry.getKey(), entry.getValue());
					}
					SharedPrefs.putString("Traffic", "mobile_map_"+currentMonth, mobileJson.toString());
				} catch(Exception ex){
				}
			}
			return traffic;
		}catch(Exception ex) {
			// Wrapped as an Error, which a caller's catch of Exception does not catch.
			throw new Error(ex);
		}
	}
	
	/**
	 * TrafficStats gives received and sent byte counts for the uid; when neither is positive, such
	 * as both being -1 when unsupported, the /proc/uid_stat files are read instead.
	 */
	private static long getUidTotalBytes() {
		if (uid < 0 || StringUtils.isBlank(currentMonth)) {
			return 0;
		}

		long result = 0;
		long uidRxBytes = TrafficStats.getUidRxBytes(uid);
		long uidTxBytes = TrafficStats.getUidTxBytes(uid);
		// TrafficStats取不到有效值时，从/proc/uid_stat读取
		if (uidRxBytes > 0 || uidTxBytes > 0) {
			result = uidRxBytes + uidTxBytes;
		} else {
			result = getUidTrafficFromProc(uid);
		}
		return result;
	}
	
	/**
	 * Adds the first lines of tcp_rcv and tcp_snd under /proc/uid_stat/<uid>; a missing uid folder
	 * gives 0, an unreadable file counts as "0", and a missing listing or a line that is not a
	 * number falls to the outer catch and gives 0.
	 */
	private static Long getUidTrafficFromProc(int uid) {
		try {
			File file_main = new File("/proc/uid_stat/");
			String[] uids = file_main.list();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < uids.length; i++) {
				buffer.append(uids[i]);
				buffer.append("   ");
			}
			if (!Arrays.asList(uids).contains(String.valueOf(uid))) {
				return 0L;
			}
			File uidf = new File("/proc/uid_stat/" + String.valueOf(uid));
			File f_rb = new File(uidf, "tcp_rcv");
			File f_sb = new File(uidf, "tcp_snd");
			BufferedReader reader_rb = null;
			BufferedReader reader_sb = null;

			String data_rb = "0";
			String data_sb = "0";

			try {
				reader_rb = new BufferedReader(new FileReader(f_rb));
				reader_sb = new BufferedReader(new FileReader(f_sb));

				String tmp_rb = reader_rb.readLine();
				if (tmp_rb != null) {
					data_rb = tmp_rb;
				}

				String tmp_sb = reader_sb.readLine();
				if (tmp_sb != null) {
					data_sb = tmp_sb;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (reader_rb != null) {
						reader_rb.close();
					}
				} catch (IOException e) {
				}
				try {
					if (reader_sb != null) {
						reader_sb.close();
					}
				} catch (IOException e) {
				}
			}
			return Long.valueOf(data_rb) + Long.valueOf(data_sb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}
}
