/*
 * Handles Getui push SDK callbacks: it registers the device's push client id with the backend and
 * turns transparent message payloads into app actions. A new client id goes into the static
 * clientId and then to bindClientId. On a server code of 1, that method saves the id to shared
 * preferences, so the same id is not bound again later. onReceiveMessageData parses the payload
 * JSON and dispatches on its "type". It can open pages through the "c.l.a.goto.page" action, ask
 * the content provider to return to the red packet tab, post a red packet notification or badge,
 * or hand off to CloudControlService.
 */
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
   * Last client id received in this process; it stays empty until onReceiveClientId runs.
   */
  public static String clientId = "";
  
  /**
   * Sends cid with the current user token and device id, and stores it under key_save_cid only
   * when the response has code 1. A body missing "code" or "message" throws before that check and
   * is caught. Failures and other codes leave the stored id unchanged, so the next
   * onReceiveClientId binds again.
   */
  public static void bindClientId(final String cid)
  {
    String str1 = "GTPushIntentService bindGtCid-----------------------s=" + cid;
    String token = UserManager.getInstance().getToken();
    ApiClient.getInstance().api.bindGetuiCid(token, cid, GlobalConfig.getInstance().getDeviceId()).enqueue(new ResponseCallback()
    {
      public void OnFailed(int errCode, String msg)
      {
      }
      
      public void OnSucceed(String body)
      {
        try
        {
          JSONObject json = new JSONObject(body);
          int code = json.getInt("code");
          String message = json.getString("message");
          if (code == 1)
          {
            SharedPrefs.putString("file_user_data", "key_save_cid", cid);
            return;
          }
          return;
        }
        catch (Exception exception)
        {
          String str3 = "bindGTCid fail " + exception.getMessage();
        }
      }
    });
  }
  
  /**
   * Resends the id saved by the last successful bind with the current token; if none was saved, an
   * empty id is sent.
   */
  public static void bindSavedClientId()
  {
    bindClientId(SharedPrefs.getString2("file_user_data", "key_save_cid", ""));
  }
  
  public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {}
  
  public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage)
  {
    String str = "onNotificationMessageClicked gtNotificationMessage-----------------------title=" + gtNotificationMessage.getTitle() + "content=" + gtNotificationMessage.getContent();
  }
  
  public void onReceiveClientId(Context context, String cid)
  {
    String lastSaveCid = SharedPrefs.getString2("file_user_data", "key_save_cid", "");
    String str1 = "GTPushIntentService onReceiveClientId-----------------------s=" + cid + "    lastSaveCid=" + lastSaveCid;
    clientId = cid;
    // The network call is skipped only when the id equals the one last bound successfully. For
    // example, stored "abc" and received "abc" returns here, while received "xyz" or an empty
    // stored id leads to a bind.
    if ((!TextUtils.isEmpty(lastSaveCid)) && (lastSaveCid.equals(cid))) {
      return;
    }
    bindClientId(clientId);
  }
  
  public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage)
  {
    String str = "getAction=" + gtCmdMessage.getAction() + "\n" + "getAppid=" + gtCmdMessage.getAppid() + "\n" + "getPkgName=" + gtCmdMessage.getPkgName() + "\n" + "getClientId=" + gtCmdMessage.getClientId();
    String str1 = "GTPushIntentService onReceiveCommandResult-----------------------content=" + str;
  }
  
  public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage)
  {
    String str4 = "getMessageId=" + gtTransmitMessage.getMessageId() + "\n" + "getTaskId=" + gtTransmitMessage.getTaskId() + "\n" + "getPayloadId=" + gtTransmitMessage.getPayloadId() + "\n" + "getPayload=" + new String(gtTransmitMessage.getPayload());
    String str5 = "GTPushIntentService onReceiveMessageData-----------------------content=" + str4;
    // The payload bytes are decoded with the platform default charset.
    String payload = new String(gtTransmitMessage.getPayload());
    if (!TextUtils.isEmpty(payload))
    {
      boolean shown;
      try
      {
        JSONObject json = new JSONObject(payload);
        String type = json.optString("type");
        // Defaults when keys are missing: count 0, sound false, max_value NaN, from "default".
        int count = json.optInt("count");
        boolean sound = json.optBoolean("sound", false);
        double maxValue = json.optDouble("max_value");
        String from = json.optString("from", "default");
        // optString gives "" for a missing type, so the switch never sees null; an unknown or
        // empty type reaches default and nothing happens.
        switch (type)
        {
        case "home_page": 
        {
          Intent intent = new Intent("c.l.a.goto.page");
          // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("isMarketMode", false);
          // show_small_redPacket defaults to 0, and unlike the other page cases no switch_page
          // extra is set.
          intent.putExtra("show_small_redPacket", json.optInt("show_small_redPacket", 0));
          intent.putExtra("from_push_start", true);
          context.startActivity(intent);
          return;
        }
        case "balance_details": 
        {
          Intent intent = new Intent("c.l.a.goto.page");
          intent.putExtra("switch_page", "action_goto_page_balance_details");
          intent.putExtra("tab", json.optString("tab"));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("isMarketMode", false);
          intent.putExtra("from_push_start", true);
          context.startActivity(intent);
          return;
        }
        case "web_page": 
        {
          Intent intent = new Intent("c.l.a.goto.page");
          intent.putExtra("switch_page", "action_goto_page_webview");
          intent.putExtra("url", json.optString("url"));
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("isMarketMode", false);
          intent.putExtra("from_push_start", true);
          intent.putExtra("reward", json.optString("reward"));
          context.startActivity(intent);
          // Only the web_page and video cases report a gt_push event, tagged with the payload's
          // from value.
          HashMap<String, String> eventParams = new HashMap<String, String>();
          eventParams.put("push_from", from);
          eventParams.put("url", json.optString("url"));
          EventTracker.onEvent("gt_push", eventParams);
          return;
        }
        case "red_envelope_call_notify": 
        {
          // Asks the host through ApkContentProvider to come back with the red packet tab
          // selected, passing this app's package name.
          Bundle extras = new Bundle();
          extras.putString("packageName", context.getPackageName());
          extras.putString("selectedTab", "key_red_packet");
          ProviderCaller.call(context.getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "plugin_back_to_host", null, extras);
          return;
        }
        case "red_envelope_call_red_dot": 
          // A missing or non-positive count ends handling with no notification and no badge.
          if (count <= 0) {
            return;
          }
          try
          {
            // On Xiaomi devices the count is shown through a notification and the method returns.
            // Other manufacturers get a badge from NotificationHelper.showRedDot and fall through
            // to the log after the switch.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))
            {
              // Uses two decimals in the default locale: max_value 3.456 with count 5 gives the
              // subtitle arguments "5" and "3.46", while a missing max_value gives "NaN".
              String maxValueText = String.format("%.2f", new Object[] { Double.valueOf(maxValue) });
              Intent intent = new Intent(this, AppBoxHomeActivity.class);
              intent.putExtra("selectedTab", "key_red_packet");
              // The pending intent with request code 0 keeps its identity but takes these extras.
              PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
              NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.push).setAutoCancel(true).setContentTitle(context.getString(R.string.red_packet_notification_title)).setContentText(String.format(context.getString(R.string.red_packet_notification_sub_title), new Object[] { "" + count, maxValueText })).setContentIntent(pendingIntent);
              NotificationManager notificationManager = (NotificationManager)getSystemService("notification");
              Notification notification = builder.build();
              // DEFAULT_SOUND is added only when "sound" is true.
              notification.defaults |= Notification.DEFAULT_VIBRATE;
              if (sound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
              }
              // The notification carrying the vibrate and optional sound defaults goes to
              // NotificationHelper together with the count. notify posts a fresh build from the
              // builder under the fixed id 1048577, so each later push replaces that one entry.
              NotificationHelper.showNotification(context.getApplicationContext(), notification, count);
              notificationManager.notify(1048577, builder.build());
              return;
            }
            shown = NotificationHelper.showRedDot(context.getApplicationContext(), count);
          }
          catch (Exception exception)
          {
            // Any failure while building or showing the notification or badge is reported to Bugly
            // and ends handling.
            CrashReport.postCatchedException(exception);
            return;
          }
          // Only the non-Xiaomi path reaches here, with shown set, and goes on to the log after
          // the switch.
          break;
        case "cloud_ctrl": 
          CloudControlService.scheduleCheck(this, 0L);
          return;
        case "video": 
        {
          Intent intent = new Intent("c.l.a.goto.page");
          intent.putExtra("switch_page", "action_goto_page_smallvideo");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.putExtra("isMarketMode", false);
          intent.putExtra("from_push_start", true);
          // A payload without a video_list array makes optJSONArray return null. toString then
          // throws, and the outer catch ends handling before any activity starts.
          intent.putExtra("video_list", json.optJSONArray("video_list").toString());
          json.optJSONArray("video_list").toString();
          context.startActivity(intent);
          HashMap<String, String> eventParams = new HashMap<String, String>();
          eventParams.put("push_from", from);
          EventTracker.onEvent("gt_push", eventParams);
          return;
        }
        default: 
          return;
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        String str3 = "message=" + exception.getMessage();
        return;
      }
      // Reached only through the break above, so shown has always been assigned.
      try
      {
        // Formatting the outcome has its own try block, so an exception from getProcessName cannot
        // escape the callback.
        String str2 = "applyCount-----------------------show=" + shown + "  process name=" + PluginManager2.getInstance().getProcessName();
      }
      catch (Exception exception) {}
    }
  }
  
  public void onReceiveOnlineState(Context context, boolean online)
  {
    // Online state and service pid are only formatted into strings; nothing else acts on them.
    String str = "GTPushIntentService onReceiveOnlineState-----------------------b=" + online;
  }
  
  public void onReceiveServicePid(Context context, int pid)
  {
    String str = "GTPushIntentService onReceiveServicePid-----------------------i=" + pid;
  }
}
