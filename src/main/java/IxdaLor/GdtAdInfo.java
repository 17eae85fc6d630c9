/*
 * Carries ad details (ids, text, URLs, a package name, a token, an extra string, an enabled flag,
 * a version and a remote listener) across Binder calls as a Parcelable. writeToParcel writes the
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two must change together. The listener travels as a strong binder and is
 * rebuilt on the reading side by GdtAdListenerStub.asInterface.
 */
package IxdaLor;

import android.os.Parcel;
import android.os.Parcelable;

public class GdtAdInfo implements Parcelable {

    public String appId;
    public String clickUrl;
    public String posId;
    public String title;
    public String desc;
    public String imageUrl;
    public String landingUrl;
    public String packageName;
    public GdtAdListener listener;
    public boolean enabled;
    public String token;
    public String extra;
    public int version;

    public GdtAdInfo() {
    }

    /**
     * Reads version first, then the strings and the listener in exactly the order writeToParcel
     * wrote them; reordering one side alone would shift every later field.
     */
    public GdtAdInfo(Parcel in) {
        this.version = in.readInt();
        this.appId = in.readString();
        this.posId = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.imageUrl = in.readString();
        this.clickUrl = in.readString();
        this.landingUrl = in.readString();
        this.packageName = in.readString();
        // A null binder yields a null listener, and a binder from another process is wrapped in a
        // proxy.
        this.listener = GdtAdListener.GdtAdListenerStub.asInterface(in.readStrongBinder());
        // enabled travels as one byte, 1 for true and 0 for false, so any nonzero byte reads back
        // as true.
        this.enabled = in.readByte() != 0;
        this.token = in.readString();
        this.extra = in.readString();
    }

    /**
     * CREATOR is the static field Parcelable readers use to rebuild instances; its two overrides
     * only delegate to parseAdInfo and createAdInfoArray.
     */
    public static final Parcelable.Creator<GdtAdInfo> CREATOR = new
            Parcelable.Creator<GdtAdInfo>() {
                public GdtAdInfo parseAdInfo(Parcel in) {
                    return new GdtAdInfo(in);
                }

                public GdtAdInfo[] createAdInfoArray(int size) {
                    return new GdtAdInfo[size];
                }

                @Override
                public GdtAdInfo createFromParcel(Parcel source) {
                    return parseAdInfo(source);
                }

                @Override
                public GdtAdInfo[] newArray(int size) {
                    return createAdInfoArray(size);
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(appId);
        dest.writeString(posId);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(imageUrl);
        dest.writeString(clickUrl);
        dest.writeString(landingUrl);
        dest.writeString(packageName);
        // A null listener is sent as a null binder, which asInterface turns back into null on the
        // reading side.
        dest.writeStrongBinder(listener != null ? listener.asBinder() : null);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(token);
        dest.writeString(extra);
    }
}
