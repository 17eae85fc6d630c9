package IxdaLor;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast that shows one message at a time: showing again replaces the one on screen.
 */
public class ToastView2 {
    private final Context context;
    private Toast toast;

    public ToastView2(Context context) {
        this.context = context.getApplicationContext();
    }

    public void show(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        ToastUtils.fixToast(toast);
        toast.show();
    }
}
