/*
 * Measures how long downloads, installs and launches take per package. A start call stores a
 * timestamp under the package name in one of three static maps, and the matching finish call
 * subtracts it, removes the entry and reports the duration through EventTracker.onEvent under an
 * event name for that kind. Start must come before finish with timestamps in the same unit, and a
 * finish with no stored start is ignored.
 */
package IxdaLor;

import java.util.HashMap;

/*
 * 应用事件计时器类型，用于记录从特定事件开始到目前事件结束之间的时间间隔，用于统计某些操作（launch,install,download）的耗时
 */
public class AppEventTimer {

	/**
	 * Package name to pending download start time; an entry stays until a finish with a
	 * non-negative duration consumes it.
	 */
	private static HashMap<String,Long> downloadStartTimes = new HashMap<String,Long>();
	private static HashMap<String,Long> installStartTimes = new HashMap<String,Long>();
	private static HashMap<String,Long> launchStartTimes = new HashMap<String,Long>();
	
	public static void onDownloadStart(String packageName,long timestamp) {
		// A repeated start for the same package replaces the earlier time, so the duration runs
		// from the latest start.
		downloadStartTimes.remove(packageName);
		downloadStartTimes.put(packageName, timestamp);
	}
	
	public static void onDownloadFinish(String packageName,long timestamp, String name, int totalSize) {
		if (downloadStartTimes == null || downloadStartTimes.size() == 0) {
			return;
		}
        if (!downloadStartTimes.containsKey(packageName)) {
			return;
		}

		// The long difference is narrowed to int; e.g. start 1000 and finish 3500 give 2500 in the
		// timestamps' unit.
		int duration = (int)(timestamp - downloadStartTimes.get(packageName));
		// A finish earlier than its start is dropped but the start entry is kept, so a later
		// finish can still match it.
		if (duration < 0) {
			return;
		}
		
		// Removed only once a duration is accepted, so one start produces at most one event.
		downloadStartTimes.remove(packageName);
		
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("duration", String.valueOf(duration));
		params.put("packageName", packageName);
        params.put("name", name);
        params.put("size", String.valueOf(totalSize));
		EventTracker.onEvent("b_download_time", params);
	}
	
	public static void onInstallStart(String packageName,long timestamp) {
		installStartTimes.put(packageName, timestamp);
	}
	
	public static void onInstallFinish(String packageName,long timestamp) {
		if (installStartTimes == null || installStartTimes.size() == 0) {
			return;
		}
		
		if (!installStartTimes.containsKey(packageName)) {
			return;
		}
		
		int duration = (int)(timestamp - installStartTimes.get(packageName));
		if (duration < 0) {
			return;
		}
		
		installStartTimes.remove(packageName);
		
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("duration", String.valueOf(duration));
		params.put("packageName", packageName);
		
		EventTracker.onEvent("b_install_time", params);
	}
	
	public static void onLaunchStart(String packageName,long timestamp) {
		launchStartTimes.put(packageName, timestamp);
	}
	
	public static void onLaunchFinish(String packageName,long timestamp) {
		if (launchStartTimes == null || launchStartTimes.size() == 0) {
			return;
		}
		
		if (!launchStartTimes.containsKey(packageName)) {
			return;
		}
		
		int duration = (int)(timestamp - launchStartTimes.get(packageName));
		if (duration < 0) {
			return;
		}
		
		launchStartTimes.remove(packageName);
		
        HashMap<String, String> params = new HashMap<String, String>();
		params.put("duration", String.valueOf(duration));
		params.put("packageName", packageName);
		
		EventTracker.onEvent("b_launch_time", params);
	}
}
