/*
 * Registers hooks for two methods on a proxied window interface, keyed by method name in
 * methodHandlers, before the base registration runs. The event hook re-stamps each
 * AccessibilityEvent argument with the hosting context's package name and then defers to the base
 * handler. The client hook only defers to the base handler.
 */
package IxdaLor;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import java.lang.reflect.Method;

public final class AccessibilityHooks extends BaseBridge<WindowProxyProvider> {

    public AccessibilityHooks(Context context, WindowProxyProvider targetProvider) {
        super(context, targetProvider);
    }

    @Override
    public final void registerPublicMethods() {
        methodHandlers.put("addClient", new AddClientHook(context));
        methodHandlers.put("sendAccessibilityEvent", new SendAccessibilityEventHook(context));
        super.registerPublicMethods();
    }

    static final class SendAccessibilityEventHook extends HookHandler {

        public SendAccessibilityEventHook(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object proxy, Method method, Object[] args) throws Throwable {

            AccessibilityEvent event = getArgByType(method, args, AccessibilityEvent.class);
            // TextUtils.equals counts two nulls as equal, so an event is rewritten only when its
            // package really differs; for example, an event carrying another package name leaves
            // with this context's package name.
            if (event != null && !TextUtils.equals(event.getPackageName(), this.context.getPackageName())) {
                event.setPackageName(this.context.getPackageName());
            }

            // The base handler still runs after the rewrite, so its result decides what happens to
            // the call.
            return super.beforeInvoke(proxy, method, args);
        }
    }


    static final class AddClientHook extends HookHandler {

        public AddClientHook(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object proxy, Method method, Object[] args) throws Throwable {
            return super.beforeInvoke(proxy, method, args);
        }

    }

}
