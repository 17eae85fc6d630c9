package IxdaLor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射ReflectMethods工具类
 */
public class ReflectMethods {
    /**
     * Keyed by class name, method name and normalized parameter type names, joined with "#".
     */
    private final static Map<String, Method> methodCache = new HashMap<String, Method>();

    /**
     * Walks up to the first class whose loader is the parent of this class's loader. Returns null
     * if there is none.
     */
    private static Class findSystemSuperclass(Class clz) {
        if (clz == null) return null;
        ClassLoader clazzLoader = clz.getClassLoader();
        ClassLoader superLoader = ReflectMethods.class.getClassLoader().getParent();

        if (clazzLoader == superLoader) return clz;

        return findSystemSuperclass(clz.getSuperclass());
    }

    /**
     * 在最近的public父类中获取public方法
     *
     * @param theClass  目标类
     * @param name      方法名
     * @param paramTypes  参数列表
     * @return 如果没有找到该方法，返回null
     */
    private static Method getPublicSuperMethod(Class<?> theClass, String name,
                                               Class<?>... paramTypes) {
        // Returns null when there is no public superclass or it lacks the method. getMethod also
        // finds inherited public methods.
        Class<?> clazz = theClass.getSuperclass();
        while (null != clazz) {
            if (Modifier.isPublic(clazz.getModifiers())) break;
            clazz = clazz.getSuperclass();
        }
        try {
            return clazz == null ? null : clazz.getMethod(name, paramTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * 在目标类及其父类所实现的public接口中查找声明的方法
     *
     * @param theClass  目标类
     * @param name      方法名
     * @param paramTypes  参数列表
     * @return 共用的public方法或NULL
     */
    private static Method getInterfaceMethod(Class<?> theClass, String name,
                                             Class<?>... paramTypes) {
        // Searches depth-first over the public interfaces of the class and of each superclass. The
        // first interface declaring the method wins.
        Class<?> clazz = theClass;
        while (null != clazz) {
            Class<?>[] interfaces = clazz.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                if (Modifier.isPublic(interfaces[i].getModifiers())) {
                    try {
                        return interfaces[i].getDeclaredMethod(name, paramTypes);
                    } catch (NoSuchMethodException e) {
                        Method method = getInterfaceMethod(interfaces[i], name, paramTypes);
                        if (null != method) return method;
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    /**
     * 查找指定类的具有特定参数的成员方法
     */
    public static Method findMethod(Class<?> clazz, String name,
                                    Class<?>... paramTypes) {
        StringBuilder builder = new StringBuilder();
        builder.append(clazz.getName());
        builder.append("#");
        builder.append(name);
        builder.append("#");

        // Wrappers are keyed as their primitive and other types by their own class name, so
        // different argument classes get separate cache entries and resolved methods. A null
        // type is keyed "NULLTYPE", and an empty or null
        // list ends the key with the Void class name.
        if (paramTypes != null
                && paramTypes.length > 0) {
            for (Class<?> p : paramTypes) {
                if (p != null) {
                    Class<?> primitiveClass = ClassTypeMatcher.toPrimitiveType(p);
                    if (primitiveClass != null) {
                        builder.append(primitiveClass.getName());
                        builder.append("#");
                    } else {
                        Class<?> systemClass = findSystemSuperclass(p);
                        if (systemClass != null) {
                            builder.append(p.getName());
                            builder.append("#");
                        } else {
                            builder.append(p.getName());
                            builder.append("#");
                        }
                    }
                } else {
                    builder.append("NULLTYPE");
                    builder.append("#");
                }
            }
        } else {
            builder.append(Void.class.getName());
        }
        String key = builder.toString();
        Method method;
        synchronized (methodCache) {
            method = methodCache.get(key);
        }
        // A cached null reads as a miss, so failed lookups are searched again on every call.
        if (null != method) {
            if (!method.isAccessible()) method.setAccessible(true);
            return method;
        }
        try {
            // Exact matches come first: declared methods of any access, then public methods
            // including inherited ones.
            method = clazz.getDeclaredMethod(name, paramTypes);
            ClassTypeMatcher.makeAccessible(method);
            synchronized (methodCache) {
                methodCache.put(key, method);
            }
            return method;
        } catch (NoSuchMethodException e1) {
            try {
                method = clazz.getMethod(name, paramTypes);
                ClassTypeMatcher.makeAccessible(method);
                synchronized (methodCache) {
                    methodCache.put(key, method);
                }
                return method;
            } catch (NoSuchMethodException casufall) {
                // Loose match over public methods, allowing boxing, unboxing, widening and
                // subtypes. The candidate with the smallest parameter distance wins, and on a tie
                // the first one found is kept.
                Method probableMethod = null;
                Method[] methods = clazz.getMethods();
                for (Method currentMethod : methods) {
                    if (currentMethod.getName().equals(name)
                            && ClassTypeMatcher.isCompatibleParams(paramTypes, currentMethod.getParameterTypes(),
                                    true)) {
                        Method closerMethod;
                        if (!ClassTypeMatcher.isPublicMember(currentMethod)) {
                            closerMethod = null;
                        } else {
                            Class<?> currentMethodDeclaringClass = currentMethod.getDeclaringClass();
                            // A public method on a non-public class is replaced by the same method
                            // from a public interface or the nearest public superclass. If neither
                            // declares it, the candidate is dropped.
                            if (!Modifier.isPublic(currentMethodDeclaringClass.getModifiers())) {
                                String currentMethodName = currentMethod.getName();
                                Class<?>[] parameters = currentMethod.getParameterTypes();
                                closerMethod = getInterfaceMethod(currentMethodDeclaringClass, currentMethodName, parameters);
                                if (null == closerMethod) {
                                    closerMethod = getPublicSuperMethod(currentMethodDeclaringClass, currentMethodName, parameters);
                                }
                            } else {
                                closerMethod = currentMethod;
                            }
                        }

                        if (closerMethod != null
                                && (probableMethod == null
                                || ClassTypeMatcher.compareSpecificity(closerMethod.getParameterTypes(),
                                probableMethod.getParameterTypes(), paramTypes) < 0)) {
                            probableMethod = closerMethod;
                        }
                    }
                }
                if (null != probableMethod) {
                    ClassTypeMatcher.makeAccessible(probableMethod);
                }
                synchronized (methodCache) {
                    methodCache.put(key, probableMethod);
                }
                return probableMethod;
            }
        }
    }

    /**
     * 调用对象的成员方法，按参数的运行时类型查找
     */
    public static Object invokeMethod(Object target, String methodName,
                                      Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object[] realArgs = ArgumentUtils.nonEmptyArgs(args);
        Class<?>[] argTypes = ArgumentUtils.nonEmptyTypes(ArgumentUtils.getArgTypes(realArgs));

        Method method = findMethod(target.getClass(), methodName, argTypes);

        if (null == method) {
            throw new NoSuchMethodException("No such accessible method: "
                    + methodName + "() on object: "
                    + target.getClass().getName());
        }
        return method.invoke(target, realArgs);
    }

    /**
     * 调用指定类的静态方法
     *
     * @param clz classes
     * @param methodName 方法名
     * @param args 参数列表
     * @return 方法的返回值
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    public static Object invokeMethod(Class clz, String methodName,
                                      Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Invokes static methods only, since the receiver passed to invoke is null. A null
        // argument has a null type, which matches any reference parameter but no primitive.
        Object[] realArgs = ArgumentUtils.nonEmptyArgs(args);
        Class<?>[] argTypes = ArgumentUtils.nonEmptyTypes(ArgumentUtils.getArgTypes(realArgs));
        realArgs = ArgumentUtils.nonEmptyArgs(realArgs);

        Method method = findMethod(clz, methodName, argTypes);

        if (null == method) {
            throw new NoSuchMethodException("No such accessible method: "
                    + methodName + "() on object: "
                    + clz.getName());
        }
        return method.invoke(null, realArgs);
    }

    /**
     * 调用对象的成员方法，方法按声明它的类查找
     */
    public static Object invokeMethod(Class clz, Object obj, String methodName,
                                      Object... args) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Object[] realArgs = ArgumentUtils.nonEmptyArgs(args);
        Method method = findMethod(clz, methodName, ArgumentUtils.nonEmptyTypes(ArgumentUtils.getArgTypes(realArgs)));
        if (null == method) {
            throw new NoSuchMethodException("No such accessible method: "
                    + methodName + "() on object: "
                    + clz.getName());
        }
        return method.invoke(obj, realArgs);
    }
}
