package IxdaLor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A request for permissions that waits on the user's answer to a rationale: proceed asks the
 * system, cancel gives up. with builds a request that asks at once, and when the answer comes,
 * dispatchPermissionResult calls the activity's method annotated with PermissionGranted,
 * PermissionDenied or PermissionNeverAskAgain for that request code.
 */
public interface PermissionRequest {

    void proceed();

    void cancel();

    static Builder with(Activity activity) {
        return new Builder(activity);
    }

    static void dispatchPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Builder.dispatch(activity, requestCode, permissions, grantResults);
    }

    class Builder {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Already granted permissions are not asked for again: the granted method runs at once.
         */
        public void requestPermissions2() {
            if (activity == null) {
                return;
            }
            List<String> denied = PermissionUtils.getDeniedPermissions(activity, permissions);
            if (denied.isEmpty()) {
                invoke(activity, PermissionGranted.class, requestCode);
                return;
            }
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }

        static void dispatch(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                invoke(activity, PermissionGranted.class, requestCode);
                return;
            }
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    invoke(activity, PermissionNeverAskAgain.class, requestCode);
                    return;
                }
            }
            invoke(activity, PermissionDenied.class, requestCode);
        }

        private static void invoke(Object target, Class<? extends Annotation> type, int requestCode) {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Annotation annotation = method.getAnnotation(type);
                    if (annotation != null && requestCodeOf(annotation) == requestCode) {
                        try {
                            method.setAccessible(true);
                            method.invoke(target);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }
        }

        private static int requestCodeOf(Annotation annotation) {
            if (annotation instanceof PermissionGranted) {
                return ((PermissionGranted) annotation).requestCode();
            } else if (annotation instanceof PermissionDenied) {
                return ((PermissionDenied) annotation).requestCode();
            }
            return ((PermissionNeverAskAgain) annotation).requestCode();
        }
    }
}
