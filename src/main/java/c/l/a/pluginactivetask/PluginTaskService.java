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
      String str1 = paramIntent.getStringExtra("activity_status");
      String str2 = paramIntent.getStringExtra("packageName");
      String str3 = paramIntent.getStringExtra("activityName");
      if ("resume".equals(str1)) {
        TaskManager.getInstance().onActivityResume(str2, str3);
      } else if ("pause".equals(str1)) {
        TaskManager.getInstance().onActivityPause(str2, str3);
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
  
  public static void notifyActivityPause(Context paramContext, String paramString1, String paramString2)
  {
    try
    {
      Intent localIntent = new Intent();
      // The explicit component targets this service in package "c.l.a" whatever the caller's own
      // package. Any exception from startService ends up in an unused string, so failures are
      // silent.
      localIntent.setClassName("c.l.a", "c.l.a.pluginactivetask.PluginTaskService");
      localIntent.putExtra("activity_status", "pause");
      localIntent.putExtra("packageName", paramString1);
      localIntent.putExtra("activityName", paramString2);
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
  public static void notifyActivityResume(Context paramContext, String paramString1, String paramString2)
  {
    try
    {
      Intent localIntent = new Intent();
      localIntent.setClassName("c.l.a", "c.l.a.pluginactivetask.PluginTaskService");
      localIntent.putExtra("activity_status", "resume");
      localIntent.putExtra("packageName", paramString1);
      localIntent.putExtra("activityName", paramString2);
      paramContext.startService(localIntent);
      return;
    }
    catch (Exception localException)
    {
      String str = "onActivityResume e=" + localException.getLocalizedMessage();
    }
  }
}
