/*
 * Hooks wake lock calls to the power manager service and, inside a sub-process, withholds
 * acquisitions made while the screen is off and no activity runs. The acquire hooks either park
 * the lock in screenOffLocks with a null result, or let the call proceed and record it in
 * wakeLocks afterwards; the release hook consumes parked locks locally and drops real ones from
 * wakeLocks. A handler thread runs every 20 seconds and, under a screen-off or no-activity
 * condition, tries to release each lock in wakeLocks through the service reached by reflection.
 * Both maps are static and each is guarded by synchronizing on itself, never both at once.
 */
package IxdaLor;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.WorkSource;
import android.util.ArrayMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class WakeLockHook extends HookRegistry<HookConfig> {
	/**
	 * Set only in a sub-process; while it is null the release task is neither scheduled nor
	 * rescheduled.
	 */
	private Handler handler;
	// Every 20 seconds, releases the tracked wake locks once the screen is off or no activity is running.
	private Runnable releaseRunnable = new Runnable() {
		@Override
		public void run() {
			Context ctx = context;
			try {
				PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
				if ((pm != null && !pm.isScreenOn()) || ActivityHelper.getActivityCount() <= 0) {
					// Reads PowerManager's mService field and finds its releaseWakeLock(IBinder,
					// int) by reflection, then calls it with flags 0 for each tracked token before
					// clearing the map.
					Object service = FieldAccessor.readField(pm, "mService");
					Method releaseWakeLock = ReflectMethods.findMethod(service.getClass(), "releaseWakeLock", new Class[]{IBinder.class, int.class});
					synchronized (wakeLocks) {
						Set<IBinder> locks = wakeLocks.keySet();
						for (IBinder lock : locks) {
							releaseWakeLock.invoke(service, lock, 0);
						}
						wakeLocks.clear();
					}
				}
			} catch (Throwable ignore) {}
			// Any failure above was swallowed, so this rescheduling still runs and the check
			// repeats every 20 seconds.
			if (handler != null) {
				handler.postDelayed(this, 20 * 1000L);
			}
		}
	};

	private static final String TAG = WakeLockHook.class.getSimpleName();

	// Wake locks actually acquired through the system service.
	private static final Map<IBinder, WakeLockRecord> wakeLocks = new ArrayMap<IBinder, WakeLockRecord>();
	// Wake locks whose acquisition was suppressed while the screen was off and nothing was active.
	private static final Map<IBinder, WakeLockRecord> screenOffLocks = new ArrayMap<IBinder, WakeLockRecord>();

	public WakeLockHook(Context context, HookConfig hookConfig) {
		super(context, hookConfig);
		// The release thread starts only in a sub-process, with its first run 20 seconds after
		// construction.
		if (ApplicationBootstrap.isSubProcess(context)) {
			HandlerThread releaseThread = new HandlerThread("WakeLockReleaseThread");
			releaseThread.start();
			handler = new Handler(releaseThread.getLooper());
			handler.postDelayed(releaseRunnable, 20 * 1000L);
		}
	}

	/**
	 * Snapshot of one acquire call's token, uid, tag and work source; callers pass 0 when no int
	 * argument is found, so the Integer parameter is never null there.
	 */
	static final class WakeLockRecord {
		final IBinder token;
		final int uid;
		final String workSource;
		final String tag;

		WakeLockRecord(IBinder token, Integer uid, String tag, String workSource) {
			this.token = token;
			this.uid = uid;
			this.tag = tag;
			this.workSource = workSource;
		}
	}

	static class BaseWakeLockHook extends BaseHook {
		BaseWakeLockHook(Context context) {
			super(context);
		}

		@Override
		protected boolean beforeInvoke(Object who, Method method, Object[] args) throws RemoteException, ClassNotFoundException {
			if (ApplicationBootstrap.isSubProcess(context)) {
				// Drop the WorkSource argument so the call is not attributed elsewhere.
				int workSourceIndex = findArg(method, WorkSource.class);
				// Only an index that falls within args is written; any other value leaves the
				// arguments untouched.
				if (workSourceIndex >= 0 && workSourceIndex < args.length) {
					args[workSourceIndex] = null;
				}
			}
			return super.beforeInvoke(who, method, args);
		}

		@Override
		public final Object invoke(Object who, Method method, Object[] args) {
			try {
				return super.invoke(who, method, args);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Registered for updateWakeLockWorkSource in initHooks.
	 */
	final class ReleaseCheckHook extends BaseWakeLockHook {
		ReleaseCheckHook(Context context) {
			super(context);
		}

		@Override
		protected boolean beforeInvoke(Object who, Method method, Object[] args) throws RemoteException, ClassNotFoundException {
			// For a parked token, or one missing from wakeLocks, returns true without the base
			// check, the same value the suppressing paths return; only tokens of locks actually
			// acquired reach super.
			if (ApplicationBootstrap.isSubProcess(context)) {
				IBinder token = findArg(method, args, IBinder.class);
				synchronized (screenOffLocks) {
					if (screenOffLocks.containsKey(token)) {
						return true;
					}
				}
				synchronized (wakeLocks) {
					if (!wakeLocks.containsKey(token)) {
						return true;
					}
				}
			}
			return super.beforeInvoke(who, method, args);
		}
	}

	final class ReleaseHook extends BaseWakeLockHook {
		ReleaseHook(Context context) {
			super(context);
		}

		@Override
		protected boolean beforeInvoke(Object who, Method method, Object[] args) throws RemoteException, ClassNotFoundException {
			// A parked lock was never handed to the service, so releasing it only removes it from
			// screenOffLocks and yields a null result.
			if (ApplicationBootstrap.isSubProcess(context)) {
				IBinder token = findArg(method, args, IBinder.class);
				synchronized (screenOffLocks) {
					if (screenOffLocks.containsKey(token)) {
						screenOffLocks.remove(token);
						setResult(null);
						return true;
					}
				}
			}
			return super.beforeInvoke(who, method, args);
		}

		@Override
		protected void afterInvoke(Object who, Method method, Object[] args, Object result) throws RemoteException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			if (ApplicationBootstrap.isSubProcess(context)) {
				IBinder token = findArg(method, args, IBinder.class);
				// Removing the token after the real release stops the periodic task from trying to
				// release it again.
				synchronized (wakeLocks) {
					wakeLocks.remove(token);
				}
			}
			super.afterInvoke(who, method, args, result);
		}
	}

	final class AcquireHook extends BaseWakeLockHook {
		AcquireHook(Context context) {
			super(context);
		}

		@Override
		protected boolean beforeInvoke(Object who, Method method, Object[] args) throws RemoteException, ClassNotFoundException {
			boolean hasExecuted = false;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm != null && pm.isScreenOn();
			// Suppression needs all three: a sub-process, screen off (or no PowerManager), and
			// zero running activities. For example, screen off with one activity alive still lets
			// the call through.
			if (ApplicationBootstrap.isSubProcess(context) && (!(isScreenOn || ActivityHelper.getActivityCount() > 0))) {
				setResult(null);
				IBinder token = findArg(method, args, IBinder.class);
				final Integer uid = findArg(method, args, int.class);
				final String tag = findArg(method, args, String.class);
				// Above API 21 the work source comes from findArg with 3; on API 21 and below the
				// current process name is recorded instead.
				String workSource = (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? findArg(method, args, String.class, 3) : ProcessNameUtil.getProcessName());
				synchronized (screenOffLocks) {
					screenOffLocks.put(token, new WakeLockRecord(token, uid != null ? uid : 0, tag, workSource));
					hasExecuted = true;
				}
			} else {
				IBinder token = findArg(method, args, IBinder.class);
				synchronized (screenOffLocks) {
					// A token acquired normally leaves the parked set, so its later release goes
					// to the service instead of being consumed locally.
					screenOffLocks.remove(token);
				}
				hasExecuted = super.beforeInvoke(who, method, args);
			}
			return hasExecuted;
		}

		@Override
		protected void afterInvoke(Object who, Method method, Object[] args, Object result) throws RemoteException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			if (ApplicationBootstrap.isSubProcess(context)) {
				IBinder token = findArg(method, args, IBinder.class);
				synchronized (screenOffLocks) {
					if (token != null) {
						// A parked token returns early, skipping super.afterInvoke, so suppressed
						// locks never enter wakeLocks.
						if (screenOffLocks.containsKey(token)) {
							return;
						}
					}
				}
				Integer uid = findArg(method, args, int.class);
				String tag = findArg(method, args, String.class);
				String workSource = (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? findArg(method, args, String.class, 3) : ProcessNameUtil.getProcessName());
				synchronized (wakeLocks) {
					// Recording real locks here is what lets releaseRunnable release them later.
					wakeLocks.put(token, new WakeLockRecord(token, uid != null ? uid : 0, tag, workSource));
				}
			}
			super.afterInvoke(who, method, args, result);
		}
	}

	final class AcquireWithUidHook extends BaseWakeLockHook {
		AcquireWithUidHook(Context context) {
			super(context);
		}

		@Override
		protected boolean beforeInvoke(Object who, Method method, Object[] args) throws RemoteException, ClassNotFoundException {
			boolean hasExecuted = false;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = pm != null && pm.isScreenOn();
			if (ApplicationBootstrap.isSubProcess(context) && (!(isScreenOn || ActivityHelper.getActivityCount() > 0))) {
				IBinder token = findArg(method, args, IBinder.class);
				Integer uid = findArg(method, args, int.class);
				String tag = findArg(method, args, String.class);
				// Unlike AcquireHook, this uses findArg with 3 on every API level. It also calls
				// setResult after the record is stored, not before.
				String workSource = findArg(method, args, String.class, 3);
				synchronized (screenOffLocks) {
					screenOffLocks.put(token, new WakeLockRecord(token, uid != null ? uid : 0, tag, workSource));
				}
				setResult(null);
				hasExecuted = true;
			} else {
				IBinder token = findArg(method, args, IBinder.class);
				synchronized (screenOffLocks) {
					screenOffLocks.remove(token);
				}
				hasExecuted = super.beforeInvoke(who, method, args);
			}
			return hasExecuted;
		}

		@Override
		protected void afterInvoke(Object who, Method method, Object[] args, Object result) throws RemoteException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
			if (ApplicationBootstrap.isSubProcess(context)) {
				IBinder token = findArg(method, args, IBinder.class);
				synchronized (screenOffLocks) {
					if (token != null) {
						if (screenOffLocks.containsKey(token)) {
							return;
						}
					}
				}
				Integer uid = findArg(method, args, int.class);
				String tag = findArg(method, args, String.class);
				String workSource = findArg(method, args, String.class, 3);
				synchronized (wakeLocks) {
					wakeLocks.put(token, new WakeLockRecord(token, uid != null ? uid : 0, tag, workSource));
				}
			}
			super.afterInvoke(who, method, args, result);
		}
	}

	@Override
	protected final void initHooks() {
		super.initHooks();
		hooks.put("acquireWakeLock", new AcquireHook(context));
		hooks.put("releaseWakeLock", new ReleaseHook(context));
		hooks.put("updateWakeLockWorkSource", new ReleaseCheckHook(context));
		hooks.put("acquireWakeLockWithUid", new AcquireWithUidHook(context));
	}

	@Override
	protected final ContextMethodHandler createHookHandler() {
		return new BaseWakeLockHook(context);
	}

}
