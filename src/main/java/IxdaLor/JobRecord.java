package IxdaLor;

import android.content.ComponentName;

/**
 * A plugin's job as the system scheduler runs it: the id the plugin gave it, the id the system
 * scheduler knows it by, and the plugin's JobService.
 */
public class JobRecord {
    public final int jobId;
    public final int originalJobId;
    public final ComponentName componentName;

    public JobRecord(int jobId, int originalJobId, ComponentName componentName) {
        this.jobId = jobId;
        this.originalJobId = originalJobId;
        this.componentName = componentName;
    }
}
