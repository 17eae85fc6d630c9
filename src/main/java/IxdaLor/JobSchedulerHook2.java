package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the job scheduler service: JobSchedulerHook's handlers answer its calls, and the service as
 * it was before the hook is handed to JobSchedulerNative, which schedules the plugins' jobs there.
 */
public final class JobSchedulerHook2 extends BinderServiceBase<JobSchedulerHook> {

    public JobSchedulerHook2(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(context, serviceName, serviceClass, targetService);
    }

    @Override
    public void load(ClassLoader hostClassLoader) throws Throwable {
        Class<?> serviceManager = Class.forName("android.os.ServiceManager", false, hostClassLoader);
        IBinder binder = targetService != null ? targetService
                : (IBinder) serviceManager.getMethod("getService", String.class).invoke(null, serviceName);
        if (binder != null) {
            Class<?> stub = Class.forName(serviceClass.getName() + "$Stub", true, hostClassLoader);
            Object system = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
            JobSchedulerNative.get(PluginManager.getInstance()).connect(serviceClass, system);
        }
        super.load(hostClassLoader);
    }

    @Override
    protected final BaseModule createModule() {
        return create();
    }

    @Override
    public final ServiceHolder getServiceHolder() {
        return create();
    }

    private JobSchedulerHook create() {
        return new JobSchedulerHook(context, this);
    }
}
