package IxdaLor;

import android.content.Context;
import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles one method of a hooked service. beforeInvoke may answer the call itself (set a result
 * and return true); otherwise invoke calls the real method and afterInvoke sees its result.
 */
public class ContextMethodHandler {
    protected final Context context;
    protected final Context hostContext;
    private Object result;
    private boolean handled;

    public ContextMethodHandler(Context context) {
        this.context = context;
        this.hostContext = context;
    }

    protected boolean beforeInvoke(Object receiver, Method method, Object[] args) throws RemoteException, ClassNotFoundException {
        return interceptInvoke(receiver, method, args);
    }

    protected boolean interceptInvoke(Object receiver, Method method, Object[] args) throws RemoteException, ClassNotFoundException {
        return false;
    }

    protected void afterInvoke(Object receiver, Method method, Object[] args, Object result)
            throws RemoteException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    }

    /** Calls the real method; its failure reaches the caller unchecked. */
    public Object invoke(Object receiver, Method method, Object[] args) {
        try {
            return method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getTargetException();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public Object invokeSafely(Object receiver, Method method, Object[] args) {
        return invoke(receiver, method, args);
    }

    public synchronized Object handle(Object receiver, Method method, Object[] args) throws Throwable {
        handled = false;
        result = null;
        if (beforeInvoke(receiver, method, args)) {
            return result;
        }
        Object invoked = invokeSafely(receiver, method, args);
        afterInvoke(receiver, method, args, invoked);
        return handled ? result : invoked;
    }

    public void setResult(Object result) {
        this.result = result;
        this.handled = true;
    }

    public void notifyHandled(Object result) {
        setResult(result);
    }

    public Object getResult() {
        return result;
    }

    protected static int findParamIndex(Method method, Class<?> type) {
        return HookHandler.findArgIndex(method, type);
    }

    protected static int findParamIndex(Method method, Class<?> type, int index) {
        return HookHandler.findNthArgIndex(method, type, index);
    }

    protected static <A> A getArgument(Method method, Object[] args, Class<A> type) {
        return HookHandler.getArgByType(method, args, type);
    }

    protected static <A> A getArgument(Method method, Object[] args, Class<A> type, int index) {
        return HookHandler.getNthArgByType(method, args, type, index);
    }
}
