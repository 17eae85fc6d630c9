// Stand-in for the mdad task SDK's TaskReportData: one task event (click, download ...) to report.
package IxdaLor;

import android.content.Context;

public class TaskReportData {

    public final Context context;
    public final String taskId;
    public final String type;
    public final String from;
    public final String packageName;
    public final int isDeep;

    public TaskReportData(Context context, String taskId, String type, String from, String packageName, int isDeep) {
        this.context = context;
        this.taskId = taskId;
        this.type = type;
        this.from = from;
        this.packageName = packageName;
        this.isDeep = isDeep;
    }
}
