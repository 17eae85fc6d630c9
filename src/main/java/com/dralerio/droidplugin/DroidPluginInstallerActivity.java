/*
 * An activity that previews an APK and installs it as a plugin through PluginManager2, reporting
 * the outcome back to its caller. onCreate accepts only VIEW or INSTALL_PACKAGE intents and passes
 * the data Uri to loadFromUri. A file Uri is parsed at once by ApkInfo.fromApkPath, while a
 * content Uri is first copied to a cache file by ApkCopyTask and then fed back through loadFromUri
 * as a file Uri. Pressing OK swaps in the install layout and starts the install. The
 * InstallCallback posts the return code to the handler, which updates the screen on the UI thread
 * and records the result with setInstallResult.
 */
package com.dralerio.droidplugin;

import IxdaLor.PluginManager2;
import IxdaLor.ReflectUtils2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

/**
 * 插件安装的installer
 *
 */
public class DroidPluginInstallerActivity extends Activity implements View.OnClickListener {
    /**
     * Cache copy made for content Uris; onDestroy deletes it, so only a copy this activity created
     * is ever removed.
     */
    private File tempApk;

    /**
     * 描述apk的类
     *
     */
    final static class ApkInfo {
        int versionCode;
        CharSequence label;
        String versionName;
        Drawable icon;
        boolean alreadyInstalled;
        PackageInfo packageInfo;
        String packageName;
        String apkPath;

        private ApkInfo() {
        }

        /**
         * Returns null when the path is null, when the archive cannot be parsed, or when the
         * installed-check throws RemoteException. Missing icon or label resources never cause
         * null; they fall back to defaults.
         */
        static ApkInfo fromApkPath(Context context, String apkPath) {
            if (apkPath == null) return null;

            ApkInfo info = new ApkInfo();
            info.apkPath = apkPath;

            PackageManager pm = context.getPackageManager();
            info.packageInfo = pm.getPackageArchiveInfo(info.apkPath, 0);
            if (info.packageInfo == null) {
                return null;
            }

            info.packageName = info.packageInfo.packageName;

            try {
                // Decides between the upgrade and install wording, and the install flag passed
                // later in onClick.
                info.alreadyInstalled = PluginManager2.getInstance().isAlreadyInstalled(info.packageName);
            } catch (RemoteException e) {
                return null;
            }

            Resources res = null;
            try {
                // A failure here leaves res null, so both lookups below throw and land in their
                // catch blocks.
                res = DroidPluginInstallerActivity.loadResources(context, info.apkPath);
            } catch (Exception ignored) {
            }

            try {
                // Resource ids from the archive's manifest are resolved against the archive's own
                // resources, not the host's.
                info.icon = res.getDrawable(info.packageInfo.applicationInfo.icon);
            } catch (Exception ex) {
                info.icon = pm.getDefaultActivityIcon();
            }

            try {
                info.label = res.getString(info.packageInfo.applicationInfo.labelRes);
            } catch (Exception ex) {
                // Without a readable label the package name is shown instead.
                info.label = info.packageInfo.packageName;
            }

            info.versionName = info.packageInfo.versionName;
            info.versionCode = info.packageInfo.versionCode;
            return info;
        }
    }

    private ApkInfo apkInfo;
    private View prepareView;
    private TextView appName;
    private ImageView appIcon;
    private TextView confirmText;

    private TextView centerText;
    /**
     * Set only for content Uris, so onDestroy can cancel a copy that is still running.
     */
    private AsyncTask<Uri, Void, File> copyTask;
    private Handler handler;
    /**
     * Message code shared by InstallCallback and the RemoteException path in onClick, so both
     * reach the same result handling.
     */
    private final int installResultWhat = 1;
    /**
     * True from the OK click until the result is handled; onBackPressed ignores back presses while
     * it is set.
     */
    private boolean installing;
    private ProgressBar progressBar;
    private View buttonsPanel;

