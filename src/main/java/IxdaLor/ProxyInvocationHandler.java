/*
 * Hooks calls on a target for BaseInvocationHandler. once is final and set to false by the only
 * constructor, so before always calls invokeTarget and returns true without delegating, and after
 * only delegates to super.after.
 */
package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;

public final class ProxyInvocationHandler extends BaseInvocationHandler {

	private final Object target;
	private final boolean once;

	public ProxyInvocationHandler(Context context, Object target) {
		super(context);
		this.once = false;
		this.target = target;
	}

	@Override
	public final boolean before(Object proxy, Method method, Object[] args)
			throws Throwable {
		if (!once) {
			invokeTarget(target);
			return true;
		}
		return super.before(proxy, method, args);
	}

	@Override
	public final void after(Object proxy, Method method, Object[] args,
			Object result) throws Throwable {
		if (once) {
			invokeTarget(target);
		}
		super.after(proxy, method, args, result);
	}

}
