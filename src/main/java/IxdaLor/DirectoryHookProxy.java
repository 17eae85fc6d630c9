package IxdaLor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dralerio.helper.NativeHelper;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 目录HOOK代理
 */
public class DirectoryHookProxy extends BaseBridge<PublicBinderStub> {

    private final static String TAG = "ay";

    public DirectoryHookProxy(Context context, PublicBinderStub stubHooks) {
        super(context, stubHooks);
    }

    @Override
    public final void setup() {
        proxies.put("mkdirs", new MkdirsInterceptor(context));
        super.setup();
    }

    final class MkdirsInterceptor extends BaseInvocationHandler {

        private MkdirsInterceptor(Context hostContext) {
            super(hostContext);
        }

        @Override
        public final boolean invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // 从KITKAT起路径参数位于第二个位置
            int index = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? 1 : 0;
            // The index is chosen by SDK level, and the path is only touched when that argument
            // exists and is a String.
            if (args != null && args.length > index && args[index] instanceof String) {
                String path = (String) args[index];
                if (!TextUtils.isEmpty(path)) {
                    String guestPath = NativeHelper.ʾ(path);
                    // A null result means the path is not remapped, and the call proceeds
                    // unchanged.
                    if (null != guestPath) {
                        // If the remapped directory is created here, the result is set to 0 and
                        // true is returned without calling super.invoke. mkdirs also returns false
                        // when the directory already exists; in that case the original call
                        // proceeds with the remapped path.
                        if (new File(guestPath).mkdirs()) {
                            setResult(0);
                            return true;
                        }
                        args[index] = guestPath;
                    }
                }
            }
            return super.invoke(proxy, method, args);
        }

        @Override
        public final Object invokeSafely(Object proxy, Method method, Object[] args) throws Throwable {
            // A SecurityException, thrown directly or as the target's cause, becomes 0. Any other
            // InvocationTargetException is rethrown.
            try {
                return super.invokeSafely(proxy, method, args);
            } catch (SecurityException e) {
                Object[] explicitParams = new Object[1];
                explicitParams[0] = Arrays.toString(args);
                return 0;
            } catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                if (t instanceof SecurityException) {
                    return 0;
                }
                throw e;
            }
        }

    }
}
