package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the input method service: InputMethodHookInstaller's handlers answer its calls.
 */
public final class InputMethodHook extends BinderServiceBase<InputMethodHookInstaller> {

    public InputMethodHook(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(context, serviceName, serviceClass, targetService);
    }

    @Override
    protected final BaseModule createModule() {
        return create();
    }

    @Override
    public final ServiceHolder getServiceHolder() {
        return create();
    }

    private InputMethodHookInstaller create() {
        return new InputMethodHookInstaller(context, this);
    }
}
