/*
 * Checks notification-related permissions and opens the system or vendor settings screens where
 * the user can grant them. The checks return booleans and fall back to false when a query or
 * reflective call fails. The openers catch their own failures and either print the stack trace,
 * show a toast or return false. openNotificationSettings tries three screens in order, confirms
 * each with isInstalled, and stops at the first one that starts. The vendor-specific helpers rely
 * on RomUtils to identify the ROM and on fixed component names.
 */
package IxdaLor;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * 通知权限相关工具
 */
public class NotificationPermissionUtils {

    /**
     * 去通知设置列表
     */
    public static void openNotificationListenerSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断通知监听服务是否开启
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        // Listener access is granted per package, so the app counts as enabled exactly when its
        // own package name is in the returned set.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 魅族、MIUI，或 vivo 可管控列表中有本应用时返回 true
     */
    public static boolean isBackgroundAllowed(Context context) {
        // For two ROM types the result is true without any query; only the third consults the
        // provider lookup, using its first element.
        boolean viVoBackgroundAllow = false;
        //vivo
        if (RomUtils.isVivo()) {
            boolean[] va = checkVivoPermission(context);
            viVoBackgroundAllow = va[0];
        }

        //小米/meizu
        boolean miui = RomUtils.isMiui();
        return RomUtils.isMeizu() || miui || viVoBackgroundAllow;
    }


