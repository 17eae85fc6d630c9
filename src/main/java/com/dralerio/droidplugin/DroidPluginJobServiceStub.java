/*
 * Connects the system job scheduler to job services inside loaded plugins. The system binds here
 * and calls the binder built in onCreate. startJob and stopJob find the plugin component from the
 * job record store or from a flattened component name in the job's extras. They then either refuse
 * and finish the job, or bind the plugin's job service through a one-shot JobServiceConnector. The
 * connector rewrites the parameters by reflection, putting in a wrapped callback and the
 * plugin-side job id, calls the plugin once and unbinds. The wrapper maps ids the plugin reports
 * back to system ids before forwarding them.
 */
package com.dralerio.droidplugin;

import IxdaLor.BitmapUtils;
import IxdaLor.FieldAccessor;
import IxdaLor.JobRecord;
import IxdaLor.JobRecordStore;
import IxdaLor.PendingIntentStore;
import IxdaLor.PluginManager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.text.TextUtils;

/**
 * 代理 JobService —— 将系统 JobScheduler 回调转发到插件内部的 JobService 实例。
 * <p>
 * 职责：
 * 1. 接收系统调度器的 startJob / stopJob 回调（通过内部 Stub.startJob/stopJob）。
 * 2. 从 JobRecordStore 或 Bundle extras 中解析目标插件的 ComponentName。
 * 3. 通过 Intent 绑定插件内部的 JobService 实例。
 * 4. 用包装后的 IJobCallback 把插件回报的 jobId 换回系统的 jobId。
 * </p>
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DroidPluginJobServiceStub extends Service {
    static final String TAG = "DroidPluginJobServiceStub";
    /**
     * Built in onCreate and cleared in onDestroy; onBind hands out whatever this holds at that
     * moment.
     */
    private IJobService.Stub jobServiceStub = null;
    /**
     * 从 JobParameters 中反射获取 callback 字段（IJobCallback）。
     * @param parameters 提供了上下文的 JobParameters
     * @return IJobCallback 接口，用于通知系统 Job 完成状态
     * @throws IllegalAccessException 反射失败
     */
    static IJobCallback getCallback(final JobParameters parameters) throws IllegalAccessException {
        // Reads the hidden callback field and turns its binder into a callback proxy. Once
        // attachCallback has run on the same object, this returns the wrapper, not the system's
        // callback.
        return IJobCallback.Stub.asInterface((IBinder) FieldAccessor.readField(parameters, "callback"));
    }

    /**
     * 绑定插件的 JobService，连接成功后执行 run() 并立即解绑。
     */
    abstract static class JobServiceConnector implements ServiceConnection, Runnable {
        final Context context;
        final Intent intent;
        /**
         * jobService and componentName are set in onServiceConnected just before run(), so run()
         * can rely on them and nothing else reads them.
         */
        IJobService jobService;
        ComponentName componentName;
        JobServiceConnector(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * 用包装后的 callback 替换参数中的 callback，并把 jobId 改为插件侧的 id；
         * 包装的 callback 把插件回报的 id 换回系统的 id 再转发。
         */
        final JobParameters attachCallback(JobParameters jobParameters) {
            // Changes and returns the same JobParameters object. Any exception is swallowed and
            // the steps after it are skipped, so the plugin may then get the original callback or
            // the system job id.
            try {
                // The system callback must be read before the field is overwritten below; reading
                // it afterwards would make the wrapper forward to itself.
                final IJobCallback callback = getCallback(jobParameters);
                // Each forwarded call looks up the reported id among plugin-side job ids. A hit
                // with a component yields the record's originalJobId; otherwise the id passes
                // through unchanged. Example: if one record holds jobId 7 and originalJobId 1001,
                // the plugin's jobFinished(7, false) reaches the system as jobFinished(1001,
                // false).
                final IJobCallback iJobCallback = new IJobCallback.Stub() {
                    public final void acknowledgeStartMessage(int id, boolean flag) throws RemoteException {
                        final JobRecordStore recordStore = JobRecordStore.forManager(PluginManager.getInstance());
                        final JobRecord record = recordStore.findByPluginJobId(id);
                        if (record != null && record.componentName != null) {
                            callback.acknowledgeStartMessage(record.originalJobId, flag);
                        } else {
                            callback.acknowledgeStartMessage(id, flag);
                        }
                    }

                    public final void acknowledgeStopMessage(int id, boolean flag) throws RemoteException {
                        final JobRecordStore recordStore = JobRecordStore.forManager(PluginManager.getInstance());
                        final JobRecord record = recordStore.findByPluginJobId(id);
                        if (record != null && record.componentName != null) {
                            callback.acknowledgeStopMessage(record.originalJobId, flag);
                        } else {
                            callback.acknowledgeStopMessage(id, flag);
                        }
                    }

                    // The system's boolean result is passed back to the plugin unchanged; only the
                    // job id is translated, never workId.
                    @TargetApi(Build.VERSION_CODES.O)
                    public final boolean completeWork(int id, int workId) throws RemoteException {
                        final JobRecordStore recordStore = JobRecordStore.forManager(PluginManager.getInstance());
                        final JobRecord record = recordStore.findByPluginJobId(id);
                        if (record != null && record.componentName != null) {
                            return callback.completeWork(record.originalJobId, workId);
                        } else {
                            return callback.completeWork(id, workId);
                        }
                    }

                    public final void jobFinished(int id, boolean flag) throws RemoteException {
                        final JobRecordStore recordStore = JobRecordStore.forManager(PluginManager.getInstance());
                        final JobRecord record = recordStore.findByPluginJobId(id);
                        if (record != null && record.componentName != null) {
                            callback.jobFinished(record.originalJobId, flag);
                        } else {
                            callback.jobFinished(id, flag);
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.O)
                    public final JobWorkItem dequeueWork(int id) throws RemoteException {
                        final JobRecordStore recordStore = JobRecordStore.forManager(PluginManager.getInstance());
                        final JobRecord record = recordStore.findByPluginJobId(id);
                        if (record != null && record.componentName != null) {
                            return callback.dequeueWork(record.originalJobId);
                        }
                        return callback.dequeueWork(id);
                    }

                    // Holds the same lookup as the inline branches above, for the newer callbacks
                    // below that only need the translated id.
                    private int systemJobId(int id) {
                        final JobRecord record = JobRecordStore.forManager(PluginManager.getInstance()).findByPluginJobId(id);
                        return record != null && record.componentName != null ? record.originalJobId : id;
                    }

                    // Only the job id is translated; work ids, byte counts, items, notifications
                    // and policy are forwarded untouched.
                    public final void acknowledgeGetTransferredDownloadBytesMessage(int id, int workId, long bytes) throws RemoteException {
                        callback.acknowledgeGetTransferredDownloadBytesMessage(systemJobId(id), workId, bytes);
                    }

                    public final void acknowledgeGetTransferredUploadBytesMessage(int id, int workId, long bytes) throws RemoteException {
                        callback.acknowledgeGetTransferredUploadBytesMessage(systemJobId(id), workId, bytes);
                    }

                    public final void updateEstimatedNetworkBytes(int id, JobWorkItem item, long download, long upload) throws RemoteException {
                        callback.updateEstimatedNetworkBytes(systemJobId(id), item, download, upload);
                    }

                    public final void updateTransferredNetworkBytes(int id, JobWorkItem item, long download, long upload) throws RemoteException {
                        callback.updateTransferredNetworkBytes(systemJobId(id), item, download, upload);
                    }

                    public final void setNotification(int id, int notificationId, Notification notification, int policy) throws RemoteException {
                        callback.setNotification(systemJobId(id), notificationId, notification, policy);
                    }
                };

                // The extras entry holding the flattened component name is removed before the
                // plugin sees the parameters. If the extras are null this throws, and the catch
                // skips the callback and id rewrite.
                jobParameters.getExtras().remove("c.l.a.OldInfo");
                // From here on the system callback is reachable only through the wrapper,
                // including for code that later calls getCallback on these parameters.
                FieldAccessor.writeField(jobParameters, "callback", iJobCallback.asBinder());

                final JobRecordStore recordStore = JobRecordStore.forManager(PluginManager.getInstance());
                // Looked up by the system id still in the parameters; after the rewrite below,
                // getJobId returns the plugin's jobId, which the wrapper maps back.
                final JobRecord record = recordStore.findByJobId(jobParameters.getJobId());
                if (record != null && record.componentName != null) {
                    FieldAccessor.writeField(jobParameters, "jobId", Integer.valueOf(record.jobId));
                }
            } catch (Exception e) {
            }
            return jobParameters;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // run() executes inside the connection callback, and the binding is released straight
            // after. Each connector therefore serves one call, and the plugin service may be torn
            // down once nothing else binds or starts it.
            this.componentName = componentName;
            jobService = IJobService.Stub.asInterface(iBinder);
            run();
            context.unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {}

        final boolean bind() {
            // A false result means the component could not be bound; the callers then report
            // failure to the scheduler themselves.
            return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        }

        abstract public void run();
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Created once per service instance; the same binder is returned to every client by
        // onBind.
        jobServiceStub = new IJobService.Stub() {

            @Override
            public final void startJob(final JobParameters jobParameters) throws RemoteException {
                JobRecordStore jobRecordStore = JobRecordStore.forManager(PluginManager.getInstance());
                // Records are keyed by the system job id; the extras string is the fallback when
                // there is no record or it has no component.
                JobRecord jobRecord = jobRecordStore.findByJobId(jobParameters.getJobId());
                ComponentName componentName = jobRecord != null ? jobRecord.componentName : null;
                if (componentName == null) {
                    PersistableBundle persistableBundle = jobParameters.getExtras();
                    if (persistableBundle != null) {
                        String value = persistableBundle.getString("c.l.a.OldInfo");
                        if (!TextUtils.isEmpty(value)) {
                            componentName = ComponentName.unflattenFromString(value);
                        }
                    }
                }
                // Without a component the call returns quietly, sending the scheduler no
                // acknowledgement.
                if (componentName == null) return;
                BitmapUtils.init();
                PendingIntentStore pendingIntentStore = PendingIntentStore.forManager(PluginManager.getInstance());
                // If the pending intent store does not know the package, the else branch
                // acknowledges the start as false without finishing or cancelling the job.
                if (pendingIntentStore.hasPackage(componentName.getPackageName())) {
                    // 插件未加载：结束并取消该 job
                    if (!PluginManager.isPackageLoaded(componentName.getPackageName())) {
                        // The job is acknowledged and finished as false, then cancelled. Callback
                        // failures are ignored so that the cancel still runs.
                        try {
                            IJobCallback iJobCallback = DroidPluginJobServiceStub.getCallback(jobParameters);
                            iJobCallback.acknowledgeStartMessage(jobParameters.getJobId(), false);
                            iJobCallback.jobFinished(jobParameters.getJobId(), false);
                        } catch (Exception exception) {}
                        // The literal is the standard job scheduler service name, the same value
                        // as Context.JOB_SCHEDULER_SERVICE.
                        JobScheduler jobScheduler = (JobScheduler) DroidPluginJobServiceStub.this.getSystemService("jobscheduler");
                        jobScheduler.cancel(jobParameters.getJobId());
                        return;
                    }
                    final Intent intent = new Intent();
                    intent.setComponent(componentName);
                    // The anonymous run() is invoked from onServiceConnected with the captured
                    // jobParameters, so attachCallback rewrites them only after a successful bind.
                    if (!new JobServiceConnector(DroidPluginJobServiceStub.this.getApplicationContext(), intent) {
                        public void run() {
                            try {
                                if (jobService != null) {
                                    // A missing or dead binder skips the call and sends no
                                    // acknowledgement at all.
                                    if (jobService.asBinder().isBinderAlive()) {
                                        jobService.startJob(attachCallback(jobParameters));
                                    }
                                }
                            } catch (Exception ignored) {
                                try {
                                    // If attachCallback already ran, getCallback returns the
                                    // wrapper and getJobId the plugin id, so this acknowledgement
                                    // is still translated back to the system id.
                                    DroidPluginJobServiceStub.getCallback(jobParameters).acknowledgeStartMessage(jobParameters.getJobId(), false);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }.bind()) {
                        try {
                            // The bind was refused and the plugin never sees the job, so the start
                            // is acknowledged as false here.
                            DroidPluginJobServiceStub.getCallback(jobParameters).acknowledgeStartMessage(jobParameters.getJobId(), false);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    try {
                        DroidPluginJobServiceStub.getCallback(jobParameters).acknowledgeStartMessage(jobParameters.getJobId(), false);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public final void stopJob(final JobParameters jobParameters) throws RemoteException {
                JobRecordStore jobRecordStore = JobRecordStore.forManager(PluginManager.getInstance());
                // The component is resolved exactly as in startJob: the record first, then the
                // extras string.
                JobRecord jobRecord = jobRecordStore.findByJobId(jobParameters.getJobId());

                ComponentName componentName = jobRecord != null ? jobRecord.componentName : null;
                if (componentName == null) {
                    PersistableBundle persistableBundle = jobParameters.getExtras();
                    if (persistableBundle != null) {
                        String value = persistableBundle.getString("c.l.a.OldInfo");
                        if (!TextUtils.isEmpty(value)) {
                            componentName = ComponentName.unflattenFromString(value);
                        }
                    }
                }
                // As in startJob, a job with no resolvable component gets no acknowledgement.
                if (componentName == null) return;
                BitmapUtils.init();
                PendingIntentStore pendingIntentStore = PendingIntentStore.forManager(PluginManager.getInstance());
                if (pendingIntentStore.hasPackage(componentName.getPackageName())) {
                    // 插件未加载：结束并取消该 job
                    if (!PluginManager.isPackageLoaded(componentName.getPackageName())) {
                        try {
                            IJobCallback iJobCallback = DroidPluginJobServiceStub.getCallback(jobParameters);
                            iJobCallback.acknowledgeStopMessage(jobParameters.getJobId(), false);
                            iJobCallback.jobFinished(jobParameters.getJobId(), false);
                        } catch (Exception exception) {}
                        JobScheduler jobScheduler = (JobScheduler) DroidPluginJobServiceStub.this.getSystemService("jobscheduler");
                        jobScheduler.cancel(jobParameters.getJobId());
                        return;
                    }
                    final Intent intent = new Intent();
                    intent.setComponent(componentName);
                    if (!new JobServiceConnector(DroidPluginJobServiceStub.this.getApplicationContext(), intent) {
                        public void run() {
                            try {
                                if (jobService != null) {
                                    if (jobService.asBinder().isBinderAlive()) {
                                        // The plugin's stopJob receives the same rewritten
                                        // parameters as startJob: the wrapped callback and the
                                        // plugin-side job id.
                                        jobService.stopJob(attachCallback(jobParameters));
                                    }
                                }
                            } catch (RemoteException ignored) {
                                try {
                                    // A remote failure during the plugin call falls back to
                                    // acknowledging the stop as false through whichever callback
                                    // the parameters now hold.
                                    DroidPluginJobServiceStub.getCallback(jobParameters).acknowledgeStopMessage(jobParameters.getJobId(), false);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }.bind()) {
                        try {
                            // The bind was refused, so the stop is acknowledged as false here
                            // without finishing the job.
                            DroidPluginJobServiceStub.getCallback(jobParameters).acknowledgeStopMessage(jobParameters.getJobId(), false);
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // Unlike the else branch of startJob, an unknown package here gets both the
                    // stop acknowledgement and jobFinished.
                    try {
                        IJobCallback iJobCallback = DroidPluginJobServiceStub.getCallback(jobParameters);
                        iJobCallback.acknowledgeStopMessage(jobParameters.getJobId(), false);
                        iJobCallback.jobFinished(jobParameters.getJobId(), false);
                    } catch (Exception exception) {}
                }
            }

            // Newer schedulers ask about network changes and transferred bytes; plugin jobs report none.
            @Override
            public final void onNetworkChanged(JobParameters jobParameters) {
            }

            // Both byte queries return without calling back, so no transferred-byte
            // acknowledgement is sent for plugin jobs.
            @Override
            public final void getTransferredDownloadBytes(JobParameters jobParameters, JobWorkItem item) {
            }

            @Override
            public final void getTransferredUploadBytes(JobParameters jobParameters, JobWorkItem item) {
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a bind after destruction gets null; only a later onCreate builds a new
        // binder.
        jobServiceStub = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The Service lifecycle runs onCreate before onBind, so this is normally the binder built
        // there.
        return jobServiceStub;
    }
}
