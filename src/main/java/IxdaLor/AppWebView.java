/*
 * WebView subclass that numbers each instance, allows passive mixed content on Lollipop and later,
 * and guards teardown with a destroyed flag. runJavascript hands scripts to the main looper and
 * drops them once destroy has run, and destroy deactivates the web view extension before the
 * superclass teardown.
 */
package IxdaLor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.atomic.AtomicInteger;

public class AppWebView extends WebView {
    private static final AtomicInteger instanceCounter = new AtomicInteger(1);
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    protected InterfaceManager interfaceManager;
    private int index;
    private boolean destroyed = false;

    public AppWebView(Context context) {
        super(context);
        // shouldSkipIndex runs during construction, before any subclass field initializers. A
        // skipped instance gets -1 and uses up no number; otherwise the first counted instance
        // gets 1 and the next gets 2.
        index = shouldSkipIndex() ? -1 : instanceCounter.getAndIncrement();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings settings = this.getSettings();
            // 2: compatibility mode, passive mixed content (images, media) only
            settings.setMixedContentMode(2);
        }
    }

    @Override
    public void destroy() {
        // Repeat calls do nothing, so the extension is deactivated and the superclass destroyed at
        // most once.
        if(!destroyed) {
            deactivateExtension();
            super.destroy();
        }
        destroyed = true;
    }

    public String getAppId() {
        // interfaceManager is not assigned in this class, so it must be set before this call.
        return interfaceManager.getAppInfo().getAppId();
    }

    public int getIndex() {
        return index;
    }

    public InterfaceManager getInterfaceManager() {
        return interfaceManager;
    }

    public JsBridge getWeixinJSCore() {
        return null;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void runJavascript(final String script, final ValueCallback<String> callback) {
        if (destroyed) return;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because destroy can run between posting and running.
                if(destroyed) return;
                evaluateJavascript(script, callback);
            }
        });
    }

    public boolean shouldSkipIndex() {
        return false;
    }

    public void deactivateExtension() {
        if (getX5WebViewExtension() != null) {
            getX5WebViewExtension().deactive();
        }
    }

    public void activateExtension() {
        if (getX5WebViewExtension() != null) {
            getX5WebViewExtension().active();
        }
    }
}
