package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the ad union's feed ad (an ad service is not rebuilt): loads report no fill, so no
 * instance is ever handed out.
 */
public abstract class UnionFeedAd {

    public interface UnionFeedAdListener {
        void onError(int errorCode, String errorMsg);

        void onLoad(List<UnionFeedAd> list);
    }

    public abstract View getView();

    public abstract void render();

    public abstract void release();
}
