/*
 * Routes intents delivered to the host activity into one of three flows, chosen by an
 * external_calling flag or by the intent action. An external call logs the caller, attempts
 * auto-login, and then works on a background thread. There it prepares the named plugin, can write
 * a location setting into one hard-coded package's plugin preferences file and prepares that
 * package's launch. It then returns to the UI thread to start the plugin or open the supplied URI.
 * The other two actions either send a free-flow broadcast when the user type and monthly charge
 * allow it, or open a small-video list, a web page or the account detail screen named by a
 * switch_page extra.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.video.smallvideo.SmallVideoActivity;
import c.l.a.video.smallvideo.bean.SmallVideoEntity;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.views.AppBoxAccountDetailActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

/**
 * AppBox Intent handler
 */
public class IntentHandler {
    
    /**
     * A null intent, or one that is neither an external call nor one of the two matched actions,
     * is ignored.
     */
    public static void handleIntent(final Activity activity, final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        intent.getStringExtra("from");
        // The external_calling flag is checked before the action, so it takes priority even when
        // the action would match a later branch.
        if (intent.getBooleanExtra("external_calling", false)) {
            Bundle externalCallingBundle = intent.getExtras();
            // The flag was read as true, so the extras bundle exists and externalCallingBundle is
            // not null here.
            final String uriStr = externalCallingBundle.getString("uriStr");
            final String pkgName = externalCallingBundle.getString("packageName");
            final boolean startPlugin = externalCallingBundle.getBoolean("startPlugin");
            final String apkName = intent.getStringExtra("apk_name");
            String locationTmp = null;
            // locationKey is used only for the one hard-coded package name; for any other caller,
            // location stays null and the preferences write below is skipped.
            if (externalCallingBundle.containsKey("locationKey")
                    && StringUtils.isEqual("com.le123.ysdq", pkgName)) {
                locationTmp = externalCallingBundle.getString("locationKey");
            }
            final String location = locationTmp;
            
            final String eventName = "external_calling";
            final String paramKey = "calling_package_name";
            HashMap<String, String> statParams = new HashMap<String, String>();
            statParams.put(paramKey, pkgName);
            EventTracker.onEvent(eventName, statParams, false);
            
            String prefsFile = "file_user_account_data";
            String prefsKey = "key_user_account_yid";
            // The stored yid, or an empty string when absent, is passed to autoLogin with the
            // remaining arguments fixed to null, -1 and -1.
            String yid = SharedPrefs.getString(prefsFile, prefsKey, "");
            UserManager.getInstance().autoLogin(yid, null, -1, -1);
            
            // The waiting, file I/O and sleep run off the UI thread; only the final activity
            // launches return to it through runOnUiThread.
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // Waits through ProcessWaiter under the tag onNewIntent with a 0L argument
                    // before any plugin work starts.
                    ProcessWaiter.await("onNewIntent", 0L);
                    
                    if (!TextUtils.isEmpty(pkgName)) {
                        // Any non-empty caller package is passed to installDoubleOpen with false,
                        // whether or not startPlugin is set.
                        PluginInstaller.installDoubleOpen(pkgName, false);
                    }
                    
                    try {
                        if (StringUtils.isNotEmpty(location)
                                && StringUtils.isEqual("com.le123.ysdq", pkgName)) {
                            String pluginDataDir = "/plugin/data/";
                            String sharedPrefsDir = "/shared_prefs";
                            String commonSpFileName = "/commonsp.xml";
                            String settingPrefix = "\t<string name=\"locationKey\">";
                            String settingSuffix = "</string>\n";
                            // The target is StoragePaths.baseDir + '/plugin/data/' + package +
                            // '/shared_prefs', and the file is commonsp.xml inside it.
                            String path = StoragePaths.baseDir + pluginDataDir + pkgName + sharedPrefsDir;
                            String commonSpName = path + commonSpFileName;
                            // escape the value so it cannot break out of the XML element
                            String escapedLocation = location == null ? null : TextUtils.htmlEncode(location);
                            String settingString = settingPrefix + escapedLocation + settingSuffix;
                            
                            File file = new File(path);
                            File commonSpFile = new File(commonSpName);
                            boolean exists = commonSpFile.exists();
                            // An existing file is rebuilt line by line in memory. A line holding
                            // the locationKey attribute is kept if it already contains the raw
                            // location and is otherwise replaced by settingString. If no such line
                            // exists, settingString is inserted just before the line that starts
                            // with </map>.
                            if (exists) {
                                // isWrited records whether the contents changed, and isNeedWrite
                                // stops a second insertion once the key line has been handled or
                                // inserted.
                                boolean isWrited = false;
                                boolean isNeedWrite = true;
                                String contents = "";
                                try {
                                    FileInputStream inputStream = new FileInputStream(commonSpFile);
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                                    try {
                                        String line;
                                        while ((line = reader.readLine()) != null) {
                                            String locationKeyAttr = "\"locationKey\"";
                                            if (line.contains(locationKeyAttr)) {
                                                if (line.contains(location)) {
                                                    contents += line + "\n";
                                                    isNeedWrite = false;
                                                } else {
                                                    contents += settingString;
                                                    isWrited = true;
                                                    isNeedWrite = false;
                                                }
                                                // Skips the append below, so the old locationKey
                                                // line is not written a second time.
                                                continue;
                                            }
                                            
                                            String mapEndTag = "</map>";
                                            if (line.startsWith(mapEndTag) && isNeedWrite) {
                                                contents += settingString;
                                                isWrited = true;
                                                isNeedWrite = false;
                                            }
                                            contents += line + "\n";
                                        }
                                        reader.close();
                                        inputStream.close();
                                    } catch (Exception e) {
                                        // reading stops here; what was collected so far is still written below
                                    } finally {
                                        reader.close();
                                    }
                                } catch (Exception e) {
                                }
                                
                                // The file is rewritten only when a line was replaced or inserted;
                                // if the stored value already matched, the file is left as it was.
                                if (isWrited) {
                                    FileOutputStream fos = new FileOutputStream(commonSpFile);
                                    fos.write(contents.getBytes("utf-8"));
                                    fos.close();
                                }
                            } else {
                                // No file exists yet, so the shared_prefs directory is created if
                                // missing and a minimal map with just the locationKey entry is
                                // written. mkdir creates only the last path level.
                                if (!file.exists()) {
                                    file.mkdir();
                                }
                                FileOutputStream fos = new FileOutputStream(commonSpFile);
                                String charsetName = "utf-8";
                                fos.write("<map>\n".getBytes(charsetName));
                                fos.write(settingString.getBytes(charsetName));
                                fos.write("</map>".getBytes(charsetName));
                                fos.flush();
                                fos.close();
                            }
                        }
                    } catch (Exception e) {
                        // A failure in the preferences write is printed, and the flow still
                        // continues to the launch steps.
                        e.printStackTrace();
                    }
                    
                    // For that same package, the launch activity is resolved and the plugin
                    // manager is asked to prepare it, followed by a one-second sleep before the UI
                    // step. Any exception, including one from a null launch intent, is swallowed.
                    if (StringUtils.isEqual("com.le123.ysdq", pkgName)) {
                        try {
                            Intent iLaunchIntent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
                            ActivityInfo ai = iLaunchIntent.resolveActivityInfo(activity.getPackageManager(), 0);
                            PluginManager2.getInstance().prepareLaunch(ai);
                            Thread.sleep(1000L);
                        } catch (Exception e) {
                        }
                    }
                    
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // startPlugin with a non-empty package takes priority and returns; the
                            // URI path is used only otherwise.
                            if (startPlugin && !TextUtils.isEmpty(pkgName)) {
                                try {
                                    HashMap<String, String> maps = StatParamsBuilder
                                            .buildStatParams(null, "p_plugin", null,
                                                    "i_launcher_shortcut", null);
                                    maps.put("plugin_package_name", pkgName);
                                    maps.put("local_click_from", "shortcut");
                                    String clickEventName = "u_click_start_launch_plugin";
                                    EventTracker.onEvent(clickEventName, maps);
                                    Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
                                    activity.startActivity(launchIntent);
                                } catch (Exception e) {
                                    // When the launch fails, the error toast is formatted with
                                    // apk_name and shown only if that extra was supplied.
                                    if (!TextUtils.isEmpty(apkName)) {
                                        String errorFormat = activity.getString(R.string.open_plugin_error_from_out);
                                        ToastUtils.show(activity, String.format(errorFormat, apkName),
                                                 Toast.LENGTH_LONG);
                                    }
                                }
                                return;
                            }
                            try {
                                Intent targetIntent = null;
                                // A plain URI becomes an ACTION_VIEW intent. An 'intent:' URI is
                                // parsed, marked browsable and has its component and selector
                                // cleared, so only its remaining action, data and categories
                                // decide which activity is resolved.
                                if (!uriStr.startsWith("intent:")) {
                                    final Uri uri = Uri.parse(uriStr);
                                    targetIntent = new Intent(Intent.ACTION_VIEW, uri);
                                } else {
                                    targetIntent = Intent.parseUri(uriStr, 0);
                                    targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    targetIntent.setComponent(null);
                                    targetIntent.setSelector(null);
                                }
                                if (targetIntent != null) {
                                    activity.startActivity(targetIntent);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }).start();
        } else if ("c.l.a.shortcut.weixin".equals(action)) {
            // The free-flow broadcast is sent only when the user type is free_flow and the monthly
            // traffic charge is above zero; for example, a charge of 0 sends nothing.
            boolean isFreeFlow = "free_flow".equals(UserManager.getInstance()
                                 .getUserType());
            String chargeSeparator = "-----";
            String chargeLabel = "getMonthTrafficCharge";
            String chargeLog = chargeLabel + chargeSeparator + UserManager.getInstance().getMonthTrafficCharge();
            if (isFreeFlow && UserManager.getInstance().getMonthTrafficCharge() > 0) {
                Intent sin = new Intent();
                String broadcastAction = "action_open_free_flow_wx";
                sin.setAction(broadcastAction);
                activity.sendBroadcast(sin);
            }
        } else if ("c.l.a.goto.page".equals(action)) {
            final String action_goto_page = intent.getStringExtra("switch_page");
            if (!TextUtils.isEmpty(action_goto_page)) {
                final String action_goto_page_webview = "action_goto_page_webview";
                final String action_goto_page_balance_details = "action_goto_page_balance_details";
                final String action_goto_page_small_video = "action_goto_page_smallvideo";
                // Any switch_page value other than the three constants falls through the switch
                // without opening anything.
                switch (action_goto_page) {
                case action_goto_page_small_video:// 小视频
                    String jsonStr = intent.getStringExtra("video_list");
                    final Gson parser = new Gson();
                    final Type videoListType = new TypeToken<List<SmallVideoEntity>>() {}.getType();
                    // Gson returns null when video_list is missing, and in that case no screen is
                    // opened.
                    List<SmallVideoEntity> videoList = (List<SmallVideoEntity>) parser.fromJson(jsonStr, videoListType);
                    if (videoList != null) {
                        List<VideoAdEntity> videoAdList = new ArrayList<VideoAdEntity>();
                        for (SmallVideoEntity entity : videoList) {
                            // Each parsed video is wrapped as a SHORT_VIDEO_TYPE entity with a
                            // null third argument, keeping the order of the JSON list.
                            videoAdList.add(new VideoAdEntity(entity, VideoAdEntity.SHORT_VIDEO_TYPE,
                                                              null));
                        }
                        
                        final String emptyPrefix = "";
                        final String imp =  emptyPrefix + videoList.size();
                        
                        // The player opens at the first video, index 0, with the source tag
                        // from_push.
                        int selectIndex = 0;
                        String from = "from_push";
                        SmallVideoActivity.start(activity, selectIndex, (ArrayList<VideoAdEntity>) videoAdList,
                                                 from);
                    }
                    break;
                
                case action_goto_page_webview:
                    final String apkName = "ysdq";
                    String url = intent.getStringExtra("url");
                    // A page requested with fromapp equal to 'ysdq' opens in the plugin browser
                    // with all the incoming extras; any other page opens in the built-in web view.
                    boolean isFromYsdq = apkName.equals(intent.getStringExtra("fromapp"));
                    if (isFromYsdq) {
                        PluginBrowserLauncher.openPluginBrowser(activity, url, intent.getExtras());
                    } else {
                        X5WebViewActivity.StartPreCall startPreCall = new X5WebViewActivity.StartPreCall() {
                            
                            @Override
                            public void callIntent(Intent webIntent) {
                                // The incoming extras are copied onto the web intent and then from
                                // is set to superlink, which overrides any copied from value. When
                                // the incoming intent has no extras, nothing is added.
                                if (intent.getExtras() != null) {
                                    webIntent.putExtras(intent.getExtras());
                                    String fromKey = "from";
                                    String fromValue = "superlink";
                                    webIntent.putExtra(fromKey, fromValue);
                                }
                            }
                        };
                        X5WebViewActivity.startWebViewActivity(activity, url,
                                                               startPreCall);
                    }
                    break;
                
                case action_goto_page_balance_details:
                    String tab = intent.getStringExtra("tab");
                    Intent balanceDetailsIntent = new Intent(activity, AppBoxAccountDetailActivity.class);
                    // The tab extra is forwarded as selected_tab even when it is null.
                    balanceDetailsIntent.putExtra("selected_tab", tab);
                    activity.startActivity(balanceDetailsIntent);
                    break;
                }
            }
        }
    }
}
