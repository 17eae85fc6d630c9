/*
 * Hosts one app package in an engine: onCreate reads the launch extras, requires that both script
 * files exist and that an appid is given, then builds the splash and title UI and creates the
 * engine with e.a from the UI and service clients. The package is parsed at once when a path came
 * with the intent, or later when onWxapkgDownloadFinish supplies one. The parse callback loads the
 * result into the engine and adds engine.e() to the content layout. Lifecycle and back events are
 * forwarded to the engine, and hideSplash fades out the splash once and then runs any
 * pendingRunnable.
 */
package com.dralerio.weapp1;

import IxdaLor.BaseCompatActivity;
import IxdaLor.CompatConfig;
import IxdaLor.ResourceIds;
import IxdaLor.WeAppServiceClient;
import IxdaLor.WeAppUIClient;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.weapp1.ui.CircleImageView;
import com.dralerio.weapp1.ui.MDProgressView;
import com.dralerio.weapp1.ui.WeAppDotView;
import com.dralerio.weapp1.ui.WeAppOpButton;
import com.tencent.mtt.weapp.export.c_2;
import com.tencent.mtt.weapp.export.d;
import com.tencent.mtt.weapp.export.e;
import com.tencent.mtt.weapp.h.h;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;

public class WeAppMainActivity extends BaseCompatActivity implements WeAppOpButton.OnOpButtonClickListener {

    /**
     * Tag string passed as the first argument to the h.c and h.d calls below.
     */
    public static final String TAG = WeAppMainActivity.class.getSimpleName();
    /**
     * Stays null if e.a throws in onCreate or onCreate exits early, which is why every use below
     * checks for null first.
     */
    public c_2 engine;
    public FrameLayout contentLayout;
    public TextView titleView;
    public MDProgressView progressView;
    public ImageView backButton;
    public View titleBar;
    /**
     * Both clients are assigned only in onCreate, after the script and appid checks pass.
     */
    WeAppServiceClient serviceClient;
    WeAppUIClient uiClient;
    /**
     * -1 is the default when the "appid" extra is missing, and onCreate rejects it.
     */
    private int appId;
    private String title;
    private String packagePath;
    private String iconAssetPath;
    private String servicePath;
    private String webViewPath;
    /**
     * Copied from the "debuglayout" extra in onCreate and read in onResume.
     */
    private boolean debugLayout = false;
    /**
     * Checked at the start of hideSplash and set true only when the fade animation ends.
     */
    public boolean firstLoadFinished = false;
    public WeAppOpButton opButton;
    /**
     * Run once at the end of the splash fade and then cleared.
     */
    public Runnable pendingRunnable = null;
    private View splashView;
    private TextView splashTitle;
    private WeAppDotView splashDot;
    private CircleImageView iconImageView;

    static {
        // Runs once when the class is loaded, before any instance is created.
        CompatConfig.setEnabled(true);
    }

    @Keep
    public CircleImageView getIconImageView() {
        return iconImageView;
    }

    /**
     * Each call returns a new instance; onCreate calls it once and keeps the result in
     * serviceClient.
     */
    @Keep
    public WeAppServiceClient getServiceClient() {
        return new WeAppServiceClient(this);
    }

