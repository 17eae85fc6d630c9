package IxdaLor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Hooks one system service: load puts a binder in ServiceManager's cache whose local interface is
 * a proxy of the service interface, and the proxy where the app keeps the package and activity
 * managers it took before; each call goes to the handler that the module gives for the
 * method's name, then to the real service.
 */
public abstract class BinderServiceBase<T extends ServiceHolder> implements InvocationHandler, BridgeContract {
    protected final Context context;
    protected final String serviceName;
    protected final Class<?> serviceClass;
    protected final IBinder targetService;
    private ServiceHolder module;
    private Object original;
    private Object proxy;

    public BinderServiceBase(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        this.context = context;
        this.serviceName = serviceName;
        this.serviceClass = serviceClass != null ? serviceClass
                : Class.forName(serviceName, false, BinderServiceBase.class.getClassLoader());
        this.targetService = targetService;
    }

    protected abstract ServiceHolder createModule();

    public abstract ServiceHolder getServiceHolder();

    public void load(ClassLoader hostClassLoader) throws Throwable {
        IBinder binder = targetService;
        Class<?> serviceManager = Class.forName("android.os.ServiceManager", false, hostClassLoader);
        if (binder == null) {
            binder = (IBinder) serviceManager.getMethod("getService", String.class).invoke(null, serviceName);
        }
        if (binder == null) {
            return;
        }
        Class<?> stub = Class.forName(serviceClass.getName() + "$Stub", true, hostClassLoader);
        original = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
        module = createModule();
        proxy = Proxy.newProxyInstance(hostClassLoader, new Class[]{serviceClass}, this);
        IBinder hooked = (IBinder) Proxy.newProxyInstance(hostClassLoader, new Class[]{IBinder.class},
                new BinderHandler(binder, (IInterface) proxy));
        Map<String, IBinder> cache = (Map<String, IBinder>) FieldAccessor.readStaticField(serviceManager, "sCache");
        cache.put(serviceName, hooked);
        // the app's own copies of the service that it took before the hook
        if ("package".equals(serviceName)) {
            FieldAccessor.getField(Class.forName("android.app.ActivityThread", false, hostClassLoader), "sPackageManager").set(null, proxy);
            FieldAccessor.setFieldValue(context.getPackageManager(), "mPM", proxy);
        } else if ("activity".equals(serviceName)) {
            FieldAccessor.setFieldValue(FieldAccessor.readStaticField(ActivityManager.class, "IActivityManagerSingleton"), "mInstance", proxy);
        }
    }

    /** The service's interface as the hook answers it, or null before load. */
    public Object getProxy() {
        return proxy;
    }

    @Override
    public Object invoke(Object p, Method method, Object[] args) throws Throwable {
        try {
            return module.handle(original, method, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    /** The binder put in the cache: its local interface is the hook's proxy. */
    private static final class BinderHandler implements InvocationHandler {
        private final IBinder binder;
        private final IInterface local;

        BinderHandler(IBinder binder, IInterface local) {
            this.binder = binder;
            this.local = local;
        }

        @Override
        public Object invoke(Object p, Method method, Object[] args) throws Throwable {
            if ("queryLocalInterface".equals(method.getName())) {
                return local;
            }
            try {
                return method.invoke(binder, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }
    }
}
