/*
 * Lets plugin processes read and change the host application's state through a ContentProvider. A
 * small SQLite table of package names is served through query, insert and delete on one URI, while
 * most of the logic lives in call(), which matches the method string against a chain of names and
 * runs one branch per operation. Branches read or change static state held in the red packet,
 * reward, read-time and user managers, report statistics, and start host activities with
 * FLAG_ACTIVITY_NEW_TASK because the provider context is not an Activity. Several branches work in
 * pairs: one stores values or pauses a timer, and another reads those values back or resumes it.
 * Ad loading, server requests and packet opening report back through listeners, broadcasts or
 * toasts rather than through the returned Bundle, so those branches return null.
 */
package c.l.a.contentprovider;

import IxdaLor.AdController;
import IxdaLor.AdLoader;
import IxdaLor.AdManager;
import IxdaLor.StatParamsBuilder;
import IxdaLor.AliveHelper;
import IxdaLor.CoinClockManager;
import IxdaLor.PageTag;
import IxdaLor.RedPacketState;
import IxdaLor.RewardSessionManager;
import IxdaLor.GygState;
import IxdaLor.TaskManager;
import IxdaLor.UserManager;
import IxdaLor.AppListManager;
import IxdaLor.RedPacketInfo;
import IxdaLor.RewardManager;
import IxdaLor.ReadTimeManager;
import IxdaLor.PowerSavingManager;
import IxdaLor.ReadTimeManager;
import IxdaLor.PageShowRecorder;
import IxdaLor.StatisticsReporter;
import IxdaLor.AppConfigManager;
import IxdaLor.AdSlotChecker;
import IxdaLor.DynamicFeedLoader;
import IxdaLor.TopAppHelper;
import IxdaLor.LogUtil;
import IxdaLor.EventTracker;
import IxdaLor.NetworkUtils;
import IxdaLor.RewardVideoManager;
import IxdaLor.AppEventTimer;
import IxdaLor.PluginTrafficStats;
import IxdaLor.PluginPreInstaller;
import IxdaLor.RedPacketManager;
import IxdaLor.RewardVideoManager2;
import IxdaLor.SharedPrefs;
import IxdaLor.AppConfig2;
import IxdaLor.ToastUtils;
import IxdaLor.AdPluginNotifier;
import IxdaLor.StringUtils;
import IxdaLor.FlashToast;
import IxdaLor.PowerSavingMonitor;
import IxdaLor.DeviceUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;
import IxdaLor.InstalledPackages;
import IxdaLor.VideoClickHelper;
import IxdaLor.WeChatManager;
import IxdaLor.PluginManager2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.model.RedPacket;
import c.l.a.presenters.FeedHelper;
import c.l.a.utils.GlobalConfig;
import c.l.a.views.AppBoxPluginReadInComeActivity;
import c.l.a.views.AppBoxReadInComeActivity;
import c.l.a.views.NewbieGuideUtil;
import c.l.a.views.x5webkit.X5GameIncomeActivity;
import c.l.a.views.x5webkit.X5WebViewActivity;

import com.lannevel.stat.boxtracker.core.BoxTracker;
import com.mdad.sdk.mduisdk.CpaWebActivity;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该ContentProvider主要用于在宿主和插件之间跨进程通讯
 * 以及利用ContentProvider从插件后台直接启动宿主Activity
 */
public class ApkContentProvider extends ContentProvider {
    /**
     * Maps the single path appboxhotapk under authority "c.l.a.contentprovider.ApkContentProvider"
     * to code 1. Any other URI matches NO_MATCH (-1), so query, insert and delete treat it as
     * unsupported and do nothing.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static final String CONTENT_URI;

    static {
        sUriMatcher.addURI("c.l.a.contentprovider.ApkContentProvider", "appboxhotapk", 1);
        CONTENT_URI = String.format(
                "content://%1$s.contentprovider.ApkContentProvider/appboxhotapk", "c.l.a");
    }

    /**
     * Created once in onCreate and reused by every query, insert and delete; all three work only
     * on the appboxhotapk table.
     */
    private HotApkDatabaseHelper mDbHelper;

    /**
     * Cached in onCreate. It is used to attach notification URIs to returned cursors and to send
     * change notifications after writes.
     */
    private ContentResolver mContentResolver;

    /**
     * Creates the helper for the file appboxhotapk.db at schema version 1, then opens it readable
     * at once. Opening it here makes HotApkDatabaseHelper.onCreate build the table when the
     * provider starts rather than on the first client request. Returning true reports a successful
     * load.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        mContentResolver = context.getContentResolver();
        mDbHelper = new HotApkDatabaseHelper(context, "appboxhotapk.db", null, 1);
        mDbHelper.getReadableDatabase();
        return true;
    }

    /**
     * Returns null for any URI other than the table URI. For the matched URI, the projection,
     * selection, arguments and sort order go straight to SQLiteDatabase.query with no grouping or
     * having clause. The cursor is registered for notifications on the request URI, so the
     * notifyChange calls made by insert and delete can tell observers of that cursor to reload.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (sUriMatcher.match(uri) == 1) {
            cursor = mDbHelper.getReadableDatabase().query("appboxhotapk", projection, selection, selectionArgs, null, null, sortOrder);
            // This must run on the cursor before it is returned, or clients would not hear of
            // later inserts and deletes.
            cursor.setNotificationUri(mContentResolver, uri);
        }
        return cursor;
    }

    /**
     * No MIME type is provided; every call to getType throws UnsupportedOperationException.
     */
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Inserts the values into appboxhotapk and returns the table URI with the new row id appended,
     * e.g. a new row 5 gives .../appboxhotapk/5. _id is passed as the null-column-hack argument.
     * The table needs packagename and time, so callers must supply both. An unmatched URI returns
     * null and writes nothing.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        if (sUriMatcher.match(uri) == 1) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            long id = db.insert("appboxhotapk", "_id", values);
            insertUri = ContentUris.withAppendedId(uri, id);

