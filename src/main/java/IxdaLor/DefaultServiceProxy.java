package IxdaLor;

import android.content.Context;

/**
 * Hooks a provider whose calls the plugin's read/write rules govern: ContentProviderProxy's
 * handlers answer them.
 */
public final class DefaultServiceProxy extends ProviderHook {

    public DefaultServiceProxy(Context context, Object provider) {
        super(context, provider);
    }

    @Override
    protected final ServiceHolder createModule() {
        return new ContentProviderProxy(context, this);
    }
}
