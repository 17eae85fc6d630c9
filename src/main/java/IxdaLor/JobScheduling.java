/*
 * Wraps the system JobScheduler as a process-wide singleton that schedules a persisted periodic
 * job run by JobSchedulerService and handles that job's start and stop. init must be called with a
 * Context before the first getInstance, because the constructor reads the scheduler service from
 * that static context. onStartJob hands the work to a single-thread executor and signals
 * completion through JobCallback; onStopJob cancels the job by its id.
 */
package IxdaLor;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import c.l.a.keepalive.JobService.JobSchedulerService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 *         此类主要完成对job的调度
 */
public class JobScheduling {

    // this is a singleton class
    private static JobScheduling instance;
    /**
     * Zero-length array used only as the monitor for the double-checked locking in getInstance.
     */
    private static final byte[] lock = new byte[0];

    private static Context mcontext;
    // 系统job调度服务
    private JobScheduler jobScheduler = null;
    private ExecutorService executor;

    private JobScheduling() {
        this.jobScheduler = (JobScheduler)mcontext
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static JobScheduling getInstance() {
        if (mcontext == null) {
            // Fails fast when init has not run, since the constructor needs the context.
            throw new RuntimeException("mcontext is null,please go init");
        }
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new JobScheduling();
                }
            }
        }
        return instance;
    }

    public static synchronized void init(Context context) {
        mcontext = context;
    }

    private void printPendingJobs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<JobInfo> jobList = jobScheduler.getAllPendingJobs();
            if (jobList != null) {
                StringBuffer sb = new StringBuffer();
                sb.append("pending job size=" + jobList.size());
                sb.append("\n");
                for (JobInfo ji : jobList) {
                    sb.append("job id=" + ji.getId());
                    sb.append("\n");
                }
            }
        }
    }

    /**
     * 执行周期性调度
     */
    public void schedulePeriodicJob(int jobId, long period) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobInfo.Builder builder = new JobInfo.Builder(jobId,
                    new ComponentName(mcontext.getPackageName(), JobSchedulerService.class.getName()));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setPeriodic(period);
            // Persisted so the schedule survives a device reboot, which requires the app to hold
            // the RECEIVE_BOOT_COMPLETED permission.
            builder.setPersisted(true);
            jobScheduler.schedule(builder.build());
        }
    }

    public boolean onStopJob(JobParameters params) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Cancelling by id also drops the periodic schedule, so the job does not run again
            // until it is scheduled anew.
            jobScheduler.cancel(params.getJobId());
            printPendingJobs();
        }
        return result;
    }

    public boolean onStartJob(final JobParameters params, final JobCallback callback) {
        // Stays true even when nothing is submitted, either on pre-Lollipop devices or when params
        // is null.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && null != params) {
            // The single-thread executor runs submitted work one job after another, off the
            // calling thread.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    printPendingJobs();

                    if (callback != null) {
                        callback.onJobDone();
                    }
                }
            });
        }

        return result;
    }

    public void scheduleDefaultJob() {
        // Scheduling with job id 1 replaces any existing schedule with that id.
        schedulePeriodicJob(1, 10800L);
    }

    public interface JobCallback {
        void onJobDone();
    }
}
