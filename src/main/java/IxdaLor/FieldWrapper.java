/*
 * Keeps one reflected Field, passed through ArgumentChecks.checkNotNull in the constructor before
 * it is stored.
 */
package IxdaLor;

import java.lang.reflect.Field;

/**
 * Wraps a reflected field.
 */
public final class FieldWrapper {
    private final Field field;

    public FieldWrapper(Field field) {
        ArgumentChecks.checkNotNull(field);
        this.field = field;
    }
}