    public DroidPluginInstallerActivity() {
        // Created in the constructor, so it is bound to the thread that builds the activity.
        // Install callbacks arriving on other threads are therefore handled where the views may be
        // touched.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                if (msg.what == installResultWhat) {
                     progressBar.setVisibility(View.INVISIBLE);

                    int retCode = msg.arg1;

                    // Each known return code picks its own message string; any other code,
                    // including the 0 sent when install throws RemoteException, shows the generic
                    // failure text.
                    switch (retCode) {
                        case 1: {
                            centerText.setText(getResources().getString(R.string.droidplugin_install_done));
                        }
                        break;
                        case -2: {
                            centerText.setText(getResources().getString(R.string.droidplugin_install_failed_invalid_apk));
                        }
                        break;
                        case -12: {
                            centerText.setText(getResources().getString(R.string.droidplugin_install_failed_older_sdk));
                        }
                        break;
                        case -16: {
                            centerText.setText(getResources().getString(R.string.droidplugin_install_failed_cpu_abi_incompatible));
                        }
                        break;
                        case -104: {
                            centerText.setText(getResources().getString(R.string.droidplugin_install_failed_inconsistent_certificates));
                        }
                        break;
                        case -100001: {
                            centerText.setText(getResources().getString(R.string.droidplugin_install_failed_no_requested_permission));
                        }
                        break;
                        default: {
                            centerText.setText(getResources().getString(R.string.droidplugin_install_failed));
                        }
                        break;
                    }

                    buttonsPanel.setVisibility(View.VISIBLE);
                    // Only code 1 counts as success, so after any failure the launch button stays
                    // visible but disabled.
                    if (retCode != 1) { //不成功的时候，设置无法点击
                        DroidPluginInstallerActivity.this.findViewById(R.id.droidplugin_launch_button).setEnabled(false);
                    }

                    // Passes the raw code on, so the caller sees the same value shown here.
                    setInstallResult(retCode);

                    installing = false;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.droidplugin_activity_installer);

        prepareView = findViewById(R.id.droidplugin_prepareInstall);

        appIcon = (ImageView) findViewById(R.id.droidplugin_app_icon);
        appName = (TextView) findViewById(R.id.droidplugin_app_name);

        findViewById(R.id.droidplugin_cancel_button).setOnClickListener(this);
        findViewById(R.id.droidplugin_ok_button).setOnClickListener(this);
         confirmText = (TextView) findViewById(R.id.droidplugin_install_confirm_question);

        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Any other action, including null, fails at once with result -115.
            if (!TextUtils.equals(action, "android.intent.action.VIEW") && !TextUtils.equals(action, "android.intent.action.INSTALL_PACKAGE")) {
                showInstallFailure();
                return;
            }

            Uri uri = intent.getData();

