package IxdaLor;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 类型匹配支持类
 */
public class ClassTypeMatcher {
    /**
     * Maps each primitive to its wrapper. unboxTypes is the reverse and is built from this map.
     */
    private static final Map<Class<?>, Class<?>> boxTypes = new HashMap<Class<?>, Class<?>>();
    private static final Map<Class<?>, Class<?>> unboxTypes = new HashMap<Class<?>, Class<?>>();
    /**
     * Ordered by widening, with boolean left out. getPrimitiveDistance counts steps along this
     * order.
     */
    private static final Class<?>[] primitiveTypes = {
            byte.class, short.class, char.class, int.class,
            long.class, float.class, double.class
    };

    static {
        boxTypes.put(boolean.class, Boolean.class);
        boxTypes.put(byte.class, Byte.class);
        boxTypes.put(char.class, Character.class);
        boxTypes.put(short.class, Short.class);
        boxTypes.put(int.class, Integer.class);
        boxTypes.put(long.class, Long.class);
        boxTypes.put(double.class, Double.class);
        boxTypes.put(float.class, Float.class);
        // void maps to itself so toBoxedType(void.class) is not null. The loop skips it, so
        // unboxTypes has no void entry.
        boxTypes.put(void.class, void.class);
        for (Class<?> key : boxTypes.keySet()) {
            Class<?> value = boxTypes.get(key);
            if (!key.equals(value))
                unboxTypes.put(value, key);
        }
    }

    static boolean isPublicMember(Member member) {
        return member != null
                && Modifier.isPublic(member.getModifiers())
                && !member.isSynthetic();
    }

