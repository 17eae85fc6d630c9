package IxdaLor;

/**
 * Holds the hidden android.content.pm.UserInfo class once ActivityManagerHook's getCurrentUser
 * handler has looked it up.
 */
final class UserInfoClassHolder {
    static Class<?> cachedClass;

    private UserInfoClassHolder() {
    }
}
