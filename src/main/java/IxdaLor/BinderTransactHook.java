/*
 * Runs a Binder transaction that arrives as two native Parcel pointers by calling the Binder's
 * hidden execTransact method through reflection, and falls back to the public Binder.transact when
 * that reflection fails. The static initializer resolves execTransact once: the long-pointer
 * signature from KitKat Watch on, the int signature before it. transactWithFallback wraps the
 * pointers in Parcels and calls invokeExecTransact. It writes a caught exception into the reply
 * unless the call is one-way, then recycles both Parcels. Subclasses may override
 * invokeExecTransact.
 */
package IxdaLor;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BinderTransactHook {

    /**
     * Resolved once at class load; if the method cannot be found, findExecTransact throws and the
     * class fails to initialize.
     */
    private static final Method execTransactMethod;

    protected Context context;

    static {
        execTransactMethod = findExecTransact();
    }

    public BinderTransactHook(Context context) {
        this.context = context;
    }

    public final boolean transactWithFallback(Binder binder, int code, long dataObj, long replyObj, int flags) {
        // Stays true when an exception is caught and written into the reply, so the caller still
        // treats the transaction as handled.
        boolean res = true;
        Parcel data = ParcelUtils.obtainParcel(dataObj);
        Parcel reply = ParcelUtils.obtainParcel(replyObj);
        try {
            res = invokeExecTransact(binder, code, data, reply, flags);
        } catch (RemoteException | RuntimeException e) {
            // one-way calls have no reply to carry the exception back
            if ((flags & android.os.IBinder.FLAG_ONEWAY) == 0) {
                // Rewinding makes the written exception replace whatever the handler had already
                // put in the reply.
                reply.setDataPosition(0);
                reply.writeException(e);
            }
        } catch (OutOfMemoryError e) {
            // The error is wrapped because writeException takes an Exception; unlike the branch
            // above, this one writes into the reply even for one-way calls.
            RuntimeException re = new RuntimeException("Out of memory", e);
            reply.setDataPosition(0);
            reply.writeException(re);
        }
        // The Parcels are recycled once the result or the exception has been recorded.
        reply.recycle();
        data.recycle();
        return res;
    }

    private static Method findExecTransact() {
        Method method;
        try {
            // KITKAT_WATCH is API 20; from that level execTransact takes its Parcel pointers as
            // long, before it as int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                method = ReflectUtils2.getMethod(Binder.class, "execTransact", int.class, long.class, long.class, int.class);
            } else {
                method = ReflectUtils2.getMethod(Binder.class, "execTransact", int.class, int.class, int.class, int.class);
            }

            // execTransact is not public, so access checks are switched off once and the method is
            // reused for every call.
            method.setAccessible(true);

            return method;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    protected boolean invokeExecTransact(Binder binder, int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Field mNativePtrField;
        try {
            // The native pointer field's type tells which pointer width this platform uses, and so
            // which execTransact overload was resolved.
            mNativePtrField = FieldAccessor.getField(Parcel.class, "mNativePtr");
            mNativePtrField.setAccessible(true);
            if (long.class == mNativePtrField.getType()) {
                // Both Parcels are rewound so the handler reads the data from its start and writes
                // the reply from its start.
                data.setDataPosition(0);
                reply.setDataPosition(0);
                long mNativePtrData = mNativePtrField.getLong(data);
                long mNativePtrReply = mNativePtrField.getLong(reply);
                // The boxed Boolean result is unboxed; an exception thrown by the handler arrives
                // wrapped in InvocationTargetException and leads to the fallback below.
                return (boolean) execTransactMethod.invoke(binder, code, mNativePtrData, mNativePtrReply, flags);
            } else if (int.class == mNativePtrField.getType()) {
                data.setDataPosition(0);
                reply.setDataPosition(0);
                int mNativePtrData = mNativePtrField.getInt(data);
                int mNativePtrReply = mNativePtrField.getInt(reply);
                return (boolean) execTransactMethod.invoke(binder, code, mNativePtrData, mNativePtrReply, flags);
            }
            // Thrown inside the try so that it is caught below and routes the call to the transact
            // fallback.
            throw new IllegalStateException("mNativePtrField fail");
        } catch (SecurityException | IllegalStateException | IllegalAccessException | InvocationTargetException e) {
            // The fallback passes the Parcel objects through the public transact path instead of
            // raw native pointers.
            return binder.transact(code, data, reply, flags);
        }
    }


}
