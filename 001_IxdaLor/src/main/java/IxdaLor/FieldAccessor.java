package IxdaLor;

import java.lang.reflect.Field;

/**
 * Reads and writes fields by name through reflection, searching the class and its superclasses.
 */
public class FieldAccessor {

    public static Field getField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object readField(Object target, String name) throws IllegalAccessException {
        try {
            return getField(target.getClass(), name).get(target);
        } catch (NoSuchFieldException e) {
            throw new IllegalAccessException(e.toString());
        }
    }

    public static void writeField(Object target, String name, Object value) throws IllegalAccessException {
        try {
            getField(target.getClass(), name).set(target, value);
        } catch (NoSuchFieldException e) {
            throw new IllegalAccessException(e.toString());
        }
    }

    public static Object readStaticField(Class<?> cls, String name) throws IllegalAccessException {
        try {
            return getField(cls, name).get(null);
        } catch (NoSuchFieldException e) {
            throw new IllegalAccessException(e.toString());
        }
    }
}
