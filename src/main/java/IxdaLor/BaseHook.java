package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * A method handler that lets the call through unless a subclass answers it.
 */
public class BaseHook extends ContextMethodHandler {

    public BaseHook(Context context) {
        super(context);
    }

    /** Position of the method's first parameter of the given type, or -1. */
    protected int findArg(Method method, Class<?> type) {
        return HookHandler.findArgIndex(method, type);
    }

    /** The argument of the method's first parameter of the given type, or null. */
    protected <A> A findArg(Method method, Object[] args, Class<A> type) {
        return HookHandler.getArgByType(method, args, type);
    }

    /** The argument at the given parameter position, when that parameter has the given type. */
    protected <A> A findArg(Method method, Object[] args, Class<A> type, int index) {
        return HookHandler.getNthArgByType(method, args, type, index);
    }
}
