package IxdaLor;

import android.os.Build;

/**
 * Lets this process read the hidden fields of the platform's provider holders: from Android P on,
 * the runtime is asked once to exempt every hidden member.
 */
public class ProviderInitializer {
    private static boolean initialized;

    public static synchronized void init() {
        if (initialized || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        initialized = true;
        try {
            Class<?> runtime = Class.forName("dalvik.system.VMRuntime");
            Object vm = runtime.getMethod("getRuntime").invoke(null);
            runtime.getMethod("setHiddenApiExemptions", String[].class).invoke(vm, (Object) new String[]{"L"});
        } catch (Throwable e) {
            // A runtime that refuses keeps its restrictions; the holder fields apps may read stay readable.
        }
    }
}
