package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the activity manager service: TypedContextHolder's handlers answer its calls.
 */
public class ComponentBase extends BinderServiceBase<TypedContextHolder> {

    public ComponentBase(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(context, serviceName, serviceClass, targetService);
    }

    @Override
    protected final ServiceHolder createModule() {
        return new TypedContextHolder<ComponentBase>(context, this);
    }

    @Override
    public final ServiceHolder getServiceHolder() {
        return createModule();
    }
}
