/*
 * Acts as a trampoline activity that recovers the real target Intent from the one it was started
 * with, then checks on a background task that the target resolves to an activity in a loaded
 * plugin package with a match in PendingIntentStore. While checking, it paints its own content
 * with that activity's themed window background. Back on the UI thread it either starts the target
 * and finishes without animation, or only finishes. The alive flag is set by onCreate and
 * onNewIntent and cleared by onDestroy, so a result that arrives late launches nothing; each of
 * those two callbacks starts its own task.
 */
package com.dralerio.droidplugin;

import IxdaLor.AsyncLauncher;
import IxdaLor.IntentRedirector;
import IxdaLor.PendingIntentStore;
import IxdaLor.PluginManager;
import IxdaLor.ThemeHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插件代理 Activity：从收到的 Intent 中还原目标 Intent，
 * 在后台解析目标 Activity 并应用其窗口背景，确认后启动目标并结束自身。
 */
public class DroidPluginProxyActivity extends Activity {
    private static final String TAG = "DroidPluginProxyActivity";
    private AtomicBoolean alive = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place before the window and stub
        // layout are created.
        setTheme(R.style.DroidPluginThemeOld);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.droidplugin_layout_activity_stub);
        ThemeHelper.getInstance(this);
        alive.set(true);
        // If resolveIntent returns null, resolveActivityInfo throws a NullPointerException inside
        // doInBackground; the outer catch turns that into FALSE, so the activity just finishes.
        launchTarget(resolveIntent(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        alive.set(true);
        launchTarget(resolveIntent(intent));
    }

    /**
     * 在后台解析目标 Activity 并应用其主题背景；
     * 目标可启动且本 Activity 仍存活时启动目标并结束自身，否则直接结束。
     */
    private void launchTarget(final Intent intent) {
        new AsyncLauncher() {
            @Override
            public final Object doInBackground() {
                int index = -2;
                ActivityInfo activityInfo = null;
                try {
                    if (!PluginManager.getInstance().isServiceReady()) {
                        PluginManager.getInstance().setTimeout(60000L);
                    }
                    // With flags 0 this returns null when no activity matches the intent, which
                    // ends the check with FALSE.
                    activityInfo = intent.resolveActivityInfo(
                            DroidPluginProxyActivity.this.getPackageManager(), 0);
                    if (activityInfo == null) return Boolean.FALSE;
                    if (!isPluginPackage(activityInfo.packageName)) return Boolean.FALSE;
                    // Apply the target plugin's theme background
                    try {
                        ThemeHelper.ThemeResult theme = ThemeHelper
                                .getInstance(DroidPluginProxyActivity.this)
                                .resolve(activityInfo.packageName, activityInfo.theme,
                                        new int[]{android.R.attr.windowBackground});
                        if (theme != null) {
                            // Index 0 is the single requested attribute, windowBackground; if it
                            // is absent the id is 0, getDrawable throws, and the inner catch keeps
                            // the current background while the launch check carries on.
                            int bgRes = theme.attrs.getResourceId(0, 0);
                            final Drawable bg = theme.context.getResources()
                                    .getDrawable(bgRes);
                            // Views may only be changed on the UI thread, so the drawable is
                            // handed over through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyBackground(bg);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    applyBackground(null);
                                }
                            });
                        }
                    } catch (Throwable th) {
                        // 背景无法获取时保留默认背景
                    }
                    // Only a non-negative index counts as a match; index stays negative on every
                    // earlier return.
                    index = PendingIntentStore.forManager(PluginManager.getInstance())
                            .indexOf(activityInfo);
                    return index >= 0;
                } catch (Throwable th) {
                    return Boolean.FALSE;
                }
            }

            @Override
            public final void onPostExecute(Object result) {
                Boolean shouldLaunch = (Boolean) result;
                // doInBackground returns a non-null Boolean on every path, so unboxing here is
                // sound; alive is false once onDestroy has run.
                if (shouldLaunch && alive.get()) {
                    startActivity(intent);
                    finish();
                    // No transition animation — instant switch
                    overridePendingTransition(0, 0);
                } else {
                    finish();
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Apply the target plugin theme background to the content view;
     * without a drawable the stub layout is set again.
     */
    protected final void applyBackground(Drawable bg) {
        // A null drawable sets the stub layout again, replacing any background applied earlier.
        if (bg != null) {
            ViewGroup content = (ViewGroup) findViewById(R.id.droidplugin_content);
            if (content != null) {
                content.removeAllViews();
                content.setBackground(bg);
            }
        } else {
            setContentView(R.layout.droidplugin_layout_activity_stub);
        }
    }

    /**
     * When the string extra is present, only its URI form is used and a malformed URI gives null.
     * Only when the extra is absent does the method fall back to the wrapped-intent lookup.
     */
    private static Intent parseOldIntent(Intent intent) {
        if (intent == null) return null;
        try {
            String str = intent.getStringExtra("c.l.a.OldIntent.Uri");
            if (str != null) {
                try {
                    return Intent.parseUri(str, 0);
                } catch (URISyntaxException e) {
                    return null;
                }
            }
            return IntentRedirector.getWrappedIntent(intent);
        } catch (Exception e) {
            return null;
        }
    }

    private static Intent unwrapIntent(Intent intent) {
        if (intent == null) return null;
        try {
            return IntentRedirector.getWrappedIntent(intent);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The wrapped intent is preferred. If it is null and the extra is absent, parseOldIntent
     * repeats the same wrapped lookup and also returns null.
     */
    private static Intent resolveIntent(Intent intent) {
        Intent unwrapped = unwrapIntent(intent);
        return unwrapped != null ? unwrapped : parseOldIntent(intent);
    }

    /**
     * A failing lookup is treated as not loaded, so the activity finishes instead of launching.
     */
    private static boolean isPluginPackage(String pkg) {
        if (pkg == null) return false;
        try {
            return PluginManager.isPackageLoaded(pkg);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared first so that an onPostExecute still pending sees false and does not
        // call startActivity.
        alive.set(false);
        super.onDestroy();
    }
}
