package IxdaLor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Proxies that stand in for an object: they implement every interface of its class and its
 * superclasses, and hand each call to the given handler.
 */
public class DynamicProxies {

    public static Object createProxy(Class<?> cls, InvocationHandler handler) {
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        return Proxy.newProxyInstance(cls.getClassLoader(), interfaces.toArray(new Class[0]), handler);
    }
}
