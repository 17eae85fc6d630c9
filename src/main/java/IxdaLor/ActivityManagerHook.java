/*
 * Lets plugin packages running inside the host use activities, services, broadcasts, content
 * providers, pending intents and task queries as if they were installed. Each call made on the
 * activity manager interface is routed to a handler chosen by method name. A handler can inspect
 * or rewrite the arguments in beforeInvoke and either answer the call through the plugin activity
 * manager, reached through ActivityManagerWrapper, or pass it on to the base behavior; some
 * handlers also patch the system's reply in afterInvoke. The receiver handlers share the static
 * receiverMap, which pairs each registered receiver with the ReceiverProxy the system actually
 * holds. Most handlers that talk to the plugin side call ensureConnected first and throw the
 * wrapper's lost exception when it fails.
 */
package IxdaLor;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationErrorReport;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;
import android.util.StringBuilderPrinter;

import c.l.a.R;

import com.dralerio.droidplugin.DroidPluginContentProviderProxy;
import com.dralerio.droidplugin.DroidPluginManagerService;
import com.dralerio.droidplugin.DroidPluginProxyReceiver;
import com.dralerio.droidplugin.DroidPluginResolverActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Table of per-method handlers for the activity manager interface; T is the hook type passed
 * through to ProxyHandler together with the host context.
 */
public class ActivityManagerHook<T extends Hook> extends ProxyHandler<T> {
	/**
	 * Maps the app's original IIntentReceiver objects to the ReceiverProxy registered with the
	 * system in their place. A receiver registered twice reuses one proxy, and unregisterReceiver
	 * and finishReceiver use the map to hand the system that same proxy. Every access in this file
	 * locks the map itself.
	 */
	private static final Map<Object, ReceiverProxy> receiverMap = new HashMap<Object, ReceiverProxy>();

	public ActivityManagerHook(Context hostContext, T hook) {
		super(hostContext, hook);
	}

	/**
	 * Resolves the intent against the host package manager with no flags. It returns null for a
	 * null intent or when no service matches; PeekServiceHandler uses it to decide whether a
	 * plugin owns the target.
	 */
	private static ServiceInfo resolveServiceInfo(Context context, Intent intent) {
		if (intent != null) {
			ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
			if (resolveInfo != null) {
				return resolveInfo.serviceInfo;
			}
		}
		return null;
	}

