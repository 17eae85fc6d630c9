/*
 * Rewrites the packageName of every EditorInfo argument to the package of the held Context before
 * a hooked call goes on. The installer puts three named handlers into methodHandlers and then runs
 * the superclass registration. createHandler returns one more instance of the same rewrite. Every
 * handler class here is an EditorInfoHook, so all hooked calls share a single beforeInvoke. The
 * subclasses add no logic of their own.
 */
package IxdaLor;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Method;

public final class InputMethodHookInstaller extends BaseBridge<InputMethodHook> {

    public InputMethodHookInstaller(Context context, InputMethodHook hook) {
        super(context, hook);
    }

    @Override
    public final void registerPublicMethods() {
        // Each of the three names gets its own handler object, but all of them run the inherited
        // EditorInfoHook rewrite, so the three calls behave the same way.
        methodHandlers.put("startInput", new StartInputHook(context));
        methodHandlers.put("windowGainedFocus", new WindowFocusHook(context));
        methodHandlers.put("startInputOrWindowGainedFocus", new StartInputOrFocusHook(context));

        // The named entries are put into methodHandlers before the superclass step runs.
        super.registerPublicMethods();
    }

    @Override
    public final HookHandler createHandler() {
        // The handler returned here applies the same rewrite that the named entries use.
        return new EditorInfoHook(context);
    }

    /** 将参数中 EditorInfo 的 packageName 改为当前 context 的包名 */
    static class EditorInfoHook extends BaseInvocationHandler {

        public EditorInfoHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            // Every argument is scanned. An EditorInfo at any position is rewritten, and so is
            // each of several. Null or empty args go straight to the superclass.
            if (args != null && args.length > 0) {
                for (Object o : args) {
                    if (o instanceof EditorInfo) {
                        EditorInfo editorInfo = (EditorInfo) o;
                        // TextUtils.equals treats a null name as different from a real one, so a
                        // null packageName is replaced too. The EditorInfo is changed in place, so
                        // the caller's object carries the new name.
                        if (!TextUtils.equals(context.getPackageName(), editorInfo.packageName)) {
                            editorInfo.packageName = context.getPackageName();
                        }
                    }
                }
            }
            // The superclass result is passed through unchanged, so the rewrite itself never
            // decides whether the call proceeds.
            return super.beforeInvoke(receiver, method, args);
        }
    }


    /**
     * StartInputHook and WindowFocusHook only inherit the rewrite. The separate classes give each
     * method name its own handler type.
     */
    static final class StartInputHook extends EditorInfoHook {

        public StartInputHook(Context context) {
            super(context);
        }
    }

    static final class WindowFocusHook extends EditorInfoHook {

        public WindowFocusHook(Context context) {
            super(context);
        }
    }

    static final class StartInputOrFocusHook extends EditorInfoHook {

        public StartInputOrFocusHook(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args) throws Throwable {
            // This override simply delegates to the inherited rewrite.
            return super.beforeInvoke(receiver, method, args);
        }
    }
}
