package IxdaLor;

/**
 * Checks on the arguments a constructor or method is handed.
 */
public final class ArgumentChecks {

    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