	// True when the token is a host binder or a binder the plugin service knows as active.
	private static boolean isStubToken(IBinder token) throws RemoteException {
		if (BaseRecord.isHostBinder(token)) {
			return true;
		}
		// Asking the plugin side needs a live connection; when it is lost the wrapper's exception
		// is thrown instead of answering false.
		ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2.getInstance());
		if (!amw.ensureConnected()) {
			throw ActivityManagerWrapper.throwLostException();
		}
		return amw.activityManager.hasActiveBinder(token);
	}

	private static boolean isPluginPackage(String packageName) {
		return PluginManager2.isPluginPackage(packageName);
	}

	/**
	 * Clears a plugin's data through the plugin package manager instead of the system one. The
	 * observer is passed as given, so a null observer stays null, and the method always reports
	 * true.
	 */
	private static boolean clearPluginUserData(String packageName, Object observer) throws RemoteException {
		if (observer == null) {
			PluginManager2.getInstance().getPluginPackageManager().clearApplicationUserData(packageName, null);
		} else {
			PluginManager2.getInstance().getPluginPackageManager().clearApplicationUserData(packageName, observer);
		}
		return true;
	}

	/**
	 * The intent must be non-null; it is resolved with the host package manager and no flags.
	 */
	private static ActivityInfo resolveActivityInfo(Context context, Intent intent) {
		return intent.resolveActivityInfo(context.getPackageManager(), 0);
	}

	@Override
	protected final void registerHandlers() {
		handlers.put("startActivity", new StartActivityHandler(hostContext));
		handlers.put("startActivityAsUser", new StartActivityAsUserHandler(hostContext));
		handlers.put("startActivityAsCaller", new StartActivityAsCallerHandler(hostContext));
		handlers.put("startActivityAndWait", new StartActivityAndWaitHandler(hostContext));
		handlers.put("startActivityWithConfig", new StartActivityWithConfigHandler(hostContext));
		handlers.put("startActivityIntentSender", new StartActivityIntentSenderHandler(hostContext));
		handlers.put("startVoiceActivity", new StartVoiceActivityHandler(hostContext));
		handlers.put("startNextMatchingActivity", new StartNextMatchingActivityHandler(hostContext));
		handlers.put("startActivityFromRecents", new StartActivityFromRecentsHandler(hostContext));
		handlers.put("finishActivity", new FinishActivityHandler(hostContext));
		handlers.put("registerReceiver", new RegisterReceiverHandler(hostContext));
		handlers.put("unregisterReceiver", new UnregisterReceiverHandler(hostContext));
		handlers.put("broadcastIntent", new BroadcastIntentHandler(hostContext));
		handlers.put("unbroadcastIntent", new UnbroadcastIntentHandler(hostContext));
		handlers.put("finishReceiver", new FinishReceiverHandler(hostContext));
		handlers.put("getCallingPackage", new GetCallingPackageHandler(hostContext));
		handlers.put("getCallingActivity", new GetCallingActivityHandler(hostContext));
		handlers.put("getAppTasks", new GetAppTasksHandler(hostContext));
		handlers.put("addAppTask", new AddAppTaskHandler(hostContext));
		handlers.put("getTasks", new GetTasksHandler(hostContext));
		handlers.put("getServices", new GetServicesHandler(hostContext));
		handlers.put("getProcessesInErrorState", new GetProcessesInErrorStateHandler(hostContext));
		handlers.put("getContentProvider", new GetContentProviderHandler(hostContext));
		handlers.put("getContentProviderExternal", new GetContentProviderExternalHandler(hostContext));
		handlers.put("removeContentProvider", new RemoveContentProviderHandler(hostContext));
		handlers.put("removeContentProviderExternal", new RemoveContentProviderExternalHandler(hostContext));
		handlers.put("refContentProvider", new RefContentProviderHandler(hostContext));
		handlers.put("unstableProviderDied", new UnstableProviderDiedHandler(hostContext));
		handlers.put("appNotRespondingViaProvider", new AppNotRespondingViaProviderHandler(hostContext));
		handlers.put("publishContentProviders", new PublishContentProvidersHandler(hostContext));
		handlers.put("getRunningServiceControlPanel", new GetRunningServiceControlPanelHandler(hostContext));
		handlers.put("startService", new StartServiceHandler(hostContext));
		handlers.put("stopService", new StopServiceHandler(hostContext));
		handlers.put("stopServiceToken", new StopServiceTokenHandler(hostContext));
		handlers.put("setServiceForeground", new SetServiceForegroundHandler(hostContext));
		handlers.put("bindService", new BindServiceHandler(hostContext));
		handlers.put("unbindService", new UnbindServiceHandler(hostContext));
		handlers.put("publishService", new PublishServiceHandler(hostContext));
		handlers.put("unbindFinished", new UnbindFinishedHandler(hostContext));
		handlers.put("peekService", new PeekServiceHandler(hostContext));
		handlers.put("serviceDoneExecuting", new ServiceDoneExecutingHandler(hostContext));
		handlers.put("bindBackupAgent", new BindBackupAgentHandler(hostContext));
		handlers.put("backupAgentCreated", new BackupAgentCreatedHandler(hostContext));
		handlers.put("unbindBackupAgent", new UnbindBackupAgentHandler(hostContext));
		handlers.put("killApplicationProcess", new KillApplicationProcessHandler(hostContext));
		handlers.put("startInstrumentation", new StartInstrumentationHandler(hostContext));
		handlers.put("getActivityClassForToken", new GetActivityClassForTokenHandler(hostContext));
		handlers.put("getPackageForToken", new GetPackageForTokenHandler(hostContext));
		handlers.put("getIntentSender", new IntentSenderHandler(hostContext));
		handlers.put("clearApplicationUserData", new ClearApplicationUserDataHandler(hostContext));
		handlers.put("handleIncomingUser", new HandleIncomingUserHandler(hostContext));
		handlers.put("grantUriPermission", new GrantUriPermissionHandler(hostContext));
		handlers.put("getPersistedUriPermissions", new GetPersistedUriPermissionsHandler(hostContext));
		handlers.put("killBackgroundProcesses", new KillBackgroundProcessesHandler(hostContext));
		handlers.put("forceStopPackage", new ForceStopPackageHandler(hostContext));
		handlers.put("getRunningAppProcesses", new GetRunningAppProcessesHandler(hostContext));
		handlers.put("getRunningExternalApplications", new GetRunningExternalApplicationsHandler(hostContext));
		handlers.put("getMyMemoryState", new GetMyMemoryStateHandler(hostContext));
		handlers.put("crashApplication", new CrashApplicationHandler(hostContext));
		handlers.put("grantUriPermissionFromOwner", new GrantUriPermissionFromOwnerHandler(hostContext));
		handlers.put("checkGrantUriPermission", new CheckGrantUriPermissionHandler(hostContext));
		handlers.put("startActivities", new StartActivitiesHandler(hostContext));
		handlers.put("getPackageScreenCompatMode", new GetPackageScreenCompatModeHandler(hostContext));
		handlers.put("setPackageScreenCompatMode", new SetPackageScreenCompatModeHandler(hostContext));
		handlers.put("getPackageAskScreenCompat", new GetPackageAskScreenCompatHandler(hostContext));
		handlers.put("setPackageAskScreenCompat", new SetPackageAskScreenCompatHandler(hostContext));
		handlers.put("navigateUpTo", new NavigateUpToHandler(hostContext));
		handlers.put("serviceDoneExecuting", new ServiceDoneExecutingHandler(hostContext));
		handlers.put("setTaskDescription", new SetTaskDescriptionHandler(hostContext));
		handlers.put("getPackageForIntentSender", new GetPackageForIntentSenderHandler(hostContext));
		handlers.put("getIntentForIntentSender", new GetIntentForIntentSenderHandler(hostContext));
		handlers.put("getUidForIntentSender", new GetUidForIntentSenderHandler(hostContext));
		handlers.put("checkPermission", new CheckPermissionHandler(hostContext));
		handlers.put("checkPermissionWithToken", new CheckPermissionWithTokenHandler(hostContext));
		handlers.put("updateConfiguration", new UpdateConfigurationHandler(hostContext));
		handlers.put("isUserRunning", new IsUserRunningHandler(hostContext));
		handlers.put("getCurrentUser", new GetCurrentUserHandler(hostContext));
		handlers.put("setAppLockedVerifying", createDefaultHandler());
		handlers.put("getProviderMimeType", new GetProviderMimeTypeHandler(hostContext));
		handlers.put("handleApplicationCrash", new HandleApplicationCrashHandler(hostContext));
		handlers.put("activityResumed", new ActivityResumedHandler(hostContext));
		handlers.put("activityPaused", new ActivityPausedHandler(hostContext));
		handlers.put("activityStopped", new ActivityStoppedHandler(hostContext));
		handlers.put("activitySlept", new ActivitySleptHandler(hostContext));
		handlers.put("activityDestroyed", new ActivityDestroyedHandler(hostContext));
		handlers.put("activityRelaunched", new ActivityRelaunchedHandler(hostContext));
		handlers.put("overridePendingTransition", new OverridePendingTransitionHandler(hostContext));
		handlers.put("getTopAppName", new TopAppNameHandler(hostContext));
		handlers.put("moveActivityTaskToBack", new MoveActivityTaskToBackHandler(hostContext));
	}

	/**
	 * Before an activity finishes, a token that is not a record of the plugin manager service
	 * itself is attached to the plugin activity manager. Any failure is printed and ignored, so the finish itself always
	 * proceeds.
	 */
	static final class FinishActivityHandler extends BaseHook {
		private FinishActivityHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			try {
				IBinder token = getArgument(method, args, IBinder.class);
				if (!(token instanceof BaseRecord)) {
					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
							.getInstance());
					amw.attachClient(token);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Adds nothing to BaseHook; unbroadcastIntent runs the base behavior only.
	 */
	static final class UnbroadcastIntentHandler extends BaseHook {

		private UnbroadcastIntentHandler(Context hostContext) {
			super(hostContext);
		}
	}
	/**
	 * Offers each broadcast to the plugin activity manager first. If the plugin side does not take
	 * it, broadcasts bound for plugins are rewritten before the system sees them: the placeholder
	 * permission, the target package, the data type, the URIs and any shortcut payload. invoke
	 * turns transaction-size and security failures into the result -1.
	 */
	static final class BroadcastIntentHandler extends BaseHook {

		private BroadcastIntentHandler(Context hostContext) {
			super(hostContext);
		}

		/**
		 * Handles an install-shortcut broadcast whose inner intent resolves to a plugin activity.
		 * The inner intent is replaced by a proxy intent that has the shortcut action, wraps the
		 * inner intent and carries its URI form. When the icon resource belongs to another
		 * package, that drawable is loaded and put in as a bitmap icon. It returns true only when
		 * the icon was converted, so a wrapped intent alone still gives false.
		 */
		private boolean handleShortcut(Intent shortcut) {
			boolean handled = false;
			Intent shortcutIntent = (Intent) shortcut
					.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			if (shortcutIntent != null) {
				ComponentName componentName = shortcutIntent
						.resolveActivity(hostContext.getPackageManager());
				if (componentName != null
						&& PluginManager2.isPluginPackage(componentName.getPackageName())) {
					Intent proxyShortcutIntent = new Intent(AppConfig.getShortcutAction());
					proxyShortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
					IntentRedirector.wrapIntent(proxyShortcutIntent, shortcutIntent);
					proxyShortcutIntent.putExtra(AppConfig.EXTRA_ORIGINAL_URI,
							shortcutIntent.toUri(0));
					shortcut.removeExtra(Intent.EXTRA_SHORTCUT_INTENT);
					shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, proxyShortcutIntent);
					Intent.ShortcutIconResource sir = (Intent.ShortcutIconResource) shortcut
							.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
					// An icon resource in the host's own package is left as a resource reference;
					// only resources from other packages are converted.
					if (sir != null && !TextUtils.equals(sir.packageName,
							hostContext.getPackageName())) {
						try {
							Context iconContext = StubUtils.getPackageContext(sir.packageName);
							int resId = iconContext.getResources().getIdentifier(
									sir.resourceName, "drawable",
									iconContext.getPackageName());
							// getIdentifier returns 0 for an unknown name. That case and a
							// drawable that yields no bitmap both end in a NotFoundException that
							// names the icon resource.
							if (resId <= 0) {
								throw new Resources.NotFoundException(
										String.format(
												"Can not found the icon resource in plugin package:%s",
												sir));
							}
							Drawable drawable = iconContext.getResources().getDrawable(
									resId);
							Bitmap bitmap = ParcelableUtils.toBitmap(drawable);
							if (bitmap == null) {
								throw new Resources.NotFoundException(
										String.format(
												"Can not found the icon resource in plugin package:%s",
												sir));
							}
							shortcut.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
							shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
							handled = true;
						} catch (Resources.NotFoundException e) {
							throw e;
						} catch (Throwable e) {
							Resources.NotFoundException ex = new Resources.NotFoundException(String.format(
									"Can not found the icon resource in plugin package:%s", sir));
							ex.initCause(e);
							throw ex;
						}
					}
				}
			}
			return handled;
		}

		/**
		 * Walks the cause chain looking for a TransactionTooLargeException. Each round tests the
		 * current link and then the next one, and the loop ends once getCause returns null.
		 */
		private static boolean isTransactionTooLarge(Throwable e) {
			while (e != null) {
				if (e instanceof TransactionTooLargeException) {
					return true;
				}
				e = e.getCause();
				if (e instanceof TransactionTooLargeException) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Arguments are picked by type and by position. The positions change with the SDK:
			// from M the permissions come as a String array and an extra Bundle is read, so the
			// sticky and userId ordinals move from 10 and 11 to 11 and 12.
			IInterface caller = getArgument(method, args, IInterface.class);
			IBinder callerBinder = caller != null ? caller.asBinder() : null;

			Intent intent = getArgument(method, args, Intent.class);
			String resolvedType = getArgument(method, args, String.class);
			IBinder resultTo = getArgument(method, args, IBinder.class, 3);
			Integer resultCodeV = getArgument(method, args, int.class);
			// A missing result code falls back to 0. Missing serialized or sticky flags fall back
			// to false, and a missing userId falls back to 0.
			int resultCode = resultCodeV != null ? resultCodeV : 0;
			String requiredPermission = getArgument(method, args, String.class, 5);
			Bundle options = getArgument(method, args, Bundle.class);
			String[] requiredPermissions = null;
			// Before M the single permission string is wrapped into a one-element array, so the
			// plugin side always gets either an array or null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requiredPermissions = getArgument(method, args, String[].class);
			} else {
				String requiredPermission2 = getArgument(method, args, String.class, 7);
				requiredPermissions = requiredPermission2 == null ? null : new String[]{requiredPermission2};
			}
			final Bundle bOptions = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? getArgument(method, args, Bundle.class, 9) : null;
			boolean serialized = false;
			boolean sticky = false;
			int userId = 0;
			Boolean serializedV = getArgument(method, args, boolean.class);
			serialized = serializedV != null ? serializedV : false;
			Boolean stickyV = getArgument(method, args, boolean.class,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 11 : 10);
			sticky = stickyV != null ? stickyV : false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Integer userIdV = getArgument(method, args, int.class,
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 12 : 11);
				userId = userIdV != null ? userIdV : 0;
			}
			boolean result = false;
			ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
					.getInstance());
			if (!amw.ensureConnected()) {
				throw ActivityManagerWrapper.throwLostException();
			}

			// The plugin activity manager gets the whole broadcast first. A code of 1 means it
			// took the broadcast, and the call is answered with 0 without reaching the system.
			int code = amw.activityManager.startPluginActivity(callerBinder, intent, resolvedType, resultTo,
					resultCode, requiredPermission, options, requiredPermissions, bOptions,
					serialized, sticky, userId);
			if (code == 1) {
				setResult(0);
				result = true;
			} else if (IntentRedirector.isShortcutIntent(intent)) {
				Intent shortcutIntent = (Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				if (shortcutIntent != null) {
					ComponentName componentName = shortcutIntent
							.resolveActivity(hostContext.getPackageManager());
					if (componentName != null
							&& PluginManager2.isPluginPackage(componentName.getPackageName())) {
						setResult(0);
						result = true;
					}
				}
			}
			if (!result) {
				// When isNotShortcutIntent is false, the broadcast is treated as shortcut-related.
				// In a stub process it is answered with 0 without being sent; elsewhere it goes on
				// to the base behavior with no rewriting.
				if (!IntentRedirector.isNotShortcutIntent(intent)) {
					if (StubUtils.isStubProcess(hostContext)) {
						setResult(0);
						result = true;
					} else {
						result = super.beforeInvoke(receiver, method, args);
					}
				} else {
					// For a plugin intent the eighth argument becomes the placeholder, in whatever
					// form that slot takes: a string or a string array. A null slot follows the
					// declared parameter type, so an array parameter gets a one-element array.
					if (args != null && args.length > 7 && IntentRedirector.isPluginIntent(intent)) {
						if (args[7] instanceof String) {
							args[7] = AppConfig.getPlaceholder();
						} else if (args[7] instanceof String[]) {
							args[7] = new String[] { AppConfig.getPlaceholder() };
						} else if (args[7] == null) {
							if (method.getParameterTypes()[7].isArray()) {
								args[7] = new String[] { AppConfig.getPlaceholder() };
							} else {
								args[7] = AppConfig.getPlaceholder();
							}
						}
					}

					if (args != null && intent != null) {
						
						// A broadcast aimed at an installed plugin package is readdressed to
						// package c.l.a. The real target travels in EXTRA_TARGET_PACKAGE, which
						// ReceiverProxy.performReceive reads and then strips.
						String targetPackage = intent.getPackage();
						if (targetPackage != null) {
							if (PluginManager2.getInstance().isPluginInstalled(targetPackage)) {
								intent.setPackage("c.l.a");
								intent.putExtra(AppConfig.EXTRA_TARGET_PACKAGE, targetPackage);
							}
						}
						
						// Copies the resolved type into the intent while keeping its current data,
						// before the URIs are redirected.
						if (resolvedType != null) {
							intent.setDataAndType(intent.getData(), resolvedType);
						}
						IntentRedirector.redirectUris(intent, false);
						if (IntentRedirector.isShortcutIntent(intent)) {
							handleShortcut(intent);
						} else if (IntentRedirector.isUninstallShortcutIntent(intent)) {
							Intent shortcutIntent = (Intent) intent
									.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
							if (shortcutIntent != null) {
								ComponentName componentName = shortcutIntent
										.resolveActivity(hostContext.getPackageManager());
								if (componentName != null
										&& PluginManager2.isPluginPackage(componentName
												.getPackageName())) {
									Intent proxyShortcutIntent = new Intent(
											AppConfig.getShortcutAction());
									IntentRedirector.wrapIntent(proxyShortcutIntent, shortcutIntent);
									intent.removeExtra(Intent.EXTRA_SHORTCUT_INTENT);
									intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
											proxyShortcutIntent);
								}
							}
						}
					}
					result = super.beforeInvoke(receiver, method, args);
				}
			}
			return result;
		}

		@Override
		public final synchronized Object invoke(Object receiver, Method method, Object[] args) {
			Object result;
			try {
				result = super.invoke(receiver, method, args);
			} catch (Exception e) {
				boolean transactionTooLarge = isTransactionTooLarge(e)
						|| e instanceof SecurityException
						|| e.getCause() instanceof SecurityException
						|| isTransactionTooLarge(e.getCause());
				if (transactionTooLarge) {
					result = -1;
				} else {
					throw e;
				}
			}
			return result;
		}
	}

	/**
	 * Replaces the app's receiver with the ReceiverProxy the system actually registered and drops
	 * the map entry. A receiver that was never wrapped passes through unchanged.
	 */
	static final class UnregisterReceiverHandler extends BaseHook {

		private UnregisterReceiverHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			if (args != null && args.length > 0 && args[0] != null) {
				Object key = args[0];
				synchronized (receiverMap) {
					IIntentReceiver mReceiver = receiverMap.get(key);
					if (mReceiver != null) {
						args[0] = mReceiver;
						receiverMap.remove(key);
					}
				}
			}

			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class RegisterReceiverHandler extends BaseHook {

		private RegisterReceiverHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// The caller package sits at index 4 from ICS MR1 on and at index 3 before that. Both
			// the length check and the rewrite below use this index.
			final int packageIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? 4
					: 3;
			if (args != null && args.length > packageIndex) {
				IntentFilter filter = getArgument(method, args, IntentFilter.class);
				StringBuilder sb = new StringBuilder("Action[");
				boolean allow = true;
				if (filter != null) {
					final int actionCount = filter.countActions();
					for (int i = 0; i < actionCount; i++) {
						String action = filter.getAction(i);
						// One blocked action anywhere in the filter leaves the caller package
						// argument as it is. Otherwise that argument is replaced with the
						// placeholder before registration.
						if (PackageFilter.isBlockedAction(action)) {
							allow = false;
							break;
						} else {
							sb.append(action).append(",");
						}
					}
				}
				sb.append("]");
				if (allow) {
					final String plugPackageName = (String) args[packageIndex];
					args[packageIndex] = AppConfig.getPlaceholder();
				}
			}

			// Receivers are wrapped only in stub processes; the receiver binder sits at index 2
			// from ICS MR1 on and at index 1 before that.
			final boolean stubProcess = StubUtils.isStubProcess(hostContext);
			if (stubProcess) {
				final int receiverIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? 2
						: 1;
				if (args != null && args.length > receiverIndex) {
					// The IIntentReceiver class is looked up once and cached in IntentReceiverClassHolder.
					if (IntentReceiverClassHolder.cachedClass == null) {
						IntentReceiverClassHolder.cachedClass = Class.forName("android.content.IIntentReceiver");
					}

					// Only IIntentReceiver values are wrapped; anything else passes through
					// untouched.
					if (IntentReceiverClassHolder.cachedClass.isInstance(args[receiverIndex])) {
						Object value = args[receiverIndex];
						synchronized (receiverMap) {
							IIntentReceiver mReceiver = receiverMap
									.get(value);
							// On a first registration the dispatcher is dug out of the receiver,
							// either through its mStrongRef field or through the referent of a
							// WeakReference in mDispatcher. Its mReceiver and mContext are then
							// read. Any reflection failure just leaves them null, and a proxy is
							// still created and registered.
							if (mReceiver == null) {
								Context context = null;
								BroadcastReceiver bReceiver = null;
								try {
									Object mStrongRef = FieldAccessor.getFieldValue(value, "mStrongRef");
									if (mStrongRef == null) {
										Object mDispatcher = FieldAccessor.getFieldValue(value, "mDispatcher");
										if (mDispatcher instanceof WeakReference) {
											mStrongRef = ((WeakReference) mDispatcher).get();
										}
									}
									if (mStrongRef != null) {
										bReceiver = (BroadcastReceiver) FieldAccessor.getFieldValue(
												mStrongRef, "mReceiver");
										try {
											context = (Context) FieldAccessor.getFieldValue(
													mStrongRef, "mContext");
										} catch (Exception e) {
										}
									}
								} catch (Exception e) {
								}
								ReceiverProxy proxy = new ReceiverProxy(hostContext, bReceiver,
										value, context);
								// The entry is keyed by the original receiver object, so later
								// registrations, unregisterReceiver and finishReceiver all find
								// this same proxy.
								receiverMap.put(value, proxy);
								args[receiverIndex] = proxy;
							} else {
								args[receiverIndex] = mReceiver;
							}
						}
					}
				}
			}

			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Binder that receives broadcasts from the system in place of the app's receiver. It restores
	 * the plugin's package name and class loaders on the intent and finishes broadcasts flagged
	 * through EXTRA_TARGET_PACKAGE without delivering them. Everything else is forwarded to the
	 * original receiver by reflection.
	 */
	static final class ReceiverProxy extends IIntentReceiver.Stub {
		/**
		 * Host context; an intent addressed to its package is readdressed to the receiving
		 * plugin's package.
		 */
		private final Context context;
		/**
		 * BroadcastReceiver found inside the original dispatcher, or null when reflection failed.
		 * Only its class loader is used here.
		 */
		private final BroadcastReceiver receiver;
		private final Object originalReceiver;
		/**
		 * Context of the registering component, or null. It supplies the plugin package name and
		 * the fallback class loader.
		 */
		private final Context receiverContext;

		private ReceiverProxy(Context context, BroadcastReceiver receiver, Object originalReceiver, Context receiverContext) {
			this.context = context;
			this.receiver = receiver;
			this.originalReceiver = originalReceiver;
			this.receiverContext = receiverContext;
		}

		/**
		 * Finishes the broadcast on the system side without running any receiver, passing this
		 * proxy as the receiver binder. Failures are swallowed, so nothing escapes from here.
		 */
		private void sendResultDirect(Intent intent, int resultCode, String data, Bundle extras) {
			try {
				ServiceNames.sendResult(this, resultCode, data, extras,
						intent.getFlags());
			} catch (Throwable e) {
			}
		}

		// Finishes the broadcast on the main thread if the original dispatcher was already forgotten.
		private void postResult(final Intent intent, final int resultCode, final String data, final Bundle extras) {
			final Handler mMainHandler = new Handler(Looper.getMainLooper());
			mMainHandler.post(new Runnable() {

				@Override
				public final void run() {
					try {
						Object mStrongRef = FieldAccessor
								.getFieldValue(originalReceiver, "mStrongRef");
						if (mStrongRef == null) {
							Object mDispatcher = FieldAccessor
									.getFieldValue(originalReceiver, "mDispatcher");
							if (mDispatcher instanceof WeakReference) {
								mStrongRef = ((WeakReference) mDispatcher).get();
							}
						}
						if (mStrongRef != null) {
							// Only a dispatcher whose mForgotten flag is set gets the result sent
							// on its behalf. Because this runs as a posted task on the main
							// looper, the check happens after the delivery that scheduled it.
							if ((Boolean) FieldAccessor.getFieldValue(mStrongRef, "mForgotten")) {
								ServiceNames.sendResult(ReceiverProxy.this, resultCode, data, extras,
										intent.getFlags());
							}
						}
					} catch (Throwable e) {
					}
				}
			});
		}

		/**
		 * Form without a sending user; it forwards with sendingUser 0.
		 */
		public final void performReceive(Intent intent, int resultCode, String data, Bundle extras,
				boolean ordered, boolean sticky) throws RemoteException {
			this.performReceive(intent, resultCode, data, extras, ordered, sticky, 0);
		}

		@Override
		public final void performReceive(Intent intent, int resultCode, String data, Bundle extras,
				boolean ordered, boolean sticky, int sendingUser) throws RemoteException {
			try {
				boolean isSelfBroadcast = false;
				try {
					// The receiving plugin's package comes from the registering context when it is
					// known, and otherwise from the current process environment.
					String plugPackageName = null;
					if (receiverContext != null) {
						plugPackageName = receiverContext.getPackageName();
					} else {
						plugPackageName = ProcessEnv.currentPackageName();
					}
					String receiverPkgName = intent.getPackage();
					// An intent addressed to the host package is readdressed to the plugin
					// package; a null or empty package is left alone.
					if (TextUtils.equals(receiverPkgName, context.getPackageName()) && !TextUtils.isEmpty(receiverPkgName)) {
						intent.setPackage(plugPackageName);
					}
					// The receiver class's loader is preferred for unparceling the intent's
					// extras, and the registering context's loader is the fallback.
					if (receiver != null) {
						ParcelableUtils.setClassLoader(intent, receiver.getClass().getClassLoader());
					} else if (receiverContext != null) {
						ClassLoader cl = receiverContext.getClassLoader();
						if (cl != null) {
							ParcelableUtils.setClassLoader(intent, cl);
						}
					}
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// The target lookup reads a copy of the extras that carries the chosen
						// loader. The key is then removed from both the copy and the intent. For
						// example, EXTRA_TARGET_PACKAGE naming plugin A while this receiver
						// belongs to plugin B sets isSelfBroadcast; no key, or a key naming B,
						// leaves it false.
						bundle = new Bundle(bundle);
						if (receiver != null) {
							bundle.setClassLoader(receiver.getClass().getClassLoader());
						} else if (receiverContext != null) {
							ClassLoader cl = receiverContext.getClassLoader();
							if (cl != null) {
								bundle.setClassLoader(cl);
							}
						}
						String targetPackageKey = AppConfig.EXTRA_TARGET_PACKAGE;
						String targetPackage = bundle.getString(targetPackageKey);
						if (bundle.containsKey(targetPackageKey)) {
							if (!TextUtils.equals(targetPackage, plugPackageName)) {
								isSelfBroadcast = true;
							}
						}
						bundle.remove(targetPackageKey);
						intent.removeExtra(targetPackageKey);
					}
				} catch (Throwable e) {
				}

				// Above Jelly Bean the dispatcher's performReceive also takes a sendingUser int,
				// so the seven-parameter form is looked up; older platforms use the six-parameter
				// form.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					if (isSelfBroadcast) {
						// Broadcasts flagged by the target check are finished directly and never
						// reach the original receiver.
						sendResultDirect(intent, resultCode, data, extras);
					} else {
						ReflectMethods.findMethod(originalReceiver.getClass(), "performReceive",
								new Class[]{Intent.class, int.class, String.class, Bundle.class, boolean.class,
								boolean.class, int.class}).invoke(originalReceiver, intent,
								resultCode, data, extras, ordered, sticky, sendingUser);
						// After a normal delivery, postResult finishes the broadcast only if the
						// dispatcher has been forgotten by then.
						postResult(intent, resultCode, data, extras);
					}
				} else {
					if (isSelfBroadcast) {
						sendResultDirect(intent, resultCode, data, extras);
					} else {
						ReflectMethods.findMethod(originalReceiver.getClass(), "performReceive",
								new Class[]{Intent.class, int.class, String.class, Bundle.class, boolean.class,
								boolean.class}).invoke(originalReceiver, intent, resultCode, data,
								extras, ordered, sticky);
						postResult(intent, resultCode, data, extras);
					}
				}
			} catch (InvocationTargetException e) {
				sendResultDirect(intent, resultCode, data, extras);
				Throwable t = e.getTargetException();
				if (t instanceof RemoteException) {
					throw (RemoteException) t;
				} else if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				} else {
					throw new RuntimeException(e);
				}
			} catch (Exception e) {
				sendResultDirect(intent, resultCode, data, extras);
				throw new RuntimeException(e);
			}
		}
	}

	static final class OverridePendingTransitionHandler extends ContextMethodHandler {
		OverridePendingTransitionHandler(Context hostContext) {
			super(hostContext);
		}

		/**
		 * A plugin animation id counts as usable only when it is positive and
		 * ResourceIdUtils.isResourceId accepts it.
		 */
		private static boolean isValidResId(int resid) {
			return resid > 0 && ResourceIdUtils.isResourceId(resid);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			final boolean stubProcess = StubUtils.isStubProcess(hostContext);
			if (stubProcess) {
				// Finds the package-name parameter and takes the next two parameters as the enter
				// and exit animation ids; both must be Integer values. For (token, pkg, enter,
				// exit), iString is 1 and the ids are read at 2 and 3. The check iString > 0 also
				// rejects a missing string parameter.
				int iString = findParamIndex(method, String.class);
				int iFirst = iString + 1;
				int iSecond = iString + 2;
				if (iString > 0 && iFirst < args.length && iSecond < args.length
						&& (args[iFirst] instanceof Integer)
						&& (args[iSecond] instanceof Integer)) {
					String pkg = (String) args[iString];
					int first = (Integer) args[iFirst];
					int second = (Integer) args[iSecond];

					// Only plugin packages that are not plugin providers are rewritten: the
					// package becomes the host's. An id of 0 is kept as it is; any other unusable
					// id is replaced.
					if (PluginManager2.isPluginPackage(pkg)) {
						if (!PluginManager2.isPluginProvider(pkg)) {
							args[iString] = hostContext.getPackageName();
							// Plugin animation ids are not valid in the host, fall back to default fades.
							if (!isValidResId(first) && first != 0) {
								args[iFirst] = R.anim.droidplugin_fade_in;
							}

							if (!isValidResId(second) && second != 0) {
								args[iSecond] = R.anim.droidplugin_fade_out;
							}
						}
					}
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Callback stub that stands in for an app's IServiceConnection when a plugin service is bound,
	 * and forwards connected to it by reflection. There is one wrapper per connection binder.
	 */
	static final class ServiceConnectionWrapper extends ICallback.CallbackStub {
		/**
		 * Keyed by the connection's binder, so the same connection seen again in bindService or
		 * unbindService maps to the same wrapper.
		 */
		private static final ArrayMap<IBinder, ServiceConnectionWrapper> wrappers = new ArrayMap<IBinder, ServiceConnectionWrapper>();
		private Object target;

		private ServiceConnectionWrapper(Object target) {
			this.target = target;
		}

		/**
		 * A wrapper passed in is returned as it is. Otherwise the wrapper for the target's binder
		 * is reused or created; target must be an IInterface, or the cast fails.
		 */
		static synchronized ServiceConnectionWrapper wrap(Object target) {
			if (target instanceof ServiceConnectionWrapper) {
				return (ServiceConnectionWrapper) target;
			}
			IBinder ii = ((IInterface) target).asBinder();
			ServiceConnectionWrapper item = wrappers.get(ii);
			if (item == null) {
				item = new ServiceConnectionWrapper(target);
				wrappers.put(ii, item);
			}
			return item;
		}

		/**
		 * Removes and returns the wrapper for the target's binder. A null target, or no entry,
		 * gives null. It locks the class, as wrap does.
		 */
		static synchronized ServiceConnectionWrapper remove(Object target) {
			return target != null ? wrappers.remove(((IInterface) target).asBinder()) : null;
		}

		@Override
		public final void connected(final ComponentName name, final IBinder service)
				throws RemoteException {
			try {
				// Up to N MR1 the connection's connected method takes the name and the service.
				// Later platforms add a boolean, which is passed as false.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
					ReflectMethods.invokeMethod(target, "connected", name, service);
				} else {
					ReflectMethods.invokeMethod(target, "connected", name, service, Boolean.valueOf(false));
				}
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (t instanceof RemoteException) {
					throw (RemoteException) t;
				} else if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				} else {
					throw new RuntimeException(e);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	}

	/**
	 * For tokens known to the plugin side, the token, the intent and the boolean flag go to the
	 * plugin activity manager's publishService, and the call is answered here. Any other token
	 * goes to the base behavior.
	 */
	static final class UnbindFinishedHandler extends BaseHook {

		public UnbindFinishedHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			IBinder token = getArgument(method, args, IBinder.class);
			if (isStubToken(token)) {
				Intent intent = getArgument(method, args, Intent.class);
				Boolean boolRes = getArgument(method, args, boolean.class);
				boolean res = boolRes != null ? boolRes : false;

				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				amw.activityManager.publishService(token, intent, res);
				result = true;
			} else {
				result = super.beforeInvoke(receiver, method, args);
			}
			return result;
		}
	}

	/**
	 * For plugin tokens, the token, the intent and the service binder go to the plugin activity
	 * manager's unbindPluginService instead of the system.
	 */
	static final class PublishServiceHandler extends BaseHook {

		public PublishServiceHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			IBinder token = getArgument(method, args, IBinder.class);
			if (isStubToken(token)) {
				Intent intent = getArgument(method, args, Intent.class);
				// The second IBinder argument is the published service binder; the first one is
				// the token.
				IBinder service = getArgument(method, args, IBinder.class, 2);

				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				amw.activityManager.unbindPluginService(token, intent, service);
				result = true;
			} else {
				result = super.beforeInvoke(receiver, method, args);
			}
			return result;
		}
	}

	static final class UnbindServiceHandler extends BaseHook {

		public UnbindServiceHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;

			int index = -1;
			// IServiceConnection is looked up by name, and a ClassNotFoundException from that
			// lookup propagates to the caller.
			Class<?> abcClass = Class.forName("android.app.IServiceConnection");
			index = findParamIndex(method, abcClass);
			if (index >= 0 && abcClass.isInstance(args[index])) {
				// The wrapper is removed before the plugin side is asked. The local mapping
				// therefore ends even when the call then falls through to the system.
				ServiceConnectionWrapper wrapper = ServiceConnectionWrapper.remove(args[index]);
				if (wrapper != null) {
					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
							.getInstance());
					if (!amw.ensureConnected()) {
						throw ActivityManagerWrapper.throwLostException();
					}
					// Only a wrapper the plugin side still has registered is answered with true.
					// Otherwise the system unbinds the original connection.
					if (amw.activityManager.isCallbackRegistered(wrapper)) {
						setResult(true);
						return true;
					}
				}
			}
			result = super.beforeInvoke(receiver, method, args);
			return result;
		}
	}

	static final class BindServiceHandler extends BaseHook {

		public BindServiceHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			try {
				// When this process id differs from the value getVersion returns, the plugin
				// provider binder is asked first through tryBindService, with the pid, process,
				// activity and package. A true reply answers 0. Any failure on this path is
				// ignored and the normal path runs.
				if (PluginManager2.getInstance().getVersion() != Process.myPid()) {
					Intent intent = getArgument(method, args, Intent.class);
					if (intent != null) {
						PluginProxyBinder pm = PluginManager2.getInstance()
								.getPluginProvider();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							String resolvedType = getArgument(method, args, String.class);
							boolean res = pm.tryBindService(android.os.Process.myPid(), ProcessEnv
									.currentProcessName(), StubUtils.currentActivityName(), ProcessEnv.currentPackageName(),
									intent, resolvedType);
							if (res) {
								setResult(0);
								return true;
							}
						}
					}
				}
			} catch (Throwable e) {
			}
			int index = -1;
			Class<?> abcClass = Class.forName("android.app.IServiceConnection");
			index = findParamIndex(method, abcClass);
			if (index >= 0 && abcClass.isInstance(args[index])) {
				Intent intent = getArgument(method, args, Intent.class);
				if (intent != null) {
					ServiceInfo serviceInfo = null;
					ResolveInfo resolveInfo = hostContext.getPackageManager().resolveService(intent, 0);
					if (resolveInfo != null) {
						serviceInfo = resolveInfo.serviceInfo;
					}
					// Blocked services or intents are answered with 0 and never reach the system.
					if ((serviceInfo != null && PackageFilter.isBlockedPackageItem(hostContext, serviceInfo)) || PackageFilter.isBlockedIntent(hostContext, intent)) {
						setResult(0);
						return true;
					} else if (serviceInfo != null && PluginManager2.isPluginPackage(serviceInfo.packageName)) {
						IInterface caller = getArgument(method, args, IInterface.class);
						IBinder callerBinder = caller != null ? caller.asBinder() : null;

						IBinder token = getArgument(method, args, IBinder.class, 1);
						String resolvedType = getArgument(method, args, String.class);
						Integer flagsV = getArgument(method, args, int.class);
						int flags = flagsV != null ? flagsV : 0;

						ServiceConnectionWrapper conn = ServiceConnectionWrapper.wrap(args[index]);

						ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
								.getInstance());
						String packageName = hostContext.getPackageName();
						if (!amw.ensureConnected()) {
							throw ActivityManagerWrapper.throwLostException();
						}
						// The host package is passed as the calling package, and the plugin side's
						// return code becomes the bind result.
						int code = amw.activityManager.startActivityWithCallback(callerBinder, token, intent,
								resolvedType, conn, flags, packageName, 0);
						setResult(code);
						return true;
					} else if (serviceInfo == null) {
						setResult(0);
						return true;
					}
				}
			}
			result = super.beforeInvoke(receiver, method, args);
			return result;
		}
	}

	static final class SetServiceForegroundHandler extends BaseHook {

		public SetServiceForegroundHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			IBinder token = getArgument(method, args, IBinder.class);
			// Foreground changes for plugin service tokens go to the plugin activity manager with
			// the name, id, notification and remove flag. A null or unknown token goes to the
			// system.
			if (token != null && isStubToken(token)) {
				ComponentName name = getArgument(method, args, ComponentName.class);
				Integer idV = getArgument(method, args, int.class);
				int id = idV != null ? idV : 0;
				Notification notification = getArgument(method, args, Notification.class);
				Boolean removeV = getArgument(method, args, boolean.class);
				boolean remove = removeV != null ? removeV : false;

				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				amw.activityManager.setServiceForeground(name,
						token, id, notification, remove);
				result = true;
			} else {
				result = super.beforeInvoke(receiver, method, args);
			}
			return result;
		}
	}

	static final class StopServiceTokenHandler extends BaseHook {

		private StopServiceTokenHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			IBinder token = getArgument(method, args, IBinder.class);
			// For a plugin token the result is whatever isServiceBound returns for the component
			// name, the token and the start id (default 0).
			if (isStubToken(token)) {
				ComponentName name = getArgument(method, args, ComponentName.class);
				Integer idV = getArgument(method, args, int.class);
				int id = idV != null ? idV : 0;

				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				setResult(amw.activityManager.isServiceBound(name, token, id));
				result = true;
			} else {
				result = super.beforeInvoke(receiver, method, args);
			}
			return result;
		}
	}


	static final class StopServiceHandler extends BaseHook {

		private StopServiceHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			Intent intent = getArgument(method, args, Intent.class);
			if (intent != null) {
				try {
					// Like bindService, a process other than the one whose id getVersion returns
					// first offers the stop to the plugin provider binder. A true reply answers 0,
					// and any failure falls through.
					if (PluginManager2.getInstance().getVersion() != Process.myPid()) {
						PluginProxyBinder pm = PluginManager2.getInstance()
								.getPluginProvider();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							String resolvedType = getArgument(method, args, String.class);
							boolean res = pm.tryStopService(android.os.Process.myPid(), ProcessEnv
									.currentProcessName(), StubUtils.currentActivityName(), ProcessEnv.currentPackageName(),
									intent, resolvedType);
							if (res) {
								setResult(0);
								return true;
							}
						}
					}
				} catch (Throwable e) {
				}
				ServiceInfo serviceInfo = null;
				ResolveInfo resolveInfo = hostContext.getPackageManager().resolveService(intent, 0);
				if (resolveInfo != null) {
					serviceInfo = resolveInfo.serviceInfo;
				}
				// A plugin service is stopped by calling startPluginService on the plugin activity
				// manager with flag 0, and its code is the result.
				if (serviceInfo != null && PluginManager2.isPluginPackage(serviceInfo.packageName)) {
					IInterface caller = getArgument(method, args, IInterface.class);
					IBinder callerBinder = caller != null ? caller.asBinder() : null;

					String resolvedType = getArgument(method, args, String.class);
					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
							.getInstance());

					if (!amw.ensureConnected()) {
						throw ActivityManagerWrapper.throwLostException();
					}
					int code = amw.activityManager.startPluginService(callerBinder, intent, resolvedType, 0);
					setResult(code);
					return true;
				}
			}
			// Null intents and non-plugin services go to the system; unlike startService, an
			// unresolved intent is not answered here.
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class StartServiceHandler extends BaseHook {

		private StartServiceHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			Intent intent = getArgument(method, args, Intent.class);
			if (intent != null) {
				try {
					if (PluginManager2.getInstance().getVersion() != Process.myPid()) {
						PluginProxyBinder pm = PluginManager2.getInstance()
								.getPluginProvider();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							String resolvedType = getArgument(method, args, String.class);
							boolean res = pm.tryStartService(android.os.Process.myPid(), ProcessEnv
									.currentProcessName(), StubUtils.currentActivityName(), ProcessEnv.currentPackageName(),
									intent, resolvedType);
							// A true reply answers null, the value startService returns when no
							// component was started.
							if (res) {
								setResult(null);
								return true;
							}
						}
					}
				} catch (Throwable e) {
				}
				ServiceInfo serviceInfo = null;
				ResolveInfo resolveInfo = hostContext.getPackageManager().resolveService(intent, 0);
				if (resolveInfo != null) {
					serviceInfo = resolveInfo.serviceInfo;
				}
				if (serviceInfo != null && PluginManager2.isPluginPackage(serviceInfo.packageName)) {
					IInterface caller = getArgument(method, args, IInterface.class);
					IBinder callerBinder = caller != null ? caller.asBinder() : null;

					String resolvedType = getArgument(method, args, String.class);
					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
							.getInstance());
					String packageName = hostContext.getPackageName();

					if (!amw.ensureConnected()) {
						throw ActivityManagerWrapper.throwLostException();
					}
					// Plugin services start through the plugin activity manager with the host
					// package as the calling package, and its return value is the result.
					setResult(amw.activityManager.startService(callerBinder, intent, resolvedType,
							packageName, 0));
					return true;
				} else if (serviceInfo == null) {
					setResult(null);
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class GetRunningServiceControlPanelHandler extends BaseHook {

		private GetRunningServiceControlPanelHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class AppNotRespondingViaProviderHandler extends BaseHook {

		private AppNotRespondingViaProviderHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class UnstableProviderDiedHandler extends BaseHook {

		private UnstableProviderDiedHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class RefContentProviderHandler extends BaseHook {

		private RefContentProviderHandler(Context hostContext) {
			super(hostContext);
		}
	}

	static final class PublishContentProvidersHandler extends BaseHook {

		private PublishContentProvidersHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// The published providers arrive as parcelable holders. Each holder whose info field
			// belongs to a plugin package is removed from the list in place, so the system sees
			// only the rest.
			List<Parcelable> providers = getArgument(method, args, List.class);
			List<ProviderHolder> pluginProviders = null;
			if (providers != null && providers.size() > 0) {
				pluginProviders = new ArrayList<ProviderHolder>();
				ListIterator<Parcelable> iterator = providers.listIterator();
				ProviderInitializer.init();
				for (; iterator.hasNext();) {
					Parcelable holder = iterator.next();
					ProviderInfo info = (ProviderInfo) FieldAccessor.getFieldValue(holder, "info");
					boolean remove = info != null && PluginManager2.isPluginPackage(info.packageName);
					if (remove) {
						// Each removed holder becomes a ProviderHolder with no provider, its
						// ProviderInfo and the original parcelable.
						pluginProviders.add(new ProviderHolder(null, info, holder));
						iterator.remove();
					}
				}

				if (pluginProviders.size() > 0) {
					IInterface caller = getArgument(method, args, IInterface.class);
					IBinder binder = caller != null ? caller.asBinder() : null;

					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
							.getInstance());
					if (!amw.ensureConnected()) {
						throw ActivityManagerWrapper.throwLostException();
					}
					// All plugin holders go to the plugin activity manager at once, with this pid
					// and the caller's binder; an empty list skips the call.
					amw.activityManager.updateReceivers(Process.myPid(), binder, pluginProviders);
				}

			}

			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class RemoveContentProviderExternalHandler extends BaseHook {

		private RemoveContentProviderExternalHandler(Context hostContext) {
			super(hostContext);
		}

	}

	static final class RemoveContentProviderHandler extends BaseHook {

		private RemoveContentProviderHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Defers entirely to the base behavior.
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Same as GetContentProviderHandler; its override only defers to it.
	 */
	static final class GetContentProviderExternalHandler extends GetContentProviderHandler {

		private GetContentProviderExternalHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Serves provider lookups for plugin authorities through the plugin activity manager in
	 * beforeInvoke and patches the system's reply in afterInvoke. The two ThreadLocals carry state
	 * from before to after on the same thread and are cleared in afterInvoke's finally block.
	 */
	static class GetContentProviderHandler extends ContextMethodHandler {

		/**
		 * Holder the plugin side returned for this call, or null when the system's own provider is
		 * kept.
		 */
		private ThreadLocal<ProviderHolder> providerHolder = new ThreadLocal<ProviderHolder>();
		/**
		 * Authority the caller asked for, recorded before the argument can be replaced;
		 * afterInvoke builds the ProviderHook with it.
		 */
		private ThreadLocal<String> requestedPackage = new ThreadLocal<String>();

		public GetContentProviderHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args, Object result) {
			try {
				if (result != null) {
					ProviderHolder provider = providerHolder.get();
					if (provider != null) {
						FieldAccessor.setFieldValue(result, "info", provider.holder);
						if (provider.provider != null) {
							Object p = FieldAccessor.getFieldValue(provider.provider, "provider");
							if (p != null) {
								FieldAccessor.setFieldValue(result, "provider", p);
							} else {
								FieldAccessor.setFieldValue(result, "provider", null);
							}
						} else {
							FieldAccessor.setFieldValue(result, "provider", null);
						}
					} else if (args.length > 1 && args[1] instanceof String) {
						String name = (String) args[1];
						if (AppConfig.isSystemPackage(name)) {
							return;
						}
						if (!TextUtils.equals(name, AppConfig.getHostPackageName())) {
							Object p = FieldAccessor.getFieldValue(result, "provider");
							if (p != null) {
								HookRegistry.initialize();
								ProviderHook hook = HookRegistry.createProviderHook(hostContext, requestedPackage.get(), p);
								hook.configure(true, false);
								Object proxy = DynamicProxies.createProxy(p.getClass(), hook);
								FieldAccessor.setFieldValue(result, "provider", proxy);
							}
						}
					}
				}
			} finally {
				// Clearing in finally keeps state from this call out of the next call on the same
				// thread, even when patching throws.
				providerHolder.set(null);
				requestedPackage.set(null);
			}
		}

		@Override
		protected boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// args[1] is the requested authority. System authorities go straight to the base
			// behavior with no state recorded.
			if (args != null && args.length > 1 && args[1] instanceof String) {
				String cpkg = (String) args[1];
				if (AppConfig.isSystemPackage(cpkg)) {
					return super.beforeInvoke(receiver, method, args);
				}
				boolean ok = false;
				try {
					// A process other than the one whose id getVersion returns first offers the
					// lookup to the plugin provider binder. A true reply answers null, and
					// failures fall through.
					if (PluginManager2.getInstance().getVersion() != Process.myPid()) {
						PluginProxyBinder pm = PluginManager2.getInstance()
								.getPluginProvider();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							ok = pm.tryGetProvider(android.os.Process.myPid(), ProcessEnv
									.currentProcessName(), StubUtils.currentActivityName(), ProcessEnv.currentPackageName(),
									cpkg);
							if (ok) {
								setResult(null);
								return true;
							}
						}
					}
				} catch (Throwable e) {
				}
				// State for afterInvoke is reset before each lookup.
				requestedPackage.set(cpkg);
				providerHolder.set(null);

				if (!TextUtils.equals(cpkg, AppConfig.getHostPackageName())) {
					IInterface caller = getArgument(method, args, IInterface.class);
					IBinder token = caller != null ? caller.asBinder() : null;

					int userId = 0;
					// The userId is read from JB MR1 and the stable flag from JB when the platform
					// passes them; otherwise they default to 0 and true.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						Integer uid = getArgument(method, args, Integer.class);
						userId = uid != null ? uid : 0;
					}
					boolean stable = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						Boolean stableV = getArgument(method, args, Boolean.class);
						stable = stableV != null ? stableV : true;
					}

					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
							.getInstance());

					// A non-null holder means the plugin side serves this authority. The system is
					// then asked for the holder's authority in place of the requested name, and
					// afterInvoke swaps in the plugin's info and provider.
					ProviderHolder holder = amw.getContentProvider(token, cpkg, userId, stable);

					if (holder != null) {
						providerHolder.set(holder);
						args[1] = holder.info.authority;
					}
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class GetProcessesInErrorStateHandler extends BaseHook {

		private GetProcessesInErrorStateHandler(Context hostContext) {
			super(hostContext);
		}
	}

	static final class GetServicesHandler extends BaseHook {

		public GetServicesHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args,
		                                 Object running) throws RemoteException {
			// maxNum and flags are read from the call and default to 0. The plugin side's running
			// services are merged into the system's list in place and then appended to it. A null
			// system reply is replaced by the plugin list, and a non-list reply is left alone.
			Integer maxNumV = getArgument(method, args, int.class);
			int maxNum = maxNumV != null ? maxNumV : 0;
			Integer flagsV = getArgument(method, args, int.class, 1);
			int flags = flagsV != null ? flagsV : 0;

			ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
					.getInstance());
			if (!amw.ensureConnected()) {
				throw ActivityManagerWrapper.throwLostException();
			}
			List<ActivityManager.RunningServiceInfo> services = amw.activityManager.getRunningServices(maxNum,
					flags);
			if (services != null) {
				if (running != null && running instanceof List<?>) {
					List list = (List) running;
					for (Object item : list) {
					}
					RunningServiceUtils.mergeRunningServiceInfoList(list, services);
					list.addAll(services);
				} else if (running == null) {
					setResult(services);
				}
			}
		}
	}

	static final class GetTasksHandler extends BaseHook {

		private GetTasksHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args,
		                                 Object result) throws RemoteException,
				ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
				InvocationTargetException {
			// For each task the plugin side has a record of, the base and top activities are
			// overwritten in place with the recorded source and target components. Tasks without a
			// record keep the system's values.
			if (result instanceof List<?>) {
				List<?> tasks = (List<?>) result;
				PackageManager pm = hostContext.getPackageManager();
				for (Object item : tasks) {
					if (item instanceof ActivityManager.RunningTaskInfo) {
						ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) item;
						ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
								.getInstance());

						TaskActivityInfo taskInfo = amw.getTaskInfo(task.id);
						if (taskInfo != null) {
							task.baseActivity = taskInfo.sourceComponent;
							task.topActivity = taskInfo.targetComponent;
						}
					}
				}
			}
			super.afterInvoke(receiver, method, args, result);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class AddAppTaskHandler extends BaseHook {

		private AddAppTaskHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class GetAppTasksHandler extends BaseHook {

		private GetAppTasksHandler(Context hostContext) {
			super(hostContext);
		}
	}

	static final class GetCallingActivityHandler extends BaseHook {

		private GetCallingActivityHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			IBinder token = getArgument(method, args, IBinder.class);
			// Asks the plugin side, with user 0, for the calling component behind the token. A
			// null answer or a null token falls back to the system.
			if (token != null) {
				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				ComponentName name = amw.activityManager.getCurrentComponent(0, token);
				if (name != null) {
					setResult(name);
					result = true;
				}
			}
			if (!result) {
				result = super.beforeInvoke(receiver, method, args);
			}
			return result;
		}
	}

	static final class GetCallingPackageHandler extends BaseHook {

		private GetCallingPackageHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			IBinder token = getArgument(method, args, IBinder.class);
			// Asks the plugin side, with user 0, for the package behind the token. A null answer
			// or a null token falls back to the system.
			if (token != null) {
				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				String name = amw.activityManager.getPackageNameForBinder(0, token);
				if (name != null) {
					setResult(name);
					result = true;
				}
			}
			if (!result) {
				result = super.beforeInvoke(receiver, method, args);
			}
			return result;
		}
	}

	static final class FinishReceiverHandler extends BaseHook {

		public FinishReceiverHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			IBinder receiverBinder = getArgument(method, args, IBinder.class);
			// When the app passes its own receiver object, args[0] is swapped for the
			// ReceiverProxy the system delivered to; receiverBinder keeps referring to the
			// original.
			if (!(receiverBinder instanceof ReceiverProxy)) {
				synchronized (receiverMap) {
					ReceiverProxy mReceiver = receiverMap.get(receiverBinder);
					if (mReceiver != null) {
						args[0] = mReceiver;
					}
				}
			}
			// In a stub process, a binder whose interface descriptor is not IIntentReceiver's is
			// also reported to the plugin side through sendPluginBroadcast. The system call still
			// follows in every case.
			if (receiverBinder != null && StubUtils.isStubProcess(hostContext)
					&& !TextUtils.equals("android.content.IIntentReceiver", receiverBinder.getInterfaceDescriptor())) {
				Integer resultCodeV = getArgument(method, args, int.class);
				int resultCode = resultCodeV != null ? resultCodeV : 0;
				String resultData = getArgument(method, args, String.class);
				Bundle resultExtras = getArgument(method, args, Bundle.class);
				Boolean abortBroadcastV = getArgument(method, args, boolean.class);
				boolean abortBroadcast = abortBroadcastV != null ? abortBroadcastV : false;
				int sendingUser = 0;

				// The sending user is read from Lollipop on; a failed lookup leaves 0.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						Integer sendingUserV = getArgument(method, args, int.class,
								5);
						if (sendingUserV != null) {
							sendingUser = sendingUserV;
						}
					} catch (Exception e) {
					}
				}

				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				amw.activityManager.sendPluginBroadcast(receiverBinder,
						resultCode, resultData, resultExtras, abortBroadcast, sendingUser);
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class GetPackageForIntentSenderHandler extends BaseHook {

		private GetPackageForIntentSenderHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object bridge, Method method, Object[] aarg, Object result)
				throws RemoteException, ClassNotFoundException, IllegalAccessException,
				NoSuchMethodException, InvocationTargetException {
			super.afterInvoke(bridge, method, aarg, result);
		}

		@Override
		protected final boolean beforeInvoke(Object bridge, Method method, Object[] aarg)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			IInterface caller = getArgument(method, aarg, IInterface.class);
			if (caller != null) {
				IBinder callerBinder = caller != null ? caller.asBinder() : null;
				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());

				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				// When the plugin side has a record for the sender's binder, its packageName
				// answers the call; otherwise the system answers.
				ServiceConnectionRecord info = amw.activityManager.getPluginInfo(callerBinder);
				if (info != null) {
					setResult(info.packageName);
					result = true;
				}
			}

			if (!result) {
				result = super.beforeInvoke(bridge, method, aarg);
			}
			return result;
		}
	}

	static final class GetIntentForIntentSenderHandler extends BaseHook {

		private GetIntentForIntentSenderHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args,
		                                 Object result) throws RemoteException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			// Intents built by resolvePendingIntent wrap the real one. Read with the host class
			// loader, the wrapped intent replaces the system's result, and any failure keeps the
			// system's intent.
			if (result instanceof Intent) {
				try {
					Intent realIntent = (Intent) result;
					ParcelableUtils.setClassLoader(realIntent, hostContext.getClassLoader());
					Intent old = IntentRedirector.getWrappedIntent(realIntent);
					if (old != null) {
						setResult(old);
					}
				} catch (Throwable e) {
				}
			}
			super.afterInvoke(receiver, method, args, result);
		}

		@Override
		protected final boolean beforeInvoke(Object bridge, Method method, Object[] aarg)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;

			result = super.beforeInvoke(bridge, method, aarg);
			return result;
		}
	}

	/**
	 * Rewrites getIntentSender so pending intents created for plugin packages are owned by the
	 * host and target host proxy components that carry the real intent. afterInvoke registers the
	 * resulting sender with the plugin side under the plugin's package, and handlePendingIntent
	 * unpacks such intents when they arrive.
	 */
	public static final class IntentSenderHandler extends BaseHook {

		/**
		 * Plugin package named in the current getIntentSender call, carried from beforeInvoke to
		 * afterInvoke on the same thread.
		 */
		private ThreadLocal<String> pendingPackage = new ThreadLocal<String>();

		private IntentSenderHandler(Context hostContext) {
			super(hostContext);
		}

		// type: 1 broadcast, 2 activity, 4 service
		private Intent resolvePendingIntent(String targetPackage, int type, Intent realIntent) {
			Intent result = null;
			if (PluginManager2.isPluginPackage(targetPackage)) {
				if (type == 4) {
					ServiceInfo serviceInfo = null;
					if (realIntent != null) {
						ResolveInfo resolveInfo = hostContext.getPackageManager().resolveService(realIntent, 0);
						if (resolveInfo != null) {
							serviceInfo = resolveInfo.serviceInfo;
						}
					}
					if (serviceInfo != null && PluginManager2.isPluginPackage(serviceInfo.packageName)) {
						// Service wrappers target DroidPluginManagerService. Their type is set to
						// the flattened component, so senders for different plugin services stay
						// distinct, since the system compares pending intents with filterEquals,
						// which includes the type.
						result = new Intent(hostContext, DroidPluginManagerService.class);
						IntentRedirector.wrapIntent(result, realIntent);
						result.putExtra(AppConfig.EXTRA_TYPE, type);
						result.putExtra(AppConfig.EXTRA_INTENT_KIND, "PendingIntent");
						final String className = new ComponentName(serviceInfo.packageName, serviceInfo.name).flattenToShortString();
						result.setType(className);
					}
				} else if (type == 2) {
					ActivityInfo activityInfo = realIntent.resolveActivityInfo(
							hostContext.getPackageManager(), 0);
					if (activityInfo != null && PluginManager2.isPluginPackage(activityInfo.packageName)) {
						// The host activity answering the proxy action is targeted explicitly when
						// it resolves; otherwise the action alone is used.
						ActivityInfo resolveInfo = new Intent(AppConfig.getProxyAction())
								.resolveActivityInfo(hostContext.getPackageManager(), 0);
						if (resolveInfo != null) {
							result = new Intent().setComponent(new ComponentName(
									resolveInfo.packageName, resolveInfo.name));
						} else {
							result = new Intent(AppConfig.getProxyAction());
						}
						IntentRedirector.wrapIntent(result, realIntent);
						result.putExtra(AppConfig.EXTRA_TYPE, type);
						result.putExtra(AppConfig.EXTRA_INTENT_KIND, "PendingIntent");
						final String className = new ComponentName(activityInfo.packageName, activityInfo.name).flattenToShortString();
						result.setType(className);
					}
				} else if (type == 1) {
					// Broadcast wrappers target DroidPluginProxyReceiver, are marked for replay
					// and are typed with the real intent's URI string.
					result = new Intent(hostContext, DroidPluginProxyReceiver.class);
					IntentRedirector.wrapIntent(result, realIntent);
					result.putExtra(AppConfig.EXTRA_TYPE, type);
					result.putExtra(AppConfig.EXTRA_INTENT_KIND, "PendingIntent");
					result.putExtra(AppConfig.EXTRA_REPLAY, true);
					result.setType(realIntent.toUri(0));
				}
			}
			return result;
		}

		/**
		 * Acts only on intents whose kind extra is PendingIntent. Extras whose keys do not start
		 * with the host package name are copied onto the wrapped real intent. Services and
		 * broadcasts then run through runnables, at once when the plugin manager is ready and
		 * otherwise from a thread that waits and posts to the main looper. All failures are
		 * swallowed.
		 */
		public static void handlePendingIntent(Context context, Intent intent) {
			try {
				if (intent != null
						&& "PendingIntent".equals(intent.getStringExtra(AppConfig.EXTRA_INTENT_KIND))) {
					int type = intent.getIntExtra(AppConfig.EXTRA_TYPE, -1);
					Intent realIntent = IntentRedirector.getWrappedIntent(intent);
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						try {
							Set<String> keys = new HashSet<String>();
							for (String key : bundle.keySet()) {
								if (key.startsWith(context.getPackageName())) {
									keys.add(key);
								}
							}
							for (String key : keys) {
								bundle.remove(key);
							}
							realIntent.putExtras(bundle);
						} catch (Exception e) {
						}
					}
					if (type == 4) {
						if (realIntent != null) {
							ResolveInfo resolveInfo = context.getPackageManager().resolveService(realIntent, 0);
							// A plugin service is started only if the wrapper reports its package
							// as suspended or the screen is on; otherwise the request is dropped.
							if (resolveInfo != null
									&& PluginManager2.isPluginPackage(resolveInfo.serviceInfo.packageName) &&
									(ActivityManagerWrapper.getInstance(
											PluginManager2.getInstance()).isPackageSuspended(
											resolveInfo.serviceInfo.packageName) || ((PowerManager) context
											.getSystemService(Context.POWER_SERVICE)).isScreenOn())) {
								Runnable runnable = new StartServiceRunnable(context, realIntent);
								if (PluginManager2.getInstance().isReady()) {
									runnable.run();
								} else {
									Handler mMainHandler = new Handler(Looper.getMainLooper());
									new WaitAndPostThread("handlePendingIntent.startService", mMainHandler, runnable, realIntent).start();
								}
							}
						}
					} else if (type == 1) {
						if (realIntent != null) {
							// The replay flag on the wrapper is carried over to the real
							// broadcast.
							if (IntentRedirector.getSafeBoolean(AppConfig.EXTRA_REPLAY, intent)) {
								realIntent.putExtra(AppConfig.EXTRA_REPLAY, true);
							}
							Runnable runnable = new SendBroadcastRunnable(context, realIntent);
							if (PluginManager2.getInstance().isReady()) {
								runnable.run();
							} else {
								Handler mMainHandler = new Handler(Looper.getMainLooper());
								new WaitAndPostThreadAlt("handlePendingIntent.broadcast", mMainHandler, runnable, realIntent).start();
							}
						}

					}
				}
			} catch (Throwable e) {
			}
		}

		@Override
		protected final void afterInvoke(Object bridge, Method method, Object[] args, Object result)
				throws RemoteException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			try {
				// A returned sender binder is registered with the plugin side under the package
				// saved by beforeInvoke. The ThreadLocal is cleared in finally, even when
				// registration throws.
				if (result instanceof IInterface) {
					IInterface caller = (IInterface) result;
					String targetPackage = pendingPackage.get();
					if (targetPackage != null) {
						ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
								.getInstance());
						IBinder callerBinder = caller.asBinder();

						if (!amw.ensureConnected()) {
							throw ActivityManagerWrapper.throwLostException();
						}
						amw.activityManager.registerObserver(callerBinder, targetPackage);
					}
				}
			} finally {
				pendingPackage.set(null);
			}
			super.afterInvoke(bridge, method, args, result);
		}

		@Override
		protected final boolean beforeInvoke(Object bridge, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			// Clears leftover state first, so a call without a package argument does not reuse the
			// previous one.
			pendingPackage.set(null);
			if (args != null && args.length > 1 && args[1] instanceof String) {
				String targetPackage = (String) args[1];
				pendingPackage.set(targetPackage);
				String stubPackage = hostContext.getPackageName();
				// args[1] is the creating package. Any package other than the host's is replaced
				// by the host's, so the system records the host as owner, while the original stays
				// available for resolvePendingIntent and afterInvoke.
				if (!TextUtils.equals(targetPackage, stubPackage)) {
					args[1] = stubPackage;
				}
			}
			// args[0] is the sender type, args[5] the intent or intents, and args[6] their
			// resolved types. With fewer than seven arguments nothing is rewritten.
			if (args != null && args.length > 5 && args[5] != null) {
				if (args.length > 6) {
					int type = ((Integer) args[0]).intValue();
					if (args[5] instanceof Intent) {
						Intent realIntent = (Intent) args[5];
						IntentRedirector.handleInstallIntent(hostContext, realIntent);
						realIntent = resolvePendingIntent(pendingPackage.get(), type, realIntent);
						if (realIntent != null) {
							args[5] = realIntent;
							// A null resolved-type slot stays null; otherwise it takes the
							// wrapper's type.
							if (args[6] != null) {
								args[6] = realIntent.getType();
							}
						}
					} else if (args[5] instanceof Intent[]) {
						Intent[] intents = (Intent[]) args[5];
						String[] types = null;
						if (args[6] != null) {
							types = (String[]) args[6];
						}
						// Mismatched lengths throw before anything is rewritten; for example, 2
						// intents with 1 type fail, while a null types array skips the check. The
						// array of intents is rewritten in place, one entry at a time.
						if (types != null && intents.length != types.length) {
							throw new IllegalArgumentException("intents.length not mactch resolvedTypes.length");
						} else if (intents.length > 0) {
							for (int i = 0; i < intents.length; i++) {
								Intent realIntent = intents[i];
								IntentRedirector.handleInstallIntent(hostContext, realIntent);
								realIntent = resolvePendingIntent(pendingPackage.get(), type, realIntent);
								if (realIntent != null) {
									intents[i] = realIntent;
									if (types != null) {
										types[i] = realIntent.getType();
									}
								}
							}
							args[5] = intents;
						}
					}
				}
			}

			result = super.beforeInvoke(bridge, method, args);
			return result;
		}
	}

	static final class HandleApplicationCrashHandler extends ContextMethodHandler {

		private HandleApplicationCrashHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object reciever, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			// A crash in a process whose current package is not the host is reported through
			// setPackageSettings with a CrashReport2 holding the crash info, the process name and
			// the activity name. The call is then answered with null. Host crashes, and any
			// failure while reporting, fall back to the base behavior.
			ApplicationErrorReport.CrashInfo ci = getArgument(method, args, ApplicationErrorReport.CrashInfo.class);
			try {
				String pkg = ProcessEnv.currentPackageName();
				String hostPkg = hostContext.getPackageName();
				if (!TextUtils.equals(pkg, hostPkg)) {
					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
							.getInstance());
					int pid = Process.myPid();
					if (!amw.ensureConnected()) {
						throw ActivityManagerWrapper.throwLostException();
					}
					String procName = null;
					try {
						procName = ProcessEnv.currentProcessName();
					} catch (Exception ex) {
					}
					String activityName = StubUtils.currentActivityName();

					amw.activityManager.setPackageSettings(pid, pkg, new CrashReport2(ci, procName, activityName), false);
					setResult(null);
					result = true;
				} else {
					result = super.beforeInvoke(reciever, method, args);
				}
			} catch (Throwable e) {
				StringBuilder sb = new StringBuilder();
				ci.dump(new StringBuilderPrinter(sb), "handleApplicationCrash");
				result = super.beforeInvoke(reciever, method, args);
			}
			return result;
		}
	}

	static final class ActivityDestroyedHandler extends ContextMethodHandler {
		ActivityDestroyedHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Stub processes notify the plugin service and ignore errors. Then, even outside stub
			// processes, the token is attached to the plugin activity manager and unregistered
			// from ActivityHelper before the system call.
			IBinder token = getArgument(method, args, IBinder.class);
			if (token != null) {
				try {
					if (StubUtils.isStubProcess(hostContext)) {
						PluginServiceBinder pm = PluginManager2.getInstance().getPluginService();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							pm.onActivityDestroyed(android.os.Process.myPid(), ProcessEnv.currentPackageName(), token);
						}
					}
				} catch (Throwable e) {
				}
				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				amw.attachClient(token);
				ActivityHelper.unregisterActivity(token);
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class ActivityStoppedHandler extends ContextMethodHandler {
		ActivityStoppedHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Stub processes report the stop to the plugin service; all errors are ignored and the
			// system call always follows.
			try {
				if (StubUtils.isStubProcess(hostContext)) {
					IBinder token = getArgument(method, args, IBinder.class);
					if (token != null) {
						PluginServiceBinder pm = PluginManager2.getInstance().getPluginService();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							pm.onActivityStopped(android.os.Process.myPid(), ProcessEnv.currentPackageName(), token);
						}
					}
				}
			} catch (Throwable e) {
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class ActivityPausedHandler extends ContextMethodHandler {
		ActivityPausedHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Stub processes report the pause to the plugin service; all errors are ignored and
			// the system call always follows.
			try {
				if (StubUtils.isStubProcess(hostContext)) {
					IBinder token = getArgument(method, args, IBinder.class);
					if (token != null) {
						PluginServiceBinder pm = PluginManager2.getInstance().getPluginService();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							pm.onActivityPaused(android.os.Process.myPid(), ProcessEnv.currentPackageName(), token);
						}
					}
				}
			} catch (Throwable e) {
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class ActivityResumedHandler extends ContextMethodHandler {
		ActivityResumedHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Before JB MR1 nothing is forwarded to the plugin side.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				return super.beforeInvoke(receiver, method, args);
			IBinder token = getArgument(method, args, IBinder.class);
			if (token != null) {
				try {
					if (StubUtils.isStubProcess(hostContext)) {
						PluginServiceBinder pm = PluginManager2.getInstance().getPluginService();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							pm.onActivityResumed(android.os.Process.myPid(), ProcessEnv.currentPackageName(), token);
						}
					}
				} catch (Throwable e) {
				}

				// A token belonging to a plugin activity is detached from the plugin activity
				// manager, the opposite of the attach done on finish and destroy. Unlike the
				// notification above, a failure here is rethrown wrapped.
				try {
					Activity activity = ActivityHelper.getActivity(token);
					if (activity != null && PluginManager2.isPluginPackage(activity.getPackageName())) {
						ActivityManagerWrapper.getInstance(PluginManager2.getInstance()).detachClient(token);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Adds nothing to its base class.
	 */
	static final class ActivityRelaunchedHandler extends ContextMethodHandler {
		ActivityRelaunchedHandler(Context hostContext) {
			super(hostContext);
		}
	}

	static final class MoveActivityTaskToBackHandler extends ContextMethodHandler {
		public MoveActivityTaskToBackHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args,
		                                 Object result) throws RemoteException,
				ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
				InvocationTargetException {
			// After the system call, stub processes tell the plugin service which token moved,
			// along with the nonRoot flag and the system's boolean result. A non-boolean return
			// type is reported as false.
			if (StubUtils.isStubProcess(hostContext)) {
				PluginServiceBinder pm = PluginManager2.getInstance().getPluginService();
				if (pm != null && pm.asBinder().isBinderAlive()) {
					IBinder token = getArgument(method, args, IBinder.class);

					Boolean nonRootV = getArgument(method, args, boolean.class);
					boolean nonRoot = nonRootV != null ? nonRootV : false;
					boolean reuslt = false;
					if (method.getReturnType() == boolean.class) {
						reuslt = (Boolean) result;
					}

					pm.moveActivityTaskToBack(android.os.Process.myPid(), ProcessEnv.currentPackageName(), token,
							nonRoot, reuslt);
				}
			}
			super.afterInvoke(receiver, method, args, result);
		}
	}

	static final class ActivitySleptHandler extends ContextMethodHandler {
		ActivitySleptHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			try {
				// Stub processes report the sleep to the plugin service; all errors are ignored
				// and the system call always follows.
				if (StubUtils.isStubProcess(hostContext)) {
					IBinder token = getArgument(method, args, IBinder.class);
					if (token != null) {
						PluginServiceBinder pm = PluginManager2.getInstance().getPluginService();
						if (pm != null && pm.asBinder().isBinderAlive()) {
							pm.onActivitySlept(android.os.Process.myPid(), ProcessEnv.currentPackageName(), token);
						}
					}
				}
			} catch (Throwable e) {
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class TopAppNameHandler extends ContextMethodHandler {

		private TopAppNameHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// In a stub process running a plugin package, the top running task's id is looked up
			// in the plugin side's task records and the recorded target component is the answer.
			// If getRunningTasks(1) does not return exactly one entry, or there is no record, the
			// call falls through.
			if (StubUtils.isStubProcess(hostContext) && PluginManager2.isPluginPackage(ProcessEnv.currentPackageName())) {
				ActivityManager am = (ActivityManager) hostContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				if (tasks != null && tasks.size() == 1) {
					int taskid = tasks.get(0).id;
					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
							.getInstance());
					TaskActivityInfo taskInfo = amw.getTaskInfo(taskid);
					if (taskInfo != null) {
						ComponentName cn = new ComponentName(taskInfo.targetComponent.getPackageName(), taskInfo.targetComponent.getClassName());
						setResult(cn);
						return true;
					}
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	final class ServiceDoneExecutingHandler extends BaseHook {
		public ServiceDoneExecutingHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			IBinder token = getArgument(method, args, IBinder.class);
			// For plugin tokens, the type, start id and result (each 0 when missing) go to
			// setProcessPriority, and the system call is skipped.
			if (isStubToken(token)) {
				Integer type = getArgument(method, args, int.class);
				int typeV = type != null ? type : 0;
				Integer startId = getArgument(method, args, int.class, 2);
				int startIdV = startId != null ? startId : 0;
				Integer res = getArgument(method, args, int.class, 3);
				int resV = res != null ? res : 0;

				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				amw.activityManager.setProcessPriority(token,
						typeV, startIdV, resV);
				result = true;
			} else {
				result = super.beforeInvoke(receiver, method, args);
			}
			return result;
		}
	}

	static final class UpdateConfigurationHandler extends BaseHook {
		private UpdateConfigurationHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object reciever, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Without CHANGE_CONFIGURATION for this pid and uid, the call is answered with null
			// and never reaches the system.
			if (hostContext.checkPermission(Manifest.permission.CHANGE_CONFIGURATION,
					Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				setResult(null);
				return true;
			}
			return super.beforeInvoke(reciever, method, args);
		}
	}

	static final class CheckPermissionWithTokenHandler extends BaseHook {
		private CheckPermissionWithTokenHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object reciever, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			String permission = getArgument(method, args, String.class);
			// When PermissionHelper reports a plugin caller, a non-empty permission checked for
			// this app's own uid is answered as granted. Other uids, a missing uid (taken as -1)
			// and empty permissions go to the system.
			if (PermissionHelper.isPluginCaller(hostContext, permission)) {
				Integer uidV = getArgument(method, args, int.class, 2);
				int uid = uidV != null ? uidV : -1;
				if (!TextUtils.isEmpty(permission) && uid == Process.myUid()) {
					setResult(PackageManager.PERMISSION_GRANTED);
					return true;
				}
			}
			return super.beforeInvoke(reciever, method, args);
		}
	}

	static final class CheckPermissionHandler extends BaseHook {
		private CheckPermissionHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object reciever, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			String permission = getArgument(method, args, String.class);
			// Same rule as the token variant: a plugin caller checking a non-empty permission for
			// this app's own uid is answered as granted. The pid argument is read but does not
			// affect the outcome.
			if (PermissionHelper.isPluginCaller(hostContext, permission)) {
				Integer pidV = getArgument(method, args, int.class);
				Integer uidV = getArgument(method, args, int.class, 2);
				int uid = uidV != null ? uidV : -1;
				if (!TextUtils.isEmpty(permission) && uid == Process.myUid()) {
					setResult(PackageManager.PERMISSION_GRANTED);
					return true;
				}
			}
			return super.beforeInvoke(reciever, method, args);
		}

	}

	static final class IsUserRunningHandler extends BaseHook {
		private IsUserRunningHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object reciever, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Without INTERACT_ACROSS_USERS the answer is computed locally: true only for a
			// non-negative userId equal to GlobalUtils.getUserId(). For example, 0 matches when
			// that returns 0, and a missing argument (-1) gives false.
			if (hostContext.checkCallingOrSelfPermission("android.permission.INTERACT_ACROSS_USERS") != PackageManager.PERMISSION_GRANTED) {
				Integer useridV = getArgument(method, args, int.class);
				int userId = useridV != null ? useridV : -1;
				if (userId >= 0 && userId == GlobalUtils.getUserId()) {
					setResult(true);
				} else {
					setResult(false);
				}
				return true;
			}
			return super.beforeInvoke(reciever, method, args);
		}
	}

	static final class GetCurrentUserHandler extends BaseHook {
		private GetCurrentUserHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object reciever, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			try {
				// Answers with a UserInfo built by reflection from (0, "User", 1), with the class
				// cached in UserInfoClassHolder. A missing class or constructor, or any other
				// failure, falls back to the base behavior.
				if (UserInfoClassHolder.cachedClass == null) {
					UserInfoClassHolder.cachedClass = Class.forName("android.content.pm.UserInfo");
				}
				setResult(UserInfoClassHolder.cachedClass.getConstructor(
						int.class, String.class, int.class).newInstance(
						0, "User", 1));
				result = true;
			} catch (Throwable e) {
			}
			return result ? true : super.beforeInvoke(reciever, method, args);
		}
	}

	static final class GetProviderMimeTypeHandler extends BaseHook {
		private GetProviderMimeTypeHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object reciever, Method method, Object[] args,
		                                 Object result) throws RemoteException,
				ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
				InvocationTargetException {
			super.afterInvoke(reciever, method, args, result);
		}

		@Override
		protected final boolean beforeInvoke(Object reciever, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			boolean result = false;
			// The URI's authority is looked up through the plugin side with this process's
			// application thread binder, the userId (from JB MR1, else -1) and stable set to
			// false. If a plugin provider interface is found, its getType answers the call.
			Uri url = getArgument(method, args, Uri.class);
			if (url != null) {
				String name = url.getAuthority();
				int userId = -1;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Integer useridV = getArgument(method, args, int.class);
					userId = useridV != null ? useridV : -1;
				}
				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2
						.getInstance());

				ProviderHolder holder = amw.getContentProvider(ProcessEnv
						.getApplicationThreadBinder(), name, userId, false);
				if (holder != null && holder.provider != null) {
					Object iprovider = FieldAccessor.getFieldValue(holder.provider,
							"provider");
					if (iprovider != null) {
						setResult(ContentProviderReflect.getType(iprovider, url));
						result = true;
					}
				}
			}
			return result ? true : super.beforeInvoke(reciever, method, args);
		}
	}

	/**
	 * Defers entirely to the base behavior.
	 */
	static final class NavigateUpToHandler extends BaseHook {
		private NavigateUpToHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class SetPackageAskScreenCompatHandler extends BaseHook {
		private SetPackageAskScreenCompatHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class GetPackageAskScreenCompatHandler extends BaseHook {
		private GetPackageAskScreenCompatHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class SetPackageScreenCompatModeHandler extends BaseHook {
		private SetPackageScreenCompatModeHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class GetPackageScreenCompatModeHandler extends BaseHook {
		private GetPackageScreenCompatModeHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Each intent is offered to ActivityManagerWrapper.startActivity with a fresh stub intent for
	 * it to fill, and the arrays are rebuilt from the codes. For example, intents [A, B, C] with
	 * codes 0, 1 and 2 become [stubA, C] with their matching types.
	 */
	static final class StartActivitiesHandler extends BaseHook {
		private StartActivitiesHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			int intentsIndex = findParamIndex(method, Intent[].class);
			int typesIndex = findParamIndex(method, String[].class);
			// The types array is assumed non-null. Both arrays must be non-empty and of equal
			// length, or they pass through unchanged.
			if (intentsIndex >= 0 && typesIndex > 0 && args.length > intentsIndex && args[intentsIndex] != null) {
				Intent[] intents = (Intent[]) args[intentsIndex];
				String[] types = (String[]) args[typesIndex];
				if (intents.length > 0 && intents.length == types.length) {
					IInterface caller = getArgument(method, args, IInterface.class);
					IBinder callerBinder = caller != null ? caller.asBinder() : null;
					IBinder resultTo = getArgument(method, args, IBinder.class, 3);
					Bundle options = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
							? getArgument(method, args, Bundle.class) : null;
					String callingPackage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
							? getArgument(method, args, String.class) : null;
					int length = intents.length;
					Intent[] newIntents = new Intent[length];
					String[] newTypes = new String[length];
					int count = 0;
					for (int i = 0; i < length; i++) {
						Intent intent = intents[i];
						String type = i < types.length ? types[i] : null;
						Intent stubIntent = new Intent();
						int code = ActivityManagerWrapper.getInstance(PluginManager2.getInstance())
								.startActivity(callerBinder, callingPackage, intent, type, resultTo, null, 0, 0, options, stubIntent);
						// 0: start through the stub intent, 1: drop the intent, otherwise keep it unchanged
						if (code == 0) {
							newIntents[count] = stubIntent;
							newTypes[count] = types[i];
							count++;
						} else if (code != 1) {
							newIntents[count] = intent;
							newTypes[count] = types[i];
							count++;
						}
					}
					// The arrays are trimmed to the number of kept entries before they replace the
					// original arguments.
					Intent[] resultIntents = new Intent[count];
					System.arraycopy(newIntents, 0, resultIntents, 0, count);
					String[] resultTypes = new String[count];
					System.arraycopy(newTypes, 0, resultTypes, 0, count);
					args[intentsIndex] = resultIntents;
					args[typesIndex] = resultTypes;
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Defers entirely to the base behavior.
	 */
	static final class CheckGrantUriPermissionHandler extends BaseHook {
		private CheckGrantUriPermissionHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Defers entirely to the base behavior.
	 */
	static final class GrantUriPermissionFromOwnerHandler extends BaseHook {
		private GrantUriPermissionFromOwnerHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Defers entirely to the base behavior.
	 */
	static final class CrashApplicationHandler extends BaseHook {
		private CrashApplicationHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class GetMyMemoryStateHandler extends BaseHook {
		private GetMyMemoryStateHandler(Context hostContext) {
			super(hostContext);
		}
	}

	static final class GetRunningExternalApplicationsHandler extends BaseHook {
		private GetRunningExternalApplicationsHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args, Object result)
				throws RemoteException {
			// Plugin entries in the system's list are replaced in place with the plugin package
			// manager's ApplicationInfo for that package. The possibly patched list is then set as
			// the result.
			if (result != null && result instanceof List) {
				List list = (List) result;
				if (list.size() > 0) {
					List<ApplicationInfo> pluginApps = new ArrayList<ApplicationInfo>(2);
					for (Object item : list) {
						if (item instanceof ApplicationInfo) {
							ApplicationInfo info = (ApplicationInfo) item;
							if (isPluginPackage(info.packageName)) {
								pluginApps.add(info);
							}
						}
					}
					if (pluginApps.size() > 0) {
						for (ApplicationInfo info : pluginApps) {
							int index = list.indexOf(info);
							if (index >= 0) {
								ApplicationInfo pluginInfo = PluginManager2.getInstance()
										.getPluginPackageManager().getApplicationInfo(info.packageName, 0);
								if (pluginInfo != null) {
									list.set(index, pluginInfo);
								}
							}
						}
					}
				}
			}
			setResult(result);
		}
	}

	static final class GetRunningAppProcessesHandler extends BaseHook {
		private GetRunningAppProcessesHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args, Object result)
				throws RemoteException {
			String pkg = ProcessEnv.currentPackageName();
			ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2.getInstance());
			if (!amw.ensureConnected()) {
				throw ActivityManagerWrapper.throwLostException();
			}
			// For this app's uid, each process whose pid the plugin side knows gets the recorded
			// process name and the recorded package list without the host package.
			List<ProcessInfo> records = amw.activityManager.getProcessRecords(pkg);
			if (result != null && result instanceof List) {
				List processes = (List) result;
				if (processes.size() > 0) {
					for (Object item : processes) {
						if (item instanceof ActivityManager.RunningAppProcessInfo) {
							ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) item;
							if (info.uid == Process.myUid()) {
								ProcessInfo found = null;
								// If several records share a pid, the last one in the list wins.
								for (ProcessInfo record : records) {
									if (record.pid == info.pid) {
										found = record;
									}
								}
								if (found != null) {
									List<String> pkgs = found.packages;
									String processName = found.processName;
									if (processName != null) {
										info.processName = processName;
									}
									if (pkgs != null && pkgs.size() > 0) {
										Set<String> set = new ArraySet<String>(pkgs);
										set.remove(hostContext.getPackageName());
										info.pkgList = set.toArray(new String[set.size()]);
									}
								}
							}
						}
					}
					// In a plugin stub process only report the own, foreign-uid and same-package processes.
					if (StubUtils.isStubProcess(hostContext) && PluginManager2.isPluginPackage(pkg)) {
						List<Object> filtered = new ArrayList<Object>();
						for (Object item : processes) {
							if (item instanceof ActivityManager.RunningAppProcessInfo) {
								ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) item;
								if (info.pid == Process.myPid()) {
									filtered.add(item);
									continue;
								}
								if (info.uid != Process.myUid()) {
									filtered.add(item);
									continue;
								}
								boolean contains = false;
								for (String name : info.pkgList) {
									if (pkg != null && pkg.equals(name)) {
										contains = true;
										break;
									}
								}
								if (contains) {
									filtered.add(item);
								}
							}
						}
						setResult(filtered);
					}
				}
			}
		}
	}

	static final class ForceStopPackageHandler extends BaseHook {
		public ForceStopPackageHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Force-stopping the host's own package is swallowed. Plugin packages are stopped
			// through the wrapper, and other packages go to the system.
			if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
				String pkg = (String) args[0];
				if (TextUtils.equals(pkg, hostContext.getPackageName())) {
					return true;
				}
				if (isPluginPackage(pkg)) {
					ActivityManagerWrapper.getInstance(PluginManager2.getInstance()).forceStopPackage(pkg);
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class KillBackgroundProcessesHandler extends BaseHook {
		public KillBackgroundProcessesHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Killing the host's own package is swallowed. Plugin packages are handled by the
			// plugin activity manager, and other packages go to the system.
			if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
				String pkg = (String) args[0];
				if (TextUtils.equals(pkg, hostContext.getPackageName())) {
					return true;
				}
				if (isPluginPackage(pkg)) {
					ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2.getInstance());
					if (!amw.ensureConnected()) {
						throw ActivityManagerWrapper.throwLostException();
					}
					amw.activityManager.killBackgroundProcesses(pkg);
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Defers entirely to the base behavior.
	 */
	static final class GetPersistedUriPermissionsHandler extends BaseHook {
		private GetPersistedUriPermissionsHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class GrantUriPermissionHandler extends BaseHook {
		private GrantUriPermissionHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// URIs whose authority a plugin provider serves are rewritten into the proxy URI form
			// before the grant reaches the system.
			int index = findParamIndex(method, Uri.class);
			if (index != -1) {
				Uri uri = (Uri) args[index];
				String authority = uri.getAuthority();
				ProviderInfo info = PluginManager2.getInstance().getPluginPackageManager()
						.resolveContentProvider(authority, Integer.valueOf(0));
				if (info != null && PluginManager2.isPluginPackage(info.packageName)) {
					args[index] = DroidPluginContentProviderProxy.toProxyUri(uri);
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Defers entirely to the base behavior.
	 */
	static final class HandleIncomingUserHandler extends BaseHook {
		private HandleIncomingUserHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class ClearApplicationUserDataHandler extends BaseHook {
		private ClearApplicationUserDataHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// Plugin packages are cleared through the plugin package manager, with the second
			// argument as observer when present, and the system call is skipped.
			if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
				String pkg = (String) args[0];
				if (isPluginPackage(pkg)) {
					clearPluginUserData(pkg, args.length > 1 ? args[1] : null);
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class GetPackageForTokenHandler extends BaseHook {
		private GetPackageForTokenHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			IBinder token = getArgument(method, args, IBinder.class);
			// The plugin side is asked, with user 0, for the token's package; a null answer or a
			// null token falls back to the system.
			if (token != null) {
				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				String pkg = amw.activityManager.getPackageForToken(0, token);
				if (pkg != null) {
					setResult(pkg);
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class GetActivityClassForTokenHandler extends BaseHook {
		private GetActivityClassForTokenHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			IBinder token = getArgument(method, args, IBinder.class);
			// The plugin side is asked for the token's activity class under the current user id; a
			// null answer or a null token falls back to the system.
			if (token != null) {
				int userId = GlobalUtils.getUserId();
				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2.getInstance());
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				ComponentName name = amw.activityManager.getActivityClassForToken(userId, token);
				if (name != null) {
					setResult(name);
					return true;
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class StartInstrumentationHandler extends BaseHook {
		private StartInstrumentationHandler(Context hostContext) {
			super(hostContext);
		}
	}

	static final class KillApplicationProcessHandler extends BaseHook {
		public KillApplicationProcessHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
				String processName = (String) args[0];
				if (TextUtils.equals(processName, hostContext.getPackageName())) {
					return true;
				}
				// The part of the process name before the first colon is taken as the package; for
				// example, "p.q:remote" gives "p.q". Only plugin packages are killed through the
				// wrapper; other packages go to the system.
				if (!TextUtils.isEmpty(processName)) {
					String pkg = processName.split(":")[0];
					if (isPluginPackage(pkg)) {
						ActivityManagerWrapper.getInstance(PluginManager2.getInstance()).killApplicationProcess(pkg);
						return true;
					}
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class UnbindBackupAgentHandler extends BaseHook {
		private UnbindBackupAgentHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// A plugin's ApplicationInfo is replaced with the host's before unbinding, so the
			// system sees the host's application.
			if (args != null && args.length > 0 && args[0] != null && args[0] instanceof ApplicationInfo
					&& isPluginPackage(((ApplicationInfo) args[0]).packageName)) {
				args[0] = hostContext.getApplicationInfo();
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Defers entirely to the base behavior.
	 */
	static final class BackupAgentCreatedHandler extends BaseHook {
		private BackupAgentCreatedHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class BindBackupAgentHandler extends BaseHook {
		private BindBackupAgentHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// A plugin's ApplicationInfo is replaced with the host's before binding, so the system
			// sees the host's application.
			if (args != null && args.length > 0 && args[0] != null && args[0] instanceof ApplicationInfo
					&& isPluginPackage(((ApplicationInfo) args[0]).packageName)) {
				args[0] = hostContext.getApplicationInfo();
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class PeekServiceHandler extends BaseHook {
		public PeekServiceHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			Intent intent = getArgument(method, args, Intent.class);
			ServiceInfo serviceInfo = resolveServiceInfo(hostContext, intent);
			// A plugin service is peeked through the plugin activity manager with the host package
			// as the calling package, and the system call is skipped.
			if (serviceInfo != null && isPluginPackage(serviceInfo.packageName)) {
				String resolvedType = getArgument(method, args, String.class);
				ActivityManagerWrapper amw = ActivityManagerWrapper.getInstance(PluginManager2.getInstance());
				String packageName = hostContext.getPackageName();
				if (!amw.ensureConnected()) {
					throw ActivityManagerWrapper.throwLostException();
				}
				setResult(amw.activityManager.peekService(intent, resolvedType, packageName));
				return true;
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class SetTaskDescriptionHandler extends BaseHook {
		private SetTaskDescriptionHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			// From Lollipop, a description already held for the token replaces the one passed in.
			// Otherwise, when the label is missing, empty or lacks the host's label suffix, or the
			// icon is missing, a new one is created for the activity's ApplicationInfo, keeping
			// the primary color.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				IBinder token = getArgument(method, args, IBinder.class);
				if (token != null) {
					int index = findParamIndex(method, ActivityManager.TaskDescription.class);
					if (index >= 0 && args.length > index) {
						ActivityManager.TaskDescription description = TaskDescriptionCache.get(token);
						if (description != null) {
							args[index] = description;
						} else {
							ActivityManager.TaskDescription original = (ActivityManager.TaskDescription) args[index];
							String label = original.getLabel();
							if (label == null || original.getIcon() == null
									|| TextUtils.isEmpty(label) || !label.endsWith(LabelUtils.getLabelSuffix(hostContext))) {
								Activity activity = ActivityHelper.getActivity(token);
								if (activity != null) {
									args[index] = TaskDescriptionCache.create(hostContext, token,
											activity.getApplicationInfo(), original.getPrimaryColor());
								}
							}
						}
					}
				}
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Its afterInvoke only defers to the base behavior.
	 */
	static final class GetUidForIntentSenderHandler extends BaseHook {
		private GetUidForIntentSenderHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args, Object result)
				throws RemoteException, ClassNotFoundException, IllegalAccessException,
				NoSuchMethodException, InvocationTargetException {
			super.afterInvoke(receiver, method, args, result);
		}
	}

	/**
	 * Adds nothing to BaseHook.
	 */
	static final class StartActivityFromRecentsHandler extends BaseHook {
		private StartActivityFromRecentsHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Uses StartActivityHandler's logic unchanged.
	 */
	static final class StartNextMatchingActivityHandler extends StartActivityHandler {
		private StartNextMatchingActivityHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Uses StartActivityHandler's logic unchanged.
	 */
	static final class StartVoiceActivityHandler extends StartActivityHandler {
		private StartVoiceActivityHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Adds nothing to BaseHook; intent-sender starts are not redirected.
	 */
	static final class StartActivityIntentSenderHandler extends BaseHook {
		private StartActivityIntentSenderHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Uses StartActivityHandler's logic unchanged.
	 */
	static final class StartActivityWithConfigHandler extends StartActivityHandler {
		private StartActivityWithConfigHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Uses StartActivityHandler's logic unchanged.
	 */
	static final class StartActivityAndWaitHandler extends StartActivityHandler {
		private StartActivityAndWaitHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Uses StartActivityHandler's logic unchanged.
	 */
	static final class StartActivityAsCallerHandler extends StartActivityHandler {
		private StartActivityAsCallerHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			return super.beforeInvoke(receiver, method, args);
		}
	}

	/**
	 * Uses StartActivityHandler's logic unchanged.
	 */
	static final class StartActivityAsUserHandler extends StartActivityHandler {
		private StartActivityAsUserHandler(Context hostContext) {
			super(hostContext);
		}
	}

	/**
	 * Shared start logic for the activity-start variants that subclass it. beforeInvoke can be
	 * overridden, while afterInvoke is final and only defers to the base behavior.
	 */
	static class StartActivityHandler extends BaseHook {
		private StartActivityHandler(Context hostContext) {
			super(hostContext);
		}

		@Override
		protected final void afterInvoke(Object receiver, Method method, Object[] args, Object result)
				throws RemoteException, ClassNotFoundException, IllegalAccessException,
				NoSuchMethodException, InvocationTargetException {
			super.afterInvoke(receiver, method, args, result);
		}

		@Override
		protected boolean beforeInvoke(Object receiver, Method method, Object[] args)
				throws RemoteException, ClassNotFoundException {
			Intent intent = getArgument(method, args, Intent.class);
			try {
				// A process other than the one whose id getVersion returns first offers the start
				// to the plugin provider binder; a true reply answers 0. The resolved type is read
				// at a position that depends on the SDK, and any failure falls through.
				if (PluginManager2.getInstance().getVersion() != Process.myPid()) {
					PluginProxyBinder pm = PluginManager2.getInstance().getPluginProvider();
					if (pm != null && pm.asBinder().isBinderAlive()) {
						String resolvedType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
								? getArgument(method, args, String.class, 3)
								: Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
								? getArgument(method, args, String.class)
								: Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
								? getArgument(method, args, String.class) : null;
						if (pm.tryStartActivity(Process.myPid(), ProcessEnv.currentProcessName(),
								StubUtils.currentActivityName(), ProcessEnv.currentPackageName(), intent, resolvedType)) {
							setResult(0);
							return true;
						}
					}
				}
			} catch (Throwable e) {
			}
			boolean result;
			// Outside stub processes, an intent carrying the marker extra with this exact value
			// has the marker removed and goes straight to the system, skipping all redirection
			// below.
			if (!StubUtils.isStubProcess(hostContext) && TextUtils.equals("com.dralerio.droidplugin_The_Shackles",
					intent.getStringExtra("com.dralerio.droidplugin_Shake_Off"))) {
				intent.removeExtra("com.dralerio.droidplugin_Shake_Off");
				result = super.beforeInvoke(receiver, method, args);
			} else if (IntentRedirector.handleLauncherIntent(hostContext, intent)) {
				setResult(0);
				result = true;
			} else if (IntentRedirector.handleInstallIntent(hostContext, intent)) {
				result = super.beforeInvoke(receiver, method, args);
			} else {
				ComponentName component = intent.resolveActivity(hostContext.getPackageManager());
				// An intent that resolves to the plugin resolver activity gets the caller's
				// resultTo binder stored in EXTRA_RESULT_TO, and its component is made explicit. A
				// later start that arrives with that extra uses it as resultTo. Where resultTo
				// sits depends on the SDK.
				if (component != null && TextUtils.equals(DroidPluginResolverActivity.class.getName(), component.getClassName())) {
					IBinder resultTo;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						resultTo = getArgument(method, args, IBinder.class, 4);
					} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						resultTo = getArgument(method, args, IBinder.class, 3);
					} else {
						resultTo = getArgument(method, args, IBinder.class, 5);
					}
					if (resultTo != null) {
						Bundle bundle = new Bundle();
						BundleBinderUtils.putBinder(bundle, AppConfig.EXTRA_RESULT_TO, resultTo);
						intent.putExtras(bundle);
					}
					intent.setComponent(component);
					result = super.beforeInvoke(receiver, method, args);
				} else {
					// An implicit intent that resolves into package c.l.a is made explicit.
					if (component != null && TextUtils.equals("c.l.a", component.getPackageName())) {
						intent.setComponent(component);
					}
					// Plugin targets go to ActivityManagerWrapper.startActivity, which fills
					// stubIntent and returns a code. The positions of the resolved type, resultTo,
					// resultWho, request code and flags differ by SDK level.
					if (component != null && isPluginPackage(component.getPackageName())) {
						Intent stubIntent = new Intent();
						IInterface caller = getArgument(method, args, IInterface.class);
						IBinder callerBinder;
						if (caller != null) {
							callerBinder = caller.asBinder();
						} else {
							callerBinder = null;
						}
						Intent realIntent = getArgument(method, args, Intent.class);
						IBinder resultTo = null;
						Bundle extras = intent.getExtras();
						// A resultTo saved by the resolver path takes precedence over the one in
						// the arguments, and the extra is removed from the intent.
						if (extras != null && extras.containsKey(AppConfig.EXTRA_RESULT_TO)) {
							resultTo = BundleBinderUtils.getBinder(extras, AppConfig.EXTRA_RESULT_TO);
							intent.removeExtra(AppConfig.EXTRA_RESULT_TO);
						}
						String resultWho;
						int requestCode;
						int code;
						int resultToIndex;
						int typeIndex;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							String callingPackage = getArgument(method, args, String.class);
							String resolvedType = getArgument(method, args, String.class, 3);
							typeIndex = findParamIndex(method, String.class, 3);
							resultToIndex = findParamIndex(method, IBinder.class, 4);
							if (resultTo == null) {
								resultTo = getArgument(method, args, IBinder.class, 4);
							}
							resultWho = getArgument(method, args, String.class, 5);
							Integer requestCodeV = getArgument(method, args, int.class);
							if (requestCodeV != null) {
								requestCode = requestCodeV;
							} else {
								// A missing request code defaults to -1, and missing flags default
								// to -1 as well.
								requestCode = -1;
							}
							Integer flagsV = getArgument(method, args, int.class, 7);
							int flags = flagsV != null ? flagsV : -1;
							Bundle options = getArgument(method, args, Bundle.class);
							code = ActivityManagerWrapper.getInstance(PluginManager2.getInstance())
									.startActivity(callerBinder, callingPackage, realIntent, resolvedType, resultTo, resultWho,
											requestCode, flags, options, stubIntent);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							String resolvedType = getArgument(method, args, String.class);
							typeIndex = findParamIndex(method, String.class);
							resultToIndex = findParamIndex(method, IBinder.class, 3);
							if (resultTo == null) {
								resultTo = getArgument(method, args, IBinder.class, 3);
							}
							resultWho = getArgument(method, args, String.class, 4);
							Integer requestCodeV = getArgument(method, args, int.class, 5);
							if (requestCodeV != null) {
								requestCode = requestCodeV;
							} else {
								requestCode = -1;
							}
							Integer flagsV = getArgument(method, args, int.class, 6);
							int flags = flagsV != null ? flagsV : -1;
							Bundle options = getArgument(method, args, Bundle.class);
							code = ActivityManagerWrapper.getInstance(PluginManager2.getInstance())
									.startActivity(callerBinder, null, realIntent, resolvedType, resultTo, resultWho,
											requestCode, flags, options, stubIntent);
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							String resolvedType = getArgument(method, args, String.class);
							typeIndex = findParamIndex(method, String.class);
							resultToIndex = findParamIndex(method, IBinder.class, 5);
							if (resultTo == null) {
								resultTo = getArgument(method, args, IBinder.class, 5);
							}
							resultWho = getArgument(method, args, String.class, 6);
							Integer requestCodeV = getArgument(method, args, int.class, 7);
							if (requestCodeV != null) {
								requestCode = requestCodeV;
							} else {
								requestCode = -1;
							}
							code = ActivityManagerWrapper.getInstance(PluginManager2.getInstance())
									.startActivity(callerBinder, null, realIntent, resolvedType, resultTo, resultWho,
											requestCode, -1, null, stubIntent);
						} else {
							resultToIndex = findParamIndex(method, IBinder.class, 5);
							resultTo = resultTo == null ? getArgument(method, args, IBinder.class, 5) : resultTo;
							typeIndex = findParamIndex(method, String.class);
							resultWho = getArgument(method, args, String.class, 6);
							Integer requestCodeV = getArgument(method, args, int.class, 7);
							requestCode = requestCodeV != null ? requestCodeV : -1;
							code = 0;
						}
						Bundle stubExtras = stubIntent.getExtras();
						IBinder stubToken = null;
						// A token the plugin side placed in EXTRA_STUB_TOKEN is taken out of the
						// stub intent, and it is used as resultTo when the caller gave none.
						if (stubExtras != null && stubExtras.containsKey(AppConfig.EXTRA_STUB_TOKEN)) {
							stubToken = BundleBinderUtils.getBinder(stubExtras, AppConfig.EXTRA_STUB_TOKEN);
							stubIntent.removeExtra(AppConfig.EXTRA_STUB_TOKEN);
						}
						// 0: launch the stub intent, 1: already handled, otherwise deliver a canceled result
						if (code == 0) {
							// The stub intent and its type replace the original intent and
							// resolved-type arguments when those slots exist.
							int intentIndex = findParamIndex(method, Intent.class);
							if (args != null && args.length > intentIndex && intentIndex >= 0 && args[intentIndex] != null) {
								args[intentIndex] = stubIntent;
							}
							if (args != null && args.length > typeIndex && typeIndex >= 0) {
								args[typeIndex] = stubIntent.getType();
							}
							if (args != null && resultTo == null && stubToken != null) {
								args[resultToIndex] = stubToken;
							}
							result = super.beforeInvoke(receiver, method, args);
						} else if (code == 1) {
							setResult(0);
							result = true;
						} else {
							// Only a positive request code with a resultTo triggers the result
							// delivery; the original call still goes to the system afterwards.
							if (resultTo != null && requestCode > 0) {
								ProcessEnv.sendActivityResult(ProcessEnv.currentActivityThread(), resultTo, resultWho, requestCode);
							}
							result = super.beforeInvoke(receiver, method, args);
						}
					} else {
						// Non-plugin targets keep their component, but their URIs are redirected,
						// package-name extras fixed and URI permissions granted. For a chooser,
						// the wrapped target intent gets the same treatment.
						IntentRedirector.redirectUris(intent, false);
						IntentRedirector.fixPackageNameExtras(hostContext, intent);
						IntentRedirector.grantUriPermissions(hostContext, intent);
						if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
							Intent target = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
							if (target != null) {
								IntentRedirector.redirectUris(target, false);
								IntentRedirector.fixPackageNameExtras(hostContext, target);
								IntentRedirector.grantUriPermissions(hostContext, target);
							}
						}
						result = super.beforeInvoke(receiver, method, args);
					}
				}
			}
			return result;
		}
	}

}
