/*
 * Registers interception handlers for NFC service calls in methodHandlers, keyed by method name,
 * with the set depending on the running SDK level. Every handler checks PluginOps.isOpAllowed(54)
 * before the call goes on. When the op is refused, callback-style calls get a null result and the
 * permission check throws. When it is allowed, both fall back to HookHandler's default
 * beforeInvoke.
 */
package IxdaLor;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

public class NfcHookInstaller extends BaseBridge<BinderServiceProxy> {

	public NfcHookInstaller(Context context, BinderServiceProxy serviceProxy) {
		super(context, serviceProxy);
	}

	@Override
	public final void registerPublicMethods() {
		// Registered only on API 19 exactly.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
			methodHandlers.put("getNfcAdapterExtrasInterface", new NfcCallbackHook(this.context, "getNfcAdapterExtrasInterface"));
		methodHandlers.put("setForegroundDispatch", new NfcCallbackHook(this.context, "setForegroundDispatch"));
		methodHandlers.put("setAppCallback", new NfcCallbackHook(this.context, "setAppCallback"));
		// Strictly greater than LOLLIPOP (21), so this is added only from API 22 upward.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			methodHandlers.put("verifyNfcPermission", new NfcPermissionCheckHook(this.context, "verifyNfcPermission"));
		}
	}

	static final class NfcCallbackHook extends HookHandler {
		private String methodName;

		public NfcCallbackHook(Context context, String methodName) {
			super(context);
			this.methodName = methodName;
		}

		@Override
		public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
			if (!PluginOps.isOpAllowed(54)) {
				(new Object[1])[0] = this.methodName;
				setReplacedResult(null);

				// call is blocked: answer it with a null result instead of invoking it
				return true;
			}
			return super.beforeInvoke(receiver, method, args);
		}
	}

	static final class NfcPermissionCheckHook extends HookHandler {
		private String methodName;

		public NfcPermissionCheckHook(Context context, String methodName) {
			super(context);
			this.methodName = methodName;
		}

		@Override
		public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
			// Here a refusal throws instead of answering with null, so the caller sees a
			// permission failure rather than a quiet empty result.
			if (!PluginOps.isOpAllowed(54)) {
				(new Object[1])[0] = this.methodName;
				throw new SecurityException("NFC permission required, " + this.methodName);
			} else {
				return super.beforeInvoke(receiver, method, args);
			}
		}
	}
}
