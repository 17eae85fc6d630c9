package IxdaLor;

import android.content.Context;

/**
 * Handler table whose subclasses register their handlers in registerPublicMethods, setup or
 * installHooks; each calls on to the next.
 */
public class BaseBridge<T> extends BaseModule<T> {

    public BaseBridge(Context context, T target) {
        super(context, target);
    }

    @Override
    public void init() {
        registerPublicMethods();
    }

    public void registerPublicMethods() {
        setup();
    }

    public void setup() {
        installHooks();
    }

    public void installHooks() {
    }
}
