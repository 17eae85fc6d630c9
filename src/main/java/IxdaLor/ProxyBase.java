package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * One provider method's handler: the call goes on to the provider unless a subclass answers it.
 * target is the context whose hook settings apply.
 */
public class ProxyBase extends BaseInvocationHandler {
    protected final Context target;

    public ProxyBase(Context context) {
        super(context);
        this.target = context;
    }

    protected static <A> A getArg(Method method, Object[] args, Class<A> type) {
        return getArgByType(method, args, type);
    }
}
