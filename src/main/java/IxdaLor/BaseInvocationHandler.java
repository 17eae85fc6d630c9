package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * A handler whose subclasses intercept in before or invoke and look at results in after.
 */
public class BaseInvocationHandler extends HookHandler {

    public BaseInvocationHandler(Context context) {
        super(context);
    }

    @Override
    public boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
        return before(receiver, method, args);
    }

    public boolean before(Object receiver, Method method, Object[] args) throws Throwable {
        return invoke(receiver, method, args);
    }

    public boolean invoke(Object receiver, Method method, Object[] args) throws Throwable {
        return false;
    }

    @Override
    public void afterInvoke(Object receiver, Method method, Object[] args, Object result) throws Throwable {
        after(receiver, method, args, result);
    }

    public void after(Object receiver, Method method, Object[] args, Object result) throws Throwable {
    }

    /** Runs the target handed in: a Runnable is run before the call goes on. */
    public void invokeTarget(Object target) {
        if (target instanceof Runnable) {
            ((Runnable) target).run();
        }
    }
}
