/*
 * Redirects a process's JobScheduler calls to a separate job scheduler service, reached through
 * JobSchedulerNative, under the host app's package name. registerPublicMethods maps each
 * intercepted method name to a handler. When HookEnabler is on for the context, a handler's
 * beforeInvoke pulls the argument it needs by type, calls the service, sets the replaced result
 * and returns true; otherwise it defers to the base handler. The handlers that call the service
 * field directly throw if it is not connected.
 */
package IxdaLor;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.List;

public final class JobSchedulerHook extends BaseBridge<JobSchedulerHook2> {
    public JobSchedulerHook(Context mContext, JobSchedulerHook2 mHost) {
        super(mContext, mHost);
    }

    @Override
    public final void registerPublicMethods() {
        // Nothing is registered below Lollipop. super.registerPublicMethods still runs afterwards
        // in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            methodHandlers.put("schedule", new Schedule(context));
            methodHandlers.put("scheduleAsPackage", new ScheduleAsPackage(context));
            methodHandlers.put("cancel", new Cancel(context));
            methodHandlers.put("cancelAll", new CancelAll(context));
            methodHandlers.put("getPendingJob", new GetPendingJob(context));
            methodHandlers.put("enqueue", new Enqueue(context));
            // Above Android P the result goes through ListResults.ensureList. Up to P, the
            // service's result is returned as it comes.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                methodHandlers.put("getAllPendingJobs", new GetAllPendingJobs(context));
            } else {
                methodHandlers.put("getAllPendingJobs", new LegacyGetAllPendingJobs(context));
            }
        }
        super.registerPublicMethods();
    }

    /**
     * Used up to Android P. It has no connection check and returns the host package's pending jobs
     * exactly as the service gives them.
     */
    static final class LegacyGetAllPendingJobs extends BaseInvocationHandler {

        public LegacyGetAllPendingJobs(Context mContext) {
            super(mContext);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            if (HookEnabler.isEnabled(context)) {
                final String hostAppPackageName = AppInfo2.getHostPackageName();
                setReplacedResult(JobSchedulerNative.get(PluginManager.getInstance()).getAllPendingJobs(hostAppPackageName));
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static final class Schedule extends BaseInvocationHandler {

        public Schedule(Context mContext) {
            super(mContext);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            if (HookEnabler.isEnabled(context)) {
                final JobInfo jobInfo = getArgByType(method, args, JobInfo.class);
                if (jobInfo != null) {
                    final String hostAppPackageName = AppInfo2.getHostPackageName();
                    JobSchedulerNative jobSchedulerNative = JobSchedulerNative.get(PluginManager.getInstance());
                    if (!jobSchedulerNative.isConnected()) {
                        // Throwing here stops a job from being reported as scheduled when the
                        // service cannot be reached.
                        throw new RuntimeException("IJobSchedulerNative.schedule");
                    }
                    // The id returned by the service becomes the caller's result.
                    int jobId = jobSchedulerNative.service.schedule(hostAppPackageName, jobInfo);
                    setReplacedResult(jobId);
                    return true;
                }
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    /**
     * Registered, but it adds no behaviour, so scheduleAsPackage calls get only the base handler's
     * behaviour.
     */
    static final class ScheduleAsPackage extends BaseInvocationHandler {

        public ScheduleAsPackage(Context mContext) {
            super(mContext);
        }
    }

    static final class Cancel extends HookHandler {

        public Cancel(Context mContext) {
            super(mContext);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            if (HookEnabler.isEnabled(context)) {
                // The job id is the int-typed argument found by getArgByType. If none is found,
                // the base handler runs.
                final Integer jobIdArg = getArgByType(method, args, int.class);
                if (jobIdArg != null) {
                    final String hostAppPackageName = AppInfo2.getHostPackageName();
                    JobSchedulerNative jobSchedulerNative = JobSchedulerNative.get(PluginManager.getInstance());
                    if (!jobSchedulerNative.isConnected()) {
                        throw new RuntimeException("IJobSchedulerNative.cancel");
                    }
                    // cancel returns void, so no replaced result is set before returning true.
                    jobSchedulerNative.service.cancel(hostAppPackageName, jobIdArg);
                    return true;
                }
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    static final class CancelAll extends HookHandler {

        public CancelAll(Context mContext) {
            super(mContext);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            if (HookEnabler.isEnabled(context)) {
                final String hostAppPackageName = AppInfo2.getHostPackageName();
                JobSchedulerNative jobSchedulerNative = JobSchedulerNative.get(PluginManager.getInstance());
                if (!jobSchedulerNative.isConnected()) {
                    throw new RuntimeException("IJobSchedulerNative.cancelAll");
                }
                // Cancels every job of the host package in the service.
                jobSchedulerNative.service.cancelAll(hostAppPackageName);
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    static final class GetPendingJob extends HookHandler {

        public GetPendingJob(Context mContext) {
            super(mContext);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            if (HookEnabler.isEnabled(context)) {
                final Integer jobIdArg = getArgByType(method, args, int.class);
                if (jobIdArg != null) {
                    final String hostAppPackageName = AppInfo2.getHostPackageName();
                    JobSchedulerNative jobSchedulerNative = JobSchedulerNative.get(PluginManager.getInstance());
                    if (!jobSchedulerNative.isConnected()) {
                        throw new RuntimeException("IJobSchedulerNative.getPendingJob");
                    }
                    final JobInfo jobInfo = jobSchedulerNative.service.getPendingJob(hostAppPackageName, jobIdArg);
                    setReplacedResult(jobInfo);
                    return true;
                }
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    static final class GetAllPendingJobs extends HookHandler {

        public GetAllPendingJobs(Context mContext) {
            super(mContext);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            if (HookEnabler.isEnabled(context)) {
                final String hostAppPackageName = AppInfo2.getHostPackageName();
                JobSchedulerNative jobSchedulerNative = JobSchedulerNative.get(PluginManager.getInstance());
                // Unlike the other handlers, this one has no connection check. It calls the
                // wrapper method on JobSchedulerNative, not the service field.
                List<JobInfo> jobInfoList = jobSchedulerNative.getAllPendingJobs(hostAppPackageName);
                setReplacedResult(ListResults.ensureList(jobInfoList));
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    static final class Enqueue extends BaseInvocationHandler {

        private Enqueue(Context mContext) {
            super(mContext);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            // Also guarded at runtime, because JobWorkItem exists only from Android O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (HookEnabler.isEnabled(context)) {
                    final JobInfo job = getArgByType(method, args, JobInfo.class);
                    // Any work item travels to the service inside a Bundle under c.l.a.EXTRA_DATA,
                    // and a null work item leaves the bundle empty. A missing JobInfo falls back
                    // to the base handler.
                    Bundle extras = new Bundle();
                    JobWorkItem work = getArgByType(method, args, JobWorkItem.class);
                    if (work != null) {
                        extras.putParcelable("c.l.a.EXTRA_DATA", work);
                    }
                    if (job != null) {
                        final String hostAppPackageName = AppInfo2.getHostPackageName();
                        JobSchedulerNative jobSchedulerNative = JobSchedulerNative.get(PluginManager.getInstance());
                        if (!jobSchedulerNative.isConnected()) {
                            throw new RuntimeException("IJobSchedulerNative.schedule");
                        }
                        int jobId = jobSchedulerNative.service.enqueue(hostAppPackageName, job, extras);
                        setReplacedResult(jobId);
                        return true;
                    }
                }
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }
}
