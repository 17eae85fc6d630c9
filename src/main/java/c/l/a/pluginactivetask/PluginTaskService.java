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
  
  /**
   * Runs on the IntentService worker thread. A null intent, or a status other than "resume" or
   * "pause", does nothing. Names are passed on as given and may be null.
   */
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String status = paramIntent.getStringExtra("activity_status");
      String packageName = paramIntent.getStringExtra("packageName");
      String activityName = paramIntent.getStringExtra("activityName");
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
  
  public static void notifyActivityPause(Context paramContext, String packageName, String activityName)
  {
    try
    {
      Intent localIntent = new Intent();
      // The explicit component targets this service in package "c.l.a" whatever the caller's own
      // package. Any exception from startService ends up in an unused string, so failures are
      // silent.
      localIntent.setClassName("c.l.a", "c.l.a.pluginactivetask.PluginTaskService");
      localIntent.putExtra("activity_status", "pause");
      localIntent.putExtra("packageName", packageName);
      localIntent.putExtra("activityName", activityName);
      paramContext.startService(localIntent);
      return;
    }
    catch (Exception localException)
    {
      String str = "onActivityPause e=" + localException.getLocalizedMessage();
    }
  }
  
  /**
   * Same as notifyActivityPause, but with status "resume".
   */
  public static void notifyActivityResume(Context paramContext, String packageName, String activityName)
  {
    try
    {
      Intent localIntent = new Intent();
      localIntent.setClassName("c.l.a", "c.l.a.pluginactivetask.PluginTaskService");
      localIntent.putExtra("activity_status", "resume");
      localIntent.putExtra("packageName", packageName);
      localIntent.putExtra("activityName", activityName);
      paramContext.startService(localIntent);
      return;
    }
    catch (Exception localException)
    {
      String str = "onActivityResume e=" + localException.getLocalizedMessage();
    }
  }
}
