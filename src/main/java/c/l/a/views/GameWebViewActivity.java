/*
 * Hosts a game web page and exposes a bridge object to its JavaScript under the name "android".
 * Scripts can check whether a package is installed, open an installed app, or open an http/https
 * link in an external browser. The bridge methods share mPackageName: CheckInstall records it, and
 * Browser (also reached through InstallAPP) reuses it for tracking and reporting. If CheckInstall
 * has not run first, it stays the empty string.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.EventTracker;
import IxdaLor.PluginManager2;
import IxdaLor.ResponseCallback;
import IxdaLor.StatParamsBuilder;
import IxdaLor.ToastUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.HashMap;

public class GameWebViewActivity extends X5WebViewActivity {
    private GameWebViewActivity.JavaScriptLocalObj javaScriptLocalObj;
    /**
     * Created during activity construction, so posted work runs on that thread rather than the
     * bridge's calling thread.
     */
    private final android.os.Handler handler = new android.os.Handler();
    private String mPackageName = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        javaScriptLocalObj = new JavaScriptLocalObj();
        jsInterface = javaScriptLocalObj;
        mWebView.addJavascriptInterface(javaScriptLocalObj, "android");
    }

    /**
     * Sends the opened URL and package to the server; both callbacks are empty, so the outcome is
     * ignored.
     */
    private void dataReport(String url, String packageName) {
        ApiClient.getInstance().api.reportData(url, packageName).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String result) {
            }

            @Override
            public void OnFailed(int code, String msg) {
            }
        });
    }

    @Override
    public String getPageId() {
        return "p_game_webview";
    }

    /**
     * js本地调用接口类
     */
    class JavaScriptLocalObj {
        private JavaScriptLocalObj() {}

        @android.webkit.JavascriptInterface
        public void CheckInstall(final String packageName) {
            // Kept so that a later Browser or InstallAPP call can tag its event and report with
            // this package.
            mPackageName = packageName;
            // 1 means found, 0 means not found; a NameNotFoundException leaves it at 0.
            int installed = 0;
            try {
                if (PluginManager2.getInstance().getPackageManager().getPackageInfo(packageName, 0) != null) {
                    installed = 1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            final int finalResult = installed;
            // WebView calls must happen on its own thread, so the reply is posted through the
            // handler. For example, an installed package produces the script call
            // CheckInstall_Return(1).
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:CheckInstall_Return(" + finalResult + ")");
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void InstallAPP(String downloadUrl) {
            Browser(downloadUrl);
        }

        /**
         * 开启应用
         */
        @android.webkit.JavascriptInterface
        public void OpenAPP(String packageName) {
            // The event is logged before launching, so failed launches are counted too.
            HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, null, null);
            params.put("app_package_name", packageName);
            EventTracker.onEvent("u_game_open_package", params);
            try {
                Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
                // The inherited installToOutSide flag decides whether this fixed extra is attached
                // to the launch intent.
                if (installToOutSide) {
                    intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
                }
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.showToast(GameWebViewActivity.this, "open error no install", Toast.LENGTH_LONG);
            }
        }

        @android.webkit.JavascriptInterface
        public void Browser(String url) {
            // Tracking happens before the scheme check, so rejected URLs are still logged.
            HashMap<String, String> params = StatParamsBuilder.buildStatParams(null, null, null, null, null);
            params.put("target_url", url);
            params.put("app_package_name", mPackageName);
            EventTracker.onEvent("u_game_start_webview", params);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            String scheme = content_url.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            if (installToOutSide) {
                intent.putExtra("com.dralerio.droidplugin_Shake_Off", "com.dralerio.droidplugin_The_Shackles");
            }
            intent.setData(content_url);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no activity able to handle the link, nothing is reported.
                return;
            }
            dataReport(url, mPackageName);
        }
    }
}
