package c.l.a.keepalive.JobService;

import android.app.job.JobParameters;
import android.app.job.JobService;

import IxdaLor.JobSchedulerHelper;

/**
 * The periodic keep-alive job that JobSchedulerHelper and JobScheduling schedule: the system runs
 * it here, the helper does its work off the main thread and the job is then reported finished.
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        JobSchedulerHelper.init(getApplicationContext());
        return JobSchedulerHelper.getInstance().onStartJob(params, new JobSchedulerHelper.JobCallback() {
            @Override
            public void onJobFinished() {
                jobFinished(params, false);
            }
        });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        JobSchedulerHelper.init(getApplicationContext());
        return JobSchedulerHelper.getInstance().onStopJob(params);
    }
}
