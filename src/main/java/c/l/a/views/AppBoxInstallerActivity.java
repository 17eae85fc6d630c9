/*
 * Installs an APK as a plugin after the user confirms. The intent must carry a VIEW or
 * INSTALL_PACKAGE action and an APK URI. A file URI is parsed into an AppSnippet, which fills the
 * confirm screen. A content URI is first copied by StagingAsyncTask into a cache file, and that
 * file's URI then goes back through prepareInstall. Pressing OK calls doInstall, which swaps in
 * the progress layout and hands the APK to PluginInstaller. ApkInstallListener turns the callback
 * into an INSTALL_COMPLETE message for handler, which shows the outcome and sets the activity
 * result. The "cla_install_from" extra sets from_gdt or from_ssp, which choose the install source
 * label and the ad reporting calls.
 */
package c.l.a.views;

import IxdaLor.ActivityCleaner;
import IxdaLor.AppUpdateManager;
import IxdaLor.EventTracker;
import IxdaLor.GdtAdHelper;
import IxdaLor.AdPluginNotifier;
import IxdaLor.PluginInstaller;
import IxdaLor.PluginManager2;
import IxdaLor.SspAdHelper;
import IxdaLor.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

import com.dralerio.droidplugin.IDroidPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class AppBoxInstallerActivity extends Activity implements View.OnClickListener {

    /**
     * When the intent data has this scheme, the real APK URI is read from the RAW_URI parcelable
     * extra.
     */
    public static final String SCHEME_FILE_PROVIDER = "for_fileProvider_install";
    public static final String RAW_URI = "RawUri";
    private static final String TAG = AppBoxInstallerActivity.class.getSimpleName();
    /**
     * These codes go into the result intent through setPmResult; only INSTALL_SUCCEEDED gives
     * RESULT_OK.
     */
    public static final int INSTALL_FAILED_INVALID_URI = -3;
    public static final int INSTALL_FAILED_ABORTED = -115;
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_PACKAGE = "package";
    /**
     * Message code for handler; ApkInstallListener reads it through its activity reference.
     */
    private final int INSTALL_COMPLETE = 1;

    private ImageView app_icon;
    private TextView app_name;
    /**
     * Cache copy made from a content URI; onDestroy deletes it.
     */
    private File mContentUriApkStagingFile;
    private AsyncTask<Uri, Void, File> mStagingAsynTask;
    private View prepareInstall, buttons_panel;
    private TextView install_confirm_question;

    private TextView center_text;
    private ProgressBar progress_bar;
    private AppSnippet appSnippet;
    private boolean from_gdt = false;
    private boolean from_ssp = false;
    /**
     * True from doInstall until handler receives INSTALL_COMPLETE; onBackPressed ignores Back
     * while it is set.
     */
    private boolean isInstalling;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.droidplugin_activity_installer);
        // Must run first, because prepareInstall and the staging placeholder write into the views
        // looked up here.
        initPrepareView();
        try {
            Intent i = getIntent();
            String a = i.getAction();

            // The two flags are reset and at most one is set, depending on whether the extra
            // equals "gdt" or "ssp"; any other value leaves both false and the plugin is installed
            // as a user plugin.
            from_gdt = false;
            from_ssp = false;
            if(TextUtils.equals("gdt", i.getStringExtra("cla_install_from"))) {
                from_gdt = true;
            } else if(TextUtils.equals("ssp", i.getStringExtra("cla_install_from"))) {
                from_ssp = true;
            }

            // Any other action aborts with INSTALL_FAILED_ABORTED and a failure toast.
            if (!TextUtils.equals(a, Intent.ACTION_VIEW) && !TextUtils.equals(a, "android.intent.action.INSTALL_PACKAGE")) {
                Log.e(TAG, "Unsupported Action:" + a);
                breakoff();
            } else {
                Uri uri = i.getData();
                if (SCHEME_FILE_PROVIDER.equals(uri.getScheme())) {
                    uri = i.getParcelableExtra(RAW_URI);
                }
                prepareInstall(uri);
            }

        } catch (Exception e) {
            Log.e(TAG, "onCreate", e);
            breakoff();
        }
    }

    /**
     * Dispatches on the URI scheme. A file URI is parsed synchronously and the confirm view is
     * filled in. A content URI is staged in the background and comes back here as a file URI. Any
     * other scheme aborts. In that branch breakoff first sets INSTALL_FAILED_ABORTED, then
     * setPmResult overwrites it, so the caller receives -3 (INSTALL_FAILED_INVALID_URI).
     */
    private void prepareInstall(Uri uri1) throws RemoteException {
        if (uri1 == null) {
            Log.e(TAG, "intent.getData()==null");
            breakoff();
            return;
        }
        String scheme = uri1.getScheme();
        if (SCHEME_FILE.equals(scheme)) {
            appSnippet = AppSnippet.fromApkPath(this, uri1.getPath());
            if (appSnippet == null) {
                breakoff();
                return;
            }
            // The APK's package matches the host's own package, so it goes to AppUpdateManager
            // instead of the plugin installer. The caller is told INSTALL_FAILED_ABORTED because
            // no plugin was installed.
            if (TextUtils.equals(getPackageName(), appSnippet.packageName)) {//更新自身
                AppUpdateManager.installApk(this, uri1.getPath());
                setPmResult(INSTALL_FAILED_ABORTED);
                finish();
                return;
            }
            app_icon.setImageDrawable(appSnippet.icon);
            app_name.setText(appSnippet.title);
            install_confirm_question.setText(String.format(getResources().getString(appSnippet.isUpgrade ? R.string.droidplugin_upgrade_confirm_msg : R.string.droidplugin_install_confirm_msg), appSnippet.title, appSnippet.versionName));
            // Re-enables OK, which the staging placeholder disables while a content URI is being
            // copied.
            findViewById(R.id.droidplugin_ok_button).setEnabled(true);
        } else if (SCHEME_CONTENT.equals(scheme)) {
            mStagingAsynTask = new StagingAsyncTask();
            mStagingAsynTask.execute(uri1);
        } else {
            Log.e(TAG, "Unsupported scheme " + scheme);
            breakoff();
            setPmResult(INSTALL_FAILED_INVALID_URI);
            finish();
        }
    }


    /**
     * Does nothing until an AppSnippet exists. Otherwise it switches to the progress layout before
     * starting the install, because handler later writes into views from that layout.
     */
    private void doInstall() {
        if (appSnippet == null) {
            return;
        }
        switchToPerformView();
        String installFrom = "install_user_plugin";
        if(from_gdt) {
            installFrom = "install_gdt_ad_plugin";
            GdtAdHelper.reportInstallStart(appSnippet.packageName, 1);
        }else if(from_ssp) {
            installFrom = "install_ssp_ad_plugin";
            SspAdHelper.reportInstallStart(appSnippet.packageName, 1);
        }
        isInstalling = true;
        try {
            // A plugin from an ad source that is already installed is uninstalled and its data
            // cleared first, so the install runs as a fresh one. isUpgrade is cleared to match.
            if((from_gdt || from_ssp) && appSnippet.isUpgrade) {
                PluginManager2.getInstance().uninstall(appSnippet.packageName, (IDroidPlugin.PackageDeleteObserver) null, 0);
                AdPluginNotifier.clearPluginData(appSnippet.packageName);
                appSnippet.isUpgrade = false;
            }
            PluginInstaller.normalInstall(appSnippet.apkPath, installFrom, new ApkInstallListener(this));
        } catch (RemoteException e) {
            // Reports result 0. That is not INSTALL_SUCCEEDED, so handler shows the generic
            // failure text and disables Launch.
            handler.sendMessage(handler.obtainMessage(INSTALL_COMPLETE, 0, 0));
        }
    }

    @Override
    public void onClick(View view) {
        // OK and Cancel belong to the confirm layout. Launch and Done exist only after
        // switchToPerformView registers them.
        int id = view.getId();
        if (id == R.id.droidplugin_ok_button) {
            doInstall();
        } else if (id == R.id.droidplugin_cancel_button) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.droidplugin_launch_button) {
			// Launches only when the package manager returns a launch intent for the plugin
			// package; otherwise a toast is shown. In both cases the activity finishes.
			if(AppBoxInstallerActivity.this.getPackageManager()
					.getLaunchIntentForPackage(appSnippet.packageName) != null) {
				HashMap<String, String> params = new HashMap<>();
				params.put("type", "1");
				params.put("status", "0");
				params.put("plugin_package_name", appSnippet.packageName);
				EventTracker.onEvent("b_launch_plugin_by_other_channel", params);
				PluginManager2.getInstance().launchPlugin(this, appSnippet.packageName);
			} else {
				ToastUtils.show(this, R.string.droidplugin_launchapp_no_launchintent_msg, Toast.LENGTH_SHORT);
			}
            finish();
        } else if (id == R.id.droidplugin_done_button) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task makes doInBackground delete its partial file at the next chunk, and
        // only onCancelled runs afterwards.
        if (mStagingAsynTask != null) {
            mStagingAsynTask.cancel(true);
            mStagingAsynTask = null;
        }
        if (mContentUriApkStagingFile != null) {
            mContentUriApkStagingFile.delete();
            mContentUriApkStagingFile = null;
        }
        ActivityCleaner.release(this);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while an install is in progress, so the result is not set to cancelled
        // mid-install.
        if(isInstalling) {
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void initPrepareView() {
        prepareInstall = findViewById(R.id.droidplugin_prepareInstall);
        app_icon = (ImageView) findViewById(R.id.droidplugin_app_icon);
        app_name = (TextView) findViewById(R.id.droidplugin_app_name);
        findViewById(R.id.droidplugin_cancel_button).setOnClickListener(this);
        findViewById(R.id.droidplugin_ok_button).setOnClickListener(this);
        install_confirm_question = (TextView) findViewById(R.id.droidplugin_install_confirm_question);
    }

    /**
     * Removes the confirm layout from its parent, then inflates the stub. After that, findViewById
     * resolves the icon and name ids to the views in the inflated layout, which is why they are
     * looked up and filled again below.
     */
    private void switchToPerformView() {
        ((ViewGroup) prepareInstall.getParent()).removeView(prepareInstall);
        ((ViewStub) findViewById(R.id.droidplugin_performInstall)).inflate();
        buttons_panel = findViewById(R.id.droidplugin_buttons_panel);
        center_text = (TextView) findViewById(R.id.droidplugin_center_text);
        progress_bar = (ProgressBar) findViewById(R.id.droidplugin_progress_bar);
        // Stays indeterminate until handler hides it when the result arrives.
        progress_bar.setIndeterminate(true);
        findViewById(R.id.droidplugin_done_button).setOnClickListener(this);
        findViewById(R.id.droidplugin_launch_button).setOnClickListener(this);
        if (appSnippet != null) {
            app_icon = (ImageView) findViewById(R.id.droidplugin_app_icon);
            app_icon.setImageDrawable(appSnippet.icon);
            app_name = (TextView) findViewById(R.id.droidplugin_app_name);
            app_name.setText(appSnippet.title);
        }
    }

    /**
     * The raw code always travels in the "android.intent.extra.INSTALL_RESULT" extra, whichever
     * result code is chosen.
     */
    void setPmResult(int pmResult) {
        Intent result = new Intent();
        result.putExtra("android.intent.extra.INSTALL_RESULT", pmResult);
        // Only INSTALL_SUCCEEDED is reported as a success
        if (pmResult == INSTALL_SUCCEEDED) {
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_FIRST_USER, result);
        }
    }

    /**
     * Shows the failure message with an empty detail, reports INSTALL_FAILED_ABORTED and finishes.
     */
    void breakoff() {
        ToastUtils.show(this, String.format(getResources().getString(R.string.droidplugin_install_fail), ""), Toast.LENGTH_SHORT);
        setPmResult(INSTALL_FAILED_ABORTED);
        finish();
    }

    /**
     * Same as breakoff(), but reports the caller's code; for example, staging failure passes
     * INSTALL_FAILED_INVALID_APK.
     */
    void breakoff(int pmResult) {
        ToastUtils.show(this, String.format(getResources().getString(R.string.droidplugin_install_fail), ""), Toast.LENGTH_SHORT);
        setPmResult(pmResult);
        finish();
    }

    /**
     * 取得外部Apk Resources
     */
    public static Resources getResources(Context context, String path) throws Exception {
        // Uses reflection to build an AssetManager and calls its addAssetPath with the APK path.
        // It then wraps that in a Resources that uses the host's display metrics and
        // configuration, so resource ids from the archive's applicationInfo resolve against the
        // APK itself. Any reflection failure propagates to the caller.
        Class<?> assetManagerClz = Class.forName("android.content.res.AssetManager");
        Object assetManager = assetManagerClz
                .getConstructor((Class<?>[]) null).newInstance(
                        (Object[]) null);
        Method addAssetPath = assetManagerClz.getDeclaredMethod(
                "addAssetPath", String.class);
        addAssetPath.invoke(assetManager, path);
        Class<?> resourcesClz = Resources.class;
        Resources targetRes = context.getResources();
        Constructor<?> constructor = resourcesClz.getConstructor(
                assetManager.getClass(), targetRes.getDisplayMetrics().getClass(),
                targetRes.getConfiguration().getClass());
        Object pluginResoutces = constructor
                .newInstance(assetManager,
                        targetRes.getDisplayMetrics(),
                        targetRes.getConfiguration());
        return (Resources) pluginResoutces;
    }


    /**
     * Copies the APK behind a content URI into a temporary file in the cache
     * directory, showing a placeholder state if this takes a while.
     */
    final class StagingAsyncTask extends AsyncTask<Uri, Void, File> {

        /**
         * If staging finishes within 300 ms, onPostExecute removes the runnable first and the
         * placeholder is never shown.
         */
        private static final long SHOW_EMPTY_STATE_DELAY_MILLIS = 300;

        /**
         * Placeholder shown while a slow copy runs: an unknown app name, the staging message, the
         * default icon, and OK disabled so it cannot be pressed before an AppSnippet exists.
         */
        private final Runnable mEmptyStateRunnable = new Runnable() {
            @Override
            public void run() {
                app_name.setText(R.string.droidplugin_app_name_unknown);
                install_confirm_question.setText(R.string.droidplugin_message_staging);
                findViewById(R.id.droidplugin_ok_button).setEnabled(false);
                Drawable icon = AppBoxInstallerActivity.this.getPackageManager()
                        .getDefaultActivityIcon();
                app_icon.setImageDrawable(icon);
            }
        };


        private StagingAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            final View decor = AppBoxInstallerActivity.this.getWindow().getDecorView();
            decor.postDelayed(mEmptyStateRunnable, SHOW_EMPTY_STATE_DELAY_MILLIS);
        }

        @Override
        protected File doInBackground(Uri... params) {
            // A null result makes onPostExecute abort with INSTALL_FAILED_INVALID_APK.
            if (params == null || params.length <= 0) {
                return null;
            }
            Uri packageUri = params[0];
            File tmpPackageFile = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                // Create an install staging file
                tmpPackageFile = File.createTempFile("package", ".apk",
                        AppBoxInstallerActivity.this.getCacheDir());
                in = AppBoxInstallerActivity.this.getContentResolver()
                        .openInputStream(packageUri);
                if (in != null) {
                    out = new FileOutputStream(tmpPackageFile);
                }
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[4096];
                int bytesRead;
                // Copies in 4096-byte chunks until read returns -1, checking for cancellation
                // before each write and deleting the partial file if cancelled.
                while ((bytesRead = in.read(buffer)) >= 0) {
                    // Be nice and respond to a cancellation
                    if (isCancelled()) {
                        tmpPackageFile.delete();
                        tmpPackageFile = null;
                        return null;
                    }
                    out.write(buffer, 0, bytesRead);
                }

            } catch (Exception e) {
                Log.e(TAG, "Error staging apk from content URI", e);
                if (tmpPackageFile != null) {
                    tmpPackageFile.delete();
                    tmpPackageFile = null;
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
            return tmpPackageFile;
        }

        @Override
        protected void onPostExecute(File result) {
            final View decor = AppBoxInstallerActivity.this.getWindow().getDecorView();
            decor.removeCallbacks(mEmptyStateRunnable);
            if (isFinishing()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }
            if (result == null) {
                Log.e(TAG, "create apk failed");
                breakoff(INSTALL_FAILED_INVALID_APK);
                return;
            }
            mContentUriApkStagingFile = result;
            Uri fileUri = Uri.fromFile(result);
            try {
                prepareInstall(fileUri);
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute,prepareInstall", e);
                breakoff();
            }
        }

        @Override
        protected void onCancelled(File result) {
            final View decor = AppBoxInstallerActivity.this.getWindow().getDecorView();
            decor.removeCallbacks(mEmptyStateRunnable);
        }
    }


    /**
     * Data parsed from an APK archive for the confirm and progress screens and for the install
     * call. isUpgrade is true when PluginManager2 already has the package.
     */
    static class AppSnippet {
        CharSequence title;
        Drawable icon;
        String packageName;
        String versionName;
        int versionCode;
        boolean isUpgrade;
        PackageInfo packageInfo;
        String apkPath;

        private AppSnippet() {
        }

        /**
         * Returns null when the path is null, the archive cannot be parsed, or the plugin manager
         * throws RemoteException. If the APK's resources cannot be loaded, res stays null and both
         * lookups below throw and are caught. The icon then falls back to the default activity
         * icon and the title to the package name.
         */
        static AppSnippet fromApkPath(Context context, String apkPath) {
            if (apkPath == null) {
                return null;
            }
            AppSnippet appSnippet = new AppSnippet();
            appSnippet.apkPath = apkPath;
            PackageManager pManager = context.getPackageManager();
            appSnippet.packageInfo = pManager.getPackageArchiveInfo(appSnippet.apkPath, 0);
            if (appSnippet.packageInfo == null) {
                Log.e(TAG, "getPackageArchiveInfo()==null,path:" + appSnippet.apkPath);
                return null;
            }
            appSnippet.packageName = appSnippet.packageInfo.packageName;
            try {
                appSnippet.isUpgrade = PluginManager2.getInstance().isInstalled(appSnippet.packageName);
            } catch (RemoteException e) {
                return null;
            }
            Resources res = null;
            try {
                res = getResources(context, appSnippet.apkPath);
            } catch (Exception e) {
            }
            try {
                appSnippet.icon = res.getDrawable(appSnippet.packageInfo.applicationInfo.icon);
            } catch (Exception e) {
                appSnippet.icon = pManager.getDefaultActivityIcon();
            }
            try {
                appSnippet.title = res.getString(appSnippet.packageInfo.applicationInfo.labelRes);
            } catch (Exception e) {
                appSnippet.title = appSnippet.packageInfo.packageName;
            }
            appSnippet.versionName = appSnippet.packageInfo.versionName;
            appSnippet.versionCode = appSnippet.packageInfo.versionCode;
            return appSnippet;
        }


    }

    /**
     * Maps an install result to user-facing text. Unlisted codes, including 0 from a
     * RemoteException in doInstall, get the generic failure string.
     */
    private String resultCodeToString(int pmResult) {
        String s = null;
        Resources res = getResources();
        switch (pmResult) {
            case INSTALL_SUCCEEDED:
                s = res.getString(R.string.droidplugin_install_done);
                break;
            case INSTALL_FAILED_INVALID_APK:
                s = res.getString(R.string.droidplugin_install_failed_invalid_apk);
                break;
            case -100001:
                s = res.getString(R.string.droidplugin_install_failed_no_requested_permission);
                break;
            case -104:
                s = res.getString(R.string.droidplugin_install_failed_inconsistent_certificates);
                break;
            case -12:
                s = res.getString(R.string.droidplugin_install_failed_older_sdk);
                break;
            case -16:
                s = res.getString(R.string.droidplugin_install_failed_cpu_abi_incompatible);
                break;
            default:
                s = res.getString(R.string.droidplugin_install_failed);
        }
        return s;
    }

    /**
     * Created while the activity is constructed, so it uses that thread's Looper, and
     * handleMessage runs there no matter which thread ApkInstallListener is called on.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Relies on switchToPerformView having set progress_bar, center_text and
            // buttons_panel; doInstall calls it before any install starts.
            if (msg.what == INSTALL_COMPLETE) {
                progress_bar.setVisibility(View.INVISIBLE);
                final int installResult = msg.arg1;
                center_text.setText(resultCodeToString(installResult));
                buttons_panel.setVisibility(View.VISIBLE);
                if (installResult != INSTALL_SUCCEEDED) {
                    findViewById(R.id.droidplugin_launch_button).setEnabled(false);
                }
                setPmResult(installResult);
                isInstalling = false;
            }

        }
    };

    /**
     * Holds the activity weakly, so a running install does not keep it alive. If the activity has
     * been collected, the result is dropped.
     */
    static class ApkInstallListener implements PluginInstaller.InstallCallback {
        WeakReference<AppBoxInstallerActivity> target;

        public ApkInstallListener(AppBoxInstallerActivity install) {
            target = new WeakReference<AppBoxInstallerActivity>(install);
        }

        @Override
        public void onInstallSucceed(String packageName) {
            if (target != null && target.get() != null) {
                AppBoxInstallerActivity install = target.get();
                // The ad-source record is added before the completion message is posted, and the
                // installed report is sent after it.
                if(install.from_gdt) {//add来源
                    AdPluginNotifier.addGdtRecord(packageName);
                } else if(install.from_ssp) {
                    AdPluginNotifier.addBaiduRecord(packageName);
                }
                Message msg = install.handler.obtainMessage(install.INSTALL_COMPLETE);
                msg.arg1 = INSTALL_SUCCEEDED;
                install.handler.sendMessage(msg);
                if(install.from_gdt) {
                    GdtAdHelper.reportInstalled(packageName, 1);
                } else if(install.from_ssp) {
                    SspAdHelper.reportInstalledByType(packageName, 1);
                }
            }
        }

        @Override
        public void onInstallFailed(int errorCode) {
            if (target != null && target.get() != null) {
                AppBoxInstallerActivity install = target.get();
                Message msg = install.handler.obtainMessage(install.INSTALL_COMPLETE);
                msg.arg1 = errorCode;
                install.handler.sendMessage(msg);
            }
        }
    }

}
