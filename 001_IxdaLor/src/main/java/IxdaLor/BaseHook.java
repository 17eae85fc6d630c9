package IxdaLor;

import android.content.Context;

/**
 * A method handler that lets the call through unless a subclass answers it.
 */
public class BaseHook extends ContextMethodHandler {

    public BaseHook(Context context) {
        super(context);
    }
}
