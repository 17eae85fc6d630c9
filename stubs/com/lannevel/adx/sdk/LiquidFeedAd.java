package com.lannevel.adx.sdk;

import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the ad exchange's feed ad (an ad service is not rebuilt): loads report no fill, so
 * no instance is ever handed out.
 */
public abstract class LiquidFeedAd implements Serializable {

    public interface FeedAdListener {
        void onLoad(List<LiquidFeedAd> list);

        void onError(int errorCode, String errorMsg);
    }

    public abstract String getPayload();

    public abstract String getTitle();

    public abstract String getDescreption();

    public abstract String getImageUrl();

    public abstract int getType();

    public abstract void registerInteraction(ViewGroup container, View clickView, Object listener);
}
