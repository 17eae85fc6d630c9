/*
 * Reflection helpers: invokeMethod calls a public method on an object, matching parameter types
 * exactly to the arguments' runtime classes, and getMethod delegates to ReflectMethods.
 */
package IxdaLor;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * 按参数的运行时类型反射调用对象的公有方法，失败时返回 null
     */
    public static Object invokeMethod(Object obj, String methodName, Object[] objects) {
        if (obj == null) {
            return null;
        }
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }

        Class<?> clazz = obj.getClass();
        try {
            Class<?> argsClass[] = null;
            if (objects != null) {
                argsClass = new Class[objects.length];
                for (int i = 0; i < objects.length; i++) {
                    // Exact runtime classes are used, so a method declared with int or a supertype
                    // parameter is not found and the call returns null; a null element throws here
                    // and is caught and printed, and a null array means no parameters.
                    argsClass[i] = objects[i].getClass();
                }
            }
            Method method = clazz.getMethod(methodName, argsClass);
            method.setAccessible(true);
            return method.invoke(obj, objects);
        } catch (NoSuchMethodException e) {
            // 方法不存在时返回 null
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The method of the class with these parameter types, found as ReflectMethods finds it. */
    public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        return ReflectMethods.findMethod(clazz, name, parameterTypes);
    }
}
