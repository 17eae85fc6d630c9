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
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    /** The argument of the method's first parameter of the given type, or null. */
    @SuppressWarnings("unchecked")
    protected <A> A findArg(Method method, Object[] args, Class<A> type) {
        int index = findArg(method, type);
        return index >= 0 && args != null && index < args.length ? (A) args[index] : null;
    }

    /** The argument at the given parameter position, when that parameter has the given type. */
    @SuppressWarnings("unchecked")
    protected <A> A findArg(Method method, Object[] args, Class<A> type, int index) {
        Class<?>[] types = method.getParameterTypes();
        return index < types.length && types[index] == type && args != null && index < args.length
                ? (A) args[index] : null;
    }
}
