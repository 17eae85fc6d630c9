package IxdaLor;

/**
 * The platform's content observer binder interface, looked up by name: it is hidden from apps.
 */
public class ContentObserverReflect {
    private static Class<?> observerClass;

    public static synchronized Class<?> getObserverClass() throws ClassNotFoundException {
        if (observerClass == null) {
            observerClass = Class.forName("android.database.IContentObserver");
        }
        return observerClass;
    }
}
