package IxdaLor;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.pm.ParceledListSlice;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.dralerio.droidplugin.DroidPluginJobServiceStub;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of the plugin manager's job service. A plugin's job goes to the system scheduler as a job
 * of the host run by DroidPluginJobServiceStub, under a job id of its own; the JobRecord put here
 * (and the plugin's component in the job's extras under "c.l.a.OldInfo") lets the stub route it to
 * the plugin's JobService. The host's own jobs go to the system scheduler as they are.
 */
public class JobSchedulerNative {
    static final String EXTRA_COMPONENT = "c.l.a.OldInfo";
    static final String EXTRA_WORK = "c.l.a.EXTRA_DATA";

    private static JobSchedulerNative instance;

    private final PluginManager2 manager;
    public Service service;

    private JobSchedulerNative(PluginManager2 manager) {
        this.manager = manager;
    }

    public static synchronized JobSchedulerNative get(PluginManager2 manager) {
        if (instance == null) {
            instance = new JobSchedulerNative(manager);
        }
        return instance;
    }

    /** Hands over the system scheduler as it was before the hook. */
    void connect(Class<?> serviceClass, Object systemScheduler) {
        service = new Service(serviceClass, systemScheduler);
    }

    public boolean isConnected() {
        return service != null && manager.isPluginServiceRunning();
    }

    public List<JobInfo> getAllPendingJobs(String hostPackageName) throws RemoteException {
        return isConnected() ? service.getAllPendingJobs(hostPackageName) : new ArrayList<JobInfo>();
    }

    public final class Service {
        private final Class<?> serviceClass;
        private final Object system;

        Service(Class<?> serviceClass, Object system) {
            this.serviceClass = serviceClass;
            this.system = system;
        }

        public int schedule(String hostPackageName, JobInfo job) throws RemoteException {
            return intResult(call("schedule", toSystemJob(hostPackageName, job)));
        }

        public int enqueue(String hostPackageName, JobInfo job, Bundle extras) throws RemoteException {
            JobWorkItem work = extras.getParcelable(EXTRA_WORK);
            return intResult(call("enqueue", toSystemJob(hostPackageName, job), work));
        }

        public void cancel(String hostPackageName, int jobId) throws RemoteException {
            call("cancel", systemJobId(jobId));
        }

        public void cancelAll(String hostPackageName) throws RemoteException {
            call("cancelAll");
        }

        public JobInfo getPendingJob(String hostPackageName, int jobId) throws RemoteException {
            return (JobInfo) call("getPendingJob", systemJobId(jobId));
        }

        @SuppressWarnings("unchecked")
        public List<JobInfo> getAllPendingJobs(String hostPackageName) throws RemoteException {
            Object jobs = call("getAllPendingJobs");
            if (jobs instanceof Map) {
                // from U on the jobs come by namespace; the host's are in the default one
                jobs = ((Map<String, Object>) jobs).get(null);
            }
            if (jobs instanceof ParceledListSlice) {
                return ((ParceledListSlice<JobInfo>) jobs).getList();
            }
            return jobs instanceof List ? (List<JobInfo>) jobs : new ArrayList<JobInfo>();
        }

        private int systemJobId(int jobId) {
            JobRecord record = JobRecordStore.forManager(manager).findByPluginJobId(jobId);
            return record != null ? record.originalJobId : jobId;
        }

        /** A plugin's job as the system runs it: by the stub, under the id of its record. */
        private JobInfo toSystemJob(String hostPackageName, JobInfo job) {
            ComponentName component = job.getService();
            if (component == null || !manager.hasPlugin(component.getPackageName())) {
                return job;
            }
            JobRecordStore store = JobRecordStore.forManager(manager);
            JobRecord record = store.findByPluginJobId(job.getId());
            if (record == null || !component.equals(record.componentName)) {
                // the same plugin job keeps the same system id across restarts
                record = new JobRecord(job.getId(),
                        (component.flattenToString() + "#" + job.getId()).hashCode() & 0x7fffffff, component);
                store.put(record);
            }
            Parcel parcel = Parcel.obtain();
            try {
                job.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                JobInfo systemJob = JobInfo.CREATOR.createFromParcel(parcel);
                PersistableBundle extras = new PersistableBundle(job.getExtras());
                extras.putString(EXTRA_COMPONENT, component.flattenToString());
                FieldAccessor.writeField(systemJob, "jobId", record.originalJobId);
                FieldAccessor.writeField(systemJob, "service",
                        new ComponentName(hostPackageName, DroidPluginJobServiceStub.class.getName()));
                FieldAccessor.writeField(systemJob, "extras", extras);
                return systemJob;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                parcel.recycle();
            }
        }

        /**
         * Calls the system scheduler's method of that name with the values in order; String
         * parameters (the namespace of newer versions) stay null, the default.
         */
        private Object call(String name, Object... values) throws RemoteException {
            for (Method method : serviceClass.getMethods()) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                int next = 0;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] != String.class && next < values.length) {
                        args[i] = values[next++];
                    } else if (types[i] != String.class) {
                        next = -1;
                        break;
                    }
                }
                if (next != values.length) {
                    continue;
                }
                try {
                    return method.invoke(system, args);
                } catch (InvocationTargetException e) {
                    if (e.getTargetException() instanceof RemoteException) {
                        throw (RemoteException) e.getTargetException();
                    }
                    throw new RuntimeException(e.getTargetException());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            return null;
        }

        private int intResult(Object result) {
            return result instanceof Integer ? (Integer) result : 0;
        }
    }
}
