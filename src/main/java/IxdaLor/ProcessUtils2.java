/*
 * Finds process ids and names for the app's processes. getProcessId first searches
 * ActivityManager's running processes for an exact name match. If there is none, or the call
 * throws, it runs the "ps" command and parses its output. getCurrentProcessName tries
 * ProcessNameUtil first, then matches its own pid in ActivityManager's list, and records a tracker
 * event when both give nothing. isMainProcess compares that name with the package name.
 */
package IxdaLor;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dralerio.weapp.engine.WeAppTracker;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;

public class ProcessUtils2 {

    private static final String TAG = "py";

    public static int getProcessId(Context context, String processName) {
        List<ActivityManager.RunningAppProcessInfo> list = null;
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null)
                list = am.getRunningAppProcesses();
            // An exact name match returns at once; no match, or an exception, falls through to the
            // ps scan below.
            if (list != null && !list.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo process : list) {
                    if (TextUtils.equals(processName, process.processName)) {
                        return process.pid;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "getProcessId api exception", e);
        }

        // fall back to parsing the output of "ps"
        int pid = -1;
        // Stays -1 when neither the API nor the ps output gives a matching process.
        LineNumberReader in = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("ps");
            in = new LineNumberReader(new InputStreamReader(p.getInputStream()));
            String currentProcessName = null;
            while ((currentProcessName = in.readLine()) != null) {
                if (currentProcessName.length() <= 0)
                    continue;
                // The substring test only pre-filters lines: a line for "com.app:push" passes it
                // when searching for "com.app", but the exact token check below rejects it.
                if (!currentProcessName.contains(processName))
                    continue;

                String[] stats = currentProcessName.split("\\s+");
                // The pid is taken from the second whitespace-separated column, so "u0_a12 1234
                // 567 … com.app" gives 1234. A line with fewer columns throws, which ends the scan
                // and is logged below.
                String savaPid = stats[1];

                for (String s : stats) {
                    // The break only leaves the token loop; reading goes on, so the last matching
                    // line in the output decides the pid.
                    if (s.equals(processName)) {
                        pid = Integer.parseInt(savaPid);
                        break;
                    }
                }
            }
            // Waits for ps to exit after its output has been read, then releases the process.
            p.waitFor();
            p.destroy();
        } catch (Throwable e) {
            Logger.error(TAG, "getProcessId ps exception", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {

                }
            }
        }

        return pid;
    }

    public static String getCurrentProcessName(Context context) {
        String processName = null;
        try {
            // The fast path; any exception here is only reported to the tracker, and the code goes
            // on to the ActivityManager lookup.
            processName = ProcessNameUtil.getProcessName();
        } catch (Throwable e) {
            WeAppTracker.onExceptionEvent("reflect current process name exception");
        }

        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }

        List<ActivityManager.RunningAppProcessInfo> list = null;

        try {
            int myPid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null)
                list = am.getRunningAppProcesses();
            if (list != null && !list.isEmpty()) {
                for (ActivityManager.RunningAppProcessInfo process : list) {
                    // This process's own pid identifies its entry in the running-process list.
                    if (process.pid == myPid) {
                        processName = process.processName;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            Logger.error(TAG, "getCurrentProcessName exception", e);
        }

        // Reaching here with nothing found returns null or empty to the caller after the tracker
        // event.
        if (TextUtils.isEmpty(processName)) {
            WeAppTracker.onExceptionEvent("get current process name is empty");
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();

        // packageName.equals(null) is false, so an unknown process name counts as not the main
        // process.
        return packageName.equals(getCurrentProcessName(context));
    }
}
