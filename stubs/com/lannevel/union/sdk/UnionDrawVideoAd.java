package com.lannevel.union.sdk;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the ad union's draw-video ad (an ad service is not rebuilt): no ad network answers,
 * so loads report no fill and no instance is ever handed out.
 */
public abstract class UnionDrawVideoAd {

    public interface UnionDrawVideoAdListener {
        void onError(int code, String message);

        void onLoad(List<UnionDrawVideoAd> videoAds);
    }

    public interface InteractionListener {
        void onRenderSuccess(View view, float adWidth, float adHeight);

        void onAdShow(View view, int type);

        void onAdClick(View view, int interactionType);

        void onRenderFail(View view, String msg, int code);
    }

    public abstract View getDrawView();

    public abstract void render();

    public abstract double getVideoDuration();

    public abstract String getId();

    public abstract void setInteractionListener(InteractionListener listener);
}
