/*
 * Parcelable that pairs a string tag with a PendingIntent, built either from a binder or by
 * reading back from a parcel. Fields are written and read in the same order, tag first, so the two
 * methods must change together.
 */
package IxdaLor;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingIntentParcel implements Parcelable {

    public final static Parcelable.Creator<PendingIntentParcel> CREATOR = new Parcelable.Creator() {
        public final Object[] newArray(int n) {
            return new PendingIntentParcel[n];
        }

        public final Object createFromParcel(Parcel parcel) {
            return new PendingIntentParcel(parcel);
        }
    };

    /**
     * Writes the binder into a scratch parcel and rewinds to position 0 so it can be read back as
     * a PendingIntent; the finally block recycles the parcel even if the read throws.
     */
    private static PendingIntent readIntentFromBinder(IBinder local) {
        PendingIntent intent;
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(local);
        parcel.setDataPosition(0);
        try {
            intent = PendingIntent.readPendingIntentOrNullFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        return intent;
    }

    public String tag;
    public PendingIntent intent;

    protected PendingIntentParcel(Parcel parcel) {
        this.tag = parcel.readString();
        this.intent = PendingIntent.readPendingIntentOrNullFromParcel(parcel);
    }

    public PendingIntentParcel(String tag, IBinder local) {
        this.tag = tag;
        this.intent = readIntentFromBinder(local);
    }

    public final void writeToParcel(Parcel dest, int i) {
        dest.writeString(this.tag);
        PendingIntent.writePendingIntentOrNullToParcel(this.intent, dest);
    }

    public final int describeContents() {
        return 0;
    }

}
