package IxdaLor;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * One provider method's handler: the call goes on to the provider, whose result a subclass may
 * replace.
 */
public class PackageNameHandler extends BaseInvocationHandler {

    public PackageNameHandler(Context context) {
        super(context);
    }

    protected static <A> A getArgument(Method method, Object[] args, Class<A> type) {
        return getArgByType(method, args, type);
    }

    protected void replaceResult(Object result) {
        setReplacedResult(result);
    }
}
