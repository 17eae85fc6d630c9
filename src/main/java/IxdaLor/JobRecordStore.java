package IxdaLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins' scheduled jobs of one plugin manager, found by the system's job id or the plugin's.
 */
public class JobRecordStore {

    private static JobRecordStore instance;

    private final List<JobRecord> records = new ArrayList<>();

    public static synchronized JobRecordStore forManager(PluginManager2 manager) {
        if (instance == null) {
            instance = new JobRecordStore();
        }
        return instance;
    }

    public synchronized void put(JobRecord record) {
        records.add(record);
    }

    /** The record of the job the system scheduler runs under this id. */
    public synchronized JobRecord findByJobId(int systemJobId) {
        for (JobRecord record : records) {
            if (record.originalJobId == systemJobId) {
                return record;
            }
        }
        return null;
    }

    public synchronized JobRecord findByPluginJobId(int pluginJobId) {
        for (JobRecord record : records) {
            if (record.jobId == pluginJobId) {
                return record;
            }
        }
        return null;
    }
}
