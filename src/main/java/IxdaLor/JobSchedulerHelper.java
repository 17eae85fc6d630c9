/*
 * Registers a persisted periodic job, run by JobSchedulerService, through the system JobScheduler.
 * init must store a Context before the first getInstance call, which otherwise throws. onStartJob
 * moves the work to a single background thread that reads the pending job list and then calls the
 * callback. onStopJob cancels the stopped job's id.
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

public class JobSchedulerHelper {
    private static Context appContext;

    private JobScheduler jobScheduler;
    private static JobSchedulerHelper instance;
    private static final byte[] lock = new byte[0];
    private ExecutorService executor;

    public interface JobCallback{
        void onJobFinished();
    }
    private JobSchedulerHelper(){
        // "jobscheduler" is the system service name for JobScheduler; appContext must already be
        // set by init.
        jobScheduler =((JobScheduler)appContext.getSystemService("jobscheduler"));
        executor = Executors.newSingleThreadExecutor();
    }
    public static synchronized void init(Context context){
        appContext = context;
    }
    /**
     * The context check runs on every call; the instance is created once under the lock and then
     * reused.
     */
    public static JobSchedulerHelper getInstance(){
        if(null==appContext){
            throw new RuntimeException("mcontext is null,please go init");
        }
        if(instance==null){
            synchronized (lock){
                if(instance==null){
                    instance = new JobSchedulerHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing below Lollipop or before init. Scheduling an id that already exists replaces
     * the earlier job with that id.
     */
    public  void schedule(int jobId,long intervalMills){
        if(null==appContext){
            return;
        }
        //1.判断版本；
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            //2. 创建ComponentName名称
            JobInfo.Builder mJobBuilder = new JobInfo.Builder(jobId,new ComponentName(appContext.getPackageName(),JobSchedulerService.class.getName()));
            mJobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            mJobBuilder.setPeriodic(intervalMills);//循环间隔时间
            // Persisting the job across reboot needs the RECEIVE_BOOT_COMPLETED permission.
            mJobBuilder.setPersisted(true);//重启是否还运行；
            if(jobScheduler!=null){
                jobScheduler.schedule(mJobBuilder.build());
            }
        }
    }
    public void scheduleDefault(){
        // Job id 1, every 180000 ms, which is 3 minutes.
        schedule(1, 180000);
    }
    /**
     * Always returns true, telling the system the work continues on another thread. Null params
     * skip the work and the callback.
     */
    public boolean onStartJob(final JobParameters params, final JobCallback callback){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            if(params!=null){

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        params.getJobId();
                        printPendingJobs();
                        if(callback!=null){
                            callback.onJobFinished();
                        }
                    }
                });
                return true;
            }
        }
        return true;
    }
    /**
     * Cancelling the id also removes the periodic job, so it runs again only after a new schedule
     * call. Returning false asks the system not to reschedule this run.
     */
    public boolean onStopJob(JobParameters parameters){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                jobScheduler.cancel(parameters.getJobId());
                printPendingJobs();
        }
            return false;
    }

    private void printPendingJobs(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            List<JobInfo> jobs= jobScheduler.getAllPendingJobs();
            if(jobs!=null){
                StringBuffer sb = new StringBuffer();
                sb.append("pending job size="+jobs.size());
                sb.append("\n");
                for(JobInfo info:jobs){
                    sb.append("job id="+info.getId());
                    sb.append("\n");
                }
            }
        }
    }
}
