package IxdaLor;

/**
 * Holds the android.content.IIntentReceiver class once ActivityManagerHook's receiver registration
 * has looked it up.
 */
final class ClassHolderOne {
    static Class<?> cachedClass;

    private ClassHolderOne() {
    }
}
