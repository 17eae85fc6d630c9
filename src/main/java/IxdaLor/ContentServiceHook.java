package IxdaLor;

import android.content.Context;
import android.os.IBinder;

/**
 * Hooks the content service: ContentProviderHook's handlers answer its calls.
 */
public final class ContentServiceHook extends BinderServiceBase<ContentProviderHook> {

    public ContentServiceHook(Context context, String serviceName, Class serviceClass, IBinder targetService) throws ClassNotFoundException {
        super(context, serviceName, serviceClass, targetService);
    }

    @Override
    protected final ServiceHolder createModule() {
        return create();
    }

    @Override
    public final ServiceHolder getServiceHolder() {
        return create();
    }

    private ContentProviderHook create() {
        return new ContentProviderHook(context, this);
    }
}
