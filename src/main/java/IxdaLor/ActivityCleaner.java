package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Drops the references that the input method manager keeps to views of a destroyed activity, so
 * the activity can be collected.
 */
public class ActivityCleaner {
    private static final String[] FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void release(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && ((View) value).getContext() == activity) {
                    field.set(imm, null);
                }
            } catch (Throwable e) {
                // the field is not there on this version
            }
        }
    }
}
