package IxdaLor;

import java.lang.reflect.Field;

/**
 * Reads and writes fields by name through reflection, searching the class and its superclasses.
 */
public class FieldAccessor {

    /**
     * The field of the class or its nearest superclass, made accessible; a class without it throws
     * IllegalAccessException, as a field that can't be reached.
     */
    public static Field getField(Class<?> cls, String name) throws IllegalAccessException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalAccessException("No field " + name + " in " + cls);
    }

    public static Object readField(Object target, String name) throws IllegalAccessException {
        return getField(target.getClass(), name).get(target);
    }

    public static void writeField(Object target, String name, Object value) throws IllegalAccessException {
        getField(target.getClass(), name).set(target, value);
    }

    /**
     * The field's value, or null when the object has no such field.
     */
    public static Object getFieldValue(Object target, String name) {
        try {
            return readField(target, name);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Sets the field where the object has it; an object without it is left as it is.
     */
    public static void setFieldValue(Object target, String name, Object value) {
        try {
            writeField(target, name, value);
        } catch (IllegalAccessException e) {
        }
    }

    public static Object readStaticField(Class<?> cls, String name) throws IllegalAccessException {
        return getField(cls, name).get(null);
    }
}
