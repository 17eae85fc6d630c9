/*
 * Reads a field declared on the object's runtime class by name, bypassing access checks, and casts
 * it to the caller's type.
 */
package IxdaLor;

import com.dralerio.weapp.engine.WeAppTracker;

import java.lang.reflect.Field;

public class ReflectUtil {

    public static <T> T getDeclaredFieldValue(Object object, String filedName) {
        try {
            // getDeclaredField does not search superclasses, so inherited fields end up in the
            // catch and give null.
            Field field = object.getClass().getDeclaredField(filedName);
            field.setAccessible(true);
            Object result = field.get(object);
            if (result != null) {
                return (T) result;
            }
        } catch (Exception ex) {
            // Failures are reported to WeAppTracker with the class name and logged; the method
            // returns null in that case.
            WeAppTracker.onExceptionEvent(String.format("reflect field NAME error[%s]", object.getClass().getSimpleName()));
            Logger.error(ex);
        }
        return null;
    }
}
