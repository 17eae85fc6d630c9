package com.dralerio.droidplugin;

import android.os.RemoteException;

/**
 * Callback and record types exchanged with the plugin manager.
 */
public interface IDroidPlugin {

    /**
     * Told the result of an install; 1 is success.
     */
    interface InstallObserver {
        void onInstallFinished(String packageName, int returnCode) throws RemoteException;
    }

    /**
     * Told the result of a delete; 1 is success.
     */
    interface PackageDeleteObserver {
        void packageDeleted(String packageName, int returnCode) throws RemoteException;
    }

    /**
     * Handed the crash dumps of a dump directory.
     */
    interface CrashDumpHandler {
        boolean onCrashDump(String dumpDir, String minidump, String crashInfo, String packageName, String processName, String extra);
    }

    /**
     * One running plugin process.
     */
    class ProcessInfo {
        private final int pid;
        private final String processName;
        private final int activityCount;

        public ProcessInfo(int pid, String processName, int activityCount) {
            this.pid = pid;
            this.processName = processName;
            this.activityCount = activityCount;
        }

        public int getPid() {
            return pid;
        }

        public String getProcessName() {
            return processName;
        }

        public int getActivityCount() {
            return activityCount;
        }

        @Override
        public String toString() {
            return "pid=" + pid + ",process=" + processName + ",activities=" + activityCount;
        }
    }
}
