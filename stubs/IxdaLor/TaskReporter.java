// Stand-in for the mdad task SDK's TaskReporter. The SDK's report server can't be had, so an event
// is only written to the SDK's log.
package IxdaLor;

public class TaskReporter {

    public static void report(TaskReportData data) {
        LogUtil2.v("mdsdk", "report task " + data.taskId + " type=" + data.type + " from=" + data.from
                + " package=" + data.packageName + " deep=" + data.isDeep);
    }
}
