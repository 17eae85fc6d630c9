/*
 * Carries one native ad's text, its cover image plus a list of further image URLs, click and
 * tracking links, download details, a clicked flag and a callback binder between processes as a
 * Parcelable. writeToParcel and the Parcel constructor walk the fields in one shared order, and
 * CREATOR routes unparceling through that constructor. nativeAd is the only field left out of the
 * parcel, so it stays local to the process that set it.
 */
package com.zenbevel.inner.mssp;

import IxdaLor.ISSPAdCallback;
import IxdaLor.SSPNativeAd;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SSPNativeAdItem implements Parcelable {
    public String title;
    public String description;
    public String iconUrl;
    public String imageUrl;
    public List<String> imageUrls;
    public String clickUrl;
    public ISSPAdCallback remoteCallback;
    public boolean downloadable;
    public String trackingUrl;
    public String appVersion;
    public String packageName;
    public String reportUrl;
    public String placementId;
    public boolean clicked;
    /**
     * This field is not written by writeToParcel, so an item rebuilt from a parcel always has it
     * null.
     */
    public SSPNativeAd nativeAd;

    public SSPNativeAdItem() {
    }

    public SSPNativeAdItem(Parcel parcel) {
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.iconUrl = parcel.readString();
        this.imageUrl = parcel.readString();
        // The list is created first because readList appends into an existing list instead of
        // returning a new one.
        this.imageUrls = new ArrayList<>();
        // The class loader is used to resolve the list elements as they are read back.
        parcel.readList(this.imageUrls, getClass().getClassLoader());
        this.clickUrl = parcel.readString();
        this.packageName = parcel.readString();
        this.appVersion = parcel.readString();
        // This yields the local callback in the same process, or a proxy to the sender's callback
        // in another process.
        this.remoteCallback = ISSPAdCallback.Stub.asInterface(parcel.readStrongBinder());
        this.downloadable = parcel.readByte() != 0;
        // clicked follows downloadable, one byte each, matching the order in writeToParcel.
        this.clicked = parcel.readByte() != 0;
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
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.iconUrl);
        dest.writeString(this.imageUrl);
        dest.writeList(this.imageUrls);
        dest.writeString(this.clickUrl);
        dest.writeString(this.packageName);
        dest.writeString(this.appVersion);
        // remoteCallback must be non-null here, since asBinder is called on it without a check.
        dest.writeStrongBinder(this.remoteCallback.asBinder());
        dest.writeByte((byte) (downloadable ? 1 : 0));
        dest.writeByte((byte) (clicked ? 1 : 0));
        dest.writeString(this.trackingUrl);
        dest.writeString(this.reportUrl);
        dest.writeString(this.placementId);
    }

    public static final Creator<SSPNativeAdItem> CREATOR = new Creator<SSPNativeAdItem>() {
        @Override
        public SSPNativeAdItem createFromParcel(Parcel source) {
            return new SSPNativeAdItem(source);
        }

        @Override
        public SSPNativeAdItem[] newArray(int size) {
            return new SSPNativeAdItem[size];
        }
    };
}
