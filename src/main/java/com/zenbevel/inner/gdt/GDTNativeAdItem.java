/*
 * Carries one native ad's text, image and click links, app-download details and a callback binder
 * between processes as a Parcelable. writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The two methods
 * must therefore be changed together.
 */
package com.zenbevel.inner.gdt;

import IxdaLor.IGDTAdCallback;

import android.os.Parcel;
import android.os.Parcelable;

public class GDTNativeAdItem implements Parcelable {
    public String title;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public String clickUrl;
    public IGDTAdCallback remoteCallback;
    public boolean downloadable;
    public String trackingUrl;
    public String appVersion;
    public String packageName;
    public String appName;
    public String reportUrl;
    public String placementId;
    public int position;

    public GDTNativeAdItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Any mismatch shifts every
     * later value into the wrong field.
     */
    public GDTNativeAdItem(Parcel parcel) {
        this.position = parcel.readInt();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.iconUrl = parcel.readString();
        this.imageUrl = parcel.readString();
        this.clickUrl = parcel.readString();
        this.packageName = parcel.readString();
        this.appName = parcel.readString();
        this.appVersion = parcel.readString();
        // asInterface hands back the local object when the binder lives in this process, and
        // otherwise a proxy that forwards calls to the sending side.
        this.remoteCallback = IGDTAdCallback.Stub.asInterface(parcel.readStrongBinder());
        this.downloadable = parcel.readByte() != 0;
        this.trackingUrl = parcel.readString();
        this.reportUrl = parcel.readString();
        this.placementId = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.iconUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.clickUrl);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeString(this.appVersion);
        // remoteCallback must be set before writing, because asBinder is called on it directly.
        dest.writeStrongBinder(this.remoteCallback.asBinder());
        // The flag travels as one byte, 1 for true and 0 for false. The reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (downloadable ? 1 : 0));
        dest.writeString(this.trackingUrl);
        dest.writeString(this.reportUrl);
        dest.writeString(this.placementId);
    }

    /**
     * Android looks up this static field to rebuild items; newArray only allocates empty slots.
     */
    public static final Creator<GDTNativeAdItem> CREATOR = new Creator<GDTNativeAdItem>() {
        @Override
        public GDTNativeAdItem createFromParcel(Parcel source) {
            return new GDTNativeAdItem(source);
        }

        @Override
        public GDTNativeAdItem[] newArray(int size) {
            return new GDTNativeAdItem[size];
        }
    };
}