            //发出通知
            mContentResolver.notifyChange(insertUri, null);
        }
        return insertUri;
    }

    /**
     * Deletes the rows that match the selection and returns how many were removed. A null
     * selection removes every row. The change notification goes out on the table URI even when no
     * row was deleted. An unmatched URI returns 0 without opening the database.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // 如果是非法URI，则返回0；
        int deleteCount = 0;
        if (sUriMatcher.match(uri) == 1) {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            deleteCount = db.delete("appboxhotapk", selection, selectionArgs);

            //发出通知
            mContentResolver.notifyChange(uri, null);
        }
        return deleteCount;
    }

    /**
     * Updates are not supported; every call throws UnsupportedOperationException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Compares method with each known name in order; the first match runs and builds its own
     * result. Branches that reach the end without a return, including the asynchronous ad and red
     * packet branches, yield null. Many branches read extras with no null check, so callers must
     * pass a Bundle holding the keys that branch reads; the few branches that accept a null extras
     * test for it themselves. Results use fixed keys, such as left_time or response_value, that
     * the caller must read back by the same names.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Returns the package names from AppListManager's star list under hotApksName.
        if (StringUtils.isEqual(method, "getHotApksName")) {
            ArrayList<String> packageNames = AppListManager.getInstance().getStarPackageNames();
            Bundle result = new Bundle();
            result.putStringArrayList("hotApksName", packageNames);
            return result;
        }
        // Returns the star icons as a parcelable list of bitmaps under hotApksIcon.
        if (StringUtils.isEqual(method, "getHotApksIcon")) {
            ArrayList<Bitmap> arrayList = AppListManager.getInstance().getStarIcons();
            Bundle result = new Bundle();
            result.putParcelableArrayList("hotApksIcon", arrayList);
            return result;
        }
        // Packs the user name, id and avatar into one JSON string under user_info. The catch lets
        // a failing put stop the filling without failing the call: fields added before the failure
        // are kept, and if the first put fails the caller receives "{}".
        if (StringUtils.isEqual(method, "method_get_appbox_user_info")) {
            Bundle result = new Bundle();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user_name", UserManager.getInstance().getUserName());
                jsonObject.put("user_id", UserManager.getInstance().getUserId());
                jsonObject.put("user_avatar", UserManager.getInstance().getUserAvatar());
            } catch (Exception e) {
            }
            result.putString("user_info", jsonObject.toString());
            return result;
        }
        // Returns the device id from GlobalConfig, the same value that is_alive and
        // method_get_comm_params send.
        if (StringUtils.isEqual(method, "get_device_id")) {
            Bundle result = new Bundle();
            result.putString("device_id", GlobalConfig.getInstance().getDeviceId());
            return result;
        }
        // Records the caller's package and page in RedPacketState, advances its state by one tick,
        // and returns a snapshot: remaining time, its text form under pack_type, the numeric
        // state, whether a reward is ready (is_special_type), and nastyPageLimit under
        // nasty_page_time_limit. startTracking and onTick run before the getters, so the snapshot
        // includes the tick made by this call. extras must be non-null.
        if (StringUtils.isEqual(method, "check_float_window_state")) {
            String packageName = extras.getString("pkgName");
            String currentActvity = extras.getString("pageFrom");
            LogUtil.logMessage("fuckingFloatwindowDebug3", currentActvity);
            RedPacketState.currentActivity = currentActvity;
            RedPacketState.startTracking(packageName);
            RedPacketState.onTick();
            long leftTime = RedPacketState.getLeftTime();
            String type = RedPacketState.getLeftTimeText();
            int state = RedPacketState.getState();
            boolean isSpecialType = RedPacketState.hasRewardReady;
            Bundle result = new Bundle();
            result.putLong("left_time", leftTime);
            result.putBoolean("is_special_type", isSpecialType);
            result.putString("pack_type", type);
            result.putInt("pack_state", state);
            result.putInt("nasty_page_time_limit", RedPacketState.nastyPageLimit);
            return result;
        }
        // Calls RedPacketState.pauseTimer() and returns no result.
        if (StringUtils.isEqual(method, "resume_pack_state")) {
            RedPacketState.pauseTimer();
            return null;
        }
        // Reads the remaining time from the RedPacketManager singleton, not from RedPacketState,
        // which check_float_window_state uses.
        if (StringUtils.isEqual(method, "get_current_red_packet_left_time")) {
            RedPacketManager redPacketManager = RedPacketManager.getInstance();
            long leftTime = redPacketManager.getLeftTime();
            Bundle resultBundle = new Bundle();
            resultBundle.putLong("left_time", leftTime);
            return resultBundle;
        }
        // Stops three things in order: red packet tracking, the first reward gate in
        // RewardManager, and read-time counting through ReadTimeManager.onActivityPaused. Nothing
        // is returned.
        if (StringUtils.isEqual(method, "stop_check_timer")) {
            RedPacketState.stopTracking();
            RewardManager.closeGateOne();
            ReadTimeManager.onActivityPaused();
            return null;
        }
        // The type starts as an empty string and is replaced only when a current packet exists, so
        // a missing packet reads as "".
        if (StringUtils.isEqual(method, "get_current_redpack_type")) {
            RedPacketManager redPacketManager = RedPacketManager.getInstance();
            RedPacket redPacket = redPacketManager.getCurrentPacket();
            String type = "";
            if (redPacket != null) {
                type = redPacket.getType();
            }
            Bundle result = new Bundle();
            result.putString("type", type);
            return result;
        }
        // Same lookup as get_current_finished_redpack_type below, but when no finished packet
        // exists the fallback is "daily" instead of an empty string.
        if (StringUtils.isEqual(method, "method_get_finished_packets_type")) {
            RedPacketManager redPacketManager = RedPacketManager.getInstance();
            RedPacket finishPacket = redPacketManager.getFinishedPacket();
            Bundle result = new Bundle();

            String finishContent = "daily";
            if (finishPacket != null) {
                finishContent = finishPacket.getType();
            }
            result.putString("type", finishContent);
            return result;
        }
        //获取已完成的红包类型
        else if (StringUtils.isEqual(method, "get_current_finished_redpack_type")) {
            RedPacketManager redPacketManager = RedPacketManager.getInstance();
            RedPacket finishPacket = redPacketManager.getFinishedPacket();
            Bundle result = new Bundle();
            String finishContent = "";
            if (finishPacket != null) {
                finishContent = finishPacket.getType();
            }
            result.putString("type", finishContent);
            return result;
        }
        //是否为feed点击
        else if (StringUtils.isEqual(method, "isfeedactivity")) {
            Bundle result = new Bundle();
            result.putBoolean("is_feed_click", FeedHelper.feedLaunched || VideoClickHelper.enabled);
            return result;
        }

        //进行插件包的预安装的处理
        else if (StringUtils.isEqual(method, "core_process_action")) {
            String action = extras.getString("action");
            switch (action) {
                case "add_preinstall":
                    String packageName = extras.getString("packageName");
                    String publicSourceDir = extras.getString("publicSourceDir");
                    boolean SpecialApk = extras.getBoolean("special");
                    PluginPreInstaller.addPreInstall(packageName, publicSourceDir, SpecialApk);
                    break;
            }
            return null;
        }
        //获取首页是否显示引导动画
        else if (StringUtils.isEqual(method, "method_get_guide_status")) {
            Bundle result = new Bundle();
            result.putBoolean("guide_display", !("no_need".equals(AppConfig2.guideStatus)));
            return result;
        }
        //dissmiss掉弹出引导的window
        else if (StringUtils.isEqual(method, "method_dissmiss_pop")) {
            // Closes the newbie guide popup and returns no result.
            NewbieGuideUtil.getInstance().disMissPop();
            return null;
        } else if (StringUtils.isEqual(method, "method_stop_red_circle")) {
            ReadTimeManager.stopReadTimer(true);
            ToastUtils.showToast(AppBoxApplication.getAppContext(), "奖励已经领完，去其他专区看看吧", Toast.LENGTH_LONG);
            return null;
        } else if (StringUtils.isEqual(method, "core_process_statistics")) {
            String action = extras.getString("action");
            String packageName = extras.getString("packageName");
            switch (action) {
                case "bind_app_start":
                    if (extras.getBoolean("isfeed", false)) {
                        StatisticsReporter.onEvent("feed_bind_app_start", packageName);
                    } else {
                        StatisticsReporter.onEvent("bind_app_start", packageName);
                    }
                    break;
                // The exception class and message travel as event parameters, with a null label
                // argument.
                case "bind_app_exception":
                    HashMap<String, String> eventMap3 = new HashMap<>();
                    eventMap3.put("exception_class", extras.getString("exception_class"));
                    eventMap3.put("exception_msg", extras.getString("exception_msg"));
                    if (extras.getBoolean("isfeed", false)) {
                        StatisticsReporter.onEvent("feed_bind_app_exception", packageName, null, eventMap3);
                    } else {
                        StatisticsReporter.onEvent("bind_app_exception", packageName, null, eventMap3);
                    }
                    break;
                // duration is copied as a string exactly as the plugin sent it; bind_app_finish
                // below does the same.
                case "bind_app_fail":
                    HashMap<String, String> eventMap4 = new HashMap<>();
                    eventMap4.put("duration", extras.getString("duration"));
                    if (extras.getBoolean("isfeed", false)) {
                        StatisticsReporter.onEvent("feed_bind_app_fail", packageName, null, eventMap4);
                    } else {
                        StatisticsReporter.onEvent("bind_app_fail", packageName, null, eventMap4);
                    }
                    break;
                case "bind_app_finish":
                    HashMap<String, String> eventMap5 = new HashMap<>();
                    eventMap5.put("duration", extras.getString("duration"));
                    if (extras.getBoolean("isfeed", false)) {
                        StatisticsReporter.onEvent("feed_bind_app_finish", packageName, null, eventMap5);
                    } else {
                        StatisticsReporter.onEvent("bind_app_finish", packageName, null, eventMap5);
                    }
                    break;
                // Logged under the plugin package alone, with no parameter map.
                case "real_launch_plugin":
                    StatisticsReporter.onEvent("real_launch_plugin", packageName);
                    break;
                // The three install_double_open events pass an empty label and carry the plugin
                // version name; the failure event also carries error_code.
                case "install_double_open":
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("plugin_version_name", extras.getString("plugin_version_name"));
                    StatisticsReporter.onEvent("install_double_open",
                            packageName, "", eventMap);
                    break;
                case "install_double_open_failed":
                    HashMap<String, String> eventMap2 = new HashMap<>();
                    eventMap2.put("error_code", extras.getString("error_code"));
                    eventMap2.put("plugin_version_name", extras.getString("plugin_version_name"));
                    StatisticsReporter.onEvent("install_double_open_failed",
                            packageName, "", eventMap2);
                    break;
                case "install_double_open_success":
                    HashMap<String, String> eventMap6 = new HashMap<>();
                    eventMap6.put("plugin_version_name", extras.getString("plugin_version_name"));
                    StatisticsReporter.onEvent("install_double_open_success",
                            packageName, "", eventMap6);
                    break;
            }
            return null;
        }
        //点击插件内部悬浮窗主页
        else if (StringUtils.isEqual(method, "on_plugin_home_click")) {
            LogUtil.logMessage("TENGDATOAST", "on_plugin_home_click");
            String packageName = extras.getString("pkg_name");
            boolean shouldUSePowerSaving = extras.getBoolean("only_power_saving", false);
            if (!TextUtils.isEmpty(PowerSavingMonitor.currentPage)) {
                if (shouldUSePowerSaving) {
                    FlashToast.showPowerSavingToast(packageName);
                }
                else {
                    if (!FlashToast.showExitAppToast()){
                        FlashToast.showPowerSavingToast(packageName);
                    }
                }
            }
        }
        //通过桥接的方式跳转Host
        else if (StringUtils.isEqual(method, "plugin_back_to_host")) {
            LogUtil.logMessage("TENGDATOAST", "METHOD_PLUGIN_BACK_TO_HOST");
            String selectedTab = extras.getString("selectedTab");
            String packageName = extras.getString("packageName", "");
            Intent t = new Intent();
            t.putExtra("fromPackageName", packageName);
            t.setComponent(new ComponentName("c.l.a", "c.l.a.views.AppBoxHomeActivity"));
            t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            t.putExtra("selectedTab", selectedTab);
            t.putExtra("isMarketMode", false);
            t.putExtra("stopcheck", true);
            String curPackageName = extras.getString("cur_packageName", "");
            FlashToast.showPowerSavingToast(curPackageName);
            getContext().startActivity(t);
            return null;
        } else if (StringUtils.isEqual(method, "method_plugin_show_read_window")) {
            String type = PageTag.getCurrentType();
            if (StringUtils.isNotBlank(type) && !type.equals("null")) {
                if ("app_wall".equals(type) || "app_plugin".equals(type)) {
                    if (!"a".equals(AppConfigManager.appWallShow)) {
                        type = "app_plugin";
                        PageTag.resetRewardStates();
                        PageTag.setCurrentType("app_plugin");
                    }else {
                        type = "app_plugin";
                        ReadTimeManager.pauseFromActivity();
                        PageTag.setCurrentType("app_plugin");
                    }
                } else {
                    PageTag.resetRewardStates();
                }
                Bundle result = new Bundle();
                result.putString("channel_type", type);
                return result;
            }
            return null;
        } else if (StringUtils.isEqual(method, "method_plugin_dismiss_read_window")) {
            if ("app_plugin".equals(PageTag.getCurrentType())) {
                if (!"a".equals(AppConfigManager.appWallShow)) {
                    PageTag.resetReadCounts();
                }else {
                    ReadTimeManager.resumeFromActivity();
                }
            } else {
                PageTag.resetReadCounts();
            }
            return null;
        } else if (StringUtils.isEqual(method, "plugin_start_launch_plugin")) {
            String packageName = extras.getString("packageName", "");
            String curPackageName = extras.getString("cur_packageName", "");
            if (packageName.length() > 0) {
                try {
                    // The plugin manager is asked first, so a package known only to the system
                    // package manager takes the code2 path.
                    PackageInfo packageInfo = PluginManager2.getInstance().getPackageInfo(packageName,0);
                    if (packageInfo != null) {
                        PackageManager pm = AppBoxApplication.getHostContext().getPackageManager();
                        Intent launcher = pm.getLaunchIntentForPackage(packageInfo.packageName);
                        if (launcher != null) {
                            Map<String, String> eventMap = new HashMap<>();
                            eventMap.put("from", "plugin");
                            // Two events record the launch: start_launch_plugin tagged
                            // from=plugin, and real_launch_plugin keyed by the package of the
                            // launch intent.
                            StatisticsReporter.onEvent("start_launch_plugin", packageName, "", eventMap);
                            StatisticsReporter.onEvent("real_launch_plugin", launcher.getPackage());
                            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The tracking parameters name the plugin page and item and add the
                            // launched package and the click source red_packet.
                            HashMap<String, String> tdParams = StatParamsBuilder.buildStatParams
                                    (null, "p_plugin", null, "i_plugin", null);
                            tdParams.put("plugin_package_name", packageName);
                            tdParams.put("local_click_from", "red_packet");
                            EventTracker.onEvent("u_click_start_launch_plugin", tdParams);
                            AppBoxApplication.getHostContext().startActivity(launcher);
                            // After the launch the read-time state is moved over. For app_wall
                            // without appWallShow "a", rewards reset and an app_plugin entry is
                            // reported; with "a", the activity timer pauses, the type becomes
                            // app_plugin and feed red packets are requested for the launched
                            // package. Any other non-blank type, app_plugin included, resets
                            // rewards and reports an entry under its own name.
                            String type = PageTag.getCurrentType();
                            LogUtil.logMessage("FloatWindowDataUtils1", type);
                            if (StringUtils.isNotBlank(type)
                                    && !type.equals("null")) {
                                if ("app_wall".equals(type)) {
                                    if (!"a".equals(AppConfigManager.appWallShow)) {
                                        PageTag.resetRewardStates();
                                        ReadTimeManager.reportEntry("app_plugin");
                                    }else {
                                        ReadTimeManager.pauseFromActivity();
                                        PageTag.setCurrentType("app_plugin");
                                        ReadTimeManager.getInstance().requestFeedRedPackets(packageName);
                                    }
                                } else {
                                    PageTag.resetRewardStates();
                                    ReadTimeManager.reportEntry(type);
                                }
                            }
                            // The power-saving toast uses cur_packageName, the caller's package,
                            // not the launched one.
                            FlashToast.showPowerSavingToast(curPackageName);
                        } else {
                            ToastUtils.showToast(AppBoxApplication.getHostContext(), AppBoxApplication.getHostContext().getString(R.string.plugin_can_not_open_code1), Toast.LENGTH_SHORT);
                        }

                    } else {
                        ToastUtils.showToast(AppBoxApplication.getHostContext(), AppBoxApplication.getHostContext().getString(R.string.plugin_can_not_open_code2), Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    ToastUtils.showToast(AppBoxApplication.getHostContext(), AppBoxApplication.getHostContext().getString(R.string.plugin_can_not_open_code3), Toast.LENGTH_SHORT);
                }
            } else {
                ToastUtils.showToast(AppBoxApplication.getHostContext(), AppBoxApplication.getHostContext().getString(R.string.plugin_can_not_open_code4), Toast.LENGTH_SHORT);
            }
            return null;
        } else if (StringUtils.isEqual(method, "onPluginActivityResumed")) {
            LogUtil.logMessage("FeedHelper.is_navi_plugin_click", "FeedHelper.is_navi_plugin_click = " + FeedHelper.feedFlagH);
            String packageName = extras.getString("packageName", "");
            String activityName = extras.getString("activityName", "");

            CoinClockManager.resumeCountdown();

            PageTag.resetRewardStates();
            ReadTimeManager.pauseFromActivity();

            AppEventTimer.onLaunchFinish(packageName, System.currentTimeMillis());

            // The result tells the plugin which channel its read window belongs to. app_wall and
            // app_plugin become app_plugin: with appWallShow "a" a read session starts for the
            // package, otherwise an entry is reported if allowed. feed_flow resets auto stop and
            // reopens the feed gate, and is returned unchanged. Other types report an entry if
            // allowed. Blank or "null" types fall through and return null.
            if (packageName.length() > 0 && activityName.length() > 0) {
                String main = extras.getString("main", "");
                HashMap<String, String> eventMap = new HashMap<>();
                if (StringUtils.isNotBlank(main)) {
                    eventMap.put("main", main);
                }
                eventMap.put("process_name", extras.getString("processName"));
                StatisticsReporter.onEvent("on_plugin_activity_resumed", packageName, activityName, eventMap);
                String type = PageTag.getCurrentType();
                LogUtil.logMessage("FloatWindowDataUtils2", type);
                if (StringUtils.isNotBlank(type)
                        && !type.equals("null")) {
                    if ("app_wall".equals(type) || "app_plugin".equals(type)) {
                        if (!"a".equals(AppConfigManager.appWallShow)) {
                            type = "app_plugin";
                            ReadTimeManager.reportEntryIfAllowed(type);
                        }else {
                            PageTag.setCurrentType("app_plugin");
                            type = "app_plugin";
                            ReadTimeManager.getInstance().startRead(packageName);
                        }
                    } else if ("feed_flow".equals(type)) {
                        RewardManager.resetAutoStop();
                        RewardManager.openGateOne();
                    } else {
                        ReadTimeManager.reportEntryIfAllowed(type);
                    }
                    Bundle result = new Bundle();
                    result.putString("channel_type", type);
                    return result;
                }
            }
            return null;
        } else if (StringUtils.isEqual(method, "set_launch_timer")) {
            String packageName = extras.getString("packageName");
            AppEventTimer.onLaunchStart(packageName, System.currentTimeMillis());
            return null;
        } else if (StringUtils.isEqual(method, "onPluginActivityPaused")) {
            String packageName = extras.getString("packageName", "");
            String activityName = extras.getString("activityName", "");
            String time = extras.getString("time", "");
            extras.getString("validTime", "");
            PageTag.resetReadCounts();
            ReadTimeManager.resumeFromActivity();


            CoinClockManager.pauseCountdown();

            // The usage record and the event need all three of packageName, time and activityName
            // to be non-empty.
            if (packageName.length() > 0 && time.length() > 0 && activityName.length() > 0) {
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("duration", time);
                String main = extras.getString("main", "");
                if (StringUtils.isNotBlank(main)) {
                    eventMap.put("main", main);
                }
                eventMap.put("process_name", extras.getString("processName"));
                // time is a millisecond string and is divided by 1000 with integer division, e.g.
                // "65500" records 65. A non-numeric time makes Long.parseLong throw
                // NumberFormatException out of call.
                long readTime = Long.parseLong(time) / 1000;
                PowerSavingManager.getInstance().recordAppUsage(packageName, readTime);
                StatisticsReporter.onEvent("on_plugin_activity_paused", packageName, activityName, eventMap);
            }
            // Traffic is reported on every pause, even when the paused event above was skipped.
            StatisticsReporter.reportTraffic();
            return null;
        } else if (StringUtils.isEqual(method, "getTrafficBalance")) {
            int trafficBalance = UserManager.getInstance().getTrafficBalance();
            Bundle result = new Bundle();
            result.putInt("traffic_balance", trafficBalance);
            return result;
        } else if (StringUtils.isEqual(method, "getMonthTrafficCharge")) {
            int monthTrafficCharge = UserManager.getInstance().getMonthTrafficCharge();
            Bundle result = new Bundle();
            result.putInt("month_traffic_charge", monthTrafficCharge);
            return result;
        } else if (StringUtils.isEqual(method, "getUserType")) {
            Bundle result = new Bundle();
            LogUtil.logMessage("====getUserType====", UserManager.getInstance().getUserType());
            result.putString("user_type", UserManager.getInstance().getUserType());
            return result;
        } else if (StringUtils.isEqual(method, "statistics")) {
            RedPacketManager mRedPacketManager = RedPacketManager.getInstance();
            long leftTime = mRedPacketManager.getLeftTime();
            String isLogin = UserManager.getInstance().isLogin() + "";
            RedPacket redPacket = mRedPacketManager.getFinishedPacket();
            String status;
            if (leftTime == 0) {
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("from", "floating_button");
                StatisticsReporter.onLabelEvent("page_show", "redpacket_home", eventMap);

                if (redPacket != null && "novice".equals(redPacket.getType())) {
                    status = "newbie_red_packet";
                } else {
                    status = "daily_red_packet";
                }
            } else {
                if (leftTime < 0) {
                    status = "normal";
                } else {
                    status = "in_progress";
                }
            }
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("status", status);
            eventMap.put("has_login", isLogin);
            StatisticsReporter.onLabelEvent("floating_button_click", null, eventMap);
            return null;
        }
        //微信免费流量
        else if (StringUtils.isEqual(method, "wx_free_flow_statistics")) {
            String action = extras.getString("action");
            switch (action) {
                case "wx_introduction_finish_popup_show":
                    StatisticsReporter.onLabelEvent("wx_introduction_finish_popup_show", null, null);
                    break;
                case "wx_popup_click":
                    String label = extras.getString("label");
                    String from = extras.getString("from");
                    Map<String, String> eventMap = new HashMap<>();
                    eventMap.put("from", from);
                    StatisticsReporter.onLabelEvent("snack_bar_click", label, eventMap);
                    break;
            }
            return null;
        }
        else if (StringUtils.isEqual(method, "on_free_flow_wx_notification_show")) {
            StatisticsReporter.onLabelEvent("on_free_flow_wx_notification_show", null, null);
            return null;
        }
        //插件崩溃上报
        else if (StringUtils.isEqual(method, "plugin_crash_report")) {
            try {
                String packageName = extras.getString("packageName");
                String exceptionClassName = extras.getString("exceptionClassName");
                String exceptionMessage = extras.getString("exceptionMessage");
                String processName = extras.getString("processName");
                StatisticsReporter.reportPluginCrash(packageName, exceptionClassName, exceptionMessage, processName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (StringUtils.isEqual(method, "onWXLogoutNotification")) {
            try {
                String packageName = extras.getString("packageName");
                StatisticsReporter.onEvent("wx_logout_notification", packageName, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //插件端自定义参数上报
        else if (StringUtils.isEqual(method, "plugin_core_report")) {
            try {
                String packageName = extras.getString("package_name");
                Map<String, String> eventMap = new HashMap<>();
                for (String key : extras.keySet()) {
                    eventMap.put(key, extras.getString(key));
                }
                StatisticsReporter.onCoreEvent("core_report", packageName, "", eventMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //从宿主获取用户手机号
        else if (StringUtils.isEqual(method, "getAccountPhoneNum")) {
            String phoneNum = UserManager.getInstance().getPhoneNum();
            if (UserManager.getInstance().getMonthTrafficCharge() > 0
                    && UserManager.getInstance().getTrafficBalance() > 0) {
                Bundle result = new Bundle();
                result.putString("userPhone", phoneNum);
                return result;
            } else {
                Bundle result = new Bundle();
                result.putString("userPhone", "");
                return result;
            }
        }
        //宿主是否存活的判断
        else if (StringUtils.isEqual(method, "is_alive")) {
            Bundle result = new Bundle();
            String deviceId = GlobalConfig.getInstance().getDeviceId();
            Boolean isUnderProxy = extras.getBoolean("underProxy", false);
            result.putString("device_id", deviceId);
            Boolean isWifi = NetworkUtils.isWifiConnected(getContext());
            result.putBoolean("wifi", isWifi);
            StatisticsReporter.reportAlive("c.l.a", isWifi.toString(), deviceId, isUnderProxy.toString());
            return result;
        }
        //后台进行的SP统一管理
        else if (StringUtils.isEqual(method, "getSharedPreference")) {
            String fileName = extras.getString("file_name");
            String keyName = extras.getString("key_name");
            String type = extras.getString("value_type");
            if (TextUtils.equals(type, "boolean")) {
                boolean defaultValue = extras.getBoolean("defaultValue", false);
                boolean result = SharedPrefs.getBoolean2(fileName, keyName, defaultValue);
                Bundle resultBundle = new Bundle();
                resultBundle.putBoolean("response_value", result);
                LogUtil.logMessage("getSharedPreference", keyName + ":::::" + result);
                return resultBundle;
            } else if (TextUtils.equals(type, "string")) {
                String defaultValue = extras.getString("defaultValue", "");
                String result = SharedPrefs.getString2(fileName, keyName, defaultValue);

                Bundle resultBundle = new Bundle();
                resultBundle.putString("response_value", result);
                LogUtil.logMessage("getSharedPreference", keyName + ":::::" + result);
                return resultBundle;
            } else if (TextUtils.equals(type, "long")) {
                long defaultValue = extras.getLong("defaultValue", 0);
                long result = SharedPrefs.getLong2(fileName, keyName, defaultValue);

                Bundle resultBundle = new Bundle();
                resultBundle.putLong("response_value", result);
                LogUtil.logMessage("getSharedPreference", keyName + ":::::" + result);
                return resultBundle;
            } else if (TextUtils.equals(type, "float")) {
                float defaultValue = extras.getFloat("defaultValue", 0);
                float result = SharedPrefs.getFloat2(fileName, keyName, defaultValue);
                Bundle resultBundle = new Bundle();
                resultBundle.putFloat("response_value", result);
                LogUtil.logMessage("getSharedPreference", keyName + ":::::" + result);
                return resultBundle;
            } else if (TextUtils.equals(type, "int")) {
                int defaultValue = extras.getInt("defaultValue", 0);
                int result = SharedPrefs.getInt2(fileName, keyName, defaultValue);
                Bundle resultBundle = new Bundle();
                resultBundle.putInt("response_value", result);
                LogUtil.logMessage("getSharedPreference", keyName + ":::::" + result);
                return resultBundle;
            }

            return null;
        } else if (StringUtils.isEqual(method, "saveSharedPreference")) {
            String fileName = extras.getString("file_name");
            String keyName = extras.getString("key_name");
            String type = extras.getString("value_type");
            if (TextUtils.equals(type, "boolean")) {
                boolean requestValue = extras.getBoolean("request_value");
                SharedPrefs.putBoolean(fileName, keyName, requestValue);
            } else if (TextUtils.equals(type, "string")) {
                String requestValue = extras.getString("request_value");
                SharedPrefs.putString(fileName, keyName, requestValue);
            } else if (TextUtils.equals(type, "long")) {
                long requestValue = extras.getLong("request_value");
                SharedPrefs.putLong(fileName, keyName, requestValue);
            } else if (TextUtils.equals(type, "float")) {
                float requestValue = extras.getFloat("request_value");
                SharedPrefs.putFloat(fileName, keyName, requestValue);
            } else if (TextUtils.equals(type, "int")) {
                int requestValue = extras.getInt("request_value");
                SharedPrefs.putInt(fileName, keyName, requestValue);
            }
            return null;
        } else if (StringUtils.isEqual(method, "removeSharedPreference")) {
            SharedPrefs.remove(extras.getString("file_name"), extras.getString("key_name"));
            return null;
        }
        //获取流量值
        else if (StringUtils.isEqual(method, "getTrafficTotal")) {
            long items = PluginTrafficStats.getPluginTrafficKb("com.tencent.mm");
            Bundle result = new Bundle();
            result.putLong("getTrafficTotal", items);
            return result;
        } else if (StringUtils.isEqual(method, "check_tg")) {
            Bundle result = new Bundle();
            String packageName = extras.getString("packageName", "");
            if (AdPluginNotifier.hasRecord(packageName)) {
                result.putInt("tg_index", AdPluginNotifier.getRecordId(packageName));
            }
            result.putInt("default_index", AdPluginNotifier.getUnsetIndex());
            return result;
        }
        //获取bugly用户信息
        else if (StringUtils.isEqual(method, "bugly_get_user_info")) {
            Bundle bundle = new Bundle();
            bundle.putString("bugly_get_user_info", UserManager.getInstance().getUid() + "|" + GlobalConfig.getInstance().getDeviceId());
            return bundle;
        }
        //获取插件端运行情况日志
        else if (StringUtils.isEqual(method, "txt_info")) {
            String txtInfo = extras.getString("txt_info", "");
            PowerSavingMonitor.appendTxtInfo(txtInfo);
            return null;
        }
        else if (StringUtils.isEqual(method, "senderStatus")) {
            Bundle bundle = new Bundle();
            int status = DeviceUtils.getSenderStatus();
            bundle.putInt("status", status);
            return bundle;
        }
        // 判断特殊安装列表
        else if (StringUtils.isEqual(method, "get_special_install_array")) {
            Bundle result = new Bundle();
            String[] packageNames = AdPluginNotifier.getInstalledPackages();
            result.putStringArray("packageNames", packageNames);
            return result;
        }
        //获取拦截feed的activity列表
        else if (StringUtils.isEqual(method, "get_feed_back_activities")) {
            Bundle result = new Bundle();
            ArrayList<String> feedBackActivities = FeedHelper.getFeedInterceptActivities();
            result.putStringArrayList("activities", feedBackActivities);
            return result;
        }
        //feed点击是否需要保活
        else if (StringUtils.isEqual(method, "method_feed_click_need_alive")) {
            Bundle result = new Bundle();
            if (extras != null) {
                String packageName = extras.getString("package_name");
                if ("activate".equals(FeedHelper.lastFeedType)) {
                    List<String> dataList = DynamicFeedLoader.getInstance().getFeedNotInterceptPackageNames();
                    boolean feedNotInterceptApp = dataList != null && dataList.size() > 0 && dataList.contains(packageName) && FeedHelper.feedLaunched;
                    if (!feedNotInterceptApp) {
                        boolean needAlive = AliveHelper.needAlive(packageName);
                        result.putBoolean("need_alive", needAlive);
                    }
                }
            }
            return result;
        } else if (StringUtils.isEqual(method, "method_extract_packet")) {
            RedPacketManager redPacketManager = RedPacketManager.getInstance();
            RedPacket redPacket = redPacketManager.getFinishedPacket();
            if (redPacket == null) {
                redPacketManager.reloadPacketList();
                Intent intent = new Intent("extract_redpacket_for_result");
                intent.putExtra("succeed", false);
                AppBoxApplication.getHostContext().sendBroadcast(intent);
                return null;
            }
            // Id and array are taken before the request; the callback also reads guide and rank
            // from this same packet object.
            final String packetId = redPacket.getPacketId();
            final String redPacket_array = redPacket.redPacket_array;
            redPacketManager.openRedPacket(packetId, new RedPacketManager.OpenPacketCallback() {
                // Sends every reward field in the broadcast, plus whether the guide view should
                // show.
                @Override public void onSucceed(double money, String desc, long extract_crit, long extract_flash_coin, int extract_diamond, int yomob, long cash_flash_coin, boolean firstBlood) {
                    Intent intent = new Intent("extract_redpacket_for_result");
                    intent.putExtra("succeed", true);
                    intent.putExtra("money", money);
                    intent.putExtra("desc", desc);
                    intent.putExtra("extract_crit", extract_crit);
                    intent.putExtra("extract_flash_coin", extract_flash_coin);
                    intent.putExtra("extract_diamond", extract_diamond);
                    intent.putExtra("yomob", yomob);
                    intent.putExtra("guide", redPacket.guide);
                    intent.putExtra("cash_flash_coin", cash_flash_coin);
                    intent.putExtra("redPacket_array", redPacket_array);
                    // The guide flag defaults to true and is set to false after this broadcast, so
                    // show_guide_view is true only for the first successful opening recorded in
                    // that preference file.
                    intent.putExtra("show_guide_view", SharedPrefs.getBoolean2("file_user_data", "show_get_redpacket_guide_view", true));
                    intent.putExtra("rank", redPacket.getRank());
                    AppBoxApplication.getHostContext().sendBroadcast(intent);
                    SharedPrefs.putBoolean("file_user_data", "show_get_redpacket_guide_view", false);
                }

                // Sends the failure broadcast and shows the server's error text in a short toast.
                @Override public void onFailed(String errorInfo) {
                    Intent intent = new Intent("extract_redpacket_for_result");
                    intent.putExtra("succeed", false);
                    AppBoxApplication.getHostContext().sendBroadcast(intent);
                    ToastUtils.showToast(getContext(), errorInfo, Toast.LENGTH_SHORT);
                }
            });
        }  //获取红包id,可否打开
        else if (StringUtils.isEqual(method, "method_get_redpacket_enable")) {
            RedPacketManager redPacketManager = RedPacketManager.getInstance();
            RedPacket redPacket = redPacketManager.getInitialPacket();
            Bundle result = new Bundle();
            if (redPacket != null) {
                result.putString("redPacket_id", redPacket.getPacketId());
                result.putString("redPacket_type", redPacket.getType());
            } else {
                boolean isLogin = UserManager.getInstance().isLogin();
                result.putBoolean("isLogin", isLogin);
            }
            return result;
        }
        //统计红包任务
        else if (StringUtils.isEqual(method, "method_stat_redpacket_tast")) {
            String redPacket_id = extras.getString("redPacket_id");
            RedPacketManager.getInstance().completeTask(redPacket_id, null);
            StatisticsReporter.onLabelEvent("start_receive_redPacket_from_plugin", null, null);
            return null;
        } else if (StringUtils.isEqual(method, "method_open_yomonb")) {
            String from = extras == null ? "null" : extras.getString("from");
            AdManager.logMessage(from);
            return null;
        } else if (StringUtils.isEqual(method, "method_update_float_btn_position")) {
            RedPacketState.readCountThreshold = extras.getInt("x_pos", -1);
            RedPacketState.rewardLevelThreshold = extras.getInt("y_pos", -1);
            return null;
        } else if (StringUtils.isEqual(method, "method_get_float_btn_position")) {
            Bundle result = new Bundle();
            result.putInt("x_pos", RedPacketState.readCountThreshold);
            result.putInt("y_pos", RedPacketState.rewardLevelThreshold);
            result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
            return result;
        }
        //记录阅读时间浮窗的位置
        else if (StringUtils.isEqual(method, "method_update_read_float_position")) {
            String pos = extras.getInt("x_pos", -1) + "@" + extras.getInt("y_pos", -1);
            SharedPrefs.putString("file_user_data", "read_float_postion", pos);
            return null;
        } else if (StringUtils.isEqual(method, "method_update_read_float_plugin_position")) {
            String pos = extras.getInt("x_pos", -1) + "@" + extras.getInt("y_pos", -1);
            SharedPrefs.putString("file_user_data", "read_float_plugin_position", pos);
            return null;
        } else if (StringUtils.isEqual(method, "method_update_read_float_plugin_position_for_land")) {
            String pos = extras.getInt("x_pos", -1) + "@" + extras.getInt("y_pos", -1);
            SharedPrefs.putString("file_user_data", "read_float_plugin_position_for_land", pos);
            return null;
        }
        //取出阅读时间浮窗的位置
        else if (StringUtils.isEqual(method, "method_get_read_float_position")) {
            Bundle result = new Bundle();
            String pos = SharedPrefs.getString2("file_user_data", "read_float_postion", "-1@-1");
            String[] s = pos.split("@");
            int x_pos = Integer.parseInt(s[0]);
            int y_pos = Integer.parseInt(s[1]);
            result.putInt("x_pos", x_pos);
            result.putInt("y_pos", y_pos);
            return result;
        } else if (StringUtils.isEqual(method, "method_get_read_float_plugin_position")) {
            Bundle result = new Bundle();
            String pos = SharedPrefs.getString2("file_user_data", "read_float_plugin_position", "-1@-1");
            String[] s = pos.split("@");
            int x_pos = Integer.parseInt(s[0]);
            int y_pos = Integer.parseInt(s[1]);
            result.putInt("x_pos", x_pos);
            result.putInt("y_pos", y_pos);
            return result;
        } else if (StringUtils.isEqual(method, "method_get_read_float_plugin_position_for_land")) {
            Bundle result = new Bundle();
            String pos = SharedPrefs.getString2("file_user_data", "read_float_plugin_position_for_land", "-1@-1");
            String[] s = pos.split("@");
            int x_pos = Integer.parseInt(s[0]);
            int y_pos = Integer.parseInt(s[1]);
            result.putInt("x_pos", x_pos);
            result.putInt("y_pos", y_pos);
            return result;
        }
        //是否禁用配置
        else if (StringUtils.isEqual(method, "SpecialApkHelper_forbid")) {
            Bundle result = new Bundle();
            result.putBoolean("forbid", AdPluginNotifier.useFlag);
            return result;
        }
        //获取渠道名称
        else if (StringUtils.isEqual(method, "method_get_host_channel_name")) {
            Bundle result = new Bundle();
            result.putString("channel", GlobalConfig.getInstance().getChannelName());
            return result;
        }
        //判断插件是否为任务
        else if (StringUtils.isEqual(method, "method_plugin_active_task_check")) {
            if (extras != null) {
                String packageName = extras.getString("packageName");
                Bundle result = new Bundle();
                boolean enable = TaskManager.getInstance().isPackageInTaskMaps(packageName);
                result.putBoolean("task_enable", enable);
                return result;
            }
        }
        //拿到当前的红包对象
        else if (StringUtils.isEqual(method, "get_current_red_packets")) {
            RedPacketManager redPacketManager = RedPacketManager.getInstance();
            RedPacket redPacket = redPacketManager.getCurrentPacket();
            Bundle result = new Bundle();
            result.putSerializable("redpacket", redPacket);
            return result;
        }
        //插件内部自定义统计上报
        else if (StringUtils.isEqual(method, "box_tracker_cross_process")) {
            // One iterator serves whichever case runs; it is created before the switch, and each
            // case goes through it once.
            Iterator<String> iterator = extras.keySet().iterator();
            boolean needTdUpload = extras.getBoolean("need_td_upload", true);
            // TCAgent uploads are sampled: they happen only when need_td_upload is true and
            // Math.random() is below this proportion. For example, 0.25 sends about a quarter of
            // events, the default 1 sends all, and 0 sends none.
            double tdUploadProportion = extras.getDouble("td_upload_proportion", 1);
            String coefficient = extras.getString("coefficient");

            String type = extras.getString("type");
            switch (type) {
                case "onEvent":
                    Map<String, String> eventMap = new HashMap<>();
                    String eventName = extras.getString("event_name");
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!TextUtils.equals(key, "event_name")) {
                            eventMap.put(key, extras.getString(key));
                        }
                    }

                    // When an event carries both a click source and a plugin package other than
                    // the host, that source is kept for the package, so a later pagePause for the
                    // same package can attach it as local_click_from.
                    if (eventMap.containsKey("local_click_from") && eventMap.containsKey("plugin_package_name")) {
                        String packageName = eventMap.get("plugin_package_name");
                        if (!TextUtils.equals("c.l.a", packageName)) {
                            EventTracker.setPluginSource(packageName, eventMap.get("local_click_from"));
                        }
                    }

                    // These host fields are put after the copy, so they replace any plugin values
                    // with the same keys.
                    eventMap.put("is_travel", UserManager.getInstance().getTravelStatus());
                    eventMap.put("user_id", UserManager.getInstance().getUserId());
                    eventMap.put("gender", UserManager.getInstance().getGender());
                    eventMap.put("time_p", "" + EventTracker.getElapsedTime());

                    BoxTracker.onEvent(eventName, eventMap);
                    if (needTdUpload && Math.random() < tdUploadProportion) {
                        Map<String, String> eventMapForTd = new HashMap<>();
                        eventMapForTd.putAll(eventMap);

                        // For ad slot events, uuid and unitId are removed only from the sampled
                        // copy; BoxTracker already received the full map.
                        if (AdSlotChecker.getInstance().isAdSlot(eventName)) {
                            eventMapForTd.remove("uuid");
                            eventMapForTd.remove("unitId");
                        }

                        TCAgent.onEvent(AppBoxApplication.getHostContext(), eventName, coefficient, new HashMap(eventMapForTd));
                    }
                    break;
                // Same handling as onEvent, without the click-source memory or the ad slot
                // filtering; the sampled upload uses the full map.
                case "onCoreEvent":
                    Map<String, String> coreEventMap = new HashMap<>();
                    String coreEventName = extras.getString("event_name");
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!TextUtils.equals(key, "event_name")) {
                            coreEventMap.put(key, extras.getString(key));
                        }
                    }

                    coreEventMap.put("is_travel", UserManager.getInstance().getTravelStatus());
                    coreEventMap.put("user_id", UserManager.getInstance().getUserId());
                    coreEventMap.put("gender", UserManager.getInstance().getGender());
                    coreEventMap.put("time_p", "" + EventTracker.getElapsedTime());

                    BoxTracker.onEvent(coreEventName, coreEventMap);

                    if (needTdUpload && Math.random() < tdUploadProportion) {
                        TCAgent.onEvent(AppBoxApplication.getHostContext(), coreEventName, coefficient, new HashMap(coreEventMap));
                    }
                    break;

                case "pagePause":
                    Map<String, String> pagePauseMap = new HashMap<>();
                    String pagePauseId = extras.getString("pageId");
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!TextUtils.equals(key, "pageId")) {
                            pagePauseMap.put(key, extras.getString(key));
                        }
                    }

                    // For plugin pages, the remembered click source is attached. For packages
                    // other than the host, AdPluginNotifier's record id and channel are added,
                    // along with tg_sta, "true" or "false" for whether the package is installed.
                    if (pagePauseMap.containsKey("plugin_package_name")) {
                        String packageName = pagePauseMap.get("plugin_package_name");
                        pagePauseMap.put("local_click_from", EventTracker.getPluginSource(packageName));
                        if (StringUtils.isNotBlank(packageName) && !TextUtils.equals("c.l.a", packageName)) {
                            pagePauseMap.put("tg_i", "" + AdPluginNotifier.getRecordId(packageName));
                            pagePauseMap.put("tg_id", AdPluginNotifier.getRecordChannel(packageName));
                            pagePauseMap.put("tg_sta", "" + (InstalledPackages.getInstance().getPackageInfo(packageName) != null));
                        }
                    }

                    pagePauseMap.put("is_travel", UserManager.getInstance().getTravelStatus());
                    pagePauseMap.put("user_id", UserManager.getInstance().getUserId());
                    pagePauseMap.put("gender", UserManager.getInstance().getGender());
                    pagePauseMap.put("time_p", "" + EventTracker.getElapsedTime());

                    BoxTracker.onPagePause(pagePauseMap);

                    // Only the p_minapp and p_plugin page ids go to TDHelper and TCAgent page
                    // tracking, and only when the sample passes. pageResume applies the same id
                    // filter.
                    if (needTdUpload && Math.random() < tdUploadProportion) {
                        if (TextUtils.equals(pagePauseId, "p_minapp") || TextUtils.equals(pagePauseId, "p_plugin")) {
                            TDHelper.onActivityPaused(pagePauseId);
                            TCAgent.onPageEnd(AppBoxApplication.getHostContext(), pagePauseId);
                        }
                    }
                    break;
                // Mirror of pagePause without the plugin source and install fields; BoxTracker
                // gets the page id as its own argument.
                case "pageResume":
                    Map<String, String> pageResumeMap = new HashMap<>();
                    String pageResumeId = extras.getString("pageId");
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (!TextUtils.equals(key, "pageId")) {
                            pageResumeMap.put(key, extras.getString(key));
                        }
                    }
                    pageResumeMap.put("is_travel", UserManager.getInstance().getTravelStatus());
                    pageResumeMap.put("user_id", UserManager.getInstance().getUserId());
                    pageResumeMap.put("gender", UserManager.getInstance().getGender());
                    pageResumeMap.put("time_p", "" + EventTracker.getElapsedTime());

                    BoxTracker.onPageResume(pageResumeId, pageResumeMap);
                    if (needTdUpload && Math.random() < tdUploadProportion) {
                        if (TextUtils.equals(pageResumeId, "p_minapp") || TextUtils.equals(pageResumeId, "p_plugin")) {
                            TDHelper.onActivityResumed(pageResumeId);
                            TCAgent.onPageStart(AppBoxApplication.getHostContext(), pageResumeId);
                        }
                    }
                    break;
            }
        } else if (StringUtils.isEqual(method, "is_login")) {
            boolean result = UserManager.getInstance().isLogin();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_login", result);
            return bundle;
        }
        //获取阅读信息
        else if (StringUtils.isEqual(method, "method_read_time_status")) {
            Bundle result = new Bundle();
            long readMaxTime = RewardManager.getTotalTime();
            long readLeftTime = RewardManager.getRemainingTime();
            String coin_num = RewardManager.getLastEvent();
            boolean ifneednotifydialog = RewardManager.isPending();
            result.putLong("read_max_time", readMaxTime);
            result.putLong("read_left_time", readLeftTime);
            result.putString("coin_num", coin_num);
            result.putBoolean("ifneedshow_reward", ifneednotifydialog);
            result.putString("readTimePlan", UserManager.getInstance().readTimePlan);
            result.putInt("read_count", RewardManager.readCount);
            result.putInt("total_count", RewardManager.totalCount);
            result.putString("rewardTopText", RewardManager.getRewardSign());
            result.putString("rewardBottomText", RewardManager.getExtraInfo());
            result.putString("rewardButtonText", RewardManager.getRewardTag());
            result.putInt("video_flash", RewardManager.getReadStatus());
            result.putInt("reward_flash", RewardManager.getRedPacketCount());
            result.putInt("reward_count", RewardManager.takeClickCountB());
            result.putInt("reward_num", RewardManager.takeClickCount());
            result.putBoolean("need_click", RewardManager.isShowReward());
            result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
            return result;
        }
        //插件获取阅读信息
        else if (StringUtils.isEqual(method, "method_read_time_status_for_plugin")) {
            try {
                Bundle result = new Bundle();
                if ("a".equals(AppConfigManager.appWallShow)) {
                    String packageName = extras.getString("packageName");
                    ReadTimeManager.ReadTimeInfo pluginReadData = ReadTimeManager.getInstance().getReadData(packageName);
                    result.putLong("read_max_time", pluginReadData.getMaxTime());
                    result.putLong("read_left_time", pluginReadData.getRemainingTime());
                    result.putInt("coin_num", pluginReadData.takeRewardFlag());
                    result.putBoolean("ifneedshow_reward", pluginReadData.takeToastFlag());
                    result.putString("readTimePlan", UserManager.getInstance().readTimePlan);
                    result.putInt("read_count", pluginReadData.readCount);
                    result.putInt("total_count", pluginReadData.totalCount);
                    result.putString("status", pluginReadData.status);
                    result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
                    result.putString("app_wall_show", AppConfigManager.appWallShow);
                    // show_novice is present, set to 1, only for new users; otherwise the key is
                    // absent.
                    if (AppConfig2.isNewbie()){
                        result.putInt("show_novice",1);
                    }
                } else {
                    result.putLong("read_max_time", ReadTimeManager.readTimeLimit);
                    result.putLong("read_left_time", ReadTimeManager.remainingReadTime);
                    // In this mode read_count and total_count are ReadTimeManager.startPosition
                    // and endPosition.
                    result.putInt("read_count", ReadTimeManager.startPosition);
                    result.putInt("total_count", ReadTimeManager.endPosition);
                    result.putString("coin_num", ReadTimeManager.currentReadSource);
                    result.putBoolean("need_click", ReadTimeManager.isReadTimeEnabled());
                    result.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
                    result.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
                    result.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
                    result.putInt("video_flash", ReadTimeManager.getRewardCount());
                    result.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
                    result.putInt("reward_count", ReadTimeManager.takePendingClickCount());
                    result.putInt("reward_num", ReadTimeManager.takePendingShowCount());
                    result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
                    result.putBoolean("ifneedshow_reward", ReadTimeManager.consumeRewardFlag());
                    result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
                    result.putString("app_wall_show", AppConfigManager.appWallShow);
                    if (AppConfig2.isNewbie()){
                        result.putInt("show_novice",1);
                    }
                }
                return result;
            }catch (Exception e){
                return null;
            }
        }
        //获取红包游戏阅读计时信息
        else if (StringUtils.isEqual(method, "method_red_packet_game_status")) {
            Bundle result = new Bundle();
            long readMaxTime = RewardSessionManager.maxTime;
            long readLeftTime = RewardSessionManager.remainingTime;
            int redCount = RewardSessionManager.readCount;
            int totalCount = RewardSessionManager.totalCount;
            int coin_num = RewardSessionManager.rewardCoin;
            boolean ifneednotifydialog = RewardSessionManager.isCooldown();
            result.putLong("read_max_time", readMaxTime);
            result.putLong("read_left_time", readLeftTime);
            result.putInt("read_count", redCount);
            result.putInt("total_count", totalCount);
            result.putInt("coin_num", coin_num);
            result.putBoolean("ifneedshow_reward", ifneednotifydialog);
            result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
            String isgame = readMaxTime + "  " + readLeftTime + "  " + redCount + "  " + totalCount;
            LogUtil.logMessage("is_red_packet_game", isgame);
            return result;
        }
        //获取游戏计时
        else if (StringUtils.isEqual(method, "method_game_read_status")) {
            Bundle result = new Bundle();
            result.putLong("read_max_time", ReadTimeManager.readTimeLimit);
            result.putLong("read_left_time", ReadTimeManager.remainingReadTime);
            result.putInt("read_count", ReadTimeManager.startPosition);
            result.putInt("total_count", ReadTimeManager.endPosition);
            result.putString("coin_num", ReadTimeManager.currentReadSource);
            result.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
            result.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
            result.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
            result.putInt("video_flash", ReadTimeManager.getRewardCount());
            result.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
            result.putInt("reward_count", ReadTimeManager.takePendingClickCount());
            result.putInt("reward_num", ReadTimeManager.takePendingShowCount());
            result.putBoolean("need_click", ReadTimeManager.isReadTimeEnabled());
            result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
            result.putBoolean("ifneedshow_reward", ReadTimeManager.consumeRewardFlag());
            return result;
        }
        else if (StringUtils.isEqual(method, "method_small_read_status")) {
            Bundle result = new Bundle();
            result.putLong("read_max_time", ReadTimeManager.readTimeLimit);
            result.putLong("read_left_time", ReadTimeManager.remainingReadTime);
            result.putInt("read_count", ReadTimeManager.startPosition);
            result.putInt("total_count", ReadTimeManager.endPosition);
            result.putString("coin_num", ReadTimeManager.currentReadSource);
            result.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
            result.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
            result.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
            result.putInt("video_flash", ReadTimeManager.getRewardCount());
            result.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
            result.putInt("reward_count", ReadTimeManager.takePendingClickCount());
            result.putBoolean("need_click", ReadTimeManager.isReadTimeEnabled());
            result.putInt("reward_num", ReadTimeManager.takePendingShowCount());
            result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
            result.putBoolean("ifneedshow_reward", ReadTimeManager.consumeRewardFlag());
            return result;
        }
        else if (StringUtils.isEqual(method, "method_app_wall_read_status")) {
            Bundle result = new Bundle();
            result.putLong("read_max_time", ReadTimeManager.readTimeLimit);
            result.putLong("read_left_time", ReadTimeManager.remainingReadTime);
            result.putInt("read_count", ReadTimeManager.startPosition);
            result.putInt("total_count", ReadTimeManager.endPosition);
            result.putString("coin_num", ReadTimeManager.currentReadSource);
            result.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
            result.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
            result.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
            result.putInt("video_flash", ReadTimeManager.getRewardCount());
            result.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
            result.putInt("reward_count", ReadTimeManager.takePendingClickCount());
            result.putBoolean("need_click", ReadTimeManager.isReadTimeEnabled());
            result.putInt("reward_num", ReadTimeManager.takePendingShowCount());
            result.putString("app_wall_show", AppConfigManager.appWallShow);
            result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
            result.putBoolean("ifneedshow_reward", ReadTimeManager.consumeRewardFlag());
            return result;
        } else if (StringUtils.isEqual(method, "method_red_news_read_status")) {
            Bundle result = new Bundle();
            result.putLong("read_max_time", ReadTimeManager.readTimeLimit);
            result.putLong("read_left_time", ReadTimeManager.remainingReadTime);
            result.putInt("read_count", ReadTimeManager.startPosition);
            result.putInt("total_count", ReadTimeManager.endPosition);
            result.putString("coin_num", ReadTimeManager.currentReadSource);
            result.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
            result.putBoolean("need_click", ReadTimeManager.isReadTimeEnabled());
            result.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
            result.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
            result.putInt("video_flash", ReadTimeManager.getRewardCount());
            result.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
            result.putInt("reward_count", ReadTimeManager.takePendingClickCount());
            result.putInt("reward_num", ReadTimeManager.takePendingShowCount());
            result.putBoolean("showDailyRedpacket", AppConfigManager.shouldHideRedPacket());
            result.putBoolean("ifneedshow_reward", ReadTimeManager.consumeRewardFlag());
            return result;
        } else if (StringUtils.isEqual(method, "method_need_add_read_time_float_view")) {
            Bundle result = new Bundle();
            boolean isLite = false;
            if (extras != null)
            {
                isLite = extras.getBoolean("is_lite_mall_page");
                extras.getString("packageName");
            }
            boolean isLogin = UserManager.getInstance().isLogin();
            String isgrmf1 = RewardSessionManager.started + "   ";
            LogUtil.logMessage("is_red_packet_game1111111", isgrmf1);
            //需要展示轻量购物的阅读布局
            if (isLogin && isLite) {
                result.putBoolean("need_add_readTime_floatView", true);
                result.putInt("read_count", GygState.readCount);
                result.putInt("total_count", GygState.totalCount);
                result.putBoolean("is_red_packet_game", false);
                return result;
            }
            return result;
        } else if (StringUtils.isEqual(method, "method_init_read_float_window")) {
            boolean isLogin = UserManager.getInstance().isLogin();
            if (!isLogin) {
                return null;
            }
            Bundle bundle = extras;
            String type = bundle.getString("channel_type");
            String packageName = bundle.getString("package_name");
            return PageTag.buildRewardBundle(type, packageName);
        } else if (StringUtils.isEqual(method, "method_update_read_float_window")) {
            boolean isLogin = UserManager.getInstance().isLogin();
            if (!isLogin) {
                return null;
            }
            Bundle bundle = extras;
            String type = bundle.getString("channel_type");
            String packageName = bundle.getString("package_name");
            return PageTag.buildRewardDetailBundle(type, packageName);
        } else if (StringUtils.isEqual(method, "method_show_plugin_box")) {
            Bundle result = new Bundle();
            result.putInt("currentStamp", RewardVideoManager2.getInstance().rewardCount);
            result.putString("status", RewardVideoManager2.getInstance().rewardStatus);
            result.putBoolean("isShow", RewardVideoManager2.getInstance().hasReward);
            result.putBoolean("isLogin", UserManager.getInstance().isLogin());
            return result;
        } else if (StringUtils.isEqual(method, "method_set_plugin_box_status")) {
            RewardVideoManager2.getInstance().hasReward = false;
            return null;
        } else if (StringUtils.isEqual(method, "method_open_read_income_activty")) {
            Bundle bundle = extras;
            String type = bundle.getString("channel_type");
            if (!TextUtils.isEmpty(type)
                    && !"feed_flow".equals(type)) {
                if ("gyg_list".equals(type)){
                    return null;
                }else if ("gyg_info".equals(type)){
                    X5GameIncomeActivity.startWebViewActivity(getContext(),GygState.getRewardDesc());
                }
                else {
                    X5GameIncomeActivity.startWebViewActivity(getContext(),ReadTimeManager.getLastRewardSource());
                }
            } else {
                Intent intent = new Intent(getContext(),
                        AppBoxReadInComeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext()
                        .startActivity(intent);
            }
            return null;
        } else if (StringUtils.isEqual(method, "method_open_x5_income_activty")){
            String firstString = RewardSessionManager.balanceUrl;

            X5GameIncomeActivity.startWebViewActivity(getContext(), firstString, new X5WebViewActivity.StartPreCall() {
                @Override
                public void callIntent(Intent intent) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            });

            return null;
        } else if (StringUtils.isEqual(method, "method_open_plugin_income_activty")){
            Intent intent = new Intent(getContext(),
                    AppBoxPluginReadInComeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext()
                    .startActivity(intent);

            HashMap<String, String> tdParams = new HashMap<>();
            EventTracker.onEvent("u_click_navi_circle", tdParams);
            return null;
        }else if (StringUtils.isEqual(method, "method_show_video_dialog")) {
            int videoFlash = extras.getInt("video_flash");
            String pkg = extras.getString("package");
            // getString with a default returns "feed_flow" both when the key is missing and when
            // it holds null, so the switches below never see null.
            String channelType = extras.getString("channel_type", "feed_flow");
            boolean isLandscape = extras.getBoolean("isLandscape",false);
            String type = extras.getString("type");
            LogUtil.logMessage("watchVideoRewardNew", videoFlash + "");
            if ("plugin".equals(pkg)) {
                // Type "new" uses the first table and any other type the second, so the starting
                // 126 is always replaced. With "new", many channels take a landscape id when
                // isLandscape is set, e.g. "tv" gives 176 in landscape and 175 otherwise, and
                // unknown channels get 172. In the second table unknown channels get 126.
                int slotId = 126;
                if (Objects.equals(type, "new")){
                    switch (channelType) {
                        case "feed_flow":
                            slotId = 177;
                            break;
                        case "youku_video":
                            slotId = isLandscape?192:191;
                            break;
                        case "video_group_youku":
                        case "video_group":
                        case "show":
                            slotId = isLandscape?172:171;
                            break;
                        case "novel":
                            slotId = 185;
                            break;
                        case "small_video":
                            slotId = 179;
                            break;
                        case "tv":
                            slotId = isLandscape?176:175;
                            break;
                        case "movie":
                            slotId = isLandscape?174:173;
                            break;
                        case "comic":
                            slotId = 181;
                            break;
                        case "ssgames":
                        case "game_module":
                        case "fishman":
                        case "emperor_legend":
                        case "doudizhu":
                            slotId = isLandscape?170:169;
                            break;
                        case "app_wall":
                        case "app_plugin":
                            slotId = isLandscape ? 184 : 183;
                            break;
                        default:
                            slotId = 172;
                            break;
                    }
                }else {
                    switch (channelType) {
                        case "feed_flow":
                            slotId = 125;
                            break;
                        case "toutiao_news":
                        case "youku_video":
                        case "video_group_youku":
                        case "wyyl":
                        case "video_group":
                        case "comic":
                        case "novel":
                            slotId = 126;
                            break;
                        case "ssgames":
                        case "game_module":
                        case "fishman":
                        case "emperor_legend":
                        case "doudizhu":
                            slotId = 127;
                            break;
                        case "small_video":
                            slotId = 131;
                            break;
                        default:
                            slotId = 126;
                            break;
                    }
                }
                // Groups channels into the ad category string, e.g. youku_video and wyyl both
                // become wyyl, the five game channels become game, and unknown channels become
                // other.
                String category;
                switch (channelType) {
                    case "feed_flow":
                    case "toutiao_news":
                        category = "feed";
                        break;
                    case "youku_video":
                    case "wyyl":
                        category = "wyyl";
                        break;
                    case "video_group":
                    case "video_group_youku":
                        category = "video_group";
                        break;
                    case "small_video":
                        category = "video";
                        break;
                    case "app_wall":
                    case "app_plugin":
                        category = "plugin";
                        break;
                    case "comic":
                        category = "comic";
                        break;
                    case "novel":
                        category = "novel";
                        break;
                    case "ssgames":
                    case "game_module":
                    case "fishman":
                    case "emperor_legend":
                    case "doudizhu":
                        category = "game";
                        break;
                    default:
                        category = "other";
                        break;
                }
                // The listener is the only way results come back. onClose claims the reward,
                // onError restores state, and onReward and pullupRewardedVideoSuccessed do nothing
                // here. The ad is shown over the activity that PageShowRecorder currently records.
                AdLoader.getInstance().loadRewardVideoAd2(slotId, 1, new AdController.RewardListener() {
                    @Override
                    public void onClose(String playBackId, String playScenes) {
                        // Claims the reward for this channel, sending videoFlash and type as
                        // strings.
                        ApiClient.getInstance().api.submitVideoReward(channelType, String.valueOf(videoFlash), type).enqueue(new ResponseCallback() {
                            @Override
                            public void OnSucceed(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // A code of 1 means the reward was granted: data.video_reward
                                    // is shown in a toast and the user is marked for refresh.
                                    // Other codes show nothing, but the state reset below still
                                    // runs.
                                    if (object.optInt("code") == 1) {
                                        int videoReward = object.optJSONObject("data").optInt("video_reward");
                                        FlashToast.showRewardToast(AppBoxApplication.getAppContext(), "您获得" + videoReward + "闪电币");
                                        UserManager.getInstance().setNeedRefresh(true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Clears the reward texts of whichever manager owns the channel,
                                // then restarts its timer: RewardManager for feed_flow, GygState
                                // for the two gyg channels, ReadTimeManager for everything else.
                                // plugin_reward is left untouched.
                                if ("feed_flow".equals(channelType)) {
                                    RewardManager.setExtraInfo("");
                                    RewardManager.setRewardSign("");
                                    RewardManager.setRewardTag("");
                                    RewardManager.openGateOne();
                                } else if ("gyg_list".equals(channelType)||"gyg_info".equals(channelType)) {
                                    GygState.setNextRewardText("");
                                    GygState.setVideoButtonText("");
                                    GygState.setButtonText("");
                                    GygState.enableTimeCheck();
                                } else {
                                    if (!"plugin_reward".equals(channelType)) {
                                        ReadTimeManager.setLastRewardTag("");
                                        ReadTimeManager.setLastRewardDesc("");
                                        ReadTimeManager.setLastRewardTitle("");
                                        ReadTimeManager.onActivityResumed();
                                    }
                                }
                            }

                            // A server failure shows a network error toast and then does the same
                            // reset as success.
                            @Override
                            public void OnFailed(int code, String response) {
                                ToastUtils.showToast(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                                if ("feed_flow".equals(channelType)) {
                                    RewardManager.setExtraInfo("");
                                    RewardManager.setRewardSign("");
                                    RewardManager.setRewardTag("");
                                    RewardManager.openGateOne();
                                } else if ("gyg_list".equals(channelType)||"gyg_info".equals(channelType)) {
                                    GygState.setNextRewardText("");
                                    GygState.setVideoButtonText("");
                                    GygState.setButtonText("");
                                    GygState.enableTimeCheck();
                                } else {
                                    if (!"plugin_reward".equals(channelType)) {
                                        ReadTimeManager.setLastRewardTag("");
                                        ReadTimeManager.setLastRewardDesc("");
                                        ReadTimeManager.setLastRewardTitle("");
                                        ReadTimeManager.onActivityResumed();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onReward(String adSource) {

                    }

                    // An ad failure does a fuller reset than a server failure. The feed path also
                    // clears auto stop and starts a new read session for the host package, and the
                    // default path clears the time limit and reports a new entry for the channel.
                    @Override
                    public void onError(String message) {
                        if ("feed_flow".equals(channelType)) {
                            RewardManager.setExtraInfo("");
                            RewardManager.setRewardSign("");
                            RewardManager.setRewardTag("");
                            RewardManager.resetAutoStop();
                            RewardManager.openGateOne();
                            RewardManager.startReadSession("c.l.a", false);
                        } else if ("gyg_list".equals(channelType)||"gyg_info".equals(channelType)) {
                            GygState.setNextRewardText("");
                            GygState.setVideoButtonText("");
                            GygState.setButtonText("");
                            GygState.enableTimeCheck();
                        } else {
                            if (!"plugin_reward".equals(channelType)) {
                                ReadTimeManager.setLastRewardTag("");
                                ReadTimeManager.setLastRewardDesc("");
                                ReadTimeManager.setLastRewardTitle("");
                                ReadTimeManager.clearTimeLimit();
                                ReadTimeManager.onActivityResumed();
                                ReadTimeManager.reportEntry(channelType);
                            }
                        }
                        ToastUtils.showToast(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void pullupRewardedVideoSuccessed(String adId) {

                    }

                }, PageShowRecorder.getInstance().getCurrentActivity(), new JSONObject().toString(), category,true);
            } else {
                // Without an ad, the reward is claimed directly. Unlike the ad path, plugin_reward
                // also gets the ReadTimeManager reset, and success does not mark the user for
                // refresh.
                ApiClient.getInstance().api.submitVideoReward(channelType, String.valueOf(videoFlash), type).enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("code") == 1) {
                                int videoReward = object.optJSONObject("data").optInt("video_reward");
                                FlashToast.showRewardToast(AppBoxApplication.getAppContext(), "您获得" + videoReward + "闪电币");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("feed_flow".equals(channelType)) {
                            RewardManager.setExtraInfo("");
                            RewardManager.setRewardSign("");
                            RewardManager.setRewardTag("");
                            RewardManager.openGateOne();
                        } else if ("gyg_list".equals(channelType)||"gyg_info".equals(channelType)) {
                            GygState.setNextRewardText("");
                            GygState.setVideoButtonText("");
                            GygState.setButtonText("");
                            GygState.enableTimeCheck();
                        } else {
                            ReadTimeManager.setLastRewardTag("");
                            ReadTimeManager.setLastRewardDesc("");
                            ReadTimeManager.setLastRewardTitle("");
                            ReadTimeManager.onActivityResumed();
                        }
                    }

                    @Override
                    public void OnFailed(int code, String response) {
                        if ("feed_flow".equals(channelType)) {
                            RewardManager.setExtraInfo("");
                            RewardManager.setRewardSign("");
                            RewardManager.setRewardTag("");
                            RewardManager.openGateOne();
                        } else if ("gyg_list".equals(channelType)||"gyg_info".equals(channelType)) {
                            GygState.setNextRewardText("");
                            GygState.setVideoButtonText("");
                            GygState.setButtonText("");
                            GygState.enableTimeCheck();
                        } else {
                            ReadTimeManager.setLastRewardTag("");
                            ReadTimeManager.setLastRewardDesc("");
                            ReadTimeManager.setLastRewardTitle("");
                            ReadTimeManager.onActivityResumed();
                        }
                        // On this path the error toast comes after the reset, not before.
                        ToastUtils.showToast(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                    }
                });
            }
        } else if (StringUtils.isEqual(method, "method_show_reward_video")) {
            int currentStamp = extras.getInt("currentStamp");
            int type = extras.getInt("type");

            if (type == 1) {
                int slotId = extras.getInt("slotId");
                int flag = extras.getInt("flag");
                // The toast appears before the ad loads, whether or not the ad later fails.
                ToastUtils.showToast(AppBoxApplication.getHostContext(), "看完视频可获得1000闪电币奖励哦", Toast.LENGTH_SHORT);
                AdLoader.getInstance().loadRewardVideoAd2(slotId, flag, new AdController.RewardListener() {
                    @Override
                    public void onClose(String playBackId, String playScenes) {

                    }

                    @Override
                    public void onReward(String adSource) {
                        RewardVideoManager2.getInstance().loadRewardWithCallback(currentStamp + "", "1", "1",true);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.showToast(AppBoxApplication.getHostContext(), "视频调起失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void pullupRewardedVideoSuccessed(String adId) {

                    }

                }, PageShowRecorder.getInstance().getCurrentActivity(), new JSONObject().toString(), "box",true);
            } else if (type == 2) {
                RewardVideoManager2.getInstance().loadRewardWithCallback(currentStamp + "", "0", "1", true);
            } else {
                String time = RewardVideoManager2.getInstance().getCurrentStamp();
                RewardVideoManager2.getInstance().loadRewardWithCallback(time, "3", "0", true);
            }
        } else if (StringUtils.isEqual(method, "method_show_plugin_video_dialog")) {
            // Uses the fixed slot 145. When the ad closes, the watch request is sent with the slot
            // id as a string, and on code 1 the server's data.toast text is shown. onReward and
            // onError do nothing.
            AdLoader.getInstance().loadRewardVideoAd2(145L, 1, new AdController.RewardListener() {
                @Override
                public void onClose(String playBackId, String playScenes) {
                    ApiClient.getInstance().api.requestWatchVideo(String.valueOf(145), "app_watch_video").enqueue(new ResponseCallback() {
                        @Override
                        public void OnSucceed(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.optInt("code") == 1) {
                                    JSONObject dataObject = object.optJSONObject("data");
                                    if (dataObject != null) {
                                        String toast = dataObject.optString("toast");
                                        FlashToast.showRewardToast(AppBoxApplication.getAppContext(), toast);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void OnFailed(int code, String message) {
                            ToastUtils.showToast(AppBoxApplication.getHostContext(), "网络异常，请稍后再试", Toast.LENGTH_LONG);
                        }
                    });
                }

                @Override
                public void onReward(String adSource) {

                }

                @Override
                public void onError(String message) {

                }

                @Override
                public void pullupRewardedVideoSuccessed(String adId) {

                }

            }, PageShowRecorder.getInstance().getCurrentActivity(), new JSONObject().toString(), "plugin",true);
        } else if (StringUtils.isEqual(method, "method_without_video")) {
            int rewardFlash = extras.getInt("reward_flash");
            String channelType = extras.getString("channel_type", "feed_flow");
            int type = extras.getInt("type");
            // These three calls undo the locks set by stop_read_timer.
            RewardManager.setGateLocked(false);
            ReadTimeManager.setStopRequested(false);
            GygState.setKeepRunning(false);
            if ("feed_flow".equals(channelType)) {
                RewardManager.setExtraInfo("");
                RewardManager.setRewardSign("");
                RewardManager.setRewardTag("");
                RewardManager.setRedPacketCount(0);
            } else if ("gyg_list".equals(channelType)||"gyg_info".equals(channelType)) {
                GygState.setNextRewardText("");
                GygState.setVideoButtonText("");
                GygState.setButtonText("");
                GygState.setRewardNum(0);
            } else {
                ReadTimeManager.setLastRewardTag("");
                ReadTimeManager.setLastRewardDesc("");
                ReadTimeManager.setLastRewardTitle("");
                ReadTimeManager.setRewardRetryCount(0);
            }
            LogUtil.logMessage("withoutVideoRewardNew", channelType + "  ");
            ApiClient.getInstance().api.requestWithoutVideo(channelType, String.valueOf(rewardFlash)).enqueue(new ResponseCallback() {

                @Override
                public void OnSucceed(String response) {
                    if ("feed_flow".equals(channelType)) {
                        RewardManager.setExtraInfo("");
                        RewardManager.setRewardSign("");
                        RewardManager.setRewardTag("");
                        // With any type other than 1, the texts are cleared but the timer stays
                        // stopped.
                        if (type == 1) {
                            RewardManager.openGateOne();
                        }
                    } else if ("gyg_list".equals(channelType)||"gyg_info".equals(channelType)) {
                        GygState.setNextRewardText("");
                        GygState.setVideoButtonText("");
                        GygState.setButtonText("");
                        if (type == 1) {
                            GygState.enableTimeCheck();
                        }
                    } else {
                        ReadTimeManager.setLastRewardTag("");
                        ReadTimeManager.setLastRewardDesc("");
                        ReadTimeManager.setLastRewardTitle("");
                        if (type == 1) {
                            ReadTimeManager.onActivityResumed();
                        }
                    }
                }

                @Override
                public void OnFailed(int code, String response) {
                    if ("feed_flow".equals(channelType)) {
                        RewardManager.setExtraInfo("");
                        RewardManager.setRewardSign("");
                        RewardManager.setRewardTag("");
                        if (type == 1) {
                            RewardManager.openGateOne();
                        }
                    } else if ("gyg_list".equals(channelType)||"gyg_info".equals(channelType)) {
                        GygState.setNextRewardText("");
                        GygState.setVideoButtonText("");
                        GygState.setButtonText("");
                        if (type == 1) {
                            GygState.enableTimeCheck();
                        }
                    } else {
                        ReadTimeManager.setLastRewardTag("");
                        ReadTimeManager.setLastRewardDesc("");
                        ReadTimeManager.setLastRewardTitle("");
                        if (type == 1) {
                            ReadTimeManager.onActivityResumed();
                        }
                    }
                }
            });
        } else if (StringUtils.isEqual(method, "method_get_circle_data")) {
            Bundle bundle = extras;
            String channelType = bundle.getString("channel_type");
            String packageName = bundle.getString("package_name");
            RedPacketInfo.requestRedPacketInfo(packageName, channelType);

            //计时暂停
            ReadTimeManager.onWindowBlur();
            RewardManager.closeGateTwo();

            ReadTimeManager.resumeFromService();
            GygState.pauseReadTime();
        } else if (StringUtils.isEqual(method, "method_show_circle_data")) {
            if (TextUtils.isEmpty(RedPacketInfo.extractFlashCoin)) {
                return null;
            }
            Bundle bundle = extras;
            String channelType = bundle.getString("channel_type");
            String packageName = bundle.getString("package_name");
            Bundle result = new Bundle();
            // A feed ad is polled only when adStatus is 0 and the caller is not the host package
            // itself.
            if (RedPacketInfo.adStatus == 0&&!"c.l.a".equals(packageName)) {
                AdLoader.getInstance().pollLiquidFeedAd(102L);
            }
            // currentRedCount is stored in the owning manager by channel; a null channel skips
            // this step but still gets a result.
            if (channelType !=null) {
                switch (channelType) {
                    case "feed_flow":
                        RewardManager.pendingReward = RedPacketInfo.currentRedCount;
                        break;
                    case "gyg_info":
                    case "gyg_list":
                        GygState.redCount = RedPacketInfo.currentRedCount;
                        break;
                    default:
                        ReadTimeManager.feedPosition = RedPacketInfo.currentRedCount;
                        break;

                }
            }
            result.putString("top_text", RedPacketInfo.extractFlashCoin);
            result.putString("read_count", RedPacketInfo.readCount);
            result.putInt("can_click_num", RedPacketInfo.currentRedCount);
            result.putInt("need_show_ad", RedPacketInfo.adStatus);
            RedPacketInfo.extractFlashCoin = "";
            return result;
        } else if (StringUtils.isEqual(method, "method_open_novice_activity")) {
            if (!AppConfig2.isNewbie()){
                return null;
            }
            String coin_num = extras.getString("coin_num");
            FlashToast.showColoredToast(getContext(),R.drawable.flash_cion_img_toast,"+" + coin_num + "闪电币","恭喜您～\n闪电币可以直接提现呐，\n在闪电盒子里玩游戏，看资讯，逛商品都能获得奖励");
            HashMap<String,String> params = new HashMap<>();
            params.put("task_name", AppConfig2.guideTasks.get(0).getTaskName());
            params.put("step",String.valueOf(AppConfig2.guideTasks.get(0).getStep()));
            params.put("nextstep",AppConfig2.guideTasks.get(0).getNextStep());
            EventTracker.onEvent("u_show_new_guide",params);
            AppConfig2.advanceGuide();
            return null;
        } else if (StringUtils.isEqual(method, "method_open_litemall_guide_activty")) {
            return null;
        } else if (StringUtils.isEqual(method, "stop_read_timer")) {
            //结束阅读计时器
            RewardManager.closeGateOne();
            RewardManager.setGateLocked(true);
            ReadTimeManager.onActivityPaused();
            ReadTimeManager.setStopRequested(true);
            GygState.disableTimeCheck();
            GygState.setKeepRunning(true);

            return null;
        } else if (StringUtils.isEqual(method, "method_start_read_timer")) {
            //开始阅读计时

            if (extras!=null&&extras.getBoolean("is_lite_mall_page")) {
                GygState.enableTimeCheck();
                return null;
            }
            RewardManager.openGateOne();
            ReadTimeManager.onActivityResumed();
            ReadTimeManager.pauseFromActivity();
            return null;
        } else if (StringUtils.isEqual(method, "method_start_circle_timer")) {
            RewardManager.openGateTwo();
            ReadTimeManager.onWindowFocus();
            ReadTimeManager.pauseFromService();
            GygState.resumeReadTime();

        } else if (StringUtils.isEqual(method, "method_read_reward_timer_restart")) {
            //阅读计时器自动重置
            RewardManager.resetAutoStop();
            return null;
        } else if (StringUtils.isEqual(method, "method_feed_open_need_insert_view")) {
            boolean  feedNotInterceptApp = false;
            if (extras == null){
                return null;
            }else {
                try {
                    String packageName = extras.getString("package_name");
                    Bundle result = new Bundle();
                    //拦截应用保活正在进行中时，不在需要保活
                    if (!AliveHelper.isAliveRunning) {
                        List<String> dataList = DynamicFeedLoader.getInstance().getFeedNotInterceptPackageNames();
                        if (dataList != null && dataList.size() > 0 && dataList.contains(packageName) && FeedHelper.feedLaunched) {
                            feedNotInterceptApp = true;
                        } else {
                            feedNotInterceptApp = false;
                        }

                        if (feedNotInterceptApp && "activate".equals(FeedHelper.lastFeedType)) {
                            boolean needAlive = AliveHelper.needAlive(packageName);
                            if (needAlive) {
                                AliveHelper.isAliveRunning = true;
                                feedNotInterceptApp = false;
                            }
                        }
                    }
                    result.putBoolean("need_insert_view", feedNotInterceptApp);
                    return result;
                }catch (Exception e){
                    return null;
                }
            }
        } else if (StringUtils.isEqual(method, "method_back_to_home_activity")) {
            //退回首页
            Intent t = new Intent();
            t.setComponent(new ComponentName("c.l.a", "c.l.a.views.AppBoxHomeActivity"));
            t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            t.putExtra("isMarketMode", false);
            getContext().startActivity(t);

            return null;
        } else if (StringUtils.isEqual(method, "method_get_comm_params")) {
            //获取公共参数
            Bundle result = new Bundle();
            result.putString("version_name", GlobalConfig.getInstance().getVersionName());
            result.putString("device_id", GlobalConfig.getInstance().getDeviceId());
            result.putString("channel_name", GlobalConfig.getInstance().getChannelName());
            result.putString("device_serial", GlobalConfig.getInstance().getDeviceSerial());
            result.putString("user_id", UserManager.getInstance().getUserId());
            result.putString("yid", UserManager.getInstance().getYid());
            result.putString("Latitude", GlobalConfig.getInstance().latitude);
            result.putString("Longitude", GlobalConfig.getInstance().longitude);

            // wyyl_device_id is added only when the host context exists; otherwise the key is
            // absent.
            if (AppBoxApplication.getHostContext() != null) {
                result.putString("wyyl_device_id", DeviceUtils.getDeviceId(AppBoxApplication.getHostContext()));
            }
            return result;
        } else if (StringUtils.isEqual(method, "method_get_open_mini_app_status")){
            Bundle result = new Bundle();
            result.putBoolean("isOpenMiniApp",WeChatManager.openMiniApp.get());
            return result;
        } else if (StringUtils.isEqual(method,"method_plugin_reward_status")){
            Bundle result = new Bundle();
            result.putBoolean("can_show",UserManager.getInstance().isLogin()&&AppConfigManager.appAdPopFlag==1&&RewardVideoManager.rewardPopupPending);
            return result;
        } else if (StringUtils.isEqual(method,"method_plugin_reward_data")){
            RewardVideoManager.rewardTime++;
            RewardVideoManager.requestRewardData(extras.getString("package_name"),RewardVideoManager.rewardTime);
            if (StringUtils.isNotBlank(RewardVideoManager.buttonDesc)){
                Bundle result = new Bundle();
                result.putString("button_desc",RewardVideoManager.buttonDesc);
                result.putString("s_desc",RewardVideoManager.sDesc);
                result.putString("f_desc",RewardVideoManager.fDesc);
                result.putInt("video_flash",RewardVideoManager.videoFlash);
                result.putBoolean("is_pop",RewardVideoManager.isPop);
                result.putInt("pop_number",RewardVideoManager.popNumber);
                RewardVideoManager.resetRewardFields();
                return result;
            }
            return null;
        } else if (StringUtils.isEqual(method,"method_plugin_use_time_update_status")){
            String packageName = extras.getString("currentPackageName");
            String activityName = extras.getString("activityName");
            boolean flush = extras.getBoolean("isResume");
            TopAppHelper.getInstance().updateUseTime(packageName, activityName);
            if (flush){
                TopAppHelper.getInstance().flushUseTime();
            }
            return null;
        } else if (StringUtils.isEqual(method,"method_is_cpaweb")){
            Activity activity  = PageShowRecorder.getInstance().getCurrentActivity();
            Bundle result = new Bundle();
            if (activity!=null) {
                LogUtil.logMessage("appboxstartActivity",activity.getLocalClassName());
                if (activity instanceof CpaWebActivity) {
                    result.putBoolean("isCpa",true);
                    return result;
                }
            }
            return result;
        }
        // Reached by unknown method names and by branches that do not return on their own.
        return null;
    }

    /**
     * Holds the appboxhotapk schema: an autoincrement _id plus packagename and time, both non-null
     * text. Every insert through the provider must therefore supply both columns.
     */
    static class HotApkDatabaseHelper extends SQLiteOpenHelper {

        public HotApkDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs only when the database file is first created; the provider's onCreate opens the
         * database early so this happens at startup.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table appboxhotapk(_id integer primary key autoincrement,"
                    + "packagename text not null,"
                    + "time text not null);";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
