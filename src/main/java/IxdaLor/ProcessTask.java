package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 由类名启动的跨进程任务：在主进程处理数据，或在 ProcessActivity 中运行
 */
public interface ProcessTask {

    boolean processTask(Context context, Intent data);

    void start(Activity activity, Intent data);
}
