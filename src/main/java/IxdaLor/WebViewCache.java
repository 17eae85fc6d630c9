/*
 * Keeps the app's WebViews in one eagerly created singleton. preCreateWebView and
 * preCreatePageWebView warm up spare views on the main thread and park them in preCreatedViews
 * under the keys serviceWebView and pageWebView. createServiceWebView and createPageWebView take a
 * parked spare or build a new view, then register it in pageWebViews by index. JsBridge looks
 * views up here to route published events, and cleanup destroys everything held.
 */
package IxdaLor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class WebViewCache {
    public static final String TAG = "vg";
    private static volatile WebViewCache INSTANCE = new WebViewCache();
    /**
     * Holds at most one spare per key. Taking a spare removes it, so each spare is handed out
     * once.
     */
    private final Map<String, AppWebView> preCreatedViews = new HashMap<>();
    /**
     * Live views by index. This includes the service view, which createServiceWebView also puts
     * here.
     */
    private final Map<Integer, AppWebView> pageWebViews = new HashMap<>();
    private ServiceWebView serviceWebView;

    private WebViewCache() {
    }

    public static WebViewCache getInstance() {
        return INSTANCE;
    }

    /**
     * The work is posted to the main thread, so the spares exist only after that task runs; a
     * create call made earlier builds a fresh view. Old spares are destroyed first. Both new views
     * use the application context, and createPageWebView later swaps in the caller's context
     * through setViewContext.
     */
    public void preCreateWebView(final Context context) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "preCreateWebView...");
                for (AppWebView value : preCreatedViews.values()) {
                    value.destroy();
                }
                preCreatedViews.clear();
                preCreatedViews.put("serviceWebView", new ServiceWebView(context.getApplicationContext()));
                PageWebView webView = new PageWebView(context.getApplicationContext());
                // The about:blank load leaves a history entry, which createPageWebView clears when
                // it attaches an InterfaceManager.
                webView.loadUrl("about:blank");
                preCreatedViews.put("pageWebView", webView);
            }
        });
    }

    /**
     * Points a view at the given context by writing View's private mContext field through
     * reflection. Returns true when the view already has that context or the write succeeds.
     * Returns false for a null view or a failed write, and createPageWebView then builds a new
     * view instead.
     */
    private boolean setViewContext(Context context, PageWebView pageView) {
        if (pageView != null) {
            if (pageView.getContext() != context) {
                try {
                    Field mContext = View.class.getDeclaredField("mContext");
                    mContext.setAccessible(true);
                    mContext.set(pageView, context);
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void preCreatePageWebView(final Context context, final InterfaceManager serviceContext) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // Only fills an empty slot. Unlike preCreateWebView it keeps an existing spare,
                // and a new spare gets the caller's context and InterfaceManager at once.
                if (preCreatedViews.get("pageWebView") == null) {
                    Logger.debug(TAG, "preCreatePageWebView new");
                    PageWebView pageView = new PageWebView(context);
                    pageView.attachInterfaceManager(serviceContext);
                    preCreatedViews.put("pageWebView", pageView);
                } else {
                    Logger.debug(TAG, "preCreatePageWebView exists");
                }
            }
        });
    }

    public ServiceWebView getServiceWebView() {
        return serviceWebView;
    }

    public AppWebView getPageWebView(int index) {
        return pageWebViews.get(index);
    }

    /**
     * Unknown indexes are ignored. A found view is removed from the map before it is destroyed, so
     * later lookups do not return it.
     */
    public void removePageWebView(int index) {
        AppWebView view = pageWebViews.remove(index);
        if (view == null) {
            return;
        }
        Logger.debug(TAG, "remove PageWebView, destroy");
        view.destroy();
    }

    /**
     * Any parked spare is taken. initAppService then loads the app scripts into the view, which is
     * stored both as serviceWebView and under its own index.
     */
    public void createServiceWebView(Context context, InterfaceManager serviceContext) {
        Logger.debug(TAG, "createAndInitServiceWebView...");
        ServiceWebView webView = null;
        if (preCreatedViews.containsKey("serviceWebView")) {
            webView = (ServiceWebView) preCreatedViews.remove("serviceWebView");
        }
        if (webView == null) {
            Logger.debug(TAG, "have not pre create ServiceWebView, create new");
            webView = new ServiceWebView(context.getApplicationContext());
        } else {
            Logger.debug(TAG, "use pre create ServiceWebView");
        }
        serviceWebView = webView;
        serviceWebView.initAppService(serviceContext);
        pageWebViews.put(serviceWebView.getIndex(), serviceWebView);
    }

    public PageWebView createPageWebView(Context context, InterfaceManager serviceContext) {
        PageWebView pageWebView = null;
        if (preCreatedViews.containsKey("pageWebView")) {
            pageWebView = (PageWebView) preCreatedViews.remove("pageWebView");
        }
        if (!setViewContext(context, pageWebView)) {
            Logger.debug(TAG, "create new PageWebView");
            pageWebView = new PageWebView(context);
        } else {
            Logger.debug(TAG, "use pre create PageWebView");
        }
        // A spare from preCreatePageWebView already has an InterfaceManager and keeps it. A spare
        // from preCreateWebView, or a new view, gets this one after its history is cleared.
        if (pageWebView.getInterfaceManager() == null) {
            pageWebView.clearHistory();
            pageWebView.attachInterfaceManager(serviceContext);
        }
        pageWebView.setBackgroundColor(serviceContext.getAppInfo().getBackgroundColor());
        pageWebViews.put(pageWebView.getIndex(), pageWebView);
        // A reused view may still sit in an old parent, and it is detached here so the caller can
        // add it to a new layout.
        ViewParent parent = pageWebView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(pageWebView);
        }
        return pageWebView;
    }

    /**
     * Destroys spares, live views and the service view, and empties both maps.
     */
    public void cleanup() {
        Logger.debug(TAG, "cleanup...");
        if (!preCreatedViews.isEmpty()) {
            for (AppWebView value : preCreatedViews.values()) {
                value.destroy();
            }
            preCreatedViews.clear();
        }
        if (!pageWebViews.isEmpty()) {
            for (AppWebView value : pageWebViews.values()) {
                value.destroy();
            }
            pageWebViews.clear();
        }
        if (serviceWebView != null) {
            serviceWebView.destroy();
        }
    }
}
