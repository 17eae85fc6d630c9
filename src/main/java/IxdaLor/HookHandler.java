package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Handles one method of a hooked service. beforeInvoke may answer the call itself (set a result
 * and return true); otherwise the real method runs and afterInvoke sees its result.
 */
public class HookHandler {
    protected final Context context;
    protected final Context hostContext;
    private Object replacedResult;
    private boolean replaced;

    public HookHandler(Context context) {
        this.context = context;
        this.hostContext = context;
    }

    public boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
        return false;
    }

    public Object invokeSafely(Object receiver, Method method, Object[] args) throws Throwable {
        return method.invoke(receiver, args);
    }

    public void afterInvoke(Object receiver, Method method, Object[] args, Object result) throws Throwable {
    }

    public synchronized Object handle(Object receiver, Method method, Object[] args) throws Throwable {
        replaced = false;
        replacedResult = null;
        if (beforeInvoke(receiver, method, args)) {
            return replacedResult;
        }
        Object result = invokeSafely(receiver, method, args);
        afterInvoke(receiver, method, args, result);
        return replaced ? replacedResult : result;
    }

    public void setReplacedResult(Object result) {
        replacedResult = result;
        replaced = true;
    }

    public void setResult(Object result) {
        setReplacedResult(result);
    }

    public Object getReplacedResult() {
        return replacedResult;
    }

    public static Integer findArgIndex(Method method, Class<?> type) {
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    public static <A> A getArgByType(Method method, Object[] args, Class<A> type) {
        int index = findArgIndex(method, type);
        return index >= 0 && args != null && index < args.length ? (A) args[index] : null;
    }

    /** The given parameter position when that parameter has the given type, else -1. */
    public static int findNthArgIndex(Method method, Class<?> type, int index) {
        Class<?>[] types = method.getParameterTypes();
        return index >= 0 && index < types.length && types[index] == type ? index : -1;
    }

    /** The argument at the given parameter position, when that parameter has the given type. */
    @SuppressWarnings("unchecked")
    public static <A> A getNthArgByType(Method method, Object[] args, Class<A> type, int index) {
        return findNthArgIndex(method, type, index) >= 0 && args != null && index < args.length
                ? (A) args[index] : null;
    }
}
