package IxdaLor;

import android.content.Context;

/**
 * Hooks the media provider: ContentResolverHook's handlers rewrite the file paths of its rows.
 */
public final class MediaProviderHook extends ProviderHook {

    public MediaProviderHook(Context context, Object provider) {
        super(context, provider);
    }

    @Override
    protected final ServiceHolder createModule() {
        return new ContentResolverHook(context, this);
    }
}