    /**
     * Returns false when the member is null, already accessible, or made accessible by the first
     * attempt. The callers in ReflectMethods ignore the result.
     */
    static boolean makeAccessible(AccessibleObject member) {
        if (member == null
                || member.isAccessible())
            return false;
        try {
            member.setAccessible(true);
        } catch (SecurityException e) {
            // 首次尝试失败, 继续下面的判断
        }
        Member m = (Member) member;
        // 仅对包级可见类中的public成员再次尝试
        if (member.isAccessible()
                || !Modifier.isPublic(m.getModifiers())
                || ((m.getDeclaringClass().getModifiers()
                & (Modifier.PUBLIC | Modifier.PROTECTED | Modifier.PRIVATE)) != 0))
            return false;
        try {
            member.setAccessible(true);// 成功了?
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Null arrays count as empty. argsMatch ensures equal lengths before the element loop.
     */
    static boolean isCompatibleParams(Class<?>[] paramCalsses, Class<?>[] methodParams, boolean isBox) {
        if (!ArgumentUtils.argsMatch(paramCalsses, methodParams))
            return false;
        if (paramCalsses == null)
            paramCalsses = ArgumentUtils.EMPTY_TYPES;
        if (methodParams == null)
            methodParams = ArgumentUtils.EMPTY_TYPES;
        for (int i = 0; i < paramCalsses.length; i++) {
            if (!isCompatibleType(paramCalsses[i], methodParams[i], isBox))
                return false;
        }
        return true;
    }

    static boolean isCompatibleType(Class<?> fromType,
                                    Class<?> toType, boolean iscast) {
        if (toType == null)
            return false;
        // A null argument fits any reference type but no primitive.
        if (fromType == null)
            return !toType.isPrimitive();
        // With iscast, a wrapper meets a primitive by unboxing and a primitive meets a reference
        // type by boxing. Integer to long becomes int to long, and int to Object becomes Integer
        // to Object.
        if (iscast) {
            if (!fromType.isPrimitive() && toType.isPrimitive()) {
                fromType = toPrimitiveType(fromType);
                if (fromType == null)
                    return false;
            }
            if (fromType.isPrimitive() && !toType.isPrimitive()) {
                fromType = toBoxedType(fromType);
                if (fromType == null) {
                    return false;
                }
            }
        }
        if (fromType.equals(toType)) {
            return true;
        }
        // Follows Java's widening primitive conversions. boolean and double widen to nothing.
        if (fromType.isPrimitive()) {
            if (!toType.isPrimitive()) {
                return false;
            }
            if (int.class.equals(fromType)) {
                return long.class.equals(toType)
                        || float.class.equals(toType)
                        || double.class.equals(toType);
            }
            if (long.class.equals(fromType)) {
                return float.class.equals(toType)
                        || double.class.equals(toType);
            }
            if (boolean.class.equals(fromType)) {
                return false;
            }
            if (double.class.equals(fromType)) {
                return false;
            }
            if (float.class.equals(fromType)) {
                return double.class.equals(toType);
            }
            if (char.class.equals(fromType)) {
                return int.class.equals(toType)
                        || long.class.equals(toType)
                        || float.class.equals(toType)
                        || double.class.equals(toType);
            }
            if (short.class.equals(fromType)) {
                return int.class.equals(toType)
                        || long.class.equals(toType)
                        || float.class.equals(toType)
                        || double.class.equals(toType);
            }
            if (byte.class.equals(fromType)) {
                return short.class.equals(toType)
                        || int.class.equals(toType)
                        || long.class.equals(toType)
                        || float.class.equals(toType)
                        || double.class.equals(toType);
            }
            return false;
        }
        return toType.isAssignableFrom(fromType);
    }

    /**
     * Null and reference types come back unchanged.
     */
    public static Class<?> toBoxedType(Class<?> c) {
        return c == null || !c.isPrimitive() ? c : boxTypes.get(c);
    }

    /**
     * Returns null for anything that is not a wrapper, including the primitives themselves.
     */
    public static Class<?> toPrimitiveType(Class<?> c) {
        return unboxTypes.get(c);
    }

    /**
     * Negative when paramClasses1 is closer to the argument types, and zero on a tie.
     */
    static int compareSpecificity(Class<?>[] paramClasses1,
                                  Class<?>[] paramClasses2, Class<?>[] methodParams) {
        float dist1 = getParamsDistance(methodParams, paramClasses1);
        float dist2 = getParamsDistance(methodParams, paramClasses2);
        return dist1 < dist2 ? -1 : dist2 < dist1 ? 1 : 0;
    }

    /**
     * Return the summed distance between 2 sets of types. Used to see which
     * types are "closest" to each other for the given parameters.
     */
    private static float getParamsDistance(Class<?>[] fromTypes, Class<?>[] toTypes) {
        float totalDistance = 0.0f;
        // toTypes must be at least as long as fromTypes.
        for (int i = 0; i < fromTypes.length; i++) {
            totalDistance += getTypeDistance(fromTypes[i], toTypes[i]);
        }
        return totalDistance;
    }

    /**
     * 计算fromType类型到toType类型的距离
     */
    private static float getTypeDistance(Class<?> fromType, Class<?> toType) {
        if (toType.isPrimitive()) {
            return getPrimitiveDistance(fromType, toType);
        }

        float distance = 0.0f;
        Class<?> clazz = fromType;
        // String to Object costs 1.0, one superclass step. ArrayList to List costs 0.25 because
        // the interface matches at once. If the chain runs out without a match, 1.5 is added on
        // top, so a null fromType scores 1.5.
        while (clazz != null && !toType.equals(clazz)) {
            if (toType.isInterface() &&
                    isCompatibleType(clazz, toType, true)) {
                distance += 0.25f;
                break;
            } else {
                distance += 1.0f;
                clazz = clazz.getSuperclass();
            }
        }
        if (clazz == null) {
            distance += 1.5f;
        }
        return distance;
    }

    /**
     * Gets the distance for Number primitives.
     */
    private static float getPrimitiveDistance(Class<?> fromType, Class<?> toType) {
        float distance = 0.0f;
        Class<?> toClass;

        // Unboxing a wrapper costs 0.1 up front.
        if (!fromType.isPrimitive()) {
            distance = 0.1f;
            toClass = toPrimitiveType(fromType);
        } else {
            toClass = fromType;
        }

        // Each step along primitiveTypes adds 0.1. Integer to long is 0.1 + 0.1 = 0.2 and byte to
        // double is 0.6. short to int costs 0.2 because the order passes through char.
        for (int i = 0; toClass != toType && i < primitiveTypes.length; i++) {
            if (toClass == primitiveTypes[i]) {
                distance += 0.1f;
                if (i < primitiveTypes.length - 1) {
                    toClass = primitiveTypes[i + 1];
                }
            }
        }
        return distance;
    }
}
