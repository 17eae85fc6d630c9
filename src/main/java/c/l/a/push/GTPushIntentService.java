package c.l.a.push;

import IxdaLor.UserManager;
import IxdaLor.ApiClient;
import IxdaLor.EventTracker;
import IxdaLor.ProviderCaller;
import IxdaLor.NotificationHelper;
import IxdaLor.PluginManager2;
import IxdaLor.SharedPrefs;
import IxdaLor.ResponseCallback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import c.l.a.R;
import c.l.a.contentprovider.ApkContentProvider;
import c.l.a.service.CloudControlService;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.AppBoxHomeActivity;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONObject;

public class GTPushIntentService
  extends GTIntentService
{
  /**
   * Last client id seen in this process. It stays empty until onReceiveClientId runs.
   */
  public static String clientId = "";
  
  /**
   * Sends the cid with the login token and device id. Only a reply with code 1 stores it under
   * key_save_cid, so after a failed bind the next call to onReceiveClientId tries again. Every
   * failure is dropped.
   */
  public static void bindClientId(final String paramString)
  {
    String str1 = "GTPushIntentService bindGtCid-----------------------s=" + paramString;
    String token = UserManager.getInstance().getToken();
    ApiClient.getInstance().api.bindGetuiCid(token, paramString, GlobalConfig.getInstance().getDeviceId()).enqueue(new ResponseCallback()
    {
      public void OnFailed(int paramAnonymousInt, String paramAnonymousString)
      {
      }
      
      public void OnSucceed(String paramAnonymousString)
      {
        try
        {
          JSONObject localJSONObject = new JSONObject(paramAnonymousString);
          int code = localJSONObject.getInt("code");
          String message = localJSONObject.getString("message");
          if (code == 1)
          {
            SharedPrefs.putString("file_user_data", "key_save_cid", paramString);
            return;
          }
          return;
        }
        catch (Exception localException)
        {
          String str3 = "bindGTCid fail " + localException.getMessage();
        }
      }
    });
  }
  
  /**
   * Sends the stored cid again, which is "" when none was saved. Nothing checks for empty.
   */
  public static void bindSavedClientId()
  {
    bindClientId(SharedPrefs.getString2("file_user_data", "key_save_cid", ""));
  }
  
  public void onNotificationMessageArrived(Context paramContext, GTNotificationMessage paramGTNotificationMessage) {}
  
  public void onNotificationMessageClicked(Context paramContext, GTNotificationMessage paramGTNotificationMessage)
  {
    String str = "onNotificationMessageClicked gtNotificationMessage-----------------------title=" + paramGTNotificationMessage.getTitle() + "content=" + paramGTNotificationMessage.getContent();
  }
  
  public void onReceiveClientId(Context paramContext, String paramString)
  {
    String lastSaveCid = SharedPrefs.getString2("file_user_data", "key_save_cid", "");
    String str1 = "GTPushIntentService onReceiveClientId-----------------------s=" + paramString + "    lastSaveCid=" + lastSaveCid;
    clientId = paramString;
    // clientId is updated first. The server call is skipped only when a non-empty saved cid equals
    // the new one.
    if ((!TextUtils.isEmpty(lastSaveCid)) && (lastSaveCid.equals(paramString))) {
      return;
    }
    bindClientId(clientId);
  }
  
  public void onReceiveCommandResult(Context paramContext, GTCmdMessage paramGTCmdMessage)
  {
    String str = "getAction=" + paramGTCmdMessage.getAction() + "\n" + "getAppid=" + paramGTCmdMessage.getAppid() + "\n" + "getPkgName=" + paramGTCmdMessage.getPkgName() + "\n" + "getClientId=" + paramGTCmdMessage.getClientId();
    String str1 = "GTPushIntentService onReceiveCommandResult-----------------------content=" + str;
  }
  
  public void onReceiveMessageData(Context paramContext, GTTransmitMessage paramGTTransmitMessage)
  {
    String str4 = "getMessageId=" + paramGTTransmitMessage.getMessageId() + "\n" + "getTaskId=" + paramGTTransmitMessage.getTaskId() + "\n" + "getPayloadId=" + paramGTTransmitMessage.getPayloadId() + "\n" + "getPayload=" + new String(paramGTTransmitMessage.getPayload());
    String str5 = "GTPushIntentService onReceiveMessageData-----------------------content=" + str4;
    // Decoded with the platform default charset. An empty payload does nothing.
    String payload = new String(paramGTTransmitMessage.getPayload());
    if (!TextUtils.isEmpty(payload))
    {
      boolean shown;
      try
      {
        JSONObject localJSONObject = new JSONObject(payload);
        String type = localJSONObject.optString("type");
        // Defaults: count 0, sound false, max_value NaN when absent, from "default".
        int count = localJSONObject.optInt("count");
        boolean sound = localJSONObject.optBoolean("sound", false);
        double maxValue = localJSONObject.optDouble("max_value");
        String from = localJSONObject.optString("from", "default");
        // optString never returns null, so the switch cannot throw on type. Unknown types fall to
        // default and are ignored.
        switch (type)
        {
        case "home_page": 
        {
          Intent localIntent = new Intent("c.l.a.goto.page");
          // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
          localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          localIntent.putExtra("isMarketMode", false);
          localIntent.putExtra("show_small_redPacket", localJSONObject.optInt("show_small_redPacket", 0));
          localIntent.putExtra("from_push_start", true);
          paramContext.startActivity(localIntent);
          return;
        }
        case "balance_details": 
        {
          Intent localIntent = new Intent("c.l.a.goto.page");
          localIntent.putExtra("switch_page", "action_goto_page_balance_details");
          localIntent.putExtra("tab", localJSONObject.optString("tab"));
          localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          localIntent.putExtra("isMarketMode", false);
          localIntent.putExtra("from_push_start", true);
          paramContext.startActivity(localIntent);
          return;
        }
        case "web_page": 
        {
          Intent localIntent = new Intent("c.l.a.goto.page");
          localIntent.putExtra("switch_page", "action_goto_page_webview");
          localIntent.putExtra("url", localJSONObject.optString("url"));
          localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          localIntent.putExtra("isMarketMode", false);
          localIntent.putExtra("from_push_start", true);
          localIntent.putExtra("reward", localJSONObject.optString("reward"));
          paramContext.startActivity(localIntent);
          HashMap<String, String> localHashMap = new HashMap<String, String>();
          localHashMap.put("push_from", from);
          localHashMap.put("url", localJSONObject.optString("url"));
          EventTracker.onEvent("gt_push", localHashMap);
          return;
        }
        case "red_envelope_call_notify": 
        {
          Bundle localBundle = new Bundle();
          localBundle.putString("packageName", paramContext.getPackageName());
          localBundle.putString("selectedTab", "key_red_packet");
          // Asks the host's content provider to return to the host on the red-packet tab.
          ProviderCaller.call(paramContext.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "plugin_back_to_host", null, localBundle);
          return;
        }
        case "red_envelope_call_red_dot": 
          // A zero or negative count shows neither a notification nor a red dot.
          if (count <= 0) {
            return;
          }
          try
          {
            // Xiaomi devices get a posted notification. Every other device only gets showRedDot.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
            {
              // For example, 3.456 becomes "3.46". A missing max_value shows as "NaN", and the
              // default locale can use a comma.
              String maxValueText = String.format("%.2f", new Object[] { Double.valueOf(maxValue) });
              Intent localIntent = new Intent(this, AppBoxHomeActivity.class);
              localIntent.putExtra("selectedTab", "key_red_packet");
              // The pending intent with request code 0 keeps its identity but takes these extras.
              PendingIntent localPendingIntent = PendingIntent.getActivity(this, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
              NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.push).setAutoCancel(true).setContentTitle(paramContext.getString(R.string.red_packet_notification_title)).setContentText(String.format(paramContext.getString(R.string.red_packet_notification_sub_title), new Object[] { "" + count, maxValueText })).setContentIntent(localPendingIntent);
              NotificationManager localNotificationManager = (NotificationManager)getSystemService("notification");
              Notification localNotification = localBuilder.build();
              // DEFAULT_SOUND is added only when "sound" is true.
              localNotification.defaults |= Notification.DEFAULT_VIBRATE;
              if (sound) {
                localNotification.defaults |= Notification.DEFAULT_SOUND;
              }
              NotificationHelper.showNotification(paramContext.getApplicationContext(), localNotification, count);
              // A second build without the added defaults is posted here. The fixed id 1048577
              // means each push replaces the previous notification.
              localNotificationManager.notify(1048577, localBuilder.build());
              return;
            }
            shown = NotificationHelper.showRedDot(paramContext.getApplicationContext(), count);
          }
          catch (Exception localException1)
          {
            CrashReport.postCatchedException(localException1);
            return;
          }
          // Only the non-Xiaomi path reaches here, with shown set, and goes on to the log after
          // the switch.
          break;
        case "cloud_ctrl": 
          // A delay of 0 asks for an immediate cloud-control check.
          CloudControlService.scheduleCheck(this, 0L);
          return;
        case "video": 
        {
          Intent localIntent = new Intent("c.l.a.goto.page");
          localIntent.putExtra("switch_page", "action_goto_page_smallvideo");
          localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          localIntent.putExtra("isMarketMode", false);
          localIntent.putExtra("from_push_start", true);
          // A missing video_list makes optJSONArray return null, so toString throws. The outer
          // catch then drops the push without opening the page.
          localIntent.putExtra("video_list", localJSONObject.optJSONArray("video_list").toString());
          localJSONObject.optJSONArray("video_list").toString();
          paramContext.startActivity(localIntent);
          HashMap<String, String> localHashMap = new HashMap<String, String>();
          localHashMap.put("push_from", from);
          EventTracker.onEvent("gt_push", localHashMap);
          return;
        }
        default: 
          return;
        }
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        String str3 = "message=" + localException.getMessage();
        return;
      }
      // Reached only through the break above, so shown has always been assigned.
      try
      {
        String str2 = "applyCount-----------------------show=" + shown + "  process name=" + PluginManager2.getInstance().getProcessName();
      }
      catch (Exception localException2) {}
    }
  }
  
  public void onReceiveOnlineState(Context paramContext, boolean paramBoolean)
  {
    String str = "GTPushIntentService onReceiveOnlineState-----------------------b=" + paramBoolean;
  }
  
  public void onReceiveServicePid(Context paramContext, int paramInt)
  {
    String str = "GTPushIntentService onReceiveServicePid-----------------------i=" + paramInt;
  }
}
