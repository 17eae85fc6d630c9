package IxdaLor;

import java.util.List;

/**
 * What the plugin manager service knows of one plugin process.
 */
public final class ProcessInfo {
    public final int pid;
    public final String processName;
    public final String stubProcessName;
    public final List<String> packages;
    public final int processId;
    public final int pluginVersion;

    public ProcessInfo(int pid, String processName, String stubProcessName, List<String> packages,
                       int processId, int pluginVersion) {
        this.pid = pid;
        this.processName = processName;
        this.stubProcessName = stubProcessName;
        this.packages = packages;
        this.processId = processId;
        this.pluginVersion = pluginVersion;
    }
}
