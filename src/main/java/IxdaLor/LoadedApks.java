/*
 * Fetches the class loader of a framework LoadedApk object through reflection, resolving the class
 * by name and calling its getClassLoader method with no arguments.
 */
package IxdaLor;

import java.lang.reflect.InvocationTargetException;

public final class LoadedApks {

    /**
     * loadedApk must be an android.app.LoadedApk instance. Its getClassLoader is invoked
     * reflectively.
     */
    public static ClassLoader getLoadedApkClassLoader(Object loadedApk) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class clazz = ReflectUtils2.loadClass("android.app.LoadedApk");
        // A return value that is not a ClassLoader fails this cast with ClassCastException.
        ClassLoader classLoader = (ClassLoader) ReflectMethods.invokeMethod(clazz, loadedApk, "getClassLoader", new Object[0]);
        return classLoader;
    }
}
