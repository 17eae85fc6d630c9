package com.dralerio.droidplugin;

import android.os.RemoteException;

/**
 * Callback and record types exchanged with the plugin manager.
 */
public interface IDroidPlugin {

    /**
     * Told the result of an install started from the installer screen; 1 is success.
     */
    interface InstallObserver {
        void onInstallFinished(String packageName, int returnCode);
    }

    /**
     * Told the result of an install; 1 is success.
     */
    interface case_ {
        void ʻ(String packageName, int returnCode) throws RemoteException;
    }

    /**
     * Told the result of a delete; 1 is success.
     */
    interface byte_ {
        void packageDeleted(String packageName, int returnCode) throws RemoteException;
    }

    /**
     * Handed the crash dumps of a dump directory.
     */
    interface char_ {
        boolean ʻ(String dumpDir, String minidump, String crashInfo, String packageName, String processName, String extra);
    }

    /**
     * One running plugin process.
     */
    class long_ {
        private final int pid;
        private final String processName;
        private final int activityCount;

        public long_(int pid, String processName, int activityCount) {
            this.pid = pid;
            this.processName = processName;
            this.activityCount = activityCount;
        }

        public int ʻ() {
            return pid;
        }

        public String ʽ() {
            return processName;
        }

        public int ʾ() {
            return activityCount;
        }

        @Override
        public String toString() {
            return "pid=" + pid + ",process=" + processName + ",activities=" + activityCount;
        }
    }
}
