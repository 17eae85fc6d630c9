/*
 * Rewrites intents as they pass between the host package and loaded plugins. The redirect methods
 * send the uris an intent carries (data, image-capture clip items, EXTRA_OUTPUT, EXTRA_STREAM)
 * through convertUri. For file uris it maps the path with NativeHelper. For incoming intents it
 * also routes content uris through the content provider proxy. handleInstallIntent and
 * handleLauncherIntent reroute install, uninstall and home launches to host components when
 * HookEnabler allows it, and report whether they changed the intent. wrapIntent stores an original
 * intent under the c.l.a.OldIntent extra, as an Intent or as marshalled Parcel bytes, and
 * getWrappedIntent reads it back.
 */
package IxdaLor;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralerio.droidplugin.DroidPluginContentProviderProxy;
import com.dralerio.droidplugin.DroidPluginInstallerActivity;
import com.dralerio.droidplugin.DroidPluginUninstallerActivity;
import com.dralerio.helper.NativeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IntentRedirector {
    /**
     * Actions that isShortcutIntent treats as shortcut creation; the uninstall action is checked
     * on its own against ACTION_UNINSTALL_SHORTCUT.
     */
    private static final List<String> shortcutActions = new ArrayList<>();

    static {

        shortcutActions.add("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutActions.add(Intent.ACTION_CREATE_SHORTCUT);
    }

    /**
     * Settings actions whose data uri fixPackageNameExtras replaces with a package: uri naming the
     * host package.
     */
    private static final List<String> settingsActions = new ArrayList<>();

    static {
        settingsActions.add(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        settingsActions.add(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsActions.add(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
        settingsActions.add(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        settingsActions.add(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    }

    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private static final String TAG = "ie";
    /**
     * Type prefixes that redirectSendUri and redirectSendMultipleUris accept. The intent type is
     * lower-cased before matching, so "Image/PNG" matches "image/", while "text/plain" matches
     * none and the extras are left alone.
     */
    private static Set<String> mediaMimePrefixes = new HashSet<>();

    static {
        mediaMimePrefixes.add("image/");
        mediaMimePrefixes.add("video/");
        mediaMimePrefixes.add("audio/");
    }

    /**
     * Package names compared against AppInfo2.getCurrentPackageName(); while that package is
     * listed, handleLauncherIntent does not redirect home launches.
     */
    private static Set<String> blockedPackages = new HashSet<>();

    static {
        blockedPackages.add("tv.danmaku.bili");
        blockedPackages.add("cn.com.sina.finance");
    }

    // True when FLAG_EXCLUDE_STOPPED_PACKAGES is set and FLAG_INCLUDE_STOPPED_PACKAGES is not.
    public static boolean hasCustomFlag(Intent intent) {
        int flags = intent.getFlags();
        // Example: flags 0x10 masks to 16 and gives true; flags 0x30 masks to 48 and gives false;
        // flags 0x20 masks to 32 and gives false.
        return (flags & 0x30) == 16;
    }

    /**
     * Reads back what wrapIntent stored. An Intent extra is returned as it is, a byte array is
     * unmarshalled into a new Intent, and a missing key or a value of any other type gives null.
     */
    public static Intent getWrappedIntent(Intent intent) {
        if (intent.hasExtra("c.l.a.OldIntent")) {
            Object intentExtra = intent.getExtras().get("c.l.a.OldIntent");
            if (intentExtra instanceof Intent) {

                return (Intent) intentExtra;
            } else if (intentExtra instanceof byte[]) {
                Parcel parcel = Parcel.obtain();

                byte[] bytes = (byte[]) intentExtra;
                parcel.unmarshall(bytes, 0, bytes.length);
                // Rewinds to the start so that createFromParcel reads from the first marshalled
                // byte rather than from the end that unmarshall left.
                parcel.setDataPosition(0);
                parcel.setDataCapacity(0);
                Intent result = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                return result;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    // Extras loaded by a foreign class loader are stored marshalled so they survive the hand-over.
    public static void wrapIntent(Intent intent, Intent oldIntent) {
        if (oldIntent.getExtras() != null && oldIntent.getExtras().getClassLoader() != null && oldIntent.getExtras().getClassLoader() != Bundle.class.getClassLoader()) {

            Parcel parcel = Parcel.obtain();
            try {

                parcel.setDataPosition(0);
                oldIntent.writeToParcel(parcel, 0);

                byte[] bytes = parcel.marshall();
                intent.putExtra("c.l.a.OldIntent", bytes);
            } catch (Exception e) {
                // If writing to the parcel fails, the intent object itself is stored instead, so
                // the c.l.a.OldIntent extra is set on each of the three paths.
                intent.putExtra("c.l.a.OldIntent", oldIntent);
            } finally {
                parcel.recycle();
            }
        } else {
            intent.putExtra("c.l.a.OldIntent", oldIntent);
        }
    }

    /**
     * Gives false for a null intent or a null action; otherwise the action must equal one of
     * shortcutActions exactly.
     */
    public static boolean isShortcutIntent(Intent intent) {
        return intent != null &&
                (shortcutActions.contains(intent.getAction()));
    }

    public static boolean isUninstallShortcutIntent(Intent intent) {
        return intent != null &&
                TextUtils.equals(ACTION_UNINSTALL_SHORTCUT, intent.getAction());
    }

    /**
     * Also true for a null intent, because both checks return false on null.
     */
    public static boolean isNotShortcutIntent(Intent intent) {
        return !isShortcutIntent(intent) &&
                !isUninstallShortcutIntent(intent);
    }

    /**
     * isOut selects the direction that convertUri maps each uri in. Any Throwable is swallowed, so
     * a failing step keeps the rewrites already made and skips the later ones.
     */
    public static void redirectUris(Intent intent, boolean isOut) {
        try {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Uri newuri = convertUri(output, isOut);

                // convertUri returns null only for a null input, so an absent EXTRA_OUTPUT is not
                // added as an extra.
                if (newuri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, newuri);
                }
                // getClipData and the four-argument ClipData.Item constructor used below need API
                // 16.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData oldClip = intent.getClipData();
                    final int N = oldClip != null ? oldClip.getItemCount() : 0;
                    // Only uri-list clips are rebuilt. N > 0 guarantees that newItems[0] exists
                    // for the ClipData constructor.
                    if (oldClip != null && N > 0 && oldClip.getDescription().hasMimeType("text/uri-list")) {
                        ClipData.Item[] newItems = new ClipData.Item[N];
                        for (int index = 0; index < N; ++index) {
                            ClipData.Item item = oldClip.getItemAt(index);
                            Uri newUri = convertUri(item.getUri(), isOut);
                            if (newUri != null) {
                                newItems[index] = new ClipData.Item(item.getText(), item.getHtmlText(), item.getIntent(), newUri);
                            } else {
                                newItems[index] = item;
                            }
                        }
                        // ClipData needs its first item at construction; the rest are appended in
                        // order, so each item keeps its position.
                        ClipData newClip = new ClipData(oldClip.getDescription(), newItems[0]);
                        for (int index = 1; index < N; ++index) {
                            newClip.addItem(newItems[index]);
                        }
                        intent.setClipData(newClip);
                    }
                }
            }
            redirectSendUri(intent, isOut);
            redirectSendMultipleUris(intent, isOut);

            if (Intent.ACTION_PICK.equals(intent.getAction()) && "image/*".equals(intent.getType())) {
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Uri newuri = convertUri(output, isOut);
                if (newuri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, newuri);
                }
            }

            if ("com.android.camera.action.CROP".equals(intent.getAction()) && "image/*".equals(intent.getType())) {

                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                Uri newuri = convertUri(output, isOut);
                if (newuri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, newuri);
                }

                // The type is read before setDataAndType so that replacing the data keeps the crop
                // input type.
                Uri uri = intent.getData();
                String inputType = intent.getType();
                if (uri != null) {
                    Uri newDataUri = convertUri(uri, isOut);
                    if (newDataUri != null) {
                        intent.setDataAndType(newDataUri, inputType);
                    }
                }
            }

            // Also runs on crop intents, so their data uri goes through convertUri a second time
            // after the crop branch above.
            redirectDataUri(intent, isOut);

            Bundle bundle = intent.getExtras();
            // Only this document action carries the path extra. When isOut is true, the value from
            // NativeHelper.ʾ is also passed through NativeHelper.ᐧ, in the same way as
            // convertUri's file branch. A null from NativeHelper.ʾ leaves the extra unchanged.
            if (bundle != null &&
                    "com.tencent.QQBrowser.action.sdk.document".equals(intent.getAction())) {
                Object p = bundle.get("key_reader_sdk_path");
                if (p != null && p instanceof String) {

                    String path = NativeHelper.ʾ((String) p);
                    if (path != null) {
                        if (isOut) {
                            intent.putExtra("key_reader_sdk_path", NativeHelper.ᐧ(path));
                        } else {
                            intent.putExtra("key_reader_sdk_path", path);
                        }
                    }
                }
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Uses setDataAndType with the current type because setData alone would clear the type.
     */
    public static void redirectDataUri(Intent intent, boolean isOut) {
        Uri uri = intent.getData();
        if (uri != null) {
            Uri newuri = convertUri(uri, isOut);
            if (newuri != null) {
                intent.setDataAndType(newuri, intent.getType());
            }
        }
    }

    /**
     * Returns null only when uri is null; a uri it cannot map comes back unchanged. A file path
     * goes through NativeHelper.ʾ, and outgoing paths also through NativeHelper.ᐧ. If
     * NativeHelper.ʾ yields null, the original uri is kept.
     */
    private static Uri convertUri(Uri uri, boolean isOut) {
        if (uri == null) {
            return null;
        }

        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            if (path != null) {
                path = NativeHelper.ʾ(path);
                if (path != null) {

                    if (isOut) {
                        return Uri.fromFile(new File(NativeHelper.ᐧ(path)));
                    } else {
                        return Uri.fromFile(new File(path));
                    }
                }
            }
        } else if (!isOut && "content".equals(uri.getScheme())) {
            String authority = uri.getAuthority();
            // Uris already on the c.l.a.provider_proxy authority are returned as they are, so a
            // second pass does not wrap them again.
            if (authority != null && !"c.l.a.provider_proxy".equals(authority)) {
                Uri newuri = DroidPluginContentProviderProxy.toProxyUri(uri);
                return newuri;
            }
        }
        return uri;
    }

    /**
     * EXTRA_STREAM may hold a list or a single Uri. Null and non-Uri entries are copied as they
     * are, so the list keeps its size and order. c.l.a.EXTRA_FROM_INNER is set only when something
     * is written back.
     */
    private static void redirectSendMultipleUris(Intent intent, boolean isOut) {
        if (intent == null || !Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) || intent.getType() == null) {
            return;
        }

        boolean isStartWith = false;
        for (String mime : mediaMimePrefixes) {
            if (intent.getType().toLowerCase().startsWith(mime)) {
                isStartWith = true;
                break;
            }
        }

        if (!isStartWith) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object streamExtra = bundle.get(Intent.EXTRA_STREAM);
            if (streamExtra != null && streamExtra instanceof ArrayList) {
                ArrayList<Object> list = (ArrayList) streamExtra;
                ArrayList<Object> newList = new ArrayList<>();
                for (Object o : list) {
                    if (o != null && o instanceof Uri) {
                        Uri uri = convertUri((Uri) o, isOut);
                        if (uri != null) {
                            newList.add(uri);
                        } else {
                            newList.add(o);
                        }
                    } else {
                        newList.add(o);
                    }
                }

                // An empty list is left untouched and gets no marker extra.
                if (newList.size() != 0) {
                    intent.putExtra(Intent.EXTRA_STREAM, newList);
                    intent.putExtra("c.l.a.EXTRA_FROM_INNER", true);
                }
                return;
            }
            // A single Uri under ACTION_SEND_MULTIPLE is handled like redirectSendUri does it.
            if (streamExtra instanceof Uri) {
                Uri newUri = convertUri((Uri) streamExtra, isOut);
                if (newUri != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, newUri);
                    intent.putExtra("c.l.a.EXTRA_FROM_INNER", true);
                }
                return;
            }
        }
    }

    /**
     * Handles ACTION_SEND with a media type and a Uri in EXTRA_STREAM. Any other stream value, or
     * a type outside mediaMimePrefixes, leaves the intent as it is.
     */
    private static void redirectSendUri(Intent intent, boolean isOut) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction()) || intent.getType() == null) {
            return;
        }

        boolean isOk = false;
        for (String mime : mediaMimePrefixes) {
            if (intent.getType().toLowerCase().startsWith(mime)) {
                isOk = true;
                break;
            }
        }
        if (!isOk) {
            return;
        }

        Object obj = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (obj != null && obj instanceof Uri) {
            Uri newUri = convertUri((Uri) obj, isOut);
            if (newUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, newUri);
                intent.putExtra("c.l.a.EXTRA_FROM_INNER", true);
            }
            return;
        }
    }

    /**
     * Returns true only when the intent now points at a host component and the caller should start
     * it that way. A null intent or a disabled hook gives false. ACTION_VIEW counts only with the
     * package-archive type.
     */
    public static boolean handleInstallIntent(Context context, Intent intent) throws RemoteException {
        if (intent == null) {
            return false;
        }

        if (!HookEnabler.isEnabled(context)) {
            return false;
        }

        final String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
            final String type = intent.getType();
            if (TextUtils.equals(type, "application/vnd.android.package-archive")) {
                return rewriteInstallIntent(context, intent);
            }
        } else if (TextUtils.equals(action, Intent.ACTION_INSTALL_PACKAGE)) {
            return rewriteInstallIntent(context, intent);
        } else if (TextUtils.equals(action, Intent.ACTION_DELETE) |
                TextUtils.equals(action, Intent.ACTION_UNINSTALL_PACKAGE)) {

            // For a package: uri, the scheme-specific part is the package name; for example,
            // package:com.example.app gives com.example.app.
            Uri data = intent.getData();
            String packageName = null;
            if (data != null) {
                packageName = data.getEncodedSchemeSpecificPart();
            }
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }

            // Only plugins that are loaded but not enabled are sent to the host uninstaller; every
            // other package is left to the system.
            boolean isLoaded = PluginManager.isPackageLoaded(packageName);
            if (!isLoaded) {
                return false;
            }

            boolean isEnabled = PluginManager.isPluginEnabled(packageName);
            if (isEnabled) {
                return false;
            }

            if (data != null && TextUtils.equals(data.getScheme(), "package")) {
                String oldPackage = intent.getPackage();
                intent.setComponent(new ComponentName(context.getPackageName(), DroidPluginUninstallerActivity.class.getName()));
                int flags = intent.getFlags();
                // FLAG_ACTIVITY_NEW_TASK is cleared so that the uninstaller is not forced into a
                // separate task.
                flags = flags & (~(Intent.FLAG_ACTIVITY_NEW_TASK));
                intent.setFlags(flags);
                intent.setPackage(context.getPackageName());
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the first activity of package c.l.a that resolves the intent and is not
     * DroidPluginInstallerActivity, and falls back to DroidPluginInstallerActivity. In the file
     * branch the host package has already been set, which limits the query to that package.
     */
    private static ComponentName getInstallerComponent(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            if (TextUtils.equals("c.l.a", info.activityInfo.packageName)
                    && !TextUtils.equals(info.activityInfo.name, DroidPluginInstallerActivity.class.getName())) {
                return new ComponentName("c.l.a", info.activityInfo.name);
            }
        }
        return new ComponentName("c.l.a", DroidPluginInstallerActivity.class.getName());
    }

    /**
     * For a file uri, targets the host installer with the path from NativeHelper.ʾ. It restores
     * the old package and component and returns false when that path is empty or nothing resolves.
     * It also returns false when the archive's package is already an enabled plugin. For a content
     * uri it returns true once the component is set, and any other scheme gives false.
     */
    private static boolean rewriteInstallIntent(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri != null && TextUtils.equals(uri.getScheme(), "file")) {
            String oldPackage = intent.getPackage();
            ComponentName oldComponent = intent.getComponent();
            // The package is set before the component is resolved. If resolution fails, the old
            // package and component are restored below.
            intent.setPackage(context.getPackageName());
            intent.setComponent(getInstallerComponent(context, intent));

            String filePath = uri.getPath();
            String filePath2 = NativeHelper.ʾ(filePath);

            if (!TextUtils.isEmpty(filePath2) && intent.resolveActivity(context.getPackageManager()) != null) {
                Uri newUri = Uri.parse("file://" + filePath2);
                intent.setData(newUri);
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath2, 0);
                    boolean isLoded = false;
                    if (packageInfo != null) {
                        String packageName = packageInfo.packageName;
                        isLoded = PluginManager.isPluginEnabled(packageName);
                    }
                    if (isLoded) {
                        return false;
                    }
                } catch (Exception e) {
                }
                return true;
            } else {
                intent.setPackage(oldPackage);
                intent.setComponent(oldComponent);
                return false;
            }
        } else if (uri != null && TextUtils.equals(uri.getScheme(), "content")) {
            intent.setComponent(getInstallerComponent(context, intent));
            try {
                String authority = uri.getAuthority();
                // The authority is looked up among plugin providers. When it is not found, pi is
                // null and the data stays as the original content uri.
                ProviderInfo pi = PluginManager.getInstance().getPluginLoader().getProviderInfo(authority, 0);
                if (pi != null) {
                    String pkg = pi.packageName;
                    if (PluginManager.isPackageLoaded(pkg)) {
                        // The raw content uri travels as an extra; the data only marks the install request.
                        final Uri newuri = new Uri.Builder().scheme("for_fileProvider_install").build();
                        intent.setData(newuri);
                        intent.putExtra("RawUri", uri);
                    }
                }
            } catch (Throwable e) {
            }

            return true;
        } else {
            return false;
        }
    }

    private static boolean isBlockedPackage(String packageName) {
        return blockedPackages.contains(packageName);
    }

    /**
     * Sends home requests to HomeRedirector.goHome() and reports them as handled. This covers MAIN
     * with CATEGORY_HOME, and MAIN with CATEGORY_LAUNCHER whose explicit component equals the
     * default home activity. Both cases are skipped while the current package is in
     * blockedPackages.
     */
    public static boolean handleLauncherIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        if (!HookEnabler.isEnabled(context)) {
            return false;
        }

        if (Intent.ACTION_MAIN.equals(intent.getAction()) &&
                intent.hasCategory(Intent.CATEGORY_HOME) &&
                !isBlockedPackage(AppInfo2.getCurrentPackageName())) {
            HomeRedirector.goHome();
            return true;
        }

        if (Intent.ACTION_MAIN.equals(intent.getAction()) &&
                intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                intent.getComponent() != null &&
                !isBlockedPackage(AppInfo2.getCurrentPackageName())) {

            // The default home activity is resolved on each call and compared with the intent's
            // explicit component by package and class name.
            ResolveInfo ri = context.getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME), 0);
            if (ri != null && ri.activityInfo != null) {
                ComponentName homeActivity = new ComponentName(
                        ri.activityInfo.packageName, ri.activityInfo.name);
                if (intent.getComponent().equals(homeActivity)) {

                    HomeRedirector.goHome();
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the intent names a plugin as its component's package or its package. */
    public static boolean isPluginIntent(Intent intent) {
        ComponentName component = intent.getComponent();
        // An explicit component's package takes precedence over intent.getPackage(); with neither,
        // null is passed.
        return PluginManager2.isPluginPackage(component != null ? component.getPackageName() : intent.getPackage());
    }

    /**
     * Lets the activities the intent resolves to read and write the host's proxied content URIs
     * that it carries, as its data or its clip.
     */
    public static void grantUriPermissions(Context context, Intent intent) {
        // The data uri is added even when it is null; the grant loop skips null entries.
        List<Uri> uris = new ArrayList<>();
        uris.add(intent.getData());
        ClipData clip = intent.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        // Each resolving activity's package gets read and write access to each uri on
        // c.l.a.provider_proxy; uris with other authorities get no grant.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            for (Uri uri : uris) {
                if (uri != null && "c.l.a.provider_proxy".equals(uri.getAuthority())) {
                    context.grantUriPermission(info.activityInfo.packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }
    }

    /**
     * Reads the key from a clone of the extras. A null intent, missing extras or any exception
     * while reading gives null.
     */
    public static String getSafeString(String key, Intent intent) {
        if (intent == null) {
            return null;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return null;
        }
        bundle = (Bundle) bundle.clone();

        try {

            return bundle.getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same pattern as getSafeString, giving false for a null intent, missing extras, a
     * missing key or any read error.
     */
    public static boolean getSafeBoolean(String key, Intent intent) {
        if (intent == null) {
            return false;
        }

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return false;
        }
        bundle = (Bundle) bundle.clone();
        try {

            return bundle.getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Points settings and two vendor permission screens at the host package instead of the package
     * the intent names. Each rewrite happens only when the intent already carries that value, a
     * data uri or the named extra. Errors are swallowed.
     */
    public static void fixPackageNameExtras(Context context, Intent intent) {
        try {
            if (intent != null && settingsActions.contains(intent.getAction())
                    && intent.getData() != null) {
                // Any existing data is replaced; for example, package:com.example.plugin becomes
                // package: followed by the host package name.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
            }

            if (intent != null && "miui.intent.action.APP_PERM_EDITOR".equals(intent.getAction())
                    && intent.hasExtra("extra_pkgname")) {
                intent.putExtra("extra_pkgname", context.getPackageName());
            }

            if (intent != null && "com.meizu.safe.security.SHOW_APPSEC".equals(intent.getAction())
                    && intent.hasExtra("packageName")) {
                intent.putExtra("packageName", context.getPackageName());
            }
        } catch (Throwable e) {
        }
    }
}
