/*
 * Routes content-observer and cache calls through the plugin system when the URI authority or
 * package name belongs to a loaded plugin, and leaves all other calls to the default path.
 * installHooks registers one handler per intercepted method name. Each handler's beforeInvoke
 * returns true when it handled the call itself; otherwise it hands the call to the base handler.
 * Register, notify and unregister work on the same ObserverDelegate for a given real observer,
 * kept in the shared observerDelegates map, so an unregister can find the delegate an earlier
 * register stored.
 */
package IxdaLor;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Handlers live in methodHandlers keyed by the exact method name they intercept; the base bridge
 * is given the service hook.
 */
public class ContentProviderHook extends BaseBridge<ContentServiceHook> {

    private final static String TAG = "an";

    /**
     * Maps each real observer to its single delegate, shared by all handler instances. Because
     * keys are weak, an entry can be dropped once its observer is no longer strongly reachable
     * elsewhere.
     */
    private static final Map<Object, ObserverDelegate> observerDelegates = new WeakHashMap<>();

    public ContentProviderHook(Context hostContext, ContentServiceHook serviceHook) {
        super(hostContext, serviceHook);
    }

    /**
     * The handlers are put into methodHandlers before super.installHooks() runs.
     */
    @Override
    public final void installHooks() {
        methodHandlers.put("registerContentObserver", new RegisterObserverHook(hostContext));
        methodHandlers.put("notifyChange", new NotifyChangeHook(hostContext));
        methodHandlers.put("unregisterContentObserver", new UnregisterObserverHook(hostContext));
        methodHandlers.put("putCache", new PutCacheHook(hostContext));
        methodHandlers.put("getCache", new GetCacheHook(hostContext));
        super.installHooks();
    }

    /**
     * Get-or-create under the map's lock, so two threads wrapping the same observer get one
     * delegate. A null observer also gets one shared delegate, since WeakHashMap accepts a null
     * key.
     */
    private static ObserverDelegate wrapObserver(Object realObserver) {
        ObserverDelegate delegate;
        synchronized (observerDelegates) {
            delegate = observerDelegates.get(realObserver);
            if (delegate == null) {
                delegate = new ObserverDelegate(realObserver);
                observerDelegates.put(realObserver, delegate);
            }
        }
        return delegate;
    }

    /**
     * Only observers that were wrapped earlier are handled here; any other observer goes on to the
     * base handler.
     */
    final class UnregisterObserverHook extends HookHandler {

