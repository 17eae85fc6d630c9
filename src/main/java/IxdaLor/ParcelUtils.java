package IxdaLor;

import android.os.Parcel;

/**
 * Parcels rebuilt around the native parcel pointers that a binder transaction hands in.
 */
public final class ParcelUtils {

    /** The Parcel over the native pointer, as Parcel's own hidden obtain(long) builds it. */
    public static Parcel obtainParcel(long nativePtr) {
        try {
            return (Parcel) ReflectUtils2.getMethod(Parcel.class, "obtain", long.class).invoke(null, nativePtr);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
