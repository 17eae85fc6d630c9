/*
 * Decides whether a JavaScript bridge may be used, based on a safety level, the global
 * CompatMode.mode value and the platform API level. Subclasses pass their level to the constructor
 * and then call the checks below.
 */
package IxdaLor;

import android.os.Build;
import android.webkit.JavascriptInterface;

import IxdaLor.JsBridgeConfig.SafetyLevel;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public abstract class SafeJsBridge
        implements JsBridgeContract {

    private SafetyLevel mode;

    protected SafeJsBridge(SafetyLevel mode) {
        this.mode = mode;
    }

    /**
     * Returns false only when all three hold: the level is strict, CompatMode.mode is not 2, and
     * the API level is 17 or lower.
     */
    protected boolean isBridgeAllowed() {
        return mode != SafetyLevel.strict ||
                CompatMode.mode == 2 ||
                android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public boolean hasJsInterfaceMethods(Object jsb) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return true;
        if (CompatMode.mode == 2) return true;
        for (Method m : jsb.getClass().getMethods()) {
            Annotation[] annotations = m.getAnnotations();
            for (Annotation a : annotations) {
                if (a instanceof JavascriptInterface) return true;
            }
        }
        return false;
    }
}
