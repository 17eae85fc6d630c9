/*
 * Reads window attribute data from the internal com.android.internal.R$styleable class through
 * reflection and caches it in static fields. Each getter loads that class on first use and reads
 * its named static field once. Null and -1 mark values not yet read, and errors from loading or
 * field access reach the caller.
 */
package IxdaLor;

public final class WindowStyleables {
    private static Class styleableClass = null;
    private static int[] windowStyleable = null;
    /**
     * -1 marks an attribute index as unread, so a field whose real value were -1 would be read
     * again on each call.
     */
    private static int windowShowWallpaper = -1;
    private static int windowIsTranslucent = -1;
    private static int windowIsFloating = -1;

    private static Class getStyleableClass() throws ClassNotFoundException {
        if (styleableClass == null) {
            styleableClass = ReflectUtils2.loadClass("com.android.internal.R$styleable");
        }
        return styleableClass;
    }

    public static int[] getWindowStyleable() throws ClassNotFoundException, IllegalAccessException {
        if (windowStyleable == null) {
            windowStyleable = (int[]) FieldAccessor.readStaticField(getStyleableClass(), "Window");
        }
        return windowStyleable;
    }

    public static int getWindowShowWallpaper() throws ClassNotFoundException, IllegalAccessException {
        if (windowShowWallpaper == -1) {
            windowShowWallpaper = (Integer) FieldAccessor.readStaticField(getStyleableClass(), "Window_windowShowWallpaper");
        }
        return windowShowWallpaper;
    }

    public static int getWindowIsTranslucent() throws ClassNotFoundException, IllegalAccessException {
        if (windowIsTranslucent == -1) {
            windowIsTranslucent = (Integer) FieldAccessor.readStaticField(getStyleableClass(), "Window_windowIsTranslucent");
        }
        return windowIsTranslucent;
    }

    public static int getWindowIsFloating() throws ClassNotFoundException, IllegalAccessException {
        if (windowIsFloating == -1) {
            windowIsFloating = (Integer) FieldAccessor.readStaticField(getStyleableClass(), "Window_windowIsFloating");
        }
        return windowIsFloating;
    }
}
