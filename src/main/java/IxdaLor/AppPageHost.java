/*
 * Hosts mini-app pages inside an Activity. create calls the private constructor, which builds an
 * InterfaceManager engine, takes its ViewManager as pageManager and registers that as the first
 * destroy listener. openPage clears the page container, gives the app package to the engine,
 * creates the service web view and asks pageManager to launch the intent's path. navigate reuses
 * the current app for a new path, and onShow and onHide pass foreground and background changes to
 * pageManager and the engine. A lock on AppPageHost.class, shared by every instance, guards state
 * and the listener map, and after destroy no listener is added and no page is opened.
 */
package IxdaLor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dralerio.weapp.engine.WeAppTracker;
import com.dralerio.weapp.engine.export.IExternalService;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class AppPageHost {

	private final static String TAG = "uc";

	private static class State{
		private static final int ALIVE = 0;
		private static final int DESTROYED = 1;
	}

	/**
	 * Volatile because hasPage reads it without the class lock that destroy writes it under.
	 */
	private volatile int state = State.ALIVE;
	private Activity activity;
	private ViewManager pageManager;
	private InterfaceManager engine;

	private WxAppPackage currentApp;

	/**
	 * Weak keys, so a registered listener is not kept alive by this host. Only the keys are ever
	 * read, and destroy sets the map to null.
	 */
	private WeakHashMap<DestroyListener, Boolean> destroyListeners;

	public static AppPageHost create(Activity context,  NavigationBar.NavigationListener config,
			IExternalService externalService, WebAppCallbacks webAppCallbacks

	) {
		return new AppPageHost(context, config, externalService, webAppCallbacks);
	}

	public void destroyPage(){
		if(pageManager != null){
			pageManager.onReady();
		}
	}

	private AppPageHost(Activity context,
					 NavigationBar.NavigationListener config,
			  IExternalService extService,
			  WebAppCallbacks webAppCallbacks) {
		DisplayUtil.init(context);
		activity = context;
		engine = new InterfaceManager(context, config, extService, webAppCallbacks);
		pageManager = engine.getViewManager();

		//添加destroy监听列表
		destroyListeners = new WeakHashMap<>();
		addDestroyListener(pageManager);
	}

	public interface DestroyListener{
		void onDestroy();
	}

	/**
	 * A listener added twice is stored once, since put replaces the entry for an equal key. After
	 * destroy the call returns before touching the map, which destroy has set to null.
	 */
	public void addDestroyListener(DestroyListener destroyListener){
		synchronized (AppPageHost.class) {
			if (state != State.ALIVE) {
				return;
			}
			destroyListeners.put(destroyListener, true);
		}
	}

	public void openPage(WxAppPackage appPackage,  Intent intent , Runnable onLunchFailCallback) {

		synchronized (AppPageHost.class){
			if (state != State.ALIVE) {
				WeAppTracker.onLaunchEndEvent(intent, -1, "engine status error");
				return;
			}
			String title = intent.getStringExtra("title");
			String pagePath = intent.getStringExtra("pagepath");
			Logger.debugFormatted(TAG, "name:%s appid:%s pagePath:%s", title, appPackage.getAppId(), pagePath);
			Map<String, String> maps = new HashMap<>();
			maps.put("app_id", appPackage.getAppId());
			maps.put("status", "0");
			maps.put("mode", intent.getStringExtra("start_mode"));
			maps.put("start_from", intent.getStringExtra("start_from"));
			maps.put("extend_attr2", intent.getStringExtra("session_id"));
			maps.put("extend_attr3", intent.getStringExtra("session_pause"));
			WeAppTracker.onEvent("b_minapp_load_first_page", maps);

			// Taken before the old views are removed and the service web view is created, so the
			// time given to launch covers that setup as well.
			long lunchStartTime = System.currentTimeMillis();
			getPageContainer().removeAllViews();
			currentApp = appPackage;
			engine.setAppInfo(appPackage);
			//创建webServiceView
			WebViewCache.getInstance().createServiceWebView(activity, engine);

			pageManager.launch(pagePath, intent, onLunchFailCallback, lunchStartTime);
		}
	}

	public void navigate(Intent sender, Runnable callback) {
		String path = sender.getStringExtra("pagepath");
		// TextUtils.equals treats two nulls as equal, so with no pagepath extra and no current
		// page nothing is opened. Asking again for the path already shown, say pages/index, only
		// records a launch end with code 1.
		if (currentApp != null && !TextUtils.equals(path, getCurrentPath())){
			openPage(currentApp, sender, callback);
		} else {
			WeAppTracker.onLaunchEndEvent(sender, 1, null);
		}
	}

	public void onPageScroll(String pagePath, int scrollTop, int tabTop){
		if(pageManager != null){
			pageManager.notifyInvokeResult(pagePath, scrollTop, tabTop);
		}
	}

	public void setNavigationVisible(boolean visible){
		if(pageManager != null){
			pageManager.notifyShareAppMessage(visible);
		}
	}

	public void onHide() {
		if(pageManager != null){
			pageManager.onBackground();
		}
		if (engine != null) {
			engine.onPause();
		}
	}

	public void onShow(){
		if(pageManager != null){
			pageManager.onForeground();
		}
		if (engine != null) {
			engine.onResume();
		}
	}
	
	public void destroy() {
		synchronized (AppPageHost.class){
			// Set first, under the same lock as openPage and addDestroyListener, so neither can
			// run on a host that is being torn down.
			state = State.DESTROYED;
			// Listeners, pageManager among them, are told before the engine itself is destroyed.
			for(DestroyListener listener : destroyListeners.keySet()){
				listener.onDestroy();
			}
			destroyListeners.clear();
			destroyListeners = null;
			engine.onDestroy();
			getPageContainer().removeAllViews();
		}
	}

	public boolean hasPage(){
		if (state == State.DESTROYED || pageManager == null) {
			return false;
		}
		// Unless the current page takes the back press itself, one step back is taken, and that
		// result is returned.
		if ((pageManager.getCurrentPage() == null) || !pageManager.getCurrentPage().isPageReady()) {
			return pageManager.navigateBack(1);
		}
		return true;
	}

	public ViewGroup getPageContainer(){
		if(pageManager != null){
			return pageManager.getPageContainer();
		}
		return null;
	}

	public WeAppPage getCurrentPage(){
		if(pageManager != null){
			return pageManager.getCurrentPage();
		}
		return null;
	}

	public String getCurrentPath() {
		if (pageManager != null && pageManager.getCurrentPage() != null) {
			return pageManager.getCurrentPage().getPagePath();
		}
		return null;
	}
}
