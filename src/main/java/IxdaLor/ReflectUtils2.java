package IxdaLor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Class, method and constructor lookups that reach hidden members.
 */
public class ReflectUtils2 {

    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className, false, ReflectUtils2.class.getClassLoader());
    }

    /**
     * The method of the class or its nearest superclass, made accessible.
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name);
    }

    public static Constructor<?> getConstructor(Class<?> clazz, Class<?>... parameterTypes) throws NoSuchMethodException {
        Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
        constructor.setAccessible(true);
        return constructor;
    }
}
