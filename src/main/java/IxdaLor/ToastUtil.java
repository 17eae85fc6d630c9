package IxdaLor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Calls from any thread are posted to the main looper, where toasts must be shown.
 */
public class ToastUtil {
    static ToastView2 toast;

    /**
     * Reuses one shared ToastView2, created with the first non-null context that reaches
     * ensureToast.
     */
    public static synchronized void show(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    if(ensureToast(context)) {
                        toast.show(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.e("hyw", "ToastUtil show Exception:" + e.getMessage());
        }
    }

    /**
     * Returns false only for a null context. An existing toast is kept even if a different context
     * is passed.
     */
    public static boolean ensureToast(Context context){
        boolean isOk = true;
        if(context == null){
            return false;
        }
        if(toast == null){
            toast = new ToastView2(context);
        }
        if(toast == null){
            isOk = false;
        }
        return isOk;
    }

    /**
     * Creates a fresh ToastView2 on each call instead of reusing the shared one.
     */
    public static synchronized void showNewToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        try {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    ToastView2 toast = new ToastView2(context);
                    toast.show(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil2.e("hyw", "ToastUtil show Exception:" + e.getMessage());
        }
    }
}