    /**
     * 检测vivo权限
     */
    public static boolean[] checkVivoPermission(Context context) {
        boolean backgroundAllowed = false;

        boolean bringUpAllowed = false;
        try {
            Uri uri = Uri.parse("content://com.vivo.appfilter.provider.secureprovider/bring_up_other_apps");
            // The projection order fixes the column indices read below: 0 is package_name, 3 is
            // allowed, 4 is default_white and 5 is system_type.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{"package_name", "caller_package_names_disabled", "caller_package_names_enabled", "allowed", "default_white", "system_type"}, "default_white = 0 or default_white = 5", null, null);
            // 可管控应用list，以最后一条匹配本应用的记录为准
            if (cursor != null) {
                // Every row for this package is processed, so the last matching row decides
                // backgroundAllowed; a row with default_white 5 and system_type 8 sets both flags,
                // while any other matching row clears only backgroundAllowed and leaves
                // bringUpAllowed as an earlier row set it.
                while (cursor.moveToNext()) {
                    String pkgName = cursor.getString(0);
                    if (TextUtils.equals(context.getPackageName(), pkgName)) {
                        int flag = cursor.getInt(4);
                        if (flag == 5) {
                            int systemType = cursor.getInt(5);
                            if (systemType == 8) {
                                int allowed = cursor.getInt(3);
                                backgroundAllowed = true;
                                bringUpAllowed = (allowed == 1);
                                continue;
                            }
                        }
                        backgroundAllowed = false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception reports both flags false, and a null cursor leaves both false as well.
            backgroundAllowed = false;
            bringUpAllowed = false;
        }
        // Index 0 says whether background use is allowed, and index 1 says whether bringing up
        // other apps is allowed.
        return new boolean[]{backgroundAllowed, bringUpAllowed};
    }

    /**
     * 去vivo后台管理
     */
    public static void openVivoBgSettings(Context context) {
        try {
            Intent iStart = new Intent();
            // The component is explicit, so on a device that lacks it startActivity throws and the
            // user sees the failure toast; the two openers below follow the same pattern.
            iStart.setComponent(new ComponentName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivityRom30"));
            context.startActivity(iStart);
        } catch (Exception e) {
            ToastUtils.show(context, "打开页面失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 去Meizu后台管理
     */
    public static void openMeizuBgSettings(Context context) {

        try {
            Intent bgIntent = new Intent()
                    .setComponent(new ComponentName("com.meizu.safe",
                            "com.meizu.safe.permission.SmartBGActivity"));
            context.startActivity(bgIntent);
        } catch (Exception e) {
            ToastUtils.show(context, "打开页面失败", Toast.LENGTH_SHORT);
        }

    }

    /**
     * 去Miui后台管理
     */
    public static void openMiuiBgSettings(Context context) {
        try {
            Intent bgIntent = new Intent()
                    .setComponent(new ComponentName("com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            context.startActivity(bgIntent);
        } catch (Exception e) {
            ToastUtils.show(context, "打开页面失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 上报监听服务开启的状态
     */
    public static void reportNotificationListenerStatus(Context context) {
        // Only the enabled state is reported; nothing is sent when the listener is off.
        if (NotificationPermissionUtils.isNotificationListenerEnabled(context)) {
            StatisticsReporter.onLabelEvent("notification_service_opened", "true", null);
        }
    }


    /**
     * 返回是否有通知权限
     */
    public static boolean areNotificationsEnabled2(Context context) {
        if (context == null) return false;
        boolean result = true;
        // On API 24 and above the compat call answers directly; if it throws, control falls
        // through to the reflective check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            // OP_POST_NOTIFICATION is read reflectively because it is not public API; for a static
            // field, the argument passed to get is ignored.
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            // checkOpNoThrow takes the op, uid and package, and only MODE_ALLOWED counts as
            // enabled, so ignored, errored or default modes all give false.
            result = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Throwable e) {
            // Any reflection failure, such as a missing method or field, returns false instead of
            // the true default.
            e.printStackTrace();
            return false;
        }

        return result;
    }

    /**
     * 依次尝试打开OPPO通知设置、应用详情页、应用列表设置
     */
    public static void openNotificationSettings(Context context) {
        if (context == null) return;

        // OPPO
        boolean result = tryOpenColorOSSettings(context);

        // system settings
        if (!result) {
            // Falls back to the app's own details page only when neither vendor screen started.
            result = tryOpenAppDetailsSettings(context);
        }

        // system settings
        if (!result) {
            tryOpenAppSettings(context);
        }

    }

    /**
     * 是否有能处理该intent的Activity
     */
    private static boolean isInstalled(Intent intent, Context context) {
        if (context == null || intent == null) return false;
        // Checked before each start so that a screen with no matching activity is skipped instead
        // of throwing.
        List list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * OPPO手机跳转通知设置
     */
    private static boolean tryOpenColorOSSettings(Context context) {
        // Returns true only when one of the two notification-manager components resolved and was
        // started; each intent carries this app's package, label and class name as extras, plus
        // FLAG_ACTIVITY_NEW_TASK so that a non-Activity context can start it.
        boolean result = false;
        Intent settingsIntent = null;
        Intent solfIntent = null;
        if (context != null) {
            settingsIntent = new Intent();
            settingsIntent
                    .setComponent(new ComponentName(
                            "com.coloros.notificationmanager",
                            "com.coloros.notificationmanager.AppDetailPreferenceActivity"));
            settingsIntent.putExtra("pkg_name", context.getPackageName());
            settingsIntent.putExtra("app_name", context
                    .getResources().getString(
                            context.getApplicationInfo().labelRes));
            settingsIntent.putExtra("class_name", NotificationPermissionUtils.class.getName());
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (isInstalled(settingsIntent, context)) {
                context.startActivity(settingsIntent);
                result = true;
            } else if (context != null) {
                // The second component is tried only when the first does not resolve.
                solfIntent = new Intent();
                solfIntent
                        .setComponent(new ComponentName(
                                "com.oppo.notification.center",
                                "com.oppo.notification.center.AppDetailActivity"));
                solfIntent.putExtra("pkg_name", context.getPackageName());
                solfIntent.putExtra("app_name", context
                        .getResources().getString(
                                context.getApplicationInfo().labelRes));
                solfIntent.putExtra("class_name", NotificationPermissionUtils.class.getName());
                solfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isInstalled(solfIntent, context)) {
                    context.startActivity(solfIntent);
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 系统默认的通用开启应用通知方式
     */
    private static boolean tryOpenAppDetailsSettings(Context context) {
        boolean result = false;
        Intent settingsIntent = null;
        try {
            // The package: URI points the details screen at this app.
            settingsIntent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
                    + context.getPackageName()));
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isInstalled(settingsIntent, context)) {
                context.startActivity(settingsIntent);
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 系统默认的通用开启应用设置方式
     */
    private static boolean tryOpenAppSettings(Context context) {
        boolean result = false;
        Intent settingsIntent = null;
        try {
            // Last resort: the general application list, which needs no package.
            settingsIntent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isInstalled(settingsIntent, context)) {
                context.startActivity(settingsIntent);
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

}
