package IxdaLor;

public class ArgumentUtils {

    static final Object[] EMPTY_ARGS = new Object[0];

    static final Class<?>[] EMPTY_TYPES = new Class<?>[0];

    /**
     * A null array counts as empty. Otherwise both lengths must be equal.
     */
    static boolean argsMatch(Object[] arg1, Object[] arg2) {
        return (arg1 == null
                && (arg2 == null || arg2.length <= 0))
                || (arg2 == null
                && (arg1 == null || arg1.length <= 0))
                || (arg1 != null
                && arg2 != null
                && arg1.length == arg2.length);
    }

    /**
     * Null input gives null, empty input gives EMPTY_TYPES, and a null element gives a null type.
     */
    static Class<?>[] getArgTypes(Object... theArgs) {
        if (null == theArgs) return null;
        if (theArgs.length == 0) return EMPTY_TYPES;
        Class<?>[] argTypes = new Class[theArgs.length];
        for (int i = 0; i < theArgs.length; i++) {
            argTypes[i] = theArgs[i] == null ? null : theArgs[i].getClass();
        }
        return argTypes;
    }

    /**
     * Null or empty input yields the shared EMPTY_TYPES instance. nonEmptyArgs does the same with
     * EMPTY_ARGS.
     */
    static Class<?>[] nonEmptyTypes(Class<?>[] argTypes) {
        return argTypes == null || argTypes.length == 0 ? EMPTY_TYPES : argTypes;
    }

    static Object[] nonEmptyArgs(Object[] args) {
        return args == null || args.length == 0 ? EMPTY_ARGS : args;
    }

}