        public UnregisterObserverHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            // The observer is found by its runtime class rather than by position in args.
            Object realObserver = getArgByType(method, args, ContentObserverReflect.getObserverClass());
            if (realObserver != null) {
                ObserverDelegate delegate;
                synchronized (observerDelegates) {
                    // Unregister drops the stored delegate; it never creates one.
                    delegate = observerDelegates.remove(realObserver);
                }
                // A delegate exists only if the observer was wrapped before, so its removal from
                // the plugin registry mirrors that registration.
                if (delegate != null) {
                    PluginManager.getInstance().getContentObserverManager().observerRegistry.unregisterObserver(delegate);
                    // hit
                    return true;
                }
            }
            // No observer argument, or no stored delegate: the call is left to the base handler.
            return super.beforeInvoke(receiver, method, args);
        }
    }

    /**
     * 插件 Provider 的 notifyChange 交由插件管理分发*/
    static final class NotifyChangeHook extends ProviderMethodHook {

        public NotifyChangeHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Before R the call carries a single Uri. From R on, args[0] is a Uri[] that may mix
         * plugin and host URIs, so it is split.
         */
        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            // An authority resolving to a provider of a loaded plugin package is dispatched
            // through the plugin observer manager; any other URI falls through to the base
            // handler.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                Uri uri = getArgByType(method, args, Uri.class);
                if (uri != null) {
                    String auth = uri.getAuthority();
                    ProviderInfo info = PluginManager.getInstance().getPluginLoader().resolveContentProvider(auth, 0);
                    if (info != null && PluginManager.isPackageLoaded(info.packageName)) {
                        Boolean syncToNetwork = getArgByType(method, args, Boolean.TYPE);
                        ObserverDelegate delegate = wrapObserver(getArgByType(method, args, ContentObserverReflect.getObserverClass()));
                        // The int arguments are picked with getNthArgByType at 3 and 4; when one
                        // is absent it defaults to 0.
                        Integer arg = getNthArgByType(method, args, Integer.TYPE, 3);
                        int type = arg != null ? arg : 0;
                        Integer flagsArg = getNthArgByType(method, args, Integer.TYPE, 4);
                        int flags = flagsArg != null ? flagsArg : 0;
                        // hit
                        PluginManager.getInstance().getContentObserverManager().notifyChange(uri, delegate, syncToNetwork, type, flags);
                        return true;
                    }
                }
            } else {
                // 第一个参数为 Uri[]：插件 Uri 单独分发，其余留给系统处理
                Uri[] uris = (Uri[])args[0];
                // Collects the URIs that no loaded plugin owns; only these are left in the call.
                List<Uri> hostUri = new ArrayList<>();
                if(uris != null && uris.length > 0) {
                    Boolean syncToNetwork = getArgByType(method, args, Boolean.TYPE);
                    ObserverDelegate delegate = wrapObserver(getArgByType(method, args, ContentObserverReflect.getObserverClass()));
                    Integer arg = getNthArgByType(method, args, Integer.TYPE, 3);
                    int type = arg != null ? arg : 0;
                    Integer flagsArg = getNthArgByType(method, args, Integer.TYPE, 4);
                    int flags = flagsArg != null ? flagsArg : 0;
                    // Example: for three URIs where one is plugin-owned, that one is dispatched
                    // here and the other two go into hostUri.
                    for (Uri uri : uris) {
                        if (uri == null) {
                            continue;
                        }
                        // If resolving or dispatching one URI throws, that URI is added to neither
                        // path and the loop continues with the next.
                        try {
                            String auth = uri.getAuthority();
                            ProviderInfo info = PluginManager.getInstance().getPluginLoader().resolveContentProvider(auth, 0);
                            boolean isHookUri = info != null && PluginManager.isPackageLoaded(info.packageName);
                            if (isHookUri) {
                                PluginManager.getInstance().getContentObserverManager().notifyChange(uri, delegate, syncToNetwork, type, flags);
                            } else {
                               hostUri.add(uri);
                            }
                        } catch (Throwable t){
                            // 单个 Uri 失败时跳过
                        }
                    }
                    if (hostUri.size() > 0) {
                        // The argument array is rewritten in place, so the base handler sees only
                        // the host URIs (two of the three in the example).
                        args[0] = hostUri.toArray(new Uri[0]);
                        return super.beforeInvoke(receiver, method, args);
                    } else {
                        // Every URI was plugin-owned, skipped or failed, so the call is reported
                        // as handled with nothing left for the base handler.
                        return true;
                    }
                }
            }
            // Reached for non-plugin URIs before R, and for a null or empty Uri[] from R on.
            return super.beforeInvoke(receiver, method, args);
        }
    }

    /**
     * 插件 Provider 的 registerContentObserver 交由插件管理登记
     * */
    static final class RegisterObserverHook extends ProviderMethodHook {

        public RegisterObserverHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Registration is suppressed outright when the enabler is on and the provider rules allow
         * neither read nor write for the authority. Plugin-owned URIs are recorded in the plugin
         * registry instead of being passed on.
         */
        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            Uri uri = getArgByType(method, args, Uri.class);
            if (uri != null) {
                String auth = uri.getAuthority();
                if (HookEnabler.isEnabled(context) && !PluginOps.ProviderRules.canWrite(auth) &&
                        !PluginOps.ProviderRules.canRead(auth)) {
                    return true;
                }
                // Only runs when the rules check did not return, so suppressed authorities never
                // reach the plugin lookup.
                ProviderInfo info = PluginManager.getInstance().getPluginLoader().resolveContentProvider(auth, 0);
                if (info != null && PluginManager.isPackageLoaded(info.packageName)) {
                    // Missing arguments default to false for descendant notification and to 0 for
                    // the user id, which is the first int argument found.
                    Boolean notifyForDescendents = getArgByType(method, args, Boolean.TYPE);
                    Object realObserver = getArgByType(method, args, ContentObserverReflect.getObserverClass());
                    Integer arg = getArgByType(method, args, Integer.TYPE);
                    int userId = arg != null ? arg : 0;
                    // wrapObserver returns the stored delegate if one exists, so registering the
                    // same observer twice reuses one delegate.
                    ObserverDelegate delegate = wrapObserver(realObserver);
                    notifyForDescendents = notifyForDescendents != null ? notifyForDescendents : false;
                    PluginManager.getInstance().getContentObserverManager().observerRegistry.registerObserver(uri,
                            notifyForDescendents,
                            delegate, userId);
                    // hit
                    return true;
                }
            }
            // Non-plugin authorities continue to the base handler unchanged.
            return super.beforeInvoke(receiver, method, args);
        }
    }

    /**
     * Shared parent of the provider hooks; its beforeInvoke only delegates, so subclasses call
     * super to fall through to the default behaviour.
     */
    static class ProviderMethodHook extends BaseInvocationHandler {

        /**
         * The private constructor is still usable by the nested subclasses, which are members of
         * the same outer class.
         */
        private ProviderMethodHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            return super.beforeInvoke(receiver, method, args);
        }
    }

    /**
     * Binder callback held by the plugin observer registry; it forwards each change to the wrapped
     * real observer.
     */
    static final class ObserverDelegate extends IObserverCallback.Stub {
        /**
         * Real observer
         */
        private final Object target;

        private ObserverDelegate(Object target) {
            this.target = target;
        }

        /**
         * Chooses the onChange overload by platform level: three arguments from LOLLIPOP, two from
         * JELLY_BEAN, only selfChange before that. Arguments the chosen overload lacks are
         * dropped.
         */
        @Override
        public final void onChange(boolean selfChange, Uri uri, int userId) throws RemoteException {
            Object object = target;
            try {
                Class clazz = ContentObserverReflect.getObserverClass();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ReflectUtils.getMethod(clazz,
                            "onChange",
                            new Class[]{Boolean.TYPE, Uri.class, Integer.TYPE}).invoke(object, selfChange, uri, userId);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ReflectUtils.getMethod(clazz,
                            "onChange", new Class[]{Boolean.TYPE, Uri.class}).invoke(object, selfChange, uri);
                } else {
                    ReflectUtils.getMethod(clazz, "onChange", new Class[]{Boolean.TYPE}).invoke(object, selfChange);
                }
            } catch (Exception e) {
                // Any reflection failure surfaces as an unchecked RuntimeException, not as the
                // declared RemoteException.
                throw new RuntimeException(e);
            }
        }
    }

    static final class GetCacheHook extends ProviderMethodHook {

        public GetCacheHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * The String argument is treated as a package name. For a loaded plugin package, a cached
         * Bundle keyed by package, Uri and user id becomes the result.
         */
        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            String name = getArgByType(method, args, String.class);
            if (PluginManager.isPackageLoaded(name)) {
                Uri key = getArgByType(method, args, Uri.class);
                int userId = getArgByType(method, args, Integer.TYPE).intValue();
                Bundle cache = PluginManager.getInstance().getContentObserverManager().observerRegistry.getCache(name, key, userId);
                // A cache miss is not final: it falls through to the base handler.
                if (cache != null) {
                    setResult(cache);
                    // Hit
                    return true;
                }
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }

    static final class PutCacheHook extends ProviderMethodHook {

        public PutCacheHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * For a loaded plugin package, the value is always stored in the plugin registry and the
         * call is reported as handled, so the default path never receives it.
         */
        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            String name = getArgByType(method, args, String.class);
            if (PluginManager.isPackageLoaded(name)) {
                Uri key = getArgByType(method, args, Uri.class);
                Bundle value = getArgByType(method, args, Bundle.class);
                int userId = getArgByType(method, args, Integer.TYPE).intValue();
                // Stored under package name, Uri and user id, the same key GetCacheHook reads.
                PluginManager.getInstance().getContentObserverManager().observerRegistry.putCache(name, key, value, userId);
                // Hit
                return true;
            }
            return super.beforeInvoke(receiver, method, args);
        }
    }
}
