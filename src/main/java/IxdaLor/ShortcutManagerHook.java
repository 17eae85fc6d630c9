/*
 * Intercepts shortcut-manager calls by mapping method names to handler objects that run before the
 * proxied call. The enabled flag is read once per instance from HookSettings. Each handler checks
 * it when invoked: while it is true, setters report success, list getters return empty lists, the
 * remaining call count is 0, the rate-limit reset time is one day ahead, pinning is reported
 * unsupported and createShortcutResultIntent yields null. Flag handlers claim the call without
 * setting a result. While enabled is false, every overridden beforeInvoke returns false, and the
 * two BaseHook handlers have no check of their own.
 */
package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ShortcutManagerHook extends HookRegistry<ProviderProxyHolder> {

    private static final String TAG = ShortcutManagerHook.class.getSimpleName();
    /**
     * Field initializers run after the superclass constructor, so context here is the value set
     * there. Handlers read this flag when they run, not when they are built, so registerMethods
     * may create them before the flag is set.
     */
    private boolean enabled = HookSettings.isEnabled(context);

    public ShortcutManagerHook(Context context, ProviderProxyHolder providerProxy) {
        super(context, providerProxy);
    }

    /**
     * Keys must match the proxied method names exactly; this class's entries are added before the
     * superclass registration runs.
     */
    @Override
    protected final void registerMethods() {
        hooks.put("setDynamicShortcuts", new SetDynamicShortcutsHandler(context));
        hooks.put("getDynamicShortcuts", new GetDynamicShortcutsHandler(context));
        hooks.put("getManifestShortcuts", new GetManifestShortcutsHandler(context));
        hooks.put("addDynamicShortcuts", new AddDynamicShortcutsHandler(context));
        hooks.put("removeDynamicShortcuts", new RemoveDynamicShortcutsHandler(context));
        hooks.put("removeAllDynamicShortcuts", new RemoveAllDynamicShortcutsHandler(context));
        hooks.put("getPinnedShortcuts", new GetPinnedShortcutsHandler(context));
        hooks.put("updateShortcuts", new UpdateShortcutsHandler(context));
        hooks.put("disableShortcuts", new DisableShortcutsHandler(context));
        hooks.put("enableShortcuts", new EnableShortcutsHandler(context));
        hooks.put("getMaxShortcutCountPerActivity", new GetMaxShortcutCountPerActivityHandler(context));
        hooks.put("getRemainingCallCount", new GetRemainingCallCountHandler(context));
        // The key getRateLimitResetTime maps to a handler without the Get prefix.
        hooks.put("getRateLimitResetTime", new RateLimitResetTimeHandler(context));
        hooks.put("getIconMaxDimensions", new GetIconMaxDimensionsHandler(context));
        hooks.put("reportShortcutUsed", new ReportShortcutUsedHandler(context));
        hooks.put("isRequestPinItemSupported", new IsRequestPinItemSupportedHandler(context));
        hooks.put("createShortcutResultIntent", new CreateShortcutResultIntentHandler(context));
        hooks.put("requestPinShortcut", new RequestPinShortcutHandler(context));
        super.registerMethods();
    }

    final class SetDynamicShortcutsHandler extends ContextMethodHandler {
        public SetDynamicShortcutsHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            // While enabled, reports success with true; otherwise returns false and sets no
            // result.
            if (enabled) {
                setResult(true);
                return true;
            }
            return false;
        }
    }

    final class GetDynamicShortcutsHandler extends ContextMethodHandler {
        public GetDynamicShortcutsHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // The result is an empty list passed through ListResults.ensureList, so callers
                // see no dynamic shortcuts.
                setResult(ListResults.ensureList(new ArrayList<>(0)));
                return true;
            }
            return false;
        }
    }

    final class GetManifestShortcutsHandler extends ContextMethodHandler {
        public GetManifestShortcutsHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // Same empty-list result for manifest shortcuts.
                setResult(ListResults.ensureList(new ArrayList<>(0)));
                return true;
            }
            return false;
        }
    }

    final class AddDynamicShortcutsHandler extends ContextMethodHandler {
        public AddDynamicShortcutsHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // Reports success for added shortcuts, as setDynamicShortcuts does.
                setResult(true);
                return true;
            }
            return false;
        }
    }

    /**
     * Intercepts the call without setting a result while hooking is enabled.
     */
    class ShortcutFlagHandler extends ContextMethodHandler {
        /**
         * Subclasses inherit the final beforeInvoke unchanged and differ only by the method name
         * they are registered under.
         */
        public ShortcutFlagHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            return enabled;
        }
    }

    final class RemoveDynamicShortcutsHandler extends ShortcutFlagHandler {
        public RemoveDynamicShortcutsHandler(Context context) {
            super(context);
        }
    }

    final class RemoveAllDynamicShortcutsHandler extends ShortcutFlagHandler {
        public RemoveAllDynamicShortcutsHandler(Context context) {
            super(context);
        }
    }

    final class GetPinnedShortcutsHandler extends ContextMethodHandler {
        public GetPinnedShortcutsHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // Pinned shortcuts are also reported as an empty list.
                setResult(ListResults.ensureList(new ArrayList<>(0)));
                return true;
            }
            return false;
        }
    }

    final class UpdateShortcutsHandler extends ContextMethodHandler {
        public UpdateShortcutsHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // Reports success with true, like the other write calls.
                setResult(true);
                return true;
            }
            return false;
        }
    }

    final class DisableShortcutsHandler extends ShortcutFlagHandler {
        public DisableShortcutsHandler(Context context) {
            super(context);
        }
    }

    final class EnableShortcutsHandler extends ShortcutFlagHandler {
        public EnableShortcutsHandler(Context context) {
            super(context);
        }
    }

    /**
     * Extends BaseHook with no override, so its behavior comes from BaseHook and does not depend
     * on the enabled flag.
     */
    final class GetMaxShortcutCountPerActivityHandler extends BaseHook {
        public GetMaxShortcutCountPerActivityHandler(Context context) {
            super(context);
        }
    }

    final class GetRemainingCallCountHandler extends ContextMethodHandler {
        public GetRemainingCallCountHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // Reports no remaining calls while enabled.
                setResult(0);
                return true;
            }
            return false;
        }
    }

    final class RateLimitResetTimeHandler extends ContextMethodHandler {
        public RateLimitResetTimeHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // The result is the current time plus 24 * 60 * 60 * 1000 = 86,400,000 ms, so the
                // reset time is one day after the call.
                setResult(System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
                return true;
            }
            return false;
        }
    }

    /**
     * Like the count handler above, relies only on BaseHook behavior.
     */
    final class GetIconMaxDimensionsHandler extends BaseHook {
        public GetIconMaxDimensionsHandler(Context context) {
            super(context);
        }
    }

    final class ReportShortcutUsedHandler extends ShortcutFlagHandler {
        public ReportShortcutUsedHandler(Context context) {
            super(context);
        }
    }

    final class IsRequestPinItemSupportedHandler extends ContextMethodHandler {
        public IsRequestPinItemSupportedHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // Reports pinning as unsupported.
                setResult(false);
                return true;
            }
            return false;
        }
    }

    final class CreateShortcutResultIntentHandler extends ContextMethodHandler {
        public CreateShortcutResultIntentHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // Sets a null result while enabled, so the caller receives no intent.
                setResult(null);
                return true;
            }
            return false;
        }
    }

    final class RequestPinShortcutHandler extends ContextMethodHandler {
        public RequestPinShortcutHandler(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args) {
            if (enabled) {
                // Returns false while enabled, so the pin request reports failure.
                setResult(false);
                return true;
            }
            return false;
        }
    }

}
