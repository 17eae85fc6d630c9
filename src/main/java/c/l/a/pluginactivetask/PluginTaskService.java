/*
 * Relays activity pause and resume events to the TaskManager singleton through an IntentService.
 * The static notify methods build an explicit intent aimed at this service in package c.l.a. Each
 * intent carries the status "pause" or "resume" plus the package and activity names, and the
 * method then starts the service. onHandleIntent reads those extras back on the IntentService
 * worker thread and calls the matching TaskManager method, so events arrive in the order the
 * intents were queued.
 */
package c.l.a.pluginactivetask;

import IxdaLor.TaskManager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class PluginTaskService
  extends IntentService
{
  private static final String TAG = "plugin_task_" + PluginTaskService.class.getSimpleName();
  
  public PluginTaskService()
  {
    super("PluginTaskService");
  }
  
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String status = intent.getStringExtra("activity_status");
      String packageName = intent.getStringExtra("packageName");
      String activityName = intent.getStringExtra("activityName");
      // Any other status, including a missing extra, is ignored; the package and activity names
      // are forwarded as they are, even when null.
      if ("resume".equals(status)) {
        TaskManager.getInstance().onActivityResume(packageName, activityName);
      } else if ("pause".equals(status)) {
        TaskManager.getInstance().onActivityPause(packageName, activityName);
      }
    }
  }
  
  public void onCreate()
  {
    super.onCreate();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  public static void notifyActivityPause(Context context, String packageName, String activityName)
  {
    try
    {
      Intent intent = new Intent();
      intent.setClassName("c.l.a", "c.l.a.pluginactivetask.PluginTaskService");
      intent.putExtra("activity_status", "pause");
      intent.putExtra("packageName", packageName);
      intent.putExtra("activityName", activityName);
      // Any exception from building or starting the intent is caught here, so the caller gets no
      // sign that the event was not delivered.
      context.startService(intent);
      return;
    }
    catch (Exception exception)
    {
      String str = "onActivityPause e=" + exception.getLocalizedMessage();
    }
  }
  
  public static void notifyActivityResume(Context context, String packageName, String activityName)
  {
    try
    {
      Intent intent = new Intent();
      intent.setClassName("c.l.a", "c.l.a.pluginactivetask.PluginTaskService");
      intent.putExtra("activity_status", "resume");
      intent.putExtra("packageName", packageName);
      intent.putExtra("activityName", activityName);
      // Same path as notifyActivityPause, differing only in the status value "resume".
      context.startService(intent);
      return;
    }
    catch (Exception exception)
    {
      String str = "onActivityResume e=" + exception.getLocalizedMessage();
    }
  }
}
