package IxdaLor;

/**
 * Holds the android.content.IIntentReceiver class once ActivityManagerHook's receiver registration
 * has looked it up.
 */
final class IntentReceiverClassHolder {
    static Class<?> cachedClass;

    private IntentReceiverClassHolder() {
    }
}
