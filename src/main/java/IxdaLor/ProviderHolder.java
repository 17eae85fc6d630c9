package IxdaLor;

import android.content.pm.ProviderInfo;

/**
 * A plugin provider as the plugin manager hands it on: the holder the provider was published with
 * (its binder in the field "provider"), the provider info the system is asked for, and the holder
 * or info that goes back to the caller.
 */
public class ProviderHolder {
    public final Object provider;
    public final ProviderInfo info;
    public final Object holder;

    public ProviderHolder(Object provider, ProviderInfo info, Object holder) {
        this.provider = provider;
        this.info = info;
        this.holder = holder;
    }
}
