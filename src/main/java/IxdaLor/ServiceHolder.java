package IxdaLor;

import java.lang.reflect.Method;

/**
 * Answers a call on a hooked system service through the handler registered for its method.
 */
public interface ServiceHolder {

    Object handle(Object service, Method method, Object[] args) throws Throwable;
}
