/*
 * Singleton entry point of the SDK. The constructor wires up logging, an OAID lookup, `AppOpener`,
 * toasts, a package-change receiver and the X5 web engine. `startTask` saves the caller's ids into
 * SharedPreferences, keeps the Activity weakly and asks for permissions; a late OAID result
 * replays `startTask` from those saved values. `openOrDownloadApp` turns an `a_2` task into the
 * shared `CurrentApp` record and then hands off to `AppOpener`. `queryTaskState` sends a signed
 * request to the server and maps its JSON reply onto a `TaskStateCallback`. The remaining methods
 * open the web pages for tasks.
 */
package IxdaLor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.mdad.sdk.mduisdk.AppInfo;
import com.mdad.sdk.mduisdk.AsoWebViewActivity;
import com.mdad.sdk.mduisdk.CpaWebActivity;
import com.mdad.sdk.mduisdk.WechatTaskWebViewActivity;
import com.mdad.sdk.mduisdk.common.a.a_2;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MdadSdkManager {
    /**
     * Always the application context, so the singleton never holds an Activity.
     */
    protected Context appContext;

    public boolean isReady = false;

    private AppOpener appOpener;
    private ExtraInfoBuilder extraInfoProvider;

    private static volatile MdadSdkManager instance = null;

    public static String sdkVersion = "2.3.3.18";

    /**
     * Kept weak so the singleton does not keep a finished Activity alive; the OAID callback reads
     * it to restart `startTask`.
     */
    private WeakReference<Activity> currentActivityRef;

    private StringCallback listener;

    public StringCallback getListener() {
        return listener;
    }

    public static boolean isTestMode = false;
    public static boolean isDebug = false;

    private PackageChangeReceiver packageReceiver;

    /**
     * Entry for starting a task. It silently does nothing on API 21+ when the host app is not in
     * the foreground or the screen is locked, and it shows a toast and stops if no network is
     * connected. Any exception is logged and shown as a toast through `appContext`.
     */
    public void openOrDownloadApp(Activity activity, a_2 mdad_task, int isSignTask) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (!CommonUtils.isAppInForeground(activity) || AppUtil.isScreenLocked(activity))) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            if (connectivityManager != null) {
                // The device counts as online as soon as any one network reports CONNECTED.
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null && info.length > 0) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                            break;
                        }
                    }
                }
            }
            if (!isConnected) {
                ToastUtil.show(activity, "网络异常");
                return;
            }
            AppInfo info = new AppInfo();
            info.setPackageName(mdad_task.y());
            info.setId(mdad_task.p());
            if (mdad_task.g() == 1) {
                info.setIs_update_installed(1);
            } else {
                info.setIs_update_installed(mdad_task.g());
            }
            int duration;
            // Sign tasks (`isSignTask == 1`) take their duration from `A()`, and all others take
            // it from `x()`.
            if (isSignTask == 1) {
                duration = mdad_task.A();
            } else {
                duration = mdad_task.x();
            }
            info.setFirstOpen(true);

            info.setDuration(duration);
            if (!TextUtils.isEmpty(mdad_task.z())) {
                // A comma list such as "a,b" becomes the entries ["a","b"]; when `z()` is empty,
                // no activities list is set.
                String[] activities = mdad_task.z().split(",");
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < activities.length; i++) {
                    list.add(activities[i]);
                }
                info.setActivities(list);
            }
            info.setIsSignTask(isSignTask);
            info.setFrom(mdad_task.B());
            info.setType(mdad_task.q());
            info.setName(mdad_task.r());
            String desc = mdad_task.s();
            // An empty `s()` falls back to `t()`. The shown text then gets the task's `r()` in
            // brackets as a prefix, while `setRawDesc` keeps it bare.
            if (TextUtils.isEmpty(desc)) {
                desc = mdad_task.t();
            }
            info.setDesc("当前体验的任务为：[" + mdad_task.r() + "] " + desc);
            info.setRawDesc(desc);
            info.setPrice(mdad_task.w());
            // If the previous current app has the same package as this task, its `topPkgTime`
            // carries over instead of starting again.
            if (CurrentApp.getCurrentApp() != null && CurrentApp.getCurrentApp().getPackageName().equals(mdad_task.y())) {
                info.setTopPkgTime(CurrentApp.getCurrentApp().getTopPkgTime());
            }
            info.setuPrice("" + mdad_task.k());
            info.setExdw(mdad_task.l());
            info.setPriceAll(mdad_task.i());
            // `CurrentApp` is replaced before `handleAppAction` runs, so it already holds this
            // task even if that call returns early to ask for permissions.
            CurrentApp.setCurrentApp(info);
            appOpener.handleAppAction(activity, mdad_task);
        } catch (Exception e) {
            LogUtil2.e("hyw", "openOrDownLoadApps install Exception:" + e.getMessage());
            ToastUtil.show(appContext, "任务不支持当前设备:" + e.getMessage());
        }
    }

    /**
     * 单例方式获取SDK对象
     *
     * @param context 上下文
     * @return 返回SDK对象
     */
    public static MdadSdkManager getInstance(final Context context) {
        // Double-checked locking on a volatile field: only the first call's context is used, and
        // later calls ignore their argument.
        if (instance == null) {
            synchronized (MdadSdkManager.class) {
                if (instance == null) {
                    instance = new MdadSdkManager(context);
                }
            }
        }
        return instance;
    }

    public void release() {

    }

    private MdadSdkManager(Context context) {
        // This must be set first, because the code below logs through `LogUtil2`.
        this.appContext = context.getApplicationContext();
        LogUtil2.appContext = appContext;
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class aClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = aClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The OAID is fetched only when none is stored and the device runs API 29+. Otherwise the
        // lookup is skipped and only logged.
        String oaid = PrefsHelper.getInstance(appContext).getString(ConfigKeys.oaidKey);
        if (TextUtils.isEmpty(oaid)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    JLibrary.InitEntry(context.getApplicationContext());
                    final OaidHelper oaidHelper = new OaidHelper();
                    oaidHelper.getOaid(context, new OaidHelper.OaidCallback() {
                        @Override
                        public void onIdsAvailed(boolean support, String oaid) {
                            LogUtil2.e("hyw", "support: " + support + " OnIdsAvailed: " + oaid + "   thread:" + Thread.currentThread().getName());
                            // On a usable OAID it is stored, then `startTask` is called again with
                            // the four values it saved earlier, in the same key order. This
                            // happens only if the remembered Activity still exists, and the
                            // callback argument is null.
                            if (support && !TextUtils.isEmpty(oaid)) {
                                PrefsHelper prefsHelper = PrefsHelper.getInstance(appContext);
                                prefsHelper.putString(ConfigKeys.oaidKey, oaid);
                                Activity activity = currentActivityRef != null ? currentActivityRef.get() : null;
                                if (activity != null) {
                                    startTask(activity, prefsHelper.getString(ConfigKeys.appIdKey), prefsHelper.getString(ConfigKeys.userIdKey), prefsHelper.getString(ConfigKeys.appKeyName), prefsHelper.getString(ConfigKeys.appCimeiKey), null);
                                }
                            }
                        }
                    });
                } else {
                    LogUtil2.i("hyw", "系统版本<10 ,不初始化获取oaid:" + Build.VERSION.SDK_INT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil2.i("hyw", "oaid不为空，不获取:" + oaid);
        }
        appOpener = new AppOpener(appContext);
        extraInfoProvider = new ExtraInfoBuilder();
        // The toast setup is posted to the main looper so it runs on the UI thread even when the
        // singleton is built elsewhere.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.ensureToast(appContext);
            }
        });
        if (packageReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // The "package" data scheme is needed for the package added/replaced/removed
            // broadcasts to match this filter.
            filter.addDataScheme("package");
            packageReceiver = new PackageChangeReceiver();
            appContext.registerReceiver(packageReceiver, filter);
        }
        // x5内核初始化接口
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {
                LogUtil2.e("hyw", " onCoreInitFinished ");
            }

            /**
             * 预初始化结束
             * @param isX5 是否使用X5内核
             */
            @Override
            public void onViewInitFinished(boolean isX5) {
                LogUtil2.e("hyw", " onViewInitFinished is " + isX5);
            }
        };

        QbSdk.initX5Environment(context.getApplicationContext(), cb);
        // On API 29+, a TBS version below 45114 makes X5 use the system WebView instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int tbsVersion = QbSdk.getTbsVersion(context);
            //Android 10及以上且x5内核版本过低时，改用系统webview
            if (tbsVersion < 45114) {
                QbSdk.forceSysWebView();
            }
        }

    }

    public void openWechatTaskPage(Activity activity) {
        Intent intent = new Intent(activity, WechatTaskWebViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The plain query string `s` is not sent itself; only the stored token and the URL-encoded
     * `ApiSigner.sign(s)` go into the URL. The host is the test host when `isTestMode` is set, and
     * otherwise the encoded config value.
     */
    void queryTaskState(final Activity activity, final TaskStateCallback<String> callback, a_2 mdad_task) {
        String token = PrefsHelper.getInstance(activity).getString("token");
        String s = "applinkid=" + mdad_task.p() + "&time=" + System.currentTimeMillis() + "&extra=" + extraInfoProvider.build(activity).toString() + "&from=" + mdad_task.B() + "&package=" + mdad_task.y()
                + "&cid=" + PrefsHelper.getInstance(activity).getString(ConfigKeys.appIdKey)
                + "&cuid=" + PrefsHelper.getInstance(appContext).getString(ConfigKeys.userIdKey);
        HttpClient.get((isTestMode ? "http://" + ServerConfig.host + "/api/ads/appismy?token=" : ConfigKeys.getFifthEncodedValue()) + token + "&sign=" + URLEncoder.encode(ApiSigner.sign(s)), new TaskStateCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A null body triggers neither callback.
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // A missing "code" reads as -1. Only a code of 1 counts as success and is
                        // passed on as "1"; any other code is passed to `onFailure` with the
                        // server's msg.
                        int code = jsonObject.optInt("code", -1);
                        String msg = jsonObject.optString("msg");
                        if (code == 1) {
                            if (callback != null) {
                                callback.onSuccess(code + "");
                                return;
                            }
                        } else if (callback != null) {
                            callback.onFailure(msg + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil2.e("hyw", "getAdTaskState JSONException:" + e.getMessage());
                        if (callback != null) {
                            callback.onFailure(e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        });
    }

    /**
     * The four values are saved before anything else, so the OAID callback can replay them. Then
     * at most one permission is requested per call: READ_PHONE_STATE with code 1, or else
     * WRITE_EXTERNAL_STORAGE with code 2.
     */
    public void startTask(Activity activity, String cimei, String cuid, String appName, String apiKey, TaskStateCallback<String> taskStateCallback) {
        saveToPrefs(ConfigKeys.appIdKey, cimei);
        saveToPrefs(ConfigKeys.userIdKey, cuid);
        saveToPrefs(ConfigKeys.appKeyName, appName);
        saveToPrefs(ConfigKeys.appCimeiKey, apiKey);
        currentActivityRef = new WeakReference<>(activity);
        // The extra-info provider is prepared with the callback before the permission checks, so
        // it runs even when a permission request ends the call.
        extraInfoProvider.prepare(activity, taskStateCallback);
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(activity, permissions, 1);
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(activity, permissions, 2);
            return;
        }
    }

    void saveToPrefs(String key, String value) {
        // A null value is skipped, which leaves any earlier value under that key in place.
        if (value != null) {
            SharedPreferences sharedPreferences = appContext.getApplicationContext().getSharedPreferences(Constants.adConfigKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // `commit` writes synchronously, so a following `PrefsHelper` read sees the value.
            editor.commit();
        }
    }

    public void openAsoPage(Activity activity) {
        String url = DebugConfig.getAsoUrl(activity);
        // The title comes from prefs with a fixed default; the last argument is "1" here and "2"
        // for the novel page.
        AsoWebViewActivity.open(activity, url, PrefsHelper.getInstance(activity).getStringOrDefault(ConfigKeys.newsTitleKey, "看看赚"), "1");
    }

    public void openNovelPage(Activity activity) {
        String url = DebugConfig.getNovelUrl(activity);
        AsoWebViewActivity.open(activity, url, PrefsHelper.getInstance(activity).getStringOrDefault(ConfigKeys.novelTitleKey, "免费小说"), "2");
    }

    public void openCpaPage(Activity activity) {
        Intent intent = new Intent(activity, CpaWebActivity.class);
        // The CPA URL reaches `CpaWebActivity` as an extra under `activityUrlKey`.
        intent.putExtra(ConfigKeys.activityUrlKey, DebugConfig.getCpaUrl(activity));
        activity.startActivity(intent);
    }

}