    /**
     * Each call returns a new instance; onCreate keeps the one it gets in uiClient.
     */
    @Keep
    public WeAppUIClient getUIClient() {
        return new WeAppUIClient(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        serviceClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When engine.d() returns true it handles the press; otherwise, or with no engine, default
        // back handling runs.
        boolean ret = engine != null && engine.d();
        if (!ret) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: extras are read, scripts and appid are checked, views are set up,
        // then the engine is created, and only then is the package parsed.
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.weapp_activity_weapp);
        final Intent intent = getIntent();
        debugLayout = intent.getBooleanExtra("debuglayout", false);
        title = intent.getStringExtra("title");
        appId = intent.getIntExtra("appid", -1);
        packagePath = intent.getStringExtra("path");
        h.c(TAG, "mWeAppPackagePath=" + packagePath);
        iconAssetPath = intent.getStringExtra("icon_asset");
        String servicePathTmp = intent.getStringExtra("WAService.js");
        File serviceFile;
        // With no extra, the default is WAService.js inside the app's private "common" directory,
        // which getDir creates if it is missing.
        if (servicePathTmp == null) {
            serviceFile = new File(getDir("common", MODE_PRIVATE), "WAService.js");
        } else {
            serviceFile = new File(servicePathTmp);
        }
        // A path that does not exist counts as missing, so a given extra pointing to an absent
        // file fails the same way as no file at all.
        servicePath = serviceFile.exists() ? serviceFile.getAbsolutePath() : null;

        String webViewPathTmp = intent.getStringExtra("WAWebview.js");
        File webViewFile;
        if (webViewPathTmp == null) {
            webViewFile = new File(getDir("common", MODE_PRIVATE), "WAWebview.js");
        } else {
            webViewFile = new File(webViewPathTmp);
        }
        webViewPath = webViewFile.exists() ? webViewFile.getAbsolutePath() : null;

        // Finishing and returning here skips all view setup, so no engine is ever created for a
        // launch with missing scripts.
        if (servicePath == null || webViewPath == null) {
            onError("WAServiceJSPath==null || WAWebViewJSPath == null", null);
            finish();
            return;
        }

        if (appId == -1) {
            onError("invalid appid", null);
            finish();
            return;
        }

        contentLayout = (FrameLayout) findViewById(ResourceIds.Id.weapp_content);
        titleView = (TextView) findViewById(ResourceIds.Id.weapp_title);
        titleView.setText(title);
        backButton = (ImageView) findViewById(ResourceIds.Id.weapp_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the engine does not handle it, or there is none, goes through onOpBackClicked.
                boolean ret = engine != null && engine.d();
                if (!ret) {
                    onOpBackClicked();
                }
            }
        });
        titleBar = findViewById(ResourceIds.Id.weapp_title_bar);
        uiClient = getUIClient();
        serviceClient = getServiceClient();

        opButton = (WeAppOpButton) findViewById(ResourceIds.Id.weapp_op_button);
        opButton.setOnOpButtonClickListener(this);
        progressView = (MDProgressView) findViewById(ResourceIds.Id.pv_title);
        splashView = findViewById(ResourceIds.Id.weapp_fl_splash);
        iconImageView = (CircleImageView) findViewById(ResourceIds.Id.weapp_iv_splash_icon);
        splashTitle = (TextView) findViewById(ResourceIds.Id.weapp_tv_splash_title);
        splashDot = (WeAppDotView) findViewById(ResourceIds.Id.weapp_v_splash_dot);

        // Content and title stay hidden behind the splash until hideSplash's fade ends.
        contentLayout.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        splashView.setVisibility(View.VISIBLE);

        AssetManager am = getAssets();
        try {
            // The icon is optional; an asset that cannot be opened is reported through onError and
            // does not stop the launch.
            if (iconAssetPath != null) {
                InputStream is = am.open(iconAssetPath);
                try {
                    iconImageView.setImageBitmap(BitmapFactory.decodeStream(is));
                } finally {
                    is.close();
                }
            }
        } catch (Exception e) {
            onError("mIconAssetPath=" + iconAssetPath, e);
        }

        splashTitle.setText(title);
        splashDot.startAnimating();

        // If creation throws, the error is reported and the activity keeps running with a null
        // engine.
        try {
            engine = e.a(WeAppMainActivity.this, uiClient, serviceClient);
            onEvent("CreateEngineFinished");
        } catch (Exception e) {
            onError("CreateEngineInstance", e);
        }


        // Without a path, parsing waits until onWxapkgDownloadFinish provides one.
        if (packagePath != null) {
            parsePackage();
        }
    }

    private void parsePackage() {
        try {
            e.a(getApplicationContext(), servicePath, webViewPath, "file://" + packagePath, new ValueCallback<d>() {
                @Override
                public void onReceiveValue(d weAppPackage) {
                    final d weAppPackageObject = weAppPackage;
                    // The load is posted to the main looper with a 100 ms delay, and the null
                    // check at run time covers an engine that was never created.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (engine == null) {
                                return;
                            }
                            // appId is passed twice, once as a string and once as an int.
                            engine.a(String.valueOf(appId), weAppPackageObject, title, null, appId, null, null, 0L);
                            h.d(TAG, "loadWeapp!!!");
                            contentLayout.addView(engine.e());
                            onEvent("LoadWeAppFinished");
                        }
                    }, 100);
                }
            });
            // This event fires as soon as e.a returns without throwing, independent of when the
            // callback later runs.
            onEvent("ParseWeappPackageFinished");
        } catch (Exception e) {
            onError("ParseWeappPackage", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (engine != null) {
            // engine.c() is called only when an engine exists.
            engine.c();
        }
    }

    @Keep
    public void onError(String title, Throwable e) {
    }

    @Keep
    public void onEvent(String e) {
    }

    @Keep
    public void onOpBackClicked() {
        // Routes through onBackPressed, so the engine gets the first chance to handle the press.
        onBackPressed();
    }

    @Keep
    public void onOpCloseClicked() {
        // Closes the activity directly, without consulting the engine.
        finish();
    }

    @Keep
    public void onOpMoreClicked() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // engine.a() is called on pause and engine.b() on resume, each only when an engine exists.
        if (engine != null) {
            engine.a();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (engine != null) {
            engine.b();
        }

        if (debugLayout) {
            // View.post holds the runnable until the view is attached, by which time the decor
            // view's mAttachInfo has been set.
            titleBar.post(new Runnable() {
                @Override
                public void run() {
                    // Turn on layout bounds drawing through the view's hidden attach info
                    try {
                        View v = getWindow().getDecorView();
                        Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
                        attachInfoField.setAccessible(true);
                        Object attachInfo = attachInfoField.get(v);
                        Field debugLayoutField = attachInfo.getClass().getDeclaredField("mDebugLayout");
                        debugLayoutField.setAccessible(true);
                        debugLayoutField.set(attachInfo, debugLayout);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Keep
    public void onWxapkgDownloadFinish(String path) {
        // Only the first path is used; if the intent already gave one, or an earlier call set it,
        // later calls are ignored.
        if (packagePath == null) {
            packagePath = path;
            parsePackage();
        }
    }

    public void hideSplash() {
        if (!firstLoadFinished) {
            onEvent("FirstLoadFinished");
            // Both animations run for 250 ms: the splash fades from full to zero opacity while the
            // icon shrinks to nothing around its own centre.
            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            aa.setDuration(250);
            sa.setDuration(250);
            // The listener is attached only to the fade, so the view swap and the pendingRunnable
            // wait for the fade to end.
            aa.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    contentLayout.setVisibility(View.VISIBLE);
                    splashView.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    firstLoadFinished = true;
                    if (pendingRunnable != null) {
                        // Cleared after running, so a runnable set before the first load finishes
                        // runs exactly once.
                        pendingRunnable.run();
                        pendingRunnable = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            iconImageView.startAnimation(sa);
            splashView.startAnimation(aa);
        }
    }

    @Override
    public void onMoreButtonClicked() {
        // The op button's more action forwards to onOpMoreClicked, which is empty here.
        onOpMoreClicked();
    }

    @Override
    public void onCloseButtonClicked() {
        // The op button's close action forwards to onOpCloseClicked, which finishes the activity.
        onOpCloseClicked();
    }
}