            // A null data Uri throws here and is caught below, ending in showInstallFailure.
            if ("for_fileProvider_install".equals(uri.getScheme())) {
                //通过FileProvider安装时，真实的Uri由Intent额外传递
                Uri filePathUri = intent.getParcelableExtra("RawUri");
                loadFromUri(filePathUri);
            } else {
                loadFromUri(uri);
            }
        } catch (Exception e) {
            showInstallFailure();
        }
    }

    /**
     * The file branch fills the preview and enables OK. The content branch only starts the copy,
     * and the copy re-enters this method with a file Uri when done.
     */
    private void loadFromUri(Uri uri) throws RemoteException {
        if (uri == null) {
            showInstallFailure();
            return;
        }

        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            apkInfo = ApkInfo.fromApkPath(this, uri.getPath());
            if (apkInfo == null) {
                showInstallFailure();
                return;
            } else {
                appIcon.setImageDrawable(apkInfo.icon);
                appName.setText(apkInfo.label);
                // The chosen format string receives the label and the version name as its two
                // arguments.
                confirmText.setText(String.format(getResources().
                                getString(apkInfo.alreadyInstalled ?
                                R.string.droidplugin_upgrade_confirm_msg :
                                R.string.droidplugin_install_confirm_msg),
                        apkInfo.label, apkInfo.versionName));

                // Enabled only after apkInfo is set, which is what onClick relies on when it reads
                // apkInfo.
                findViewById(R.id.droidplugin_ok_button).setEnabled(true);
            }
        } else if ("content".equals(scheme)) {
            copyTask = new ApkCopyTask();
            copyTask.execute(uri);
        } else {
            showInstallFailure();
            // Runs after showInstallFailure has already set -115; this later call replaces it, so
            // the caller receives -3.
            setInstallResult(-3);
            finish();
        }
    }

    final class ApkCopyTask extends AsyncTask<Uri, Void, File> {
        /**
         * Placeholder preview shown only if the copy is still running 300 ms after it starts; both
         * onPostExecute and onCancelled remove it.
         */
        private final Runnable stagingRunnable = new Runnable() {
            @Override
            public final void run() {
                appName.setText(R.string.droidplugin_app_name_unknown);
                confirmText.setText(R.string.droidplugin_message_staging);
                findViewById(R.id.droidplugin_ok_button).setEnabled(false);
                appIcon.setImageDrawable(getPackageManager()
                        .getDefaultActivityIcon());
            }
        };

        @Override
        protected final File doInBackground(Uri[] uris) {
            return copyToTempFile(uris);
        }

        @Override
        protected final void onPostExecute(File result) {
            getWindow().getDecorView().removeCallbacks(stagingRunnable);
            // isDestroyed exists only from API 17, hence the version check; a finished activity
            // ignores the copy result.
            if (isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                return;
            }

            if (result == null) {
                Toast.makeText(DroidPluginInstallerActivity.this, String.format(getResources().getString(
                                R.string.droidplugin_install_fail), ""),
                        Toast.LENGTH_SHORT).show();
                // A failed copy reports -2 rather than the -115 used by showInstallFailure.
                setInstallResult(-2);
                finish();
                return;
            }

            // Stored before parsing so the copy is deleted in onDestroy even if the APK proves
            // invalid.
            tempApk = result;
            Uri uri = Uri.fromFile(result);
            try {
                loadFromUri(uri);
            } catch (Exception e) {
                showInstallFailure();
            }
        }

        @Override
        protected final void onPreExecute() {
            getWindow().getDecorView().postDelayed(stagingRunnable, 300L);
        }

        /**
         * Returns the filled temp file, or null on a missing stream, cancellation, an IOException
         * or a SecurityException. In each null case the partial file is deleted first.
         */
        private File copyToTempFile(Uri... uris) {
            if (uris == null || uris.length <= 0) {
                return null;
            }

            Uri uri = uris[0];
            File file = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // createTempFile gives a unique name in the cache directory, so repeated installs
                // do not overwrite each other.
                file = File.createTempFile("package", ".apk",
                        DroidPluginInstallerActivity.this.getCacheDir());
                inputStream = getContentResolver()
                        .openInputStream(uri);
                if (inputStream != null) {
                    outputStream = new FileOutputStream(file);
                }
                // openInputStream may yield null for some providers; the empty temp file is
                // removed and null returned.
                if (inputStream == null) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {

                        }
                    }
                    file.delete();
                    return null;
                }

                byte[] bytes = new byte[4096];
                int readLength;
                // Copies in 4096-byte chunks until read returns -1. For example, a 10000-byte
                // stream takes three reads (4096, 4096, 1808) before the end marker.
                while ((readLength = inputStream.read(bytes)) >= 0) {
                    // Checked on each chunk, so cancel in onDestroy stops the copy within one
                    // chunk and returns null.
                    if (isCancelled()) {
                        file.delete();
                        file = null;
                        break;
                    }

                    outputStream.write(bytes, 0, readLength);
                }
            } catch (IOException | SecurityException e) {
                if (file != null) {
                    file.delete();
                    file = null;
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {

                    }
                }
            }

            return file;
        }

        @Override
        protected final void onCancelled(File result) {
            getWindow().getDecorView().removeCallbacks(stagingRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The preview layout is removed and the ViewStub inflated in its place. The view lookups
        // are then repeated so the fields point at the views now in the hierarchy.
        if (id == R.id.droidplugin_ok_button) {
            ((ViewGroup) prepareView.getParent()).removeView(prepareView);

            ((ViewStub) findViewById(R.id.droidplugin_performInstall)).inflate();
            buttonsPanel = findViewById(R.id.droidplugin_buttons_panel);
            centerText =(TextView) findViewById(R.id.droidplugin_center_text);

            progressBar = (ProgressBar) findViewById(R.id.droidplugin_progress_bar);
            progressBar.setIndeterminate(true);

            appIcon = (ImageView) findViewById(R.id.droidplugin_app_icon);
            appIcon.setImageDrawable(apkInfo.icon);

            appName = (TextView) findViewById(R.id.droidplugin_app_name);
            appName.setText(apkInfo.label);

            findViewById(R.id.droidplugin_done_button).setOnClickListener(this);
            findViewById(R.id.droidplugin_launch_button).setOnClickListener(this);

            installing = true;

            InstallCallback droidPluginInstallCallback = new InstallCallback();
            try {
                // Passes 2 when the package is already installed and 0 otherwise; the result
                // arrives later through InstallCallback.
                PluginManager2.getInstance().install(apkInfo.apkPath, droidPluginInstallCallback,
                        apkInfo.alreadyInstalled ? 2 : 0);
            } catch (RemoteException e) {
                // Code 0 is not one of the switch cases, so this path shows the generic failure
                // message.
                handler.sendMessage(handler.obtainMessage(installResultWhat, 0, 0));
            }
        } else if (id == R.id.droidplugin_cancel_button) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.droidplugin_launch_button) {
            // Only checks the host package manager for a launch intent; when one exists, the
            // launch itself goes through PluginManager2.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(apkInfo.packageName);
            if (launchIntent != null) {
                PluginManager2.getInstance().launch(this, apkInfo.packageName);
            } else {
                Toast.makeText(this, R.string.droidplugin_launchapp_no_launchintent_msg, Toast.LENGTH_SHORT).show();
            }
            // Finishes whether or not the launch happened.
            finish();
        } else if (id == R.id.droidplugin_done_button) {
            finish();
        }
    }

    final class InstallCallback implements IDroidPlugin.InstallObserver {
        @Override
        public final void onInstallFinished(String s, int returnCode) {
            // May run on any thread; the handler moves the code to the UI thread before the views
            // are touched.
            Message handlerMsg = handler.obtainMessage(installResultWhat);
            handlerMsg.arg1 = returnCode;
            handler.sendMessage(handlerMsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the copy, and the per-chunk isCancelled check deletes its
        // partial file.
        if (copyTask != null) {
            copyTask.cancel(true);
            copyTask = null;
        }

        if (tempApk != null) {
            tempApk.delete();
            tempApk = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (installing) {
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Code 1 maps to RESULT_OK and every other code to RESULT_FIRST_USER. The raw code always
     * travels in EXTRA_INSTALL_RESULT; for example, -115 gives RESULT_FIRST_USER with extra -115.
     */
    final void setInstallResult(int result) {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_INSTALL_RESULT, result);
        setResult(result == 1 ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER, intent);
    }

    /**
     * Common exit for invalid input: shows a toast, records -115 and closes the activity.
     */
    final void showInstallFailure() {
        Toast.makeText(DroidPluginInstallerActivity.this, String.format(getResources()
                        .getString(R.string.droidplugin_install_fail), ""),
                Toast.LENGTH_SHORT).show();
        setInstallResult(-115);
        finish();
    }


    /**
     * Builds Resources for an APK that is not installed. An AssetManager is created through its
     * no-arg constructor and pointed at the path with addAssetPath, then wrapped with the host's
     * display metrics and configuration. The constructor is looked up by the runtime classes of
     * those objects, and any reflection failure is thrown to the caller.
     */
    public static Resources loadResources(Context context, String path) throws Exception {
        Object assetManager = ReflectUtils2.getConstructor(AssetManager.class, (Class[]) null).newInstance((Object[]) null);
        ReflectUtils2.getMethod(AssetManager.class, "addAssetPath", String.class).invoke(assetManager, path);
        Class clz = Resources.class;
        Resources resources = context.getResources();
        Constructor constructor = ReflectUtils2.getConstructor(clz, assetManager.getClass(), resources.getDisplayMetrics().getClass(), resources.getConfiguration().getClass());
        return (Resources) constructor.newInstance(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
    }
}
